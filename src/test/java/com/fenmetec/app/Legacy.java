/*
 * Sets the state that the older screens read, in the same way those screens set it. chooseCity
 * creates the city's local table when it is missing, records the city, then requests the network
 * config and blocks until that request ends. store writes key/value pairs into a city's row. The
 * remaining helpers host a fragment in ContainerActivity, read the next started intent, wait for
 * or scroll to list rows, find views inside windows added through the WindowManager, and click
 * adapter items. Tests call chooseCity before opening a screen that reads the current city.
 */
package com.fenmetec.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;

import com.fenmetec.app.activity.ConfigHelper;
import com.fenmetec.app.db.DBManager;
import com.fenmetec.app.db.LocalConfigDao;
import com.fenmetec.corelibrary.activity.ContainerActivity;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.network.NetRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The older screens' setting as the code makes it, and small view look-ups for their tests. */
final class Legacy {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Legacy() {
    }

    /** Picks the current city the way the older main screen's city grid does (MainViewGrid.onItemClick). */
    static HzCityInfo chooseCity(String id, String name) {
        HzCityInfo cityInfo = new HzCityInfo();
        cityInfo.id = id;
        cityInfo.name = name;
        LocalConfigDao localConfigDao = dao();
        // Writes city_name into hz_config_base only when the city's table was missing and its
        // creation succeeded.
        if (!DBManager.cityMatchTableExists(cityInfo.id) && DBManager.initCurrentCityTable(cityInfo.id)) {
            Map<String, String> mapValue = new HashMap<>();
            mapValue.put("city_name", cityInfo.name);
            localConfigDao.update(mapValue, cityInfo.id, "hz_config_base");
        }
        // The previous-city record is read back only when updatePreviousTable reports success.
        // Neither that value nor the queryAll result below is used here.
        if (DBManager.updatePreviousTable(cityInfo)) {
            DBManager.getPreviousCityInfo();
        }
        localConfigDao.queryAll(cityInfo.id);
        // A one-element array, because the anonymous callback can only set state through an
        // effectively final holder.
        final boolean[] done = {false};
        ConfigHelper.netConfig(cityInfo.id, new NetRequest.NetRequestCallBack() {
            public void onSuccess(String result) {
            }

            public void onError(Throwable ex, boolean isOnCallback) {
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
                // Set in onFinished, so chooseCity returns whether the config request succeeded or
                // failed.
                done[0] = true;
            }

            public void onNetMsg(String code, String message) {
            }
        });
        AppTestSupport.waitUntil(() -> done[0]);
        return cityInfo;
    }

    static LocalConfigDao dao() {
        // A new LocalConfigDao on the application context is made on every call.
        return new LocalConfigDao(RuntimeEnvironment.getApplication());
    }

    /** Stores columns of a city's row the way the screens do (LocalConfigDao.update). */
    static void store(String cityId, String table, String... keyValues) {
        // Pairs are read as key then value. For example, ("a","x","b","y") gives {a=x, b=y}. An
        // odd count fails with an index error on the last key.
        Map<String, String> mapValue = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            mapValue.put(keyValues[i], keyValues[i + 1]);
        }
        dao().update(mapValue, cityId, table);
    }

    /** Starts ContainerActivity hosting the fragment, as its own doc comment tells. */
    static ContainerActivity host(Class<? extends Fragment> fragment) {
        // ContainerActivity learns which fragment to show from the class name in its NAME extra.
        // setup() runs it through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.putExtra(ContainerActivity.NAME, fragment.getName());
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    static Intent nextStarted() {
        // Each call takes the next recorded start from the application shadow's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static RecyclerView loadedList(View root, int id, int minCount) {
        final RecyclerView list = root.findViewById(id);
        // Waits until the list has an adapter with at least minCount items.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= minCount);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // The list is scrolled and the looper idled so the row is laid out. Otherwise
        // findViewHolderForAdapterPosition would return null and the caller would get a
        // NullPointerException.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view in a window added through the WindowManager (the action sheets), newest window first. */
    @SuppressWarnings("unchecked")
    static <T extends View> T inWindows(int id) {
        // mViews holds the root view of every window added through WindowManagerGlobal. Searching
        // from the end returns the match in the newest window, or null if no window has the id.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        return null;
    }

    static void clickItem(AdapterView<?> list, int position) {
        // Clicks with a fresh view from the adapter rather than the on-screen row, and passes the
        // position as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
