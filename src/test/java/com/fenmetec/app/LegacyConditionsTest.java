/*
 * Tests for the older condition screens: expected conditions in ExceptActivity, the budget editor
 * in BudgetActivity with its BudgetFormulaic, and preferences, most reached from HouseFragment
 * hosted in ContainerActivity. Each test first selects a city through Legacy.chooseCity, and
 * several then store an hz_expect_condition row so the screens start from known conditions. The
 * tests drive clicks and edits, then check toasts, models read back through LocalModelHelper, and
 * the text the list shows afterwards. District and street sheets open in separate windows, so
 * their lists are found with Legacy.inWindows.
 */
package com.fenmetec.app;

import static com.fenmetec.app.AppFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenmetec.app.activity.BudgetActivity;
import com.fenmetec.app.activity.ExceptActivity;
import com.fenmetec.app.activity.HouseFragment;
import com.fenmetec.app.activity.PreferenceActivity;
import com.fenmetec.app.db.LocalModelHelper;
import com.fenmetec.app.model.ExpectCondition;
import com.fenmetec.app.model.ExperimentalBudget;
import com.fenmetec.app.view.BudgetFormulaic;
import com.fenmetec.corelibrary.activity.ContainerActivity;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.widget.FlowLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LegacyConditionsTest {
    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    private static void storeConditions() {
        // City 1 gets 朝阳 district 11, 国贸 street 111, 20 stations and is_register 1.
        Legacy.store("1", "hz_expect_condition", "district_id", "11", "district_name", "朝阳",
                "street_id", "111", "street_name", "国贸", "station_num", "20", "is_register", "1");
    }

    /** Opens the older house list and then the screen its settings item starts. */
    private static <T extends android.app.Activity> T fromList(ContainerActivity list, int item, Class<T> screen) {
        list.findViewById(item).performClick();
        // Clicks the settings item on the list screen and returns the screen of the given class
        // that the click started.
        return AppFlows.follow(screen);
    }

    @Test
    public void expectedConditionsPickStreetHeadCountAndOpenBudget() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity list = Legacy.host(HouseFragment.class);
        ExceptActivity except = fromList(list, R.id.tv_settingException, ExceptActivity.class);

        // Confirming with no area chosen is rejected with the area toast.
        except.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择选址区域", ShadowToast.getTextOfLatestToast());

        except.findViewById(R.id.tv_street).performClick();
        // The sheet is ready only once the town list exists and has an adapter. Its district list
        // then holds three entries.
        AppTestSupport.waitUntil(() -> Legacy.inWindows(R.id.lv_town) != null
                && ((ListView) Legacy.inWindows(R.id.lv_town)).getAdapter() != null);
        ListView districts = Legacy.inWindows(R.id.lv_district);
        assertEquals(3, districts.getAdapter().getCount());
        Legacy.clickItem(districts, 1); // 海淀
        // Picking district 1 refills the towns starting with 中关村. Town 1 then gives "海淀-五道口".
        AppTestSupport.waitUntil(() -> townFirst("中关村"));
        Legacy.clickItem(Legacy.inWindows(R.id.lv_town), 1); // 五道口
        Legacy.inWindows(R.id.tv_street_ok).performClick();
        assertEquals("海淀-五道口", text(except, R.id.tv_street));

        except.findViewById(R.id.btn_sure).performClick();
        // With an area but no head count, confirming asks for the company size.
        assertEquals("请输入企业规模人数", ShadowToast.getTextOfLatestToast());

        ((EditText) except.findViewById(R.id.et_station)).setText("20");
        except.findViewById(R.id.rb_register_yes).performClick();
        except.findViewById(R.id.btn_sure).performClick();
        // The ids saved for 海淀-五道口 are 12 and 122. The budget's min_price is still empty, and
        // confirming moves on to BudgetActivity and closes this screen.
        ExpectCondition stored = LocalModelHelper.getExpectCondition();
        assertEquals("12", stored.district_id);
        assertEquals("122", stored.street_id);
        assertEquals("五道口", stored.street_name);
        assertEquals("20", stored.station_num);
        assertEquals("1", stored.is_register);
        assertEquals("", LocalModelHelper.getExperimentalBudget().min_price);
        assertEquals(BudgetActivity.class.getName(), Legacy.nextStarted().getComponent().getClassName());
        assertTrue(except.isFinishing());
    }

    @Test
    public void budgetShowsRangeAndFormulaSavesAndRefreshesTheList() {
        Legacy.chooseCity("1", "北京");
        storeConditions();
        ContainerActivity list = Legacy.host(HouseFragment.class);
        BudgetActivity budget = fromList(list, R.id.tv_settingBudget, BudgetActivity.class);
        // The title shows the stored 朝阳-国贸 street.
        assertEquals("朝阳-国贸", text(budget, R.id.center_text));
        View star = budget.findViewById(R.id.view_house_star);
        BudgetFormulaic formula = budget.findViewById(R.id.budget_formulaic);
        // the chart reports its rectangle to the formula when it draws a frame
        AppTestSupport.waitUntil(() -> {
            // The bitmap is at least 1 by 1, because Bitmap.createBitmap rejects a zero width or
            // height before the view has a size.
            star.draw(new Canvas(Bitmap.createBitmap(Math.max(1, star.getWidth()), Math.max(1, star.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            return text(budget, R.id.price_section).contains("-");
        });
        assertEquals(formula.getMinArea() + "-" + formula.getMaxArea(), text(budget, R.id.area_section));
        // The preview is the monthly total over 30 days, from the smallest and largest area times
        // price. For example, 100 ㎡ at 6 per ㎡ per day is 100 × 6 × 30 = 18000.
        int low = (int) Math.round(formula.getMinArea() * formula.getMinPrice() * 30);
        int high = (int) Math.round(formula.getMaxArea() * formula.getMaxPrice() * 30);
        assertEquals(low + "-" + high, text(budget, R.id.sure_preview));

        // typed bounds go to the server and are saved
        budget.findViewById(R.id.btn_change).performClick();
        ((EditText) budget.findViewById(R.id.input_min_price)).setText("6");
        ((EditText) budget.findViewById(R.id.input_max_price)).setText("12");
        ((EditText) budget.findViewById(R.id.input_min_area)).setText("100");
        ((EditText) budget.findViewById(R.id.input_max_area)).setText("300");
        formula.findViewById(R.id.btn_sure).performClick();
        // Confirming the typed bounds updates the formula's minimum area to 100.
        assertEquals(100, formula.getMinArea());
        budget.findViewById(R.id.btn_ok).performClick();
        assertTrue(budget.isFinishing());
        ExperimentalBudget saved = LocalModelHelper.getExperimentalBudget();
        // The saved prices come back in decimal form ("6.0"), while areas stay whole ("300").
        assertEquals("6.0", saved.min_price);
        assertEquals("300", saved.max_area);
        // the list heard HouseFragmentEvent and shows the new budget
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list text joins street, price range and area range with 、.
        assertEquals("国贸、6.0-12.0元/㎡·天、100-300㎡", text(list, R.id.tv_Search));
    }

    @Test
    public void budgetEditorChecksItsInput() {
        Legacy.chooseCity("1", "北京");
        storeConditions();
        BudgetActivity budget = Robolectric.buildActivity(BudgetActivity.class).setup().get();
        budget.findViewById(R.id.btn_change).performClick();
        EditText minPrice = budget.findViewById(R.id.input_min_price);
        EditText maxPrice = budget.findViewById(R.id.input_max_price);
        EditText minArea = budget.findViewById(R.id.input_min_area);
        EditText maxArea = budget.findViewById(R.id.input_max_area);
        View sure = budget.findViewById(R.id.budget_formulaic).findViewById(R.id.btn_sure);
        minPrice.setText("");
        sure.performClick();
        // The checks run in a fixed order: empty fields, then price order, then area order, then
        // price format.
        assertEquals("价格面积不能为空", ShadowToast.getTextOfLatestToast());
        minPrice.setText("9");
        maxPrice.setText("9");
        minArea.setText("100");
        maxArea.setText("200");
        sure.performClick();
        // Equal bounds (9 and 9) already count as minimum above maximum. The same holds for areas
        // 200 and 200 below.
        assertEquals("价格最小值不能大于最大值", ShadowToast.getTextOfLatestToast());
        maxPrice.setText("10");
        minArea.setText("200");
        sure.performClick();
        assertEquals("面积最小值不能大于最大值", ShadowToast.getTextOfLatestToast());
        minArea.setText("100");
        minPrice.setText(".");
        sure.performClick();
        assertEquals("价格格式不正确", ShadowToast.getTextOfLatestToast());
        // After a failed check the editor stays open.
        assertTrue(budget.findViewById(R.id.budget_view_change).isShown());
        // swipe back: only a long rightward swipe from the left edge closes the screen
        swipe(budget, 150, 300, 200);
        swipe(budget, 2, 40, 200);
        swipe(budget, 2, 150, 400);
        assertFalse(budget.isFinishing());
        swipe(budget, 2, 300, 220);
        assertTrue(budget.isFinishing());
    }

    private static void swipe(android.app.Activity a, float fromX, float toX, float toY) {
        // Sends a down event at (fromX, 200), a move at the midpoint and an up event at (toX,
        // toY), 50 ms apart. For fromX 2, toX 300 and toY 220, the move lands at (151, 210).
        long t = android.os.SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (200 + toY) / 2, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static boolean townFirst(String name) {
        ListView towns = Legacy.inWindows(R.id.lv_town);
        // True only when the town window exists, has an adapter with at least one item, and the
        // first item's name matches.
        return towns != null && towns.getAdapter() != null && towns.getAdapter().getCount() > 0
                && name.equals(((HzCityInfo) towns.getAdapter().getItem(0)).name);
    }

    @Test
    public void budgetTitleSheetOffersStreetsAndRecommendedBusinessAreas() {
        Legacy.chooseCity("1", "北京");
        Legacy.store("1", "hz_expect_condition", "district_id", "12", "district_name", "海淀",
                "street_id", "121", "street_name", "中关村", "station_num", "20", "is_register", "1");
        BudgetActivity budget = Robolectric.buildActivity(BudgetActivity.class).setup().get();
        // Tapping the title opens the district and street sheet.
        budget.findViewById(R.id.center_text).performClick();
        AppTestSupport.waitUntil(() -> Legacy.inWindows(R.id.lv_district) != null);
        ListView districts = Legacy.inWindows(R.id.lv_district);
        // "recommended business areas" head the districts of config/area/
        assertEquals("推荐商圈", ((HzCityInfo) districts.getAdapter().getItem(0)).name);
        // The recommended entry plus three districts makes four.
        assertEquals(4, districts.getAdapter().getCount());
        // After a real district, entry 0 switches the town list to the recommended business areas,
        // which start with 朝阳-望京.
        Legacy.clickItem(districts, 3); // 东城: its streets
        AppTestSupport.waitUntil(() -> townFirst("东直门"));
        Legacy.clickItem(districts, 0); // the business areas recommended for the conditions
        AppTestSupport.waitUntil(() -> townFirst("朝阳-望京"));
        Legacy.inWindows(R.id.tv_street_ok).performClick();
        assertEquals("朝阳-望京", text(budget, R.id.center_text));
        // saving stores the new street with the budget
        budget.findViewById(R.id.btn_ok).performClick();
        // Saving the budget also saves the chosen area's street id, 112.
        assertEquals("112", LocalModelHelper.getExpectCondition().street_id);
    }

    @Test
    public void budgetSheetKeepsTheAreaWhenTheTappedDistrictHasNoStreet() {
        Legacy.chooseCity("3", "深圳");
        // City 3 starts from 福田-车公庙.
        Legacy.store("3", "hz_expect_condition", "district_id", "31", "district_name", "福田",
                "street_id", "311", "street_name", "车公庙", "station_num", "20", "is_register", "1");
        BudgetActivity budget = Robolectric.buildActivity(BudgetActivity.class).setup().get();
        budget.findViewById(R.id.center_text).performClick();
        // settle lets the sheet finish loading before the district at index 3 is tapped, and again
        // before OK.
        TestFenmetecApplication.settle();
        Legacy.clickItem(Legacy.inWindows(R.id.lv_district), 3); // 盐田, whose street list is empty
        TestFenmetecApplication.settle();
        Legacy.inWindows(R.id.tv_street_ok).performClick();
        // Tapping a district with no streets leaves the stored area unchanged.
        assertEquals("福田-车公庙", text(budget, R.id.center_text));
    }

    @Test
    public void preferencesAllowThreeChipsAndRefreshTheList() {
        Legacy.chooseCity("1", "北京");
        ContainerActivity list = Legacy.host(HouseFragment.class);
        PreferenceActivity preference = fromList(list, R.id.tv_settingPreference, PreferenceActivity.class);
        FlowLayout chips = preference.findViewById(R.id.fl_preference);
        // Six chips must load before the test taps any.
        AppTestSupport.waitUntil(() -> chips.getChildCount() == 6);
        for (int i = 0; i < 4; i++) {
            chips.getChildAt(i).performClick();
        }
        // The fourth tap is refused with the three-item toast, so the first three chips remain
        // chosen.
        assertEquals("最多选择三个", ShadowToast.getTextOfLatestToast());
        preference.findViewById(R.id.btn_sure).performClick();
        assertTrue(preference.isFinishing());
        assertEquals(3, LocalModelHelper.getExperimentalBudget().house_preference.size());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The list shows the three chosen chips joined with 、.
        assertEquals("近地铁、可注册、拎包入住", text(list, R.id.tv_settingPreference));
    }

    @Test
    public void conditionsAreKeptPerCity() {
        Legacy.chooseCity("1", "北京");
        storeConditions();
        Legacy.chooseCity("2", "上海");
        // City 2 has no stored street of its own, so nothing from city 1 carries over.
        assertEquals(null, LocalModelHelper.getExpectCondition().street_name);
        Legacy.store("2", "hz_expect_condition", "street_name", "陆家嘴");
        Legacy.chooseCity("1", "北京");
        // Returning to city 1 brings back its own 国贸, untouched by the write for city 2.
        assertEquals("国贸", LocalModelHelper.getExpectCondition().street_name);
    }
}
