package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.activity.CityActivity;
import com.fenmetec.app.activity.LauncherActivity;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.corelibrary.utils.Envi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What a user does in the app, shared by the detail, mine and form tests. */
final class UserSteps {
    static final String IMEI = "860000000000001";

    private UserSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with an IMEI (the Robolectric device has none), then the launcher as Android starts it, up to HZActivity. */
    static HZActivity startApp() {
        return startApp(IMEI);
    }

    /** As startApp(), on a phone with this IMEI: the server keeps browse history and favourites per device. */
    static HZActivity startApp(String imei) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Envi.initialize(app());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    /** Whether a view under root shows exactly this text. */
    static boolean hasText(View root, String text) {
        return find(root, text) != null;
    }

    /** Whether the dialog shown last is open and shows this text. */
    static boolean dialogShows(String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text);
    }

    /** Clicks the view under root that shows this text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }
}
