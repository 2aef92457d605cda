/*
 * Robolectric flows through the building detail screen. A building is opened from the list, and
 * the detail WebView's AppHandler bridge is driven with JSON whose type field picks an action. The
 * tests then check sharing, the dialer and the house-match screen. That screen's area and price
 * popups must reject bad ranges and still filter the list. Each test reaches the detail page
 * through openDetailFromList, and the bridge is reached the same way the activity registered it.
 */
package com.fenmetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmetec.app.activity.BuildingDetailActivity;
import com.fenmetec.app.activity.BuildingFragment;
import com.fenmetec.app.activity.HouseMatchActivity;
import com.fenmetec.corelibrary.activity.ContainerActivity;
import com.fenmetec.corelibrary.widget.actionsheet.ActionSheet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuildingFlowTest {
    /**
     * This runs once before any test, so the server address is already set when the application
     * starts.
     */
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    /** The page's AppHandler.callNative(json), through the object the activity registered. */
    private static void callNative(WebView web, String json) throws Exception {
        Object handler = shadowOf(web).getJavascriptInterface("AppHandler");
        // Only a public callNative taking a String is found, which matches what the page's script
        // calls.
        Method m = handler.getClass().getMethod("callNative", String.class);
        // This lets the call go through even when the handler's class is not itself public.
        m.setAccessible(true);
        m.invoke(handler, json);
        // Work the callback posted to the main looper runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BuildingDetailActivity openDetailFromList() {
        // City 1 must be chosen first, because the building list loads for the current city.
        Legacy.chooseCity("1", "北京");
        ContainerActivity host = Legacy.host(BuildingFragment.class);
        RecyclerView list = Legacy.loadedList(host.getWindow().getDecorView(), R.id.recyclerview, 7);
        // The list must hold all seven buildings before row 0 is clicked.
        assertEquals(7, list.getAdapter().getItemCount());
        Legacy.row(list, 0).performClick();
        Intent intent = Legacy.nextStarted();
        assertEquals(BuildingDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 is building b1, and its page address travels in the KEY_URL extra.
        assertTrue(intent.getStringExtra(BuildingDetailActivity.KEY_URL).contains("detail/building/b1"));
        // The activity is built from the very Intent the app started, so its extras reach it
        // unchanged.
        return Robolectric.buildActivity(BuildingDetailActivity.class, intent).setup().get();
    }

    @Test
    public void buildingListOpensDetailPageWhoseShareReachesTheActionSheet() throws Exception {
        BuildingDetailActivity detail = openDetailFromList();
        WebView web = detail.findViewById(R.id.mWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("detail/building/b1"));
        assertEquals("楼盘详情", ((TextView) detail.findViewById(R.id.tv_navigatorLeft)).getText().toString());

        View share = detail.findViewById(R.id.ib_titleShare);
        // Share stays hidden until the page reports it has loaded.
        assertFalse(share.isShown());
        AppFlows.loadPageInWebView(web); // the page tells the bridge it is loaded: share, not close
        // The load message must not close the screen; only type 1 does, as checked below.
        assertFalse(detail.isFinishing());
        assertTrue(share.isShown());
        share.performClick();
        // The action sheet attaches to a window later, so the test polls until its grid appears.
        AppTestSupport.waitUntil(() -> sheetGrid() != null);
        GridView grid = sheetGrid();
        // Item 0 of the sheet's grid is the first share target.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // the emulator has no WeChat: the share ends at the SDK's install check
        assertEquals("没有安装微信!", ShadowToast.getTextOfLatestToast());

        // Type 1 from the page closes the detail screen.
        callNative(web, "{\"type\":\"1\"}");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void adviserNumberOnTheBuildingPageOpensTheDialer() throws Exception {
        BuildingDetailActivity detail = openDetailFromList();
        // CALL_PHONE is granted so the tel link is handled without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        WebView web = detail.findViewById(R.id.mWebView);
        AppFlows.loadPageInWebView(web);
        // Calling the client's hook directly acts as the page following its adviser link. The
        // expected result is a dial Intent, not a call.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:13800000001"); // the page's adviser link
        Intent dial = Legacy.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    private static GridView sheetGrid() {
        // WindowManagerGlobal's private mViews list holds every root view attached to a window,
        // including the sheet.
        List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (View root : roots) {
            if (root instanceof ActionSheet) {
                // The test expects the sheet's second child to hold the grid as its first child.
                android.view.ViewGroup sheet = (android.view.ViewGroup) ((ActionSheet) root).getChildAt(1);
                if (sheet.getChildCount() > 0 && sheet.getChildAt(0) instanceof GridView) {
                    return (GridView) sheet.getChildAt(0);
                }
            }
        }
        // It returns null while no sheet is attached, which the waitUntil at the call site polls
        // on.
        return null;
    }

    @Test
    public void detailPageOpensHouseMatchWhosePopUpsCheckAndFilter() throws Exception {
        BuildingDetailActivity detail = openDetailFromList();
        // Type 5 carries the building's fields and starts HouseMatchActivity. Area 100-600 becomes
        // the label checked below.
        callNative(detail.findViewById(R.id.mWebView), "{\"type\":\"5\",\"building_id\":\"b1\","
                + "\"building_name\":\"国贸中心大厦\",\"area\":\"100-600\",\"price\":\"9-12\"}");
        Intent intent = Legacy.nextStarted();
        assertEquals(HouseMatchActivity.class.getName(), intent.getComponent().getClassName());
        // Type 2 also closes the detail screen.
        callNative(detail.findViewById(R.id.mWebView), "{\"type\":\"2\"}");
        assertTrue(detail.isFinishing());
        HouseMatchActivity match = Robolectric.buildActivity(HouseMatchActivity.class, intent).setup().get();
        assertEquals("国贸中心大厦", ((TextView) match.findViewById(R.id.center_text)).getText().toString());
        TextView area = match.findViewById(R.id.tv_areaFormat);
        assertEquals("100㎡ - 600㎡", area.getText().toString());
        // Two matching houses load before any filter is set.
        RecyclerView list = Legacy.loadedList(match.getWindow().getDecorView(), R.id.recyclerview, 2);
        assertEquals(2, list.getAdapter().getItemCount());

        match.findViewById(R.id.rl_areaSection).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        EditText min = pop.getContentView().findViewById(R.id.et_min);
        EditText max = pop.getContentView().findViewById(R.id.et_max);
        min.setText("300");
        max.setText("200");
        pop.getContentView().findViewById(R.id.btn_sure).performClick();
        // A min of 300 against a max of 200 is refused with a toast.
        assertEquals("最小值不能大于最大值", ShadowToast.getTextOfLatestToast());
        min.setText("");
        pop.getContentView().findViewById(R.id.btn_sure).performClick();
        // An empty lower bound is not accepted either, and the popup stays open.
        assertTrue(pop.isShowing());
        min.setText("100");
        pop.getContentView().findViewById(R.id.btn_sure).performClick();
        assertFalse(pop.isShowing());
        // The range 100–200 is accepted: the popup closes, the label updates and the list narrows
        // to one house.
        assertEquals("100㎡ - 200㎡", area.getText().toString());
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);

        match.findViewById(R.id.rl_priceSection).performClick();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_min)).setText("11");
        ((EditText) pop.getContentView().findViewById(R.id.et_max)).setText("12");
        pop.getContentView().findViewById(R.id.btn_sure).performClick();
        TextView noData = match.findViewById(R.id.tvNodataText_loading_container);
        // Price 11–12 leaves no matches, so the no-data message shows.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 0 && noData.isShown());

        // a refused entry is not sent along when the other popup is confirmed
        assertEquals("价格格式不正确", confirm(match, R.id.rl_priceSection, "."));
        // A lower bound of 13 is above the price maximum of 12 confirmed earlier.
        assertEquals("最小值不能大于最大值", confirm(match, R.id.rl_priceSection, "13"));
        // The area is confirmed as it stands, and its toast is not needed.
        confirm(match, R.id.rl_areaSection, null);
        assertEquals("11", ReflectionHelpers.getField(match, "minPriceStr"));
        assertEquals("最小值不能大于最大值", confirm(match, R.id.rl_areaSection, "300"));
        confirm(match, R.id.rl_priceSection, null);
        assertEquals("100", ReflectionHelpers.getField(match, "minAreaStr"));
    }

    /** Opens a house-match popup, types its lower bound if given, confirms and returns the latest toast. */
    private static String confirm(HouseMatchActivity match, int section, String min) {
        match.findViewById(section).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (min != null) {
            ((EditText) pop.findViewById(R.id.et_min)).setText(min);
        }
        pop.findViewById(R.id.btn_sure).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
