/*
 * Robolectric tests of the Mine tab against the local test server. They cover the entries that
 * open screens, the phone dialog that starts a dial Intent, the browse history and favourites
 * lists, and ten-row paging of the history. History is built by opening detail pages and loading
 * each one in its WebView. Each test then opens the browse or collection screen from the main
 * activity and waits until a tab's list shows the expected rows. The history tests each pass a
 * different string to AppFlows.openMain.
 */
package com.fenmetec.app;

import static com.fenmetec.app.AppFlows.click;
import static com.fenmetec.app.AppFlows.follow;
import static com.fenmetec.app.AppFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenmetec.app.activity.BrowserActivity;
import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.activity.FindHouseActivity;
import com.fenmetec.app.activity.PutHouseActivity;
import com.fenmetec.app.container.house.BrowserFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Jobs 12 and 13: the Mine tab, browse history and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MineFlowTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /** Opens detail pages as a listing row does, each page loaded as the WebView would. */
    private static void view(String... paths) throws Exception {
        // Paths are opened in order, and each detail page is loaded in its WebView before the next
        // one is opened.
        for (String path : paths) {
            DetailActivity d = DetailShareTest.openDetail(path, null);
            AppFlows.loadPageInWebView(d.findViewById(R.id.mWebView));
        }
    }

    private static BrowserActivity open(HZActivity main, int entry) {
        // Taps the entry on the main screen and returns the BrowserActivity that the tap leads to,
        // as follow() resolves it.
        click(main, entry);
        return follow(BrowserActivity.class);
    }

    /** The list of one tab (1 house, 2 building, 3 net point). */
    private static RecyclerView list(BrowserActivity browser, int tab) {
        // Finds the tab's BrowserFragment by its fragment tag; if that tab is not attached, the
        // test fails with an AssertionError.
        for (Fragment f : browser.getSupportFragmentManager().getFragments())
            if (f instanceof BrowserFragment && ((BrowserFragment) f).getFragmentTag() == tab)
                return f.getView().findViewById(R.id.recyclerview);
        throw new AssertionError("no tab " + tab);
    }

    private static void waitRows(final RecyclerView list, final int n) {
        AppTestSupport.waitUntil(() -> {
            // Each poll advances the main looper by 50ms so that delayed posts and replies get
            // handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Besides the item count, this requires child views to exist exactly when n > 0, so
            // that rowText's getChildAt(0) has a laid-out row to read.
            return list.getAdapter().getItemCount() == n && list.getChildCount() > 0 == n > 0;
        });
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void mineEntriesOpenTheirScreens() {
        HZActivity main = AppFlows.openMain();
        // Both entries open the same activity class; only the title tells the favourites screen
        // from the browse screen.
        assertEquals("我的收藏", text(open(main, R.id.collection), R.id.center_text));
        assertEquals("我的浏览", text(open(main, R.id.browse), R.id.center_text));
        click(main, R.id.find_house);
        follow(FindHouseActivity.class);
        click(main, R.id.put_house);
        follow(PutHouseActivity.class);

        click(main, R.id.telephone);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppFlows.text(dialog, "400-000-0000"));
        AppFlows.clickText(dialog, "拨打");
        Intent dial = shadowOf(AppFlows.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void browseHistoryAndFavouritesListCollectAndOpenDetail() throws Exception {
        HZActivity main = AppFlows.openMain("860000000000013");
        view("detail/house/h1", "detail/building/b2", "detail/house/h15");
        BrowserActivity browse = open(main, R.id.browse);
        RecyclerView houses = list(browse, 1);
        waitRows(houses, 1);
        assertEquals("国贸中心大厦", rowText(houses, 0, R.id.title));
        assertEquals("收藏", rowText(houses, 0, R.id.collect));
        houses.getChildAt(0).findViewById(R.id.collect).performClick();
        // The collect button changes to a two-line cancel label once the server has accepted the
        // favourite, so the test waits for it.
        AppTestSupport.waitUntil(() -> "取消\n收藏".equals(rowText(houses, 0, R.id.collect)));
        houses.getChildAt(0).findViewById(R.id.itemLayout).performClick();
        Intent detail = shadowOf(AppFlows.app()).getNextStartedActivity();
        assertEquals("h1", detail.getStringExtra("key_id"));
        assertTrue(detail.getStringExtra("key_url").endsWith("detail/house/h1"));

        BrowserActivity favourites = open(main, R.id.collection);
        RecyclerView collected = list(favourites, 1);
        waitRows(collected, 1);
        // Favourite rows hide the delete button; a row leaves this list only by being uncollected.
        assertEquals(View.GONE, collected.getChildAt(0).findViewById(R.id.delete).getVisibility());
        collected.getChildAt(0).findViewById(R.id.collect).performClick();
        // Uncollecting the only favourite empties the list, and the shared no-results text is then
        // shown in its place.
        waitRows(collected, 0);
        assertNotNull(AppFlows.text(favourites.findViewById(android.R.id.content), "Sorry，暂无满足您筛选条件的房源～"));

        // Tabs are switched by tapping their label text; each tab's list is then looked up again
        // and waited on.
        AppFlows.clickText(browse.findViewById(R.id.tab_layout), "楼盘");
        waitRows(list(browse, 2), 1);
        assertEquals("望京中心塔", rowText(list(browse, 2), 0, R.id.title));
        AppFlows.clickText(browse.findViewById(R.id.tab_layout), "网点");
        waitRows(list(browse, 3), 1);
    }

    @Test
    public void deletingTheLastBrowsedRowShowsTheEmptyList() throws Exception {
        HZActivity main = AppFlows.openMain("860000000000014");
        view("detail/house/h2");
        BrowserActivity browse = open(main, R.id.browse);
        RecyclerView houses = list(browse, 1);
        waitRows(houses, 1);
        houses.getChildAt(0).findViewById(R.id.delete).performClick();
        waitRows(houses, 0);
        assertNotNull(AppFlows.text(browse.findViewById(android.R.id.content), "Sorry，暂无满足您筛选条件的房源～"));
    }

    @Test
    public void historyPagesByTenAndSaysWhenAllAreLoaded() throws Exception {
        HZActivity main = AppFlows.openMain("860000000000015");
        // Eleven distinct houses are viewed, one more than a single page holds, so the first load
        // stops at ten rows.
        for (int i = 1; i <= 11; i++) view("detail/house/h" + i);
        BrowserActivity browse = open(main, R.id.browse);
        RecyclerView houses = list(browse, 1);
        waitRows(houses, 10);
        // a next page that fails is asked for again on the next scroll
        BrowserFragment page = null;
        for (Fragment f : browse.getSupportFragmentManager().getFragments())
            if (f instanceof BrowserFragment && ((BrowserFragment) f).getFragmentTag() == 1) page = (BrowserFragment) f;
        final BrowserFragment first = page;
        // Reflection reads the fragment's private loading flag, so the test can see the failed
        // page request start and end.
        Field loading = BrowserFragment.class.getDeclaredField("loading");
        loading.setAccessible(true);
        AppTestSupport.serverDown(() -> {
            houses.scrollBy(0, 100000);
            assertTrue(loading.getBoolean(first));
            // Seeing the flag set and then cleared while the server is down shows that a failed
            // request releases it for a later scroll.
            AppTestSupport.waitUntil(() -> !loading.getBoolean(first));
            return null;
        });
        // Scrolling up and then down again produces a fresh end-of-list scroll, which now succeeds
        // and brings in the eleventh row.
        houses.scrollBy(0, -100000);
        houses.scrollBy(0, 100000);
        waitRows(houses, 11);
        houses.scrollBy(0, 100000);
        // A further scroll with every row loaded only shows the all-loaded toast, and the count
        // stays at 11.
        AppTestSupport.waitUntil(() -> "已经加载完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, houses.getAdapter().getItemCount());
    }
}
