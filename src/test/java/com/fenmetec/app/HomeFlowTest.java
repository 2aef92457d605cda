/*
 * Follows the app from launch to the home feed, and from the feed into the houses tab, the city
 * picker and the entrust form. LocatedGeocoder is installed as a shadow so that each launch
 * reports the city passed to AppFlows.launch. mainIn launches with a located city name and returns
 * the main screen once its city label shows the expected city. The launcher tests first run
 * firstLaunchCachesTheAdvert so that sp_last_adv_pic is stored and a later launch shows the cached
 * advert with its countdown. Time moves only when a test idles the main looper, so the countdown
 * and any delayed step are driven through idle(millis).
 */
package com.fenmetec.app;

import static com.fenmetec.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmetec.app.activity.CityActivity;
import com.fenmetec.app.activity.LauncherActivity;
import com.fenmetec.app.container.house.OfficeFragment;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.stubserver.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFlows.LocatedGeocoder.class)
public class HomeFlowTest {
    /**
     * Shared by every test, to compare page URLs with baseUrl and read request counts.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    /**
     * The located name carries 市 while the label does not: mainIn("北京", "北京市") waits for the label
     * to read 北京.
     */
    private static HZActivity mainIn(String city, String locatedCity) {
        AppFlows.launch(locatedCity);
        HZActivity main = AppFlows.follow(HZActivity.class);
        // The label is set only after location and the city lookup finish, so the test waits for
        // it instead of reading it at once.
        waitUntil(() -> city.equals(label(main)));
        return main;
    }

    private static String label(HZActivity main) {
        return ((TextView) main.findViewById(R.id.city)).getText().toString();
    }

