/*
 * Robolectric tests that drive the main screen's Houses tab against the local test server, which
 * is started once per class. Each test opens the main activity and uses housesTab to reach a
 * house-type page whose first rows have loaded. It then opens a filter popup through popup, clicks
 * list items, and uses rowsAfter to wait for the list to change before checking row counts, menu
 * titles and row text. Rows are compared as the strings AppFlows.rows builds. Several checks split
 * a row on "|" and read its third field as a price through number.
 */
package com.fenmetec.app;

import static com.fenmetec.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.component.menu.LocationSiftMenu;
import com.fenmetec.app.container.house.OfficeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFlows.LocatedGeocoder.class)
public class HousesFlowTest {

    /**
     * The same AppTestSupport.server() call later supplies baseUrl for the detail link check, so
     * these tests expect the server the app talks to.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /** The main screen on its Houses tab, with the first page of the given type loaded. */
    private static OfficeFragment housesTab(HZActivity main, int tab) {
        // The Houses tab (child 1 of hz_tab) is clicked only after the city label reads 北京, so the
        // rows waited for below belong to that city.
        waitUntil(() -> "北京".equals(((TextView) main.findViewById(R.id.city)).getText().toString()));
        ((ViewGroup) main.findViewById(R.id.hz_tab)).getChildAt(1).performClick();
        // The first house page is always loaded before any other tab is chosen. A later tab is
        // picked by its 1-based number: tab 4 clicks child 3 of the houseTab strip.
        OfficeFragment first = AppFlows.page(main, 1);
        waitUntil(() -> first.getView() != null && AppFlows.rows(first.getView()).size() > 0);
        if (tab > 1) {
            ((ViewGroup) ((ViewGroup) main.findViewById(R.id.houseTab)).getChildAt(0)).getChildAt(tab - 1).performClick();
        }
        OfficeFragment page = AppFlows.page(main, tab);
        // The wait needs both a created view and at least one row, so a page whose list stays
        // empty never satisfies it.
        waitUntil(() -> page.getView() != null && AppFlows.rows(page.getView()).size() > 0);
        return page;
    }

