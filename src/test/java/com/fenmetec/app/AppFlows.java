package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.fenmetec.app.activity.CityActivity;
import com.fenmetec.app.activity.LauncherActivity;
import com.fenmetec.app.container.house.OfficeFragment;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.corelibrary.utils.Envi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The app's own start for the flow tests, what a user does in it, and finding what the user sees. */
final class AppFlows {
    static final String IMEI = "860000000000001";

    private AppFlows() {
    }

    /** The device's place: its last fix, and the city the geocoder gives for it. */
    @Implements(Geocoder.class)
    public static class LocatedGeocoder {
        static String city = "北京市";

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.SIMPLIFIED_CHINESE);
            address.setLocality(city);
            return Collections.singletonList(address);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void locate(String city) {
        LocatedGeocoder.city = city;
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.4605);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static ActivityController<LauncherActivity> launch(String locatedCity) {
        return launch(locatedCity, IMEI);
    }

    /**
     * Launches the app as Android does, on a phone with this IMEI (the Robolectric device has none;
     * the server keeps browse history and favourites per device), located in the given city, with
     * the location permission granted.
     */
    static ActivityController<LauncherActivity> launch(String locatedCity, String imei) {
        locate(locatedCity);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Envi.initialize(app());
        shadowOf(app()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /** First launch through the launcher to the main screen. */
    static HZActivity openMain() {
        return openMain(IMEI);
    }

    static HZActivity openMain(String imei) {
        launch("北京市", imei);
        return follow(HZActivity.class);
    }

    /** Home's city label, then the city in CityActivity: the app's own way to choose the current city. */
    static void chooseCity(HZActivity main, String name) {
        main.findViewById(R.id.city).performClick();
        CityActivity cities = follow(CityActivity.class);
        final ViewGroup labels = cities.findViewById(R.id.city_select);
        AppTestSupport.waitUntil(() -> labels.getChildCount() > 0);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (name.equals(((TextView) labels.getChildAt(i)).getText().toString())) {
                labels.getChildAt(i).performClick();
            }
        }
        AppTestSupport.waitUntil(() -> ConfigManager.getConfigManager().getCityInfo() != null);
        assertEquals(name, ConfigManager.getConfigManager().getCityInfo().name);
    }

    /** The activity the app started last, created from the Intent the app built. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The house list page of the given type (1 office, 2 building, 3 shared, 4 park) in the activity. */
    static OfficeFragment page(FragmentActivity activity, int type) {
        OfficeFragment page = page(activity.getSupportFragmentManager().getFragments(), type);
        if (page == null) throw new AssertionError("no house page " + type);
        return page;
    }

    /** The house list page among these fragments or the fragments they hold (the houses tab's pager). */
    private static OfficeFragment page(List<Fragment> fragments, int type) {
        for (Fragment f : fragments) {
            if (f instanceof OfficeFragment && f.getArguments().getInt("tag") == type) {
                return (OfficeFragment) f;
            }
            OfficeFragment inner = f.isAdded() ? page(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Rows the list shows, after a layout pass: "title|area·district·building|price". */
    static List<String> rows(View list) {
        RecyclerView rv = list.findViewById(R.id.recyclerview) != null ? (RecyclerView) list.findViewById(R.id.recyclerview) : (RecyclerView) list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView title = rv.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                View row = rv.getChildAt(i);
                out.add(title.getText() + "|" + ((TextView) row.findViewById(R.id.district)).getText()
                        + "|" + ((TextView) row.findViewById(R.id.price)).getText());
            }
        }
        return out;
    }

    /** Pull to refresh, as the user's gesture ends: the layout tells its listener. */
    static void pull(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible TextView below root whose text equals the given one, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = text(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view under root that shows this text. */
    static void clickText(View root, String text) {
        View v = text(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dialog shown last is open and shows this text. */
    static boolean dialogShows(String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && text(d.getWindow().getDecorView(), text) != null;
    }

    /**
     * Loads the page the WebView was told to load, as its browser would, and runs what the page's
     * script does on load: AppHandler.callNative(JSON of the page's info).
     */
    static String loadPageInWebView(android.webkit.WebView webView) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("User-Agent", webView.getSettings().getUserAgentString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        Matcher m = Pattern.compile("var info=(\\{.*?\\});function tell").matcher(out.toString("UTF-8"));
        if (m.find()) {
            Object handler = shadow.getJavascriptInterface("AppHandler");
            Method call = handler.getClass().getMethod("callNative", String.class);
            call.setAccessible(true);
            call.invoke(handler, m.group(1));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return url;
    }

    /** Taps a put-house picker and picks the row with this name in the list dialog it opens. */
    static void pick(Activity activity, int picker, String row) {
        final android.app.Dialog before = ShadowDialog.getLatestDialog();
        click(activity, picker);
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(row + "=")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + list.getAdapter().getItem(0));
    }
}
