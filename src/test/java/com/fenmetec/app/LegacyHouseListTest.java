/*
 * Robolectric tests of the office list fragment, hosted in a container activity and served by a
 * local test server that is started once for the class. Each test picks city "1" first, hosts the
 * fragment and waits through the Legacy helpers for the list to load. It then checks rows, the
 * Intents that taps start, empty and error states, the settings strip, drag scrolling, the compare
 * toggle and the co-working list. Tests that change stored conditions or budget post a
 * HouseFragmentEvent so the fragment queries again, and they settle pending work before asserting.
 */
package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmetec.app.activity.BudgetActivity;
import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.activity.ExceptActivity;
import com.fenmetec.app.activity.HouseFragment;
import com.fenmetec.app.activity.HouseMatchActivity;
import com.fenmetec.app.activity.PreferenceActivity;
import com.fenmetec.app.activity.UnitedWorkHouseListActivity;
import com.fenmetec.app.adapter.HouseAdapter;
import com.fenmetec.app.db.DBManager;
import com.fenmetec.app.db.LocalModelHelper;
import com.fenmetec.corelibrary.activity.ContainerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LegacyHouseListTest {
    @BeforeClass
    public static void startServer() {
        // Runs before any test in the class, so the hosted fragments have a server to send their
        // list, card and compare requests to.
        AppTestSupport.server();
    }

    /**
     * Reads the building label of the row bound at an adapter position; only office rows have this
     * view, so it is never called with the card's position 3.
     */
    private static String building(RecyclerView list, int position) {
        return ((TextView) Legacy.row(list, position).findViewById(R.id.tv_building)).getText().toString();
    }

    @Test
    public void listShowsRowsWithCoWorkingCardPagesAndOpensDetailCardAndMatch() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity activity = Legacy.host(HouseFragment.class);
        RecyclerView list = Legacy.loadedList(activity.getWindow().getDecorView(), R.id.recyclerview, 1);
        assertTrue(list.isShown());
        // first page: 10 rows of the city's offices and the co-working card at its position 3
        assertEquals(11, list.getAdapter().getItemCount());
        // With the card at position 3, positions 0–2 and 4–10 hold the ten office rows, which
        // gives the count of 11.
        assertEquals(HouseAdapter.TYPE_CARD, list.getAdapter().getItemViewType(3));
        assertEquals("国贸中心大厦", building(list, 0));
        assertEquals("联合办公 灵活工位",
                ((TextView) Legacy.row(list, 3).findViewById(R.id.tv_unitWorkTitle)).getText().toString());

        Legacy.row(list, 0).performClick();
        Intent detail = Legacy.nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail Intent carries a full page URL rather than an id; its ending shows it is
        // built from row 0's house id.
        assertTrue(detail.getStringExtra("key_url").endsWith("detail/house/h1"));

        Legacy.row(list, 3).performClick();
        Intent card = Legacy.nextStarted();
        assertEquals(UnitedWorkHouseListActivity.class.getName(), card.getComponent().getClassName());
        // The card row starts the co-working list with only its own id as an extra, the same extra
        // that coWorking() below supplies by hand.
        assertEquals("u1", card.getStringExtra("INTENT_UK_HOUSE_ID"));

        TextView match = Legacy.row(list, 0).findViewById(R.id.tv_entranceBuilding);
        assertTrue(match.isShown());
        match.performClick();
        Intent matchIntent = Legacy.nextStarted();
        assertEquals(HouseMatchActivity.class.getName(), matchIntent.getComponent().getClassName());
        assertEquals("b1", matchIntent.getStringExtra(HouseMatchActivity.INTENT_KEY_HOUSEMATCH_BUILDINGID));
        // The match screen is built from the exact Intent the row started, so it receives the
        // building id checked just above.
        HouseMatchActivity matchScreen = Robolectric.buildActivity(HouseMatchActivity.class, matchIntent).setup().get();
        // no budget stored yet: no area bound is shown or sent, and all the building's offices come
        assertEquals("面积", ((TextView) matchScreen.findViewById(R.id.tv_areaFormat)).getText().toString());
        RecyclerView matches = Legacy.loadedList(matchScreen.getWindow().getDecorView(), R.id.recyclerview, 1);
        assertEquals(3, matches.getAdapter().getItemCount());

        // scrolling to the end asks for the next page after the last row's page_id
        list.scrollBy(0, 100000);
        // Scrolling far past the end triggers the next page request; 15 items are the 11 already
        // shown plus four more from the second page.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 15);
    }

    @Test
    public void noMatchingHouseShowsEmptyState() {
        Legacy.chooseCity("1", "北京");
        // Stores a price range of 100–200 and an area range of 10–20 under the city's budget key
        // before the fragment is hosted, so its first query already uses these bounds.
        Legacy.store("1", "hz_experimental_budget", "min_price", "100", "max_price", "200",
                "min_area", "10", "max_area", "20");
        ContainerActivity activity = Legacy.host(HouseFragment.class);
        TextView noData = activity.findViewById(R.id.tvNodataText_loading_container);
        AppTestSupport.waitUntil(() -> noData.isShown());
        assertEquals("查询无结果\n请尝试更换需求条件", noData.getText().toString());
        // The summary strip is built from the four stored budget values, with the price pair shown
        // first and the area pair second.
        assertEquals("100-200元/㎡·天、10-20㎡", ((TextView) activity.findViewById(R.id.tv_Search)).getText().toString());
    }

    @Test
    public void aRefreshWithoutRowsEmptiesTheList() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity activity = Legacy.host(HouseFragment.class);
        RecyclerView list = Legacy.loadedList(activity.getWindow().getDecorView(), R.id.recyclerview, 1);
        TextView noData = activity.findViewById(R.id.tvNodataText_loading_container);
        // a street the server doesn't know: its error reply carries no rows at all
        Legacy.store("1", "hz_expect_condition", "district_id", "11", "street_id", "119");
        // Storing a condition alone does not reload anything; posting this event makes the
        // fragment query again, and settle() lets the error reply finish before the assertions
        // run.
        com.ypy.eventbus.EventBus.getDefault().post(new com.fenmetec.app.eventBus.HouseFragmentEvent("test"));
        TestFenmetecApplication.settle();
        assertTrue(noData.isShown());
        assertEquals(0, list.getAdapter().getItemCount());
        // the rows come back; then no office matches the new budget, so the first page is empty
        activity.findViewById(R.id.tv_clearSetting).performClick();
        // The clear button drops the unknown street, so the list returns to its 11 items: ten rows
        // plus the card.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 11);
        Legacy.store("1", "hz_experimental_budget", "min_price", "100", "max_price", "200",
                "min_area", "10", "max_area", "20");
        com.ypy.eventbus.EventBus.getDefault().post(new com.fenmetec.app.eventBus.HouseFragmentEvent("test"));
        TestFenmetecApplication.settle();
        assertTrue(noData.isShown());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aFreshFirstPageIsShownWhenItsCoWorkingCardFails() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity activity = Legacy.host(HouseFragment.class);
        RecyclerView list = Legacy.loadedList(activity.getWindow().getDecorView(), R.id.recyclerview, 11);
        activity.findViewById(R.id.tv_clearSetting).performClick(); // a fresh first page is on its way
        // serverDown runs the lambda while requests to the server fail and returns the lambda's
        // value; here that window covers the arrival of the fresh page and its failing card
        // request.
        AppTestSupport.serverDown(() -> { // the card request sent when the page arrives fails
            TestFenmetecApplication.settle();
            return null;
        });
        // the adapter shows the new page, without the earlier query's card
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(HouseAdapter.TYPE_ITEM, list.getAdapter().getItemViewType(3));
        assertEquals("国贸中心大厦", building(list, 0));
    }

    @Test
    public void aFailedListRequestIsReportedInsteadOfNoResults() {
        Legacy.chooseCity("1", "北京");
        // Both hosting the fragment and settling happen while the server is down, so the very
        // first list request fails.
        ContainerActivity activity = AppTestSupport.serverDown(() -> {
            ContainerActivity host = Legacy.host(HouseFragment.class);
            TestFenmetecApplication.settle();
            return host;
        });
        TextView message = activity.findViewById(R.id.tvNodataText_loading_container);
        assertTrue(message.isShown());
        // The message shown is the network error text rather than the no-results text that an
        // empty reply produces.
        assertEquals("链接服务器异常，请检查您的网络", message.getText().toString());
    }

    @Test
    public void settingsStripOpensItsScreensAndClearResetsTheCity() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity activity = Legacy.host(HouseFragment.class);
        Legacy.loadedList(activity.getWindow().getDecorView(), R.id.recyclerview, 1);
        TextView summary = activity.findViewById(R.id.tv_Search);
        // With nothing stored, the summary lists the names of the three settings and the clear
        // button stays hidden.
        assertEquals("期望条件·租金预算·偏好决策点", summary.getText().toString());
        assertFalse(activity.findViewById(R.id.tv_clearSetting).isShown());

        // no street or head count stored yet: the budget entry asks for the expected conditions first
        activity.findViewById(R.id.tv_settingBudget).performClick();
        assertEquals("请先选择期望条件，我们会为您自动预估预算！", ShadowToast.getTextOfLatestToast());
        // One tap both shows the toast and starts the expected-conditions screen instead of the
        // budget screen.
        assertEquals(ExceptActivity.class.getName(), Legacy.nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.tv_settingException).performClick();
        assertEquals(ExceptActivity.class.getName(), Legacy.nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.tv_settingPreference).performClick();
        assertEquals(PreferenceActivity.class.getName(), Legacy.nextStarted().getComponent().getClassName());

        // Once a street and a station count are stored, the same budget tap opens the budget
        // screen.
        Legacy.store("1", "hz_expect_condition", "district_id", "11", "district_name", "朝阳",
                "street_id", "112", "street_name", "望京", "station_num", "20", "is_register", "1");
        activity.findViewById(R.id.tv_settingBudget).performClick();
        assertEquals(BudgetActivity.class.getName(), Legacy.nextStarted().getComponent().getClassName());

        com.ypy.eventbus.EventBus.getDefault().post(new com.fenmetec.app.eventBus.HouseFragmentEvent("test"));
        // Idling the main looper is enough for the summary to take the stored street name after
        // the event.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("望京", summary.getText().toString());
        activity.findViewById(R.id.tv_clearSetting).performClick();
        assertEquals("期望条件·租金预算·偏好决策点", summary.getText().toString());
        // Clearing removes the stored street name but keeps the city's match table, so the city
        // itself stays chosen.
        assertNull(LocalModelHelper.getExpectCondition().street_name);
        assertTrue(DBManager.cityMatchTableExists("1"));
    }

    @Test
    public void aSlowUpwardDragScrollsTheSettingsStripAwayStepByStep() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity activity = Legacy.host(HouseFragment.class);
        Legacy.loadedList(activity.getWindow().getDecorView(), R.id.recyclerview, 1);
        View slider = activity.findViewById(R.id.sl_house);
        long t = android.os.SystemClock.uptimeMillis();
        // The finger goes down at y 400 and then moves up to 395, 390 and 385, with event times
        // t+5, t+10 and t+15.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 395; y >= 385; y -= 5) { // each move scrolls by its own 5px step
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // 15 is three moves of 5px each, so no move is lost before the strip starts to scroll.
        assertEquals(15, slider.getScrollY());
    }

    /**
     * Robolectric's drawable shadow reports which resource the compare icon was created from,
     * which tells the normal icon from the selected one.
     */
    private static int compareIcon(RecyclerView list, int position) {
        return shadowOf(((ImageView) Legacy.row(list, position).findViewById(R.id.cb_compare)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void compareToggleAddsUpToThreeHousesAndRemovesThem() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity activity = Legacy.host(HouseFragment.class);
        RecyclerView list = Legacy.loadedList(activity.getWindow().getDecorView(), R.id.recyclerview, 1);
        int[] rows = {0, 1, 2, 4}; // position 3 is the co-working card
        for (int i = 0; i < rows.length; i++) {
            assertEquals(R.drawable.compare_icon_normal, compareIcon(list, rows[i]));
            Legacy.row(list, rows[i]).findViewById(R.id.cb_compare).performClick();
            // Each tap, including the refused fourth one, shows a toast; waiting for the i+1-th
            // toast makes each reply arrive before the next tap.
            final int shown = i + 1;
            AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() == shown);
        }
        // The fourth tap only shows the limit message: row 2, the third pick, stays selected while
        // row 4 keeps the normal icon.
        assertEquals("最多对比3套房源", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.compare_icon_select, compareIcon(list, 2));
        assertEquals(R.drawable.compare_icon_normal, compareIcon(list, 4));

        // the server keeps the set: a list opened anew marks the rows; a second tap removes each
        RecyclerView again = Legacy.loadedList(Legacy.host(HouseFragment.class).getWindow().getDecorView(),
                R.id.recyclerview, 1);
        assertEquals(R.drawable.compare_icon_normal, compareIcon(again, 4));
        for (int i = 0; i < 3; i++) {
            final int row = rows[i];
            assertEquals(R.drawable.compare_icon_select, compareIcon(again, row));
            Legacy.row(again, row).findViewById(R.id.cb_compare).performClick();
            // Removal also goes through the server, so the test waits for the icon to change back
            // instead of checking it at once.
            AppTestSupport.waitUntil(() -> R.drawable.compare_icon_normal == compareIcon(again, row));
        }
    }

    /**
     * Builds the co-working screen directly from a card id, without going through the office list.
     */
    private static UnitedWorkHouseListActivity coWorking(String cardId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitedWorkHouseListActivity.class);
        intent.putExtra("INTENT_UK_HOUSE_ID", cardId); // as the list's card row starts it
        return Robolectric.buildActivity(UnitedWorkHouseListActivity.class, intent).setup().get();
    }

    @Test
    public void coWorkingListShowsSharedOfficesAndOpensDetail() {
        Legacy.chooseCity("1", "北京");
        UnitedWorkHouseListActivity activity = coWorking("u1");
        RecyclerView list = Legacy.loadedList(activity.getWindow().getDecorView(), R.id.recyclerView, 2);
        assertEquals(4, list.getAdapter().getItemCount()); // three offices and the load-more footer
        assertEquals("楼友办公 国贸社区 独立间",
                ((TextView) Legacy.row(list, 0).findViewById(R.id.tv_UKProject)).getText().toString());
        Legacy.row(list, 0).performClick();
        Intent detail = Legacy.nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("key_url").endsWith("detail/house/h15"));
        // Besides the URL, the detail Intent carries a type extra that marks the page as a
        // co-working office.
        assertEquals("house_detail_unitedWork", detail.getStringExtra("house_detail_type"));
    }

    @Test
    public void coWorkingListWithoutOfficesShowsEmptyState() {
        Legacy.chooseCity("1", "北京");
        // The card id "u0" has no offices on the test server, so this screen shows its own
        // empty-state text.
        UnitedWorkHouseListActivity activity = coWorking("u0");
        TextView noData = activity.findViewById(R.id.tvNodataText_loading_container);
        AppTestSupport.waitUntil(noData::isShown);
        assertEquals("查询无结果\n查看其他类型房源", noData.getText().toString());
    }
}