    /**
     * Clicks the menu, then returns the content view of the newest popup window that the
     * application shadow recorded.
     */
    private static View popup(HZActivity main, int menu) {
        main.findViewById(menu).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Waits only for the row strings to differ from before, so a filter that left the same rows
     * would never pass. The rows are then read again, after the change.
     */
    private static List<String> rowsAfter(OfficeFragment page, List<String> before) {
        waitUntil(() -> !AppFlows.rows(page.getView()).equals(before));
        return AppFlows.rows(page.getView());
    }

    private static String title(HZActivity main, int menu) {
        // Reads the label inside the menu button, which shows the menu's current choice, for
        // example "朝阳-国贸" after a location pick.
        return ((TextView) main.findViewById(menu).findViewById(R.id.tvTitle_filter_menu)).getText().toString();
    }

    private static double number(String text) {
        // Cuts everything from the first character that is neither a digit nor a dot. For example,
        // "4.6元/㎡·天" becomes "4.6" and parses as 4.6. Text that does not start with the number
        // leaves an empty string, which fails to parse.
        return Double.parseDouble(text.replaceAll("[^0-9.].*$", ""));
    }

    @Test
    public void officeListFiltersByLocationAndOpensARow() {
        HZActivity main = AppFlows.openMain();
        OfficeFragment office = housesTab(main, 1);
        List<String> all = AppFlows.rows(office.getView());
        // An unfiltered first page holds ten rows.
        assertEquals(10, all.size());
        // the list gets the screen below the filter bar
        assertTrue(main.findViewById(R.id.house_pager).getHeight() > main.findViewById(R.id.siftContainer).getHeight());

        LocationSiftMenu location = main.findViewById(R.id.local_menu);
        // Empties the menu's second-level list before the popup opens, so the wait below sees that
        // list filled again with more than one entry.
        location.mSecondList.clear();
        View pop = popup(main, R.id.local_menu);
        ListView second = pop.findViewById(R.id.second_listview);
        waitUntil(() -> second.getAdapter().getCount() > 1);
        // the popup holds its content and one translucent strip below it
        assertEquals(2, ((ViewGroup) pop).getChildCount());
        // Picking 朝阳 and then 国贸 filters the list to three rows. Each row carries "·朝阳-国贸·", and
        // the menu title becomes "朝阳-国贸".
        shadowOf(second).clickFirstItemContainingText("朝阳");
        ListView third = pop.findViewById(R.id.third_listview);
        waitUntil(() -> shadowOf(third).findIndexOfItemContainingText("国贸") >= 0);
        shadowOf(third).clickFirstItemContainingText("国贸");
        List<String> rows = rowsAfter(office, all);
        assertEquals("朝阳-国贸", title(main, R.id.local_menu));
        assertEquals(3, rows.size());
        for (String row : rows) {
            assertTrue(row, row.contains("·朝阳-国贸·"));
        }

        ((RecyclerView) office.getView().findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        // Clicking child 1 (the second laid-out row) must start DetailActivity. Its key_url must
        // be the server base URL plus "detail/house/" and that row's id, h2.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(AppTestSupport.server().baseUrl() + "detail/house/h2", detail.getStringExtra("key_url"));
    }

    @Test
    public void subwayStationAndNearbyLocationFilters() {
        HZActivity main = AppFlows.openMain();
        OfficeFragment office = housesTab(main, 1);
        LocationSiftMenu location = main.findViewById(R.id.local_menu);
        location.mSecondList.clear();
        View pop = popup(main, R.id.local_menu);
        ListView second = pop.findViewById(R.id.second_listview);
        waitUntil(() -> second.getAdapter().getCount() > 1);
        // Cleared again before 地铁 is chosen in the first list, so the second list can only show
        // the subway lines that arrive afterwards.
        location.mSecondList.clear();
        shadowOf((ListView) pop.findViewById(R.id.first_listview)).clickFirstItemContainingText("地铁");
        waitUntil(() -> shadowOf(second).findIndexOfItemContainingText("10号线") >= 0);
        shadowOf(second).clickFirstItemContainingText("10号线");
        ListView third = pop.findViewById(R.id.third_listview);
        waitUntil(() -> shadowOf(third).findIndexOfItemContainingText("三元桥") >= 0);
        shadowOf(third).clickFirstItemContainingText("三元桥");
        List<String> rows = rowsAfter(office, AppFlows.rows(office.getView()));
        assertEquals("10号线-三元桥", title(main, R.id.local_menu));
        assertEquals(3, rows.size());
        for (String row : rows) {
            assertTrue(row, row.contains("·望京中心塔|"));
        }

        pop = popup(main, R.id.local_menu);
        // `second` still refers to the list found in the first popup, so the reopened popup is
        // expected to reuse its views and keep the subway level.
        waitUntil(() -> shadowOf(second).findIndexOfItemContainingText("10号线") >= 0);
        // 不限 resets the location: the title shows "全北京" and the list returns to the full ten rows.
        shadowOf(second).clickFirstItemContainingText("不限");
        rows = rowsAfter(office, rows);
        assertEquals("全北京", title(main, R.id.local_menu));
        assertEquals(10, rows.size());

        pop = popup(main, R.id.local_menu);
        // 附近 filters by the nearby position and yields three rows, all at 国贸中心大厦.
        shadowOf((ListView) pop.findViewById(R.id.first_listview)).clickFirstItemContainingText("附近");
        rows = rowsAfter(office, rows);
        assertEquals("附近", title(main, R.id.local_menu));
        assertEquals(3, rows.size());
        for (String row : rows) {
            assertTrue(row, row.contains("·国贸中心大厦|"));
        }
    }

    @Test
    public void priceKindFollowsTheRangesShownAfterATabSwitch() {
        HZActivity main = AppFlows.openMain();
        OfficeFragment office = housesTab(main, 1);
        View pop = popup(main, R.id.price_menu);
        // On the office tab, the total-price kind with range "1.5-3万元/月" leaves four rows.
        shadowOf((ListView) pop.findViewById(R.id.first_listview)).clickFirstItemContainingText("按总价");
        shadowOf((ListView) pop.findViewById(R.id.second_listview)).clickFirstItemContainingText("1.5-3万元/月");
        List<String> rows = rowsAfter(office, AppFlows.rows(office.getView()));
        assertEquals(4, rows.size());

        // After switching to tab 4, the price title is back to "价格". Its second list is opened
        // without choosing a kind, and it must offer the per-㎡-per-day ranges. Choosing 4-5 leaves
        // the single row priced 4.6.
        OfficeFragment park = housesTab(main, 4);
        assertEquals("价格", title(main, R.id.price_menu));
        ListView unit = popup(main, R.id.price_menu).findViewById(R.id.second_listview);
        shadowOf(unit).clickFirstItemContainingText("4-5元/㎡·天");
        waitUntil(() -> AppFlows.rows(park.getView()).size() == 1);
        assertTrue(AppFlows.rows(park.getView()).get(0).endsWith("|4.6元/㎡·天"));
    }

    @Test
    public void vrSortAndAreaFiltersNarrowTheListDownToTheEmptyView() {
        HZActivity main = AppFlows.openMain();
        OfficeFragment office = housesTab(main, 1);
        // The VR button keeps only rows with panoramas: six rows, each showing a video_panorama
        // image.
        main.findViewById(R.id.panorama_btn).performClick();
        List<String> rows = rowsAfter(office, AppFlows.rows(office.getView()));
        assertEquals(6, rows.size());
        RecyclerView list = office.getView().findViewById(R.id.recyclerview);
        // Only the children the RecyclerView has laid out are checked, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.video_panorama)).getDrawable() != null);
        }

        shadowOf((ListView) popup(main, R.id.sequence_menu).findViewById(R.id.sift_listview)).clickFirstItemContainingText("价格从高到低");
        rows = rowsAfter(office, rows);
        for (int i = 1; i < rows.size(); i++) {
            // The third "|" field is read as a price, and each price must be no greater than the
            // one before it. For example, 5.2 followed by 4.6 passes.
            assertTrue(rows.toString(), number(rows.get(i - 1).split("\\|")[2]) >= number(rows.get(i).split("\\|")[2]));
        }

        // Adding area 0-100㎡ on top of the VR and sort choices leaves no rows. The empty view then
        // shows its message, and its button opens a dialog whose decor view holds the service
        // number text.
        shadowOf((ListView) popup(main, R.id.area_menu).findViewById(R.id.sift_listview)).clickFirstItemContainingText("0-100㎡");
        TextView empty = office.getView().findViewById(R.id.tvNodataText_loading_container);
        waitUntil(empty::isShown);
        assertTrue(AppFlows.rows(office.getView()).isEmpty());
        assertEquals("0-100㎡", title(main, R.id.area_menu));
        assertEquals("Sorry，暂无满足您筛选条件的房源～", empty.getText().toString());
        office.getView().findViewById(R.id.tvNodataText_loading_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppFlows.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "400-000-0000") != null);
    }