    private static void idle(long millis) {
        // Runs the main looper's queued and delayed tasks for the given simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the launcher's logo animation run until the advert's countdown appears. */
    private static TextView countdown(LauncherActivity launcher) {
        TextView timer = launcher.findViewById(R.id.tv_timer);
        // Allows at most 200 steps of 50 ms, that is 10 s of looper time, for the logo animation
        // to reveal the timer.
        for (int i = 0; i < 200 && !timer.isShown(); i++) {
            idle(50);
        }
        // The countdown must start at three seconds, which the tick test below relies on.
        assertEquals("3s 跳过", timer.getText().toString());
        return timer;
    }

    @Test
    public void applicationStartSetsUpLibrariesAndThePreviousCityRow() {
        // Application start has already initialised the image loader and created hz_config.db with
        // exactly one previous-city row whose id and name are both "0".
        assertTrue(ImageLoader.getInstance().isInited());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("hz_config.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select city_id, city_name from hz_city_previous", null);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("0", c.getString(0));
        assertEquals("0", c.getString(1));
        c.close();
        db.close();
    }

    @Test
    public void launcherWaitsForTheLocationPermissionAndStaysWhenItIsDenied() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LauncherActivity denied = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // The first permission the launcher requests is ACCESS_COARSE_LOCATION.
        String[] asked = shadowOf(denied).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        // The result gives two entries, one for each requested permission, and both are denied.
        denied.onRequestPermissionsResult(shadowOf(denied).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(2000);
        // After a denial, the only activity started is the system permission request; the launcher
        // neither opens the main screen nor finishes.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(denied).getNextStartedActivity().getAction());
        assertNull(shadowOf(denied).getNextStartedActivity());
        assertFalse(denied.isFinishing());

        LauncherActivity granted = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // With both permissions granted, the main screen starts within one second.
        granted.onRequestPermissionsResult(shadowOf(granted).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(1000);
        assertEquals(HZActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    /** First launch: the main screen loads the config and caches its advert for the launches after it. */
    private static void firstLaunchCachesTheAdvert() {
        mainIn("北京", "北京市");
        // The advert picture is stored asynchronously after the config loads; a later launch needs
        // it to show the advert.
        waitUntil(() -> !SPUtil.getString("sp_last_adv_pic", "").isEmpty());
    }

    @Test
    public void laterLaunchShowsTheCachedAdvertAndItsPage() {
        firstLaunchCachesTheAdvert();
        LauncherActivity launcher = AppFlows.launch("北京市").get();
        countdown(launcher);
        // While the countdown runs, nothing has been started yet.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Tapping the advert loads its article, detail/article/n1, in the launcher's own WebView.
        launcher.findViewById(R.id.iv_launcherAdv).performClick();
        WebView page = launcher.findViewById(R.id.mWebView);
        assertEquals(server.baseUrl() + "detail/article/n1", shadowOf(page).getLastLoadedUrl());
        // Five seconds pass with the page open and no activity starts, so the countdown no longer
        // leads home once the advert page is shown.
        idle(5000);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The left navigator button opens the main screen and closes the launcher.
        launcher.findViewById(R.id.tv_navigatorLeft).performClick();
        assertEquals(HZActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aKeyPressedOnTheAdvertPageGoesHomeOnce() {
        firstLaunchCachesTheAdvert();
        LauncherActivity launcher = AppFlows.launch("北京市").get();
        countdown(launcher);
        launcher.findViewById(R.id.iv_launcherAdv).performClick();
        // A full back press, key down and then key up, leads home exactly once; the second
        // getNextStartedActivity must return null.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(HZActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void advertCountdownGoesHomeAtItsLastTickAndSkipGoesAtOnce() {
        firstLaunchCachesTheAdvert();
        LauncherActivity waiting = AppFlows.launch("北京市").get();
        TextView timer = countdown(waiting);
        // Each tick takes one second and lowers the label by one.
        idle(1000);
        assertEquals("2s 跳过", timer.getText().toString());
        assertNull(shadowOf(waiting).getNextStartedActivity());
        idle(1000);
        assertEquals("1s 跳过", timer.getText().toString());
        // The main screen starts at the "1s" tick, two seconds after "3s" appeared.
        assertEquals(HZActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());

        LauncherActivity skipping = AppFlows.launch("北京市").get();
        countdown(skipping);
        // Tapping the timer skips at once, and the later ticks start nothing more.
        skipping.findViewById(R.id.tv_timer).performClick();
        assertEquals(HZActivity.class.getName(), shadowOf(skipping).getNextStartedActivity().getComponent().getClassName());
        idle(5000);
        assertNull(shadowOf(skipping).getNextStartedActivity());
    }

    @Test
    public void hotAreaBusinessBrandAndMoreSwitchToTheHousesTabWithTheirFilter() {
        HZActivity main = mainIn("北京", "北京市");
        // R.id.district holds the hot-area labels.
        ViewGroup hot = main.findViewById(R.id.district);
        waitUntil(() -> AppFlows.text(hot, "朝阳") != null);
        // A hot area switches the pager to page 1, the houses tab, and filters it: six rows, each
        // containing "·朝阳-", with the location menu titled 朝阳.
        AppFlows.text(hot, "朝阳").performClick();
        idle(100);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.hz_pager)).getCurrentItem());
        OfficeFragment office = AppFlows.page(main, 1);
        waitUntil(() -> AppFlows.rows(office.getView()).size() == 6);
        for (String row : AppFlows.rows(office.getView())) {
            assertTrue(row, row.contains("·朝阳-"));
        }
        assertEquals("朝阳", ((TextView) main.findViewById(R.id.local_menu).findViewById(R.id.tvTitle_filter_menu)).getText().toString());

        ((ViewGroup) main.findViewById(R.id.hz_tab)).getChildAt(0).performClick();
        ViewPager brands = main.findViewById(R.id.viewPager);
        // Measuring the brand pager at an exact 1080×400 makes it populate its pages, so child 0
        // and its image exist to be clicked.
        brands.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        brands.getChildAt(0).findViewById(R.id.iv).performClick();
        idle(100);
        // A brand filter gives two rows and resets the location menu title to 位置.
        waitUntil(() -> AppFlows.rows(office.getView()).size() == 2);
        assertEquals("位置", ((TextView) main.findViewById(R.id.local_menu).findViewById(R.id.tvTitle_filter_menu)).getText().toString());

        ((ViewGroup) main.findViewById(R.id.hz_tab)).getChildAt(0).performClick();
        ((View) AppFlows.text(main.findViewById(R.id.recommendDis), "望京").getParent()).performClick();
        // The recommended business area 望京 filters to three rows, each containing "·朝阳-望京·".
        idle(100);
        waitUntil(() -> AppFlows.rows(office.getView()).size() == 3);
        for (String row : AppFlows.rows(office.getView())) {
            assertTrue(row, row.contains("·朝阳-望京·"));
        }
        assertEquals("望京", ((TextView) main.findViewById(R.id.local_menu).findViewById(R.id.tvTitle_filter_menu)).getText().toString());

        ((ViewGroup) main.findViewById(R.id.hz_tab)).getChildAt(0).performClick();
        // The brandMore view is visible on the last brand page, and clicking it gives ten rows.
        brands.setCurrentItem(brands.getAdapter().getCount() - 1, false);
        View more = main.findViewById(R.id.brandMore);
        assertTrue(more.getVisibility() == View.VISIBLE);
        more.performClick();
        idle(100);
        waitUntil(() -> AppFlows.rows(office.getView()).size() == 10);
    }

    @Test
    public void homeFeedShowsTheCitySectionsRefreshesAndTakesAnEntrust() {
        HZActivity main = mainIn("北京", "北京市");
        View home = main.findViewById(R.id.layout_swipe_refresh);
        ViewGroup hot = main.findViewById(R.id.district);
        // The feed has loaded once the news item appears and the hot areas hold exactly three
        // views.
        waitUntil(() -> AppFlows.text(home, "北京新增甲级写字楼供应") != null && hot.getChildCount() == 3);
        assertNotNull(AppFlows.text(main.findViewById(R.id.recommendDis), "国贸"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adv_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.brandView).getVisibility());
        assertNotNull(AppFlows.text(home, "租赁政策"));
        RecyclerView houses = main.findViewById(R.id.homeList);
        // The list holds one item beyond the six house rows that rows() returns.
        waitUntil(() -> houses.getAdapter().getItemCount() == 6 + 1);
        ((View) AppFlows.text(main.findViewById(R.id.findHouse), "租写字楼要看哪些合同条款").getParent()).findViewById(R.id.image).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The find-house item's image opens the detail page for article n8.
        assertEquals(server.baseUrl() + "detail/article/n8", detail.getStringExtra("key_url"));
        assertEquals(6, AppFlows.rows(houses).size());
        houses.getChildAt(0).performClick();
        // A house row opens a detail page whose URL points to detail/house/.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("key_url").startsWith(server.baseUrl() + "detail/house/"));

        View first = hot.getChildAt(0);
        // Pull-to-refresh rebuilds the hot areas: three views again, but child 0 is a new object.
        AppFlows.pull((SwipeRefreshLayout) home);
        waitUntil(() -> hot.getChildCount() == 3 && hot.getChildAt(0) != first);

        // Count taken before the home-screen entrust, so exactly one new request must follow.
        int stored = server.count("entrust");
        ((TextView) main.findViewById(R.id.consult_input)).setText("13912345678");
        main.findViewById(R.id.consult_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(stored + 1, server.count("entrust"));
        idle(1000);
        // The success dialog closes on its own within one second.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void entrustRefusesAnEmptyOrWrongPhoneWithoutSending() {
        HZActivity main = mainIn("北京", "北京市");
        int stored = server.count("entrust");
        TextView phone = main.findViewById(R.id.consult_input);
        main.findViewById(R.id.consult_submit).performClick();
        // An empty field gets its own toast, different from the wrong-number toast.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Each rejected number breaks a different rule: prefix 166, ten digits, a leading 2, and
        // twelve digits.
        for (String wrong : new String[]{"16612345678", "1391234567", "23912345678", "139123456789"}) {
            phone.setText(wrong);
            main.findViewById(R.id.consult_submit).performClick();
            assertEquals(wrong, "请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        }
        idle(500);
        assertEquals(stored, server.count("entrust"));
        // No dialog ever appears, and after 500 ms the server has still received nothing.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void chosenCityBecomesCurrentAndTheFeedReloadsForIt() {
        HZActivity main = mainIn("北京", "北京市");
        waitUntil(() -> AppFlows.text(main.findViewById(R.id.findHouse), "办公室装修预算怎么算") != null);
        main.findViewById(R.id.city).performClick();
        // Tapping the city label starts CityActivity for a result; the test builds the picker by
        // hand from that request.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        CityActivity picker = Robolectric.buildActivity(CityActivity.class, request.intent).setup().get();
        ViewGroup cities = picker.findViewById(R.id.city_select);
        waitUntil(() -> cities.getChildCount() == 3);
        // The current city, 北京, is drawn in a different text color from the other cities.
        assertTrue(AppFlows.text(cities, "北京").getCurrentTextColor() != AppFlows.text(cities, "上海").getCurrentTextColor());

        AppFlows.text(cities, "上海").performClick();
        assertTrue(picker.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed back to the main screen by hand, as the system would do.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The label and the feed both switch to Shanghai, and Beijing's news item is gone.
        waitUntil(() -> "上海".equals(label(main)) && AppFlows.text(main.findViewById(R.id.layout_swipe_refresh), "上海共享办公出租率提升") != null);
        assertNull(AppFlows.text(main.findViewById(R.id.layout_swipe_refresh), "北京新增甲级写字楼供应"));
        assertNotNull(AppFlows.text(main.findViewById(R.id.district), "浦东"));
        // Shanghai has three find-house items: the fourth slot keeps nothing of Beijing's
        assertNull(AppFlows.text(main.findViewById(R.id.findHouse), "办公室装修预算怎么算"));
    }

    @Test
    public void locatedCityIsChosenWhenNoneIsStored() {
        // With no city stored, the located 上海市 becomes the current city.
        HZActivity main = mainIn("上海", "上海市");
        waitUntil(() -> AppFlows.text(main.findViewById(R.id.district), "浦东") != null);
        assertNotNull(AppFlows.text(main.findViewById(R.id.layout_swipe_refresh), "上海共享办公出租率提升"));
    }

    @Test
    public void unknownLocatedCityFallsBackToBeijing() {
        // 杭州市 matches none of the listed cities, so the app falls back to 北京 and loads its hot
        // areas instead of Shanghai's.
        HZActivity main = mainIn("北京", "杭州市");
        waitUntil(() -> AppFlows.text(main.findViewById(R.id.district), "朝阳") != null);
        assertNull(AppFlows.text(main.findViewById(R.id.district), "浦东"));
    }
}
