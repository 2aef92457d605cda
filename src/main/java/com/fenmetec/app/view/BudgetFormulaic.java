/*
 * A compact budget form with two panels: a confirm panel that shows price and area ranges plus a
 * total-price preview, and an edit panel with four inputs. The constructor inflates the layout and
 * injects views, then builds BudgetSure and BudgetChange, which read the injected panel containers
 * and so must run after injection. Tapping change copies the stored values into the inputs and
 * switches panels. Tapping sure validates the inputs, logs an event, reads the inputs back into
 * the stored values and switches back. setPriceSection, setAreaSection and formulaic fill values
 * and labels from outside, and notifyData forwards messages to attached observers.
 */
package com.fenmetec.app.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.ConfigManager;
import com.fenmetec.app.model.ConfigInfo;
import com.fenmetec.app.presenter.BudgetObserver;
import com.fenmetec.app.presenter.BudgetSubscribe;
import com.fenmetec.app.tools.MyTextWatcher;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预算公式 紧凑模式
 */
public class BudgetFormulaic extends LinearLayout implements BudgetSubscribe {
    /**
     * No listener is set on btn_ok in this class; callers reach it through the public field.
     */
    @InjectView(R.id.btn_ok)
    public Button btn_ok;

    /**
     * ---------------------------------确认预算表格对象---------------------------------
     */
    private TextView area_section;
    /**
     * price_section and area_section are filled by findViewById in BudgetSure, not by injection.
     */
    private TextView price_section;
    private TextView btn_change;

    /**
     * ---------------------------------选择预算表格对象---------------------------------
     */
    public boolean isEdit = false;// 是否处于修改状态
    /**
     * The four inputs are looked up in the BudgetChange constructor.
     */
    private EditText input_min_price;
    private EditText input_max_price;
    private EditText input_min_area;
    private EditText input_max_area;
    @InjectView(R.id.sure_preview)
    TextView sure_preview;
    @InjectView(R.id.change_preview)
    TextView change_preview;
    @InjectView(R.id.budget_view_change)
    LinearLayout budget_view_change;
    @InjectView(R.id.budget_view_sure)
    LinearLayout budget_view_sure;
    @InjectView(R.id.tv_surePrice)
    TextView tv_surePrice;
    @InjectView(R.id.tv_editPrice)
    TextView tv_editPrice;
    /**
     * This stored range is used by formulaic, the getters and refreshInputData. It is set by
     * setPriceSection, setAreaSection and refreshValue, and reported as the old values in the
     * analytics event.
     */
    private float minPrice = 0.0f;// 最低价格
    private float maxPrice = 0.0f;
    private int minArea = 0;// 最小面积
    private int maxArea = 0;// 最大面积
    /**
     * Both callbacks share the BudgetSureCB type. Either may be null, and the click handlers check
     * before calling.
     */
    private BudgetFormulaic.BudgetSureCB mBudgetSureCB;//确认按钮
    private BudgetFormulaic.BudgetSureCB mBudgetChangeCB;//修改按钮


    /**
     * Observers are notified in attach order; attaching the same observer twice makes it receive
     * each message twice.
     */
    private List<BudgetObserver> budgetObserverList = new ArrayList<>();// 观察者必须实现OBSERVER接口
    // 公共配置
    ConfigInfo configInfo = ConfigManager.getConfigManager().getConfigInfo();


    public BudgetFormulaic(Context context) {
        this(context, null);
    }