    @Test
    public void moreFilterAndPerSeatPriceOnTheSharedTab() {
        HZActivity main = AppFlows.openMain();
        OfficeFragment office = housesTab(main, 1);
        View more = popup(main, R.id.more_menu);
        // Choosing the 毛胚 chip and confirming counts one choice in the title, "更多(1)", and leaves
        // one matching row.
        AppFlows.text(more.findViewById(R.id.decorationFlow), "毛胚").performClick();
        more.findViewById(R.id.tvConfirm).performClick();
        List<String> rows = rowsAfter(office, AppFlows.rows(office.getView()));
        assertEquals("更多(1)", title(main, R.id.more_menu));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("毛胚"));

        OfficeFragment shared = housesTab(main, 3);
        // The more-menu title reads plain "更多" again on tab 3.
        assertEquals("更多", title(main, R.id.more_menu));
        ListView prices = popup(main, R.id.price_menu).findViewById(R.id.second_listview);
        shadowOf(prices).clickFirstItemContainingText("1000-2000元/工位/月");
        rows = rowsAfter(shared, AppFlows.rows(shared.getView()));
        assertEquals(2, rows.size());
        for (String row : rows) {
            // Each remaining row's price must lie in the chosen 1000 to 2000 range, inclusive,
            // with the per-seat unit. Two rows qualify.
            double price = number(row.split("\\|")[2]);
            assertTrue(row, price >= 1000 && price <= 2000 && row.endsWith("元/工位/月"));
        }
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheEndAndPullingStartsOver() {
        HZActivity main = AppFlows.openMain();
        OfficeFragment office = housesTab(main, 1);
        RecyclerView list = office.getView().findViewById(R.id.recyclerview);
        // The first scroll loads a second page of four rows, for 10 + 4 = 14. The next scroll
        // finds nothing more: it shows the "已经加载完" toast and the count stays at 14.
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 14);
        scrollToEnd(list);
        waitUntil(() -> "已经加载完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, list.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = office.getView().findViewById(R.id.layout_swipe_refresh);
        // A pull to refresh starts over from the first page, so the count drops back to ten.
        AppFlows.pull(swipe);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void aNextPageThatFailsIsAskedForAgainOnTheNextScroll() throws Exception {
        HZActivity main = AppFlows.openMain();
        OfficeFragment office = housesTab(main, 1);
        RecyclerView list = office.getView().findViewById(R.id.recyclerview);
        // The private loading flag is read by reflection to see that a next-page request started
        // and then ended.
        Field loading = OfficeFragment.class.getDeclaredField("loading");
        loading.setAccessible(true);
        AppTestSupport.serverDown(() -> {
            scrollToEnd(list);
            // The flag is already set as scrollToEnd returns, while the server is down. The wait
            // then lasts until the failed request clears it.
            assertTrue(loading.getBoolean(office));
            waitUntil(() -> !loading.getBoolean(office));
            // serverDown takes a block that returns a value, hence the null.
            return null;
        });
        // Scrolls back up first, because a list already at its end would not move again. The next
        // scrollToEnd then changes the position and triggers the load-more check, which this time
        // gets the fourteen rows.
        list.scrollBy(0, -100000);
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 14);
    }

