package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.fenmetec.app.activity.LauncherActivity;
import com.fenmetec.app.container.house.OfficeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

/** The app's own start for the flow tests, and finding what the user sees. */
final class AppFlows {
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

    private static void locate(String city) {
        LocatedGeocoder.city = city;
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.4605);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Launches the app as Android does (location granted, device in Beijing) and opens the screen the launcher starts. */
    static ActivityController<LauncherActivity> launch() {
        return launch("北京市");
    }

    static ActivityController<LauncherActivity> launch(String locatedCity) {
        locate(locatedCity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    /** First launch through the launcher to the main screen. */
    static HZActivity openMain() {
        return start(HZActivity.class, launch().get());
    }

    /** Starts the activity the given one started last, checking its class. */
    static <T extends Activity> T start(Class<T> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The house list page of the given type (1 office, 2 building, 3 shared, 4 park) in the activity. */
    static OfficeFragment page(FragmentActivity activity, int type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OfficeFragment && f.getArguments().getInt("tag") == type) {
                return (OfficeFragment) f;
            }
        }
        throw new AssertionError("no house page " + type);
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

    /** Visible TextViews below root whose text equals the given one. */
    static List<TextView> texts(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    static TextView text(View root, String text) {
        List<TextView> all = texts(root, text);
        return all.isEmpty() ? null : all.get(0);
    }

    private static void collect(View v, String text, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }
}
