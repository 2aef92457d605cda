/*
 * Robolectric tests of the search flow against the local test server. The main screen's search box
 * opens SearchActivity, where typed text asks for suggestions. A pick, a history label or the IME
 * search action starts HouseActivity for a result, with the searched text as an extra. The result
 * screen's own search box returns the user to the search screen. openSearch waits for the city
 * label and then the ranking labels, so each test starts from a loaded page. Results are passed
 * back by hand through receiveResult. One test points the static Envi.server at a raw socket to
 * control when a stale reply arrives, and restores it afterwards.
 */
package com.fenmetec.app;

import static com.fenmetec.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.activity.HouseActivity;
import com.fenmetec.app.activity.SearchActivity;
import com.fenmetec.app.container.house.OfficeFragment;
import com.fenmetec.corelibrary.utils.Envi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFlows.LocatedGeocoder.class)
public class SearchFlowTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /** The search screen as the home page's search box opens it, with its labels loaded. */
    private static ActivityController<SearchActivity> openSearch() {
        HZActivity main = AppFlows.openMain();
        // The search box is tapped only after the city label has resolved, so the search screen
        // opens for that city.
        waitUntil(() -> "北京".equals(((TextView) main.findViewById(R.id.city)).getText().toString()));
        main.findViewById(R.id.search).performClick();
        // The activity is built from the Intent the tap started, and the controller is returned so
        // that tests can pause and resume it.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ViewGroup ranking = search.get().findViewById(R.id.flow_history);
        waitUntil(() -> AppFlows.text(ranking, "国贸中心大厦") != null);
        return search;
    }

    /** The result screen SearchActivity asked for, with its first list page loaded. */
    private static HouseActivity results(ShadowActivity.IntentForResult request) {
        assertEquals(HouseActivity.class.getName(), request.intent.getComponent().getClassName());
        HouseActivity houses = Robolectric.buildActivity(HouseActivity.class, request.intent).setup().get();
        // Waits until the first page fragment has a view and at least one row, so callers can read
        // rows right away.
        OfficeFragment office = AppFlows.page(houses, 1);
        waitUntil(() -> office.getView() != null && !AppFlows.rows(office.getView()).isEmpty());
        return houses;
    }

    @Test
    public void typedTextSuggestsPlacesAndAPickOpensTheResultList() {
        SearchActivity search = openSearch().get();
        ((EditText) search.findViewById(R.id.search)).setText("国贸");
        ListView suggestions = search.findViewById(R.id.recyclerView);
        waitUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 3);
        // While suggestions are shown, the history block is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.history_layout).getVisibility());
        shadowOf(suggestions).clickFirstItemContainingText("国贸中心大厦");
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        assertEquals("国贸中心大厦", request.intent.getStringExtra(HouseActivity.HOUSE_SEARCH));
    }

    @Test
    public void aLateReplyForEarlierTextLeavesTheResultsOfTheCurrentText() throws Exception {
        SearchActivity search = openSearch().get();
        EditText box = search.findViewById(R.id.search);
        String server = Envi.server;
        // Port 0 lets the system pick a free port; the 10-second timeout makes accept() fail
        // rather than hang if no request comes.
        try (ServerSocket slow = new ServerSocket(0)) {
            slow.setSoTimeout(10000);
            // Envi.server is the static base URL that requests read, so the request for the first
            // character goes to this socket and stalls there.
            Envi.server = "http://127.0.0.1:" + slow.getLocalPort() + "/";
            box.setText("国");
            Socket first = slow.accept(); // the reply for "国" is still on its way
            // The real server is restored before the second text is typed, so its request is
            // answered at once.
            Envi.server = server;
            box.setText("国贸");
            ListView suggestions = search.findViewById(R.id.recyclerView);
            waitUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 3);
            // The stale reply is a success with an empty data array, which would show the
            // no-results state if it were applied.
            byte[] none = "{\"errorno\":\"0\",\"errormsg\":\"\",\"data\":[]}".getBytes("UTF-8");
            first.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + none.length + "\r\n\r\n").getBytes("UTF-8"));
            first.getOutputStream().write(none);
            // Polls for up to 500 × 20ms, that is 10 seconds, until the reply has posted work to
            // the main looper.
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
            assertFalse(shadowOf(Looper.getMainLooper()).isIdle()); // now it arrives
            shadowOf(Looper.getMainLooper()).idle();
            first.close();
            // After the stale reply has been handled, there is no empty state and still three
            // suggestions, so the late reply leaves the current results in place.
            assertFalse(search.findViewById(R.id.tvNodataText_loading_container).isShown());
            assertEquals(3, suggestions.getAdapter().getCount());
        } finally {
            // Restored in finally as well, so later tests use the real server even if an assertion
            // fails.
            Envi.server = server;
        }
    }

    @Test
    public void searchOpenedOfflineShowsItsLoadingPageWithoutTheNetworkPromptOnceOnline() {
        HZActivity main = AppFlows.openMain();
        waitUntil(() -> "北京".equals(((TextView) main.findViewById(R.id.city)).getText().toString()));
        main.findViewById(R.id.search).performClick();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) AppFlows.app()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is gone only while the activity is being built and set up; it is back before
        // the labels are awaited.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        waitUntil(() -> AppFlows.text(search.findViewById(R.id.flow_history), "国贸中心大厦") != null);
        EditText box = search.findViewById(R.id.search);
        box.setText("国");
        box.setText(""); // back to the history, which loads again
        // Emptying the box shows the loading view while the history reloads, and the network
        // prompt stays hidden.
        assertTrue(search.findViewById(R.id.lvLoad_loading_container).isShown());
        assertFalse(search.findViewById(R.id.network_unable_container).isShown());
    }

    @Test
    public void searchedTextComesBackAsHistoryTheClearButtonEmptiesItAndTheImeActionSearches() {
        ActivityController<SearchActivity> controller = openSearch();
        SearchActivity search = controller.get();
        AppFlows.text(search.findViewById(R.id.history_layout), "中关村创新大厦").performClick();
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        HouseActivity houses = results(request);
        houses.onBackPressed();
        // Robolectric does not deliver the result by itself, so the result screen's code and
        // Intent are passed back by hand.
        shadowOf(search).receiveResult(request.intent, shadowOf(houses).getResultCode(), shadowOf(houses).getResultIntent());
        // Pausing and resuming, then waiting, lets the recent-searches block show the text that
        // was just searched.
        controller.pause().resume();
        ViewGroup recent = search.findViewById(R.id.flow_search);
        waitUntil(() -> search.findViewById(R.id.history).isShown() && AppFlows.text(recent, "中关村创新大厦") != null);

        search.findViewById(R.id.history_layout).findViewById(R.id.search_clear).performClick();
        waitUntil(() -> !search.findViewById(R.id.history).isShown());

        EditText box = search.findViewById(R.id.search);
        box.setText("没有这个地方");
        // Text the server knows nothing about gives the shared no-results text in place of
        // suggestions.
        waitUntil(() -> search.findViewById(R.id.tvNodataText_loading_container).isShown());
        assertEquals("Sorry，暂无满足您筛选条件的房源～",
                ((TextView) search.findViewById(R.id.tvNodataText_loading_container)).getText().toString());
        box.setText("望京");
        // The IME search action starts the result screen with the box's text, without a suggestion
        // being picked.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("望京", shadowOf(search).getNextStartedActivityForResult().intent.getStringExtra(HouseActivity.HOUSE_SEARCH));
    }

    @Test
    public void resultListShowsTheSearchedBuildingWithItsAdviserAndItsSearchBoxGoesBackToSearch() {
        ActivityController<SearchActivity> controller = openSearch();
        SearchActivity search = controller.get();
        AppFlows.text(search.findViewById(R.id.history_layout), "国贸中心大厦").performClick();
        ShadowActivity.IntentForResult request = shadowOf(search).getNextStartedActivityForResult();
        HouseActivity houses = results(request);
        assertEquals("国贸中心大厦", ((TextView) houses.findViewById(R.id.search_text)).getText().toString());
        // On the result screen the searched text sits in its own box, and the house search view is
        // hidden.
        assertEquals(View.GONE, houses.findViewById(R.id.house_search).getVisibility());
        OfficeFragment office = AppFlows.page(houses, 1);
        List<String> rows = AppFlows.rows(office.getView());
        assertEquals(3, rows.size());
        for (String row : rows) {
            // Each row string from AppFlows.rows must contain the searched building between a dot
            // and a bar, so every result belongs to that building.
            assertTrue(row, row.contains("·国贸中心大厦|"));
        }
        RecyclerView list = office.getView().findViewById(R.id.recyclerview);
        // The first child is the header row, which carries the building title and its adviser.
        assertEquals("国贸中心大厦", ((TextView) list.getChildAt(0).findViewById(R.id.header_title)).getText().toString());
        assertEquals("王晓 Amy", ((TextView) list.getChildAt(0).findViewById(R.id.adviser_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.adviser_phone).performClick();
        // Tapping the adviser's phone opens a dialog that shows the number.
        assertNotNull(AppFlows.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "13800000001"));
        list.getChildAt(0).performClick();
        // Tapping the header opens the building's detail page, whose URL is built from the
        // server's base URL.
        assertEquals(AppTestSupport.server().baseUrl() + "detail/building/b1",
                shadowOf(houses).getNextStartedActivity().getStringExtra("key_url"));

        houses.findViewById(R.id.search_text).performClick();
        assertTrue(houses.isFinishing());
        // Tapping the search box finishes the result screen with result code 2.
        assertEquals(2, shadowOf(houses).getResultCode());
        shadowOf(search).receiveResult(request.intent, 2, shadowOf(houses).getResultIntent());
        search.onBackPressed();
        // Once search has received code 2, pressing back there starts a new result request with
        // the same text instead of leaving the screen.
        assertEquals("国贸中心大厦", shadowOf(search).getNextStartedActivityForResult().intent.getStringExtra(HouseActivity.HOUSE_SEARCH));
    }
}