    @Test
    public void filtersReachTheShownListAfterTheMainScreenIsRecreated() {
        AppFlows.launch("北京市");
        // Builds the main screen from the intent the launch flow started.
        ActivityController<HZActivity> controller = Robolectric.buildActivity(HZActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        housesTab(controller.get(), 1);
        // housesTab runs on the first instance before recreate, so the recreated screen starts
        // with the Houses page already visited.
        HZActivity main = controller.recreate().get();
        ((ViewGroup) main.findViewById(R.id.hz_tab)).getChildAt(1).performClick();
        // Runs the pending main-looper work, including the fragment changes from the tab click,
        // before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        OfficeFragment office = AppFlows.page(main, 1);
        waitUntil(() -> AppFlows.rows(office.getView()).size() == 10);
        main.findViewById(R.id.panorama_btn).performClick();
        // The VR filter must reach the list of the recreated screen's page, shrinking it from ten
        // to six rows.
        assertEquals(6, rowsAfter(office, AppFlows.rows(office.getView())).size());
    }

    private static void scrollToEnd(RecyclerView list) {
        // Gives the list a fixed 1080 by 1500 size and lays it out, because a list that was never
        // measured and laid out has no children to scroll. The 100000 px request is more than any
        // page here, and RecyclerView stops at the last row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        list.scrollBy(0, 100000);
    }
}
