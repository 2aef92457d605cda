/*
 * Robolectric flows through the comparison screen. In the first test two houses are ticked on the
 * house list, then each section is shown, expanded and drawn, and the houses are deleted one by
 * one. In the second, a first load against an address where nothing listens shows an error, then
 * the retry succeeds. In the third, the empty-state button goes back or opens the house screen
 * depending on the entrance extra.
 */
package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.activity.HouseActivity;
import com.fenmetec.app.activity.HouseFragment;
import com.fenmetec.corelibrary.activity.ContainerActivity;
import com.fenmetec.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CompareFlowTest {
    /**
     * This is kept so a test can read the last request the server received.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    /**
     * These are the comparison sections that every test pass checks for content and draws.
     */
    private static final int[] SECTIONS = {R.id.ll_compare_radar, R.id.ll_compare_price, R.id.ll_compare_interior,
            R.id.ll_compare_translate, R.id.ll_compare_quality, R.id.ll_compare_coordinate, R.id.ll_compare_business,
            R.id.ll_compare_advantage};

    /**
     * A null entrance leaves the extra off the Intent.
     */
    private static CompareActivity open(String entrance) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompareActivity.class);
        if (entrance != null) {
            intent.putExtra("INTENT_KEY_COMPARE_ENTRANCE", entrance);
        }
        return Robolectric.buildActivity(CompareActivity.class, intent).setup().get();
    }

    private static ViewGroup houses(CompareActivity compare) {
        return compare.findViewById(R.id.ll_house);
    }

    @Test
    public void housesAddedFromTheListAreComparedAndDeleted() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity list = Legacy.host(HouseFragment.class);
        RecyclerView rows = Legacy.loadedList(list.getWindow().getDecorView(), R.id.recyclerview, 1);
        // Each add shows one toast. Waiting for the count to reach 1, then 2, keeps the second
        // tick from starting before the first add finishes.
        for (int i = 0; i < 2; i++) {
            Legacy.row(rows, i).findViewById(R.id.cb_compare).performClick();
            final int n = i;
            AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() == n + 1);
        }

        CompareActivity compare = open(CompareActivity.INTENT_ENTRANCE_HOUSE);
        // Rows arrive asynchronously, and the container may not exist yet on the first check.
        AppTestSupport.waitUntil(() -> houses(compare) != null && houses(compare).getChildCount() == 2);
        assertEquals("国贸中心大厦",
                ((TextView) houses(compare).getChildAt(0).findViewById(R.id.tv_buildingName)).getText().toString());
        for (int id : SECTIONS) {
            ViewGroup section = compare.findViewById(id);
            assertTrue(section.getChildCount() > 0);
            View title = section.findViewById(R.id.ll_compareTipTitle);
            if (title != null) {
                // Only sections that contain a tip title are clicked open.
                title.performClick(); // expand the collapsible sections
            }
        }
        // The main looper advances half a second so work posted by the expanding sections runs
        // before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int id : SECTIONS) { // a frame of every chart with the server's numbers
            View section = compare.findViewById(id);
            // Bitmap.createBitmap rejects a size of zero, so a section still measuring 0 wide is
            // drawn into 1 pixel.
            section.draw(new Canvas(Bitmap.createBitmap(Math.max(1, section.getWidth()),
                    Math.max(1, section.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        TextView subway = compare.findViewById(R.id.ll_compare_translate).findViewById(R.id.tv_subway);
        assertEquals("3min\n国贸站", subway.getText().toString()); // 200 m on foot, minutes without a unit
        for (int id : new int[]{R.id.tv_subway, R.id.tv_bus}) { // the stop name's small size reaches its last character
            Spanned stop = (Spanned) ((TextView) compare.findViewById(R.id.ll_compare_translate).findViewById(id)).getText();
            // Exactly one size span must cover the final character.
            assertEquals(1, stop.getSpans(stop.length() - 1, stop.length(), AbsoluteSizeSpan.class).length);
        }
        houses(compare).getChildAt(0).findViewById(R.id.rl_compare).performClick();
        // Tapping a compared house opens its detail screen.
        assertEquals(DetailActivity.class.getName(), Legacy.nextStarted().getComponent().getClassName());

        TestFenmetecApplication.settle(); // the sections' own click records are sent
        compare.findViewById(R.id.right_btn).performClick(); // edit: delete menus, and a click record to log/add
        // The test polls until the server's latest log request names the edit click.
        AppTestSupport.waitUntil(() -> "comparison_edit".equals(
                server.last("log").getJSONObject("record").getString("event_id")));
        houses(compare).getChildAt(0).findViewById(R.id.ll_delete).performClick();
        // After one delete, one house is left.
        AppTestSupport.waitUntil(() -> houses(compare).getChildCount() == 1);
        houses(compare).getChildAt(0).findViewById(R.id.ll_delete).performClick();
        TextView empty = compare.findViewById(R.id.tvNodataText_loading_container);
        AppTestSupport.waitUntil(empty::isShown);
        assertEquals("您暂未添加房源", empty.getText().toString());
        // The edit button is hidden when there is nothing left to edit.
        assertFalse(compare.findViewById(R.id.right_btn).isShown());
        // entered from the house list: the empty state's button goes back
        compare.findViewById(R.id.tvNodataText_loading_btn).performClick();
        assertTrue(compare.isFinishing());
    }

    @Test
    public void aFailedFirstLoadIsReportedAndRetried() {
        Legacy.chooseCity("1", "北京");
        // Opening and settling happen while the app points at a dead address; the real server
        // address is restored afterwards.
        CompareActivity compare = AppTestSupport.serverDown(() -> {
            CompareActivity opened = open(CompareActivity.INTENT_ENTRANCE_MAIN);
            TestFenmetecApplication.settle();
            return opened;
        });
        TextView message = compare.findViewById(R.id.tvNodataText_loading_container);
        assertTrue(message.isShown());
        assertEquals("链接服务器异常，请检查您的网络", message.getText().toString());
        // The retry runs against the restored server, so it reaches the empty message instead of
        // the error.
        compare.findViewById(R.id.lvNodata_loading_container).performClick(); // retry
        AppTestSupport.waitUntil(() -> "您暂未添加房源".equals(message.getText().toString()));
    }

    @Test
    public void emptyCompareFromMainOpensTheHouseScreen() {
        Legacy.chooseCity("1", "北京");
        CompareActivity compare = open(CompareActivity.INTENT_ENTRANCE_MAIN);
        TextView empty = compare.findViewById(R.id.tvNodataText_loading_container);
        AppTestSupport.waitUntil(empty::isShown);
        // From the main entrance, the empty-state button opens the house screen and closes this
        // one.
        compare.findViewById(R.id.tvNodataText_loading_btn).performClick();
        assertEquals(HouseActivity.class.getName(), Legacy.nextStarted().getComponent().getClassName());
        assertTrue(compare.isFinishing());
    }
}