    public BudgetFormulaic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BudgetFormulaic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated without a parent, then added with full-width, wrap-content params.
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.budget_view_formulaic, null);
        int paddingWidth = ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.setMargins(paddingWidth, 0, paddingWidth, 0);
        this.addView(view, param);

        // Injection must come before the lines below, since they read tv_surePrice, tv_editPrice
        // and the two panel containers.
        InjectorView.get(BudgetFormulaic.this).inject();

        String price_unit = ConfigManager.getConfigManager().getConfigInfo().price_unit;
        tv_surePrice.setText("（" + price_unit + "）");
        tv_editPrice.setText("（" + price_unit + "）");

        // The instances are not kept, because their constructors only wire views and listeners.
        // BudgetChange reads configInfo, which the field initializer set before this constructor
        // body ran.
        new BudgetSure();
        new BudgetChange();
    }

    @Override
    public void attach(BudgetObserver observer) {
        budgetObserverList.add(observer);
    }

    @Override
    public void detach(BudgetObserver observer) {
        // List.remove drops only the first matching entry.
        budgetObserverList.remove(observer);
    }

    // 当有数据变化时从业务层传入此方法，统一更新到所有订阅方。
    @Override
    public void notifyData(String message) {
        for (BudgetObserver observer : budgetObserverList) {
            observer.update(message);
        }
    }

    class BudgetSure {
        public BudgetSure() {
            // sure_preview is read again from the confirm panel here, replacing the injected
            // reference.
            btn_change = (TextView) budget_view_sure.findViewById(R.id.btn_change);// 修改按钮
            price_section = (TextView) budget_view_sure.findViewById(R.id.price_section);
            area_section = (TextView) budget_view_sure.findViewById(R.id.area_section);
            sure_preview = (TextView) budget_view_sure.findViewById(R.id.sure_preview);
            btn_change.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enters edit mode. The inputs are refilled from the stored values before the
                    // change callback runs.
                    budget_view_sure.setVisibility(View.GONE);
                    budget_view_change.setVisibility(View.VISIBLE);
                    isEdit = true;
                    refreshInputData();

                    if (mBudgetChangeCB != null) {
                        mBudgetChangeCB.onClick(v);
                    }
                }
            });
        }
    }

    class BudgetChange {
        TextView btn_sure;
        /**
         * This field shadows the outer change_preview, so setPriceTVEmpty and formulaic write
         * through the outer injected reference, not this one.
         */
        TextView change_preview;

        public BudgetChange() {
            btn_sure = (TextView) budget_view_change.findViewById(R.id.btn_sure);
            change_preview = (TextView) budget_view_change.findViewById(R.id.change_preview);
            input_min_price = (EditText) budget_view_change.findViewById(R.id.input_min_price);
            input_max_price = (EditText) budget_view_change.findViewById(R.id.input_max_price);
            input_min_area = (EditText) budget_view_change.findViewById(R.id.input_min_area);
            input_max_area = (EditText) budget_view_change.findViewById(R.id.input_max_area);

            btn_sure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkInput()) {
                        // 统计代码
                        Map<String, Object> map = new HashMap<>();
                        map.put("event_id", "budget_change_price");
                        map.put("new_min_area", input_min_area.getText());
                        map.put("new_max_area", input_max_area.getText());
                        map.put("new_min_price", input_min_price.getText());
                        map.put("new_max_price", input_max_price.getText());
                        map.put("old_min_area", BudgetFormulaic.this.minArea);
                        map.put("old_max_area", BudgetFormulaic.this.maxArea);
                        map.put("old_min_price", BudgetFormulaic.this.minPrice);
                        map.put("old_max_price", BudgetFormulaic.this.maxPrice);

                        ClickAgent.getInstance().setCustomClick(map);
                        budget_view_sure.setVisibility(View.VISIBLE);
                        budget_view_change.setVisibility(View.GONE);
                        isEdit = false;
                        refreshValue();

                        if (mBudgetSureCB != null) {
                            mBudgetSureCB.onClick(v);
                        }
                    }
                }
            });
            input_min_price.addTextChangedListener(new MyTextWatcher(input_min_price));
            // price_type "1" allows decimals and "2" allows integers only; any other value keeps
            // the input type from the layout.
            if ("1".equals(configInfo.price_type)) {
                input_min_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);// 小数点
            } else if ("2".equals(configInfo.price_type)) {
                input_min_price.setInputType(InputType.TYPE_CLASS_NUMBER);// 整型
            }
            input_max_price.addTextChangedListener(new MyTextWatcher(input_max_price));
            if ("1".equals(configInfo.price_type)) {
                input_max_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);// 小数点
            } else if ("2".equals(configInfo.price_type)) {
                input_max_price.setInputType(InputType.TYPE_CLASS_NUMBER);// 整型
            }
            input_min_area.addTextChangedListener(new MyTextWatcher(input_min_area));
            input_max_area.addTextChangedListener(new MyTextWatcher(input_max_area));
        }

        /**
         * Valid only when all four fields are non-empty numbers and min is strictly below max for
         * both price and area; equal values are rejected.
         */
        public boolean checkInput() {
            boolean valid = false;
            String minPrice = input_min_price.getText().toString();
            String maxPrice = input_max_price.getText().toString();
            String minArea = input_min_area.getText().toString();
            String maxArea = input_max_area.getText().toString();
            if (StringUtil.isEmptyStr(minPrice) || StringUtil.isEmptyStr(maxPrice) || StringUtil.isEmptyStr(minArea)
                    || StringUtil.isEmptyStr(maxArea)) {
                MToast.shortToast("价格面积不能为空");
            } else {
                // Float.valueOf throws NumberFormatException on text such as ".", which the
                // decimal input type still allows; that entry is rejected with its own message.
                try {
                    float price_min = Float.valueOf(minPrice);
                    float price_max = Float.valueOf(maxPrice);
                    float area_min = Float.valueOf(minArea);
                    float area_max = Float.valueOf(maxArea);
                    // For example, min 5 with max 5 fails here with the price message.
                    if (price_min >= price_max) {
                        MToast.shortToast("价格最小值不能大于最大值");
                    } else if (area_min >= area_max) {
                        MToast.shortToast("面积最小值不能大于最大值");
                    } else {
                        valid = true;
                    }
                } catch (NumberFormatException e) {
                    MToast.shortToast("价格格式不正确");
                }
            }
            return valid;
        }
    }

    // -----------------------------表格输入框刷新----------------------------------------------
    private void refreshInputData() {
        // With price_type "2" the stored float is truncated, so 12.7 becomes "12"; otherwise it
        // prints as a float, such as "12.0".
        String minPrice = String.valueOf(this.minPrice);
        if ("1".equals(configInfo.price_type)) {
            minPrice = String.valueOf(this.minPrice);
        } else if ("2".equals(configInfo.price_type)) {
            minPrice = String.valueOf((int) this.minPrice);
        }
        String maxPrice = String.valueOf(this.maxPrice);
        if ("1".equals(configInfo.price_type)) {
            maxPrice = String.valueOf(this.maxPrice);
        } else if ("2".equals(configInfo.price_type)) {
            maxPrice = String.valueOf((int) this.maxPrice);
        }
        String minArea = String.valueOf(this.minArea);
        String maxArea = String.valueOf(this.maxArea);
        input_min_price.setText(minPrice);
        input_max_price.setText(maxPrice);
        input_min_area.setText(minArea);
        input_max_area.setText(maxArea);
        // The cursor is placed at the end of each refilled text.
        if (!StringUtil.isEmptyStr(minPrice)) {
            input_min_price.setSelection(minPrice.length());
        }
        if (!StringUtil.isEmptyStr(maxPrice)) {
            input_max_price.setSelection(maxPrice.length());
        }
        if (!StringUtil.isEmptyStr(minArea)) {
            input_min_area.setSelection(minArea.length());
        }
        if (!StringUtil.isEmptyStr(maxArea)) {
            input_max_area.setSelection(maxArea.length());
        }
    }

    private void refreshValue() {
        // An empty input keeps the previously stored value. Area text is parsed with
        // Integer.valueOf and price text with Float.valueOf.
        String str_minPrice = input_min_price.getText().toString();
        minPrice = StringUtil.isEmptyStr(str_minPrice) ? minPrice : Float.valueOf(str_minPrice);
        String str_maxPrice = input_max_price.getText().toString();
        maxPrice = StringUtil.isEmptyStr(str_maxPrice) ? maxPrice : Float.valueOf(str_maxPrice);
        String str_minArea = input_min_area.getText().toString();
        minArea = StringUtil.isEmptyStr(str_minArea) ? minArea : Integer.valueOf(str_minArea);
        String str_maxArea = input_max_area.getText().toString();
        maxArea = StringUtil.isEmptyStr(str_maxArea) ? maxArea : Integer.valueOf(str_maxArea);
    }

    public float getMinPrice() {
        return minPrice;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public int getMinArea() {
        return minArea;
    }

    public int getMaxArea() {
        return maxArea;
    }

    /**
     * Returns true while the edit panel is shown.
     */
    public boolean getViewMode() {
        return isEdit;
    }

    /**
     * 价格区间为空时，价格方框和预览方框都展示"-"
     */
    public BudgetFormulaic setPriceTVEmpty() {
        price_section.setText("-");
        sure_preview.setText("-");
        change_preview.setText("-");
        return this;
    }
    public BudgetFormulaic setPriceSection(String priceSection) {
        // For example, "3.5-6" sets min 3.5 and max 6. Text that does not split into exactly two
        // parts leaves the stored values unchanged.
        String[] getPrice = priceSection.split("-");
        if (getPrice != null && getPrice.length == 2) {
            minPrice = Float.valueOf(getPrice[0]);
            maxPrice = Float.valueOf(getPrice[1]);
        }

        // Any text containing "0-0", such as "0-0", shows "-" in the price label and in both
        // previews.
        if (priceSection.contains("0-0")) {
            setPriceTVEmpty();
        } else {
            price_section.setText(priceSection);
        }

        return this;
    }

    public BudgetFormulaic setAreaSection(String areaSection) {
        String[] getArea = areaSection.split("-");
        // Parsed as integers, so "50-80" sets 50 and 80, and the label shows the raw text.
        if (getArea != null && getArea.length == 2) {
            minArea = Integer.valueOf(getArea[0]);
            maxArea = Integer.valueOf(getArea[1]);
        }
        area_section.setText(areaSection);
        return this;
    }

    // 根据面积和单价计算总价预览
    public BudgetFormulaic formulaic() {
        // price_type is read fresh from ConfigManager here, not from configInfo.
        String price_type = ConfigManager.getConfigManager().getConfigInfo().price_type;
        String previewPrice;
        if (!StringUtil.isEmptyStr(price_type) && price_type.equals("1")) {
            // For price_type "1" each bound is area times price times 30, so area 50 at price 3.5
            // gives 5250. Each product goes through StringUtil.roundDecimals and is then cast to
            // int.
            int countMin = (int) (StringUtil.roundDecimals(minArea * minPrice * 30));
            int countMax = (int) (StringUtil.roundDecimals(maxArea * maxPrice * 30));
            previewPrice = countMin + "-" + countMax;
        } else {
            // Any other price_type uses area times price, so 50 at 3.5 gives 175.
            int countMin = (int) (StringUtil.roundDecimals(minArea * minPrice));
            int countMax = (int) (StringUtil.roundDecimals(maxArea * maxPrice));
            previewPrice = countMin + "-" + countMax;
        }


        // The confirm preview shows "-" for a result containing "0-0", while the edit preview gets
        // the raw range.
        if (previewPrice.contains("0-0")) {
            sure_preview.setText("-");
        } else {
            sure_preview.setText(previewPrice);
        }
        change_preview.setText(previewPrice);
        return this;
    }

    /**
     * 设置确认按钮回调
     */
    public void resetSureRequest(BudgetFormulaic.BudgetSureCB mBudgetSureCB) {
        // Replaces any earlier callback rather than adding one.
        this.mBudgetSureCB = mBudgetSureCB;
    }

    public interface BudgetSureCB {
        /**
         * 确认
         *
         * @param view
         */
        public void onClick(View view);
    }

    /**
     * 设置修改按钮回调
     */
    public void resetChangeRequest(BudgetFormulaic.BudgetSureCB mBudgetChangeCB) {
        this.mBudgetChangeCB = mBudgetChangeCB;
    }


    /**
     * 当预算View发生变化时通知订阅方
     */
    public void refreshBudgetStarView(){
        // The message sent is the class's simple name, "BudgetFormulaic".
        notifyData(BudgetFormulaic.class.getSimpleName());
    }
}
