/*
 * Shows two filter rows, area and price, each opening its own popup with a min and a max field,
 * and reports the confirmed ranges to an OnHouseMatchCB listener. Both popups inflate the same
 * layout, so their clear and confirm buttons share ids and arrive at the one onClick. viewMode is
 * set whenever a popup is opened, and it decides which range those buttons act on. Ranges are kept
 * as the typed strings and shown in the row titles. Every clear and every accepted confirm passes
 * all four values to the listener at once, while showPopupTitle can seed the ranges without
 * notifying it.
 */
package com.fenmetec.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.ConfigManager;
import com.fenmetec.app.tools.MyTextWatcher;
import com.fenmetec.app.weidget.PopWindow;
import com.fenmetec.corelibrary.base.HzActivity;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

/**
 * 房屋匹配---房屋筛选View
 * 
 */
public class HouseMatchSift extends LinearLayout implements View.OnClickListener {

	@InjectView(value = R.id.rl_priceSection)
	RelativeLayout rl_priceSection;

	@InjectView(value = R.id.rl_areaSection)
	RelativeLayout rl_areaSection;

	
	@InjectView(value = R.id.tv_areaFormat)
	TextView tv_area;
	
	@InjectView(value = R.id.tv_price)
	TextView tv_price;


	/**
	 * Confirmed area bounds, kept as the typed strings; null until first set, and "" after a
	 * clear.
	 */
	String minArea;

	String maxArea;
	
	/**
	 * Unit read from the config at construction and appended to the price title after a confirm.
	 */
	String price_unit;
	
	
	/**
	 * Confirmed price bounds, with the same null and "" states as the area bounds.
	 */
	String minPrice;
	
	String maxPrice;


	PopWindow priceWindow;

	PopWindow areaWindow;

	EditText price_min;

	EditText price_max;
	
	EditText area_min;

	EditText area_max;

	/**
	 * 1 while the area popup is the one in use, 2 for price; the shared clear and confirm buttons
	 * read it to choose which range to change.
	 */
	private int viewMode = 0;

	OnHouseMatchCB mOnHouseMatchCB;

	Context context;

	HzActivity mActivity;


	public HouseMatchSift(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// The context must be an HzActivity or this cast throws; the activity is used later to
		// reach the input method service.
		this.mActivity = (HzActivity) context;
		price_unit = ConfigManager.getConfigManager().getConfigInfo().price_unit;
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.housematch_view_sift, null);
		int paddingWidth = ScreenUtil.dp2px(0);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		param.setMargins(paddingWidth, 0, paddingWidth, 0);
		addView(view, param);
		// Injection must follow addView, since the @InjectView fields are still null until then
		// and the next lines use them.
		InjectorView.get(this).inject();
		rl_areaSection.setOnClickListener(this);
		rl_priceSection.setOnClickListener(this);

		// Each init call sets viewMode, so it is 2 after construction until a popup is opened;
		// both popups register this view as their buttons' click listener.
		initAreaWindow(rl_areaSection);
		initPriceWindow(rl_priceSection);
	}

	public HouseMatchSift(Context context) {
		this(context, null);
	}

	public HouseMatchSift(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initAreaWindow(View view) {
		viewMode = 1;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.housematch_view_pop, null);

		TextView tv_unit = (TextView) contentView.findViewById(R.id.tv_unit);
		tv_unit.setText("㎡");
		area_min = (EditText) contentView.findViewById(R.id.et_min);
		area_max = (EditText) contentView.findViewById(R.id.et_max);

		area_min.addTextChangedListener(new MyTextWatcher(area_min));
		area_max.addTextChangedListener(new MyTextWatcher(area_max));

		area_min.setInputType(InputType.TYPE_CLASS_NUMBER);
		area_max.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		
		contentView.findViewById(R.id.btn_clear).setOnClickListener(this);
		contentView.findViewById(R.id.btn_sure).setOnClickListener(this);

		areaWindow = new PopWindow(context, view, contentView);

	}

	private void initPriceWindow(View view) {
		viewMode = 2;
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.housematch_view_pop, null);

		TextView tv_unit = (TextView) contentView.findViewById(R.id.tv_unit);
		String price_unit = ConfigManager.getConfigManager().getConfigInfo().price_unit;
		tv_unit.setText(price_unit);
		
		price_min = (EditText) contentView.findViewById(R.id.et_min);
		price_max = (EditText) contentView.findViewById(R.id.et_max);

		price_min.addTextChangedListener(new MyTextWatcher(price_min));
		price_max.addTextChangedListener(new MyTextWatcher(price_max));

		contentView.findViewById(R.id.btn_clear).setOnClickListener(this);
		contentView.findViewById(R.id.btn_sure).setOnClickListener(this);
		priceWindow = new PopWindow(context, view, contentView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		
		case R.id.btn_clear:
			 // Clearing resets only the range of the open popup, and the other range is still sent
			 // unchanged: clearing area while price is 100-200 sends "", "", "100", "200".
			 if(viewMode == 1){
				minArea = "";
				maxArea = "";
				tv_area.setText("面积");
				areaWindow.hidePopWindow();
			}else if(viewMode == 2){
				minPrice = "";
				maxPrice = "";
				tv_price.setText("价格");
				priceWindow.hidePopWindow();
			} 
			
			if(mOnHouseMatchCB != null){
				mOnHouseMatchCB.siftHouseMatch(minArea, maxArea, minPrice, maxPrice);
			}
			break;
			
		// On confirm, an empty field, a price that is no number or min >= max ends the click
		// without hiding the popup or notifying the listener. Equal values are rejected as well,
		// e.g. 50 and 50.
		case R.id.btn_sure:
			 if(viewMode == 1){
					// The fields are stored only once the entry is accepted, so a rejected entry
					// leaves the stored values, the title and the listener's values as they were.
					String inputMinArea = area_min.getText().toString();
					String inputMaxArea = area_max.getText().toString();
				
					// Example: 80 and 120 pass the check and the title becomes "80㎡ - 120㎡"; 120
					// and 80 show the toast and keep the popup open.
					if(!StringUtil.isEmptyStr(inputMinArea) && !StringUtil.isEmptyStr(inputMaxArea)){
						final float floatMinArea = Float.valueOf(inputMinArea);
						final float floatMaxArea = Float.valueOf(inputMaxArea);
						if(floatMinArea >= floatMaxArea){
							MToast.shortToast("最小值不能大于最大值");
							break;
						}
						minArea = inputMinArea;
						maxArea = inputMaxArea;
						tv_area.setText(minArea+"㎡ - "+maxArea+"㎡");
						areaWindow.hidePopWindow();
					}else{
						break;
					}
			}else if(viewMode == 2){
				String inputMinPrice = price_min.getText().toString();
				String inputMaxPrice = price_max.getText().toString();
				if(!StringUtil.isEmptyStr(inputMinPrice) && !StringUtil.isEmptyStr(inputMaxPrice)){
				final float floatMinPrice;
				final float floatMaxPrice;
				try {
					// The price fields take decimals, so a lone "." can reach here.
					floatMinPrice = Float.valueOf(inputMinPrice);
					floatMaxPrice = Float.valueOf(inputMaxPrice);
				} catch (NumberFormatException e) {
					MToast.shortToast("价格格式不正确");
					break;
				}
				if(floatMinPrice >= floatMaxPrice){
					MToast.shortToast("最小值不能大于最大值");
					break;
				}
				minPrice = inputMinPrice;
				maxPrice = inputMaxPrice;
				// With 100 and 200 the title reads "100 - 200" followed directly by the unit, with
				// no space before it.
				tv_price.setText(minPrice+" - "+maxPrice+""+price_unit);
				priceWindow.hidePopWindow();
				}else{
					break;
				}
			} 
			// Only an accepted entry gets here, and the listener receives both ranges, so
			// confirming area also re-sends the stored price bounds.
			if(mOnHouseMatchCB != null){
				mOnHouseMatchCB.siftHouseMatch(minArea, maxArea, minPrice, maxPrice);
			}
			break;
			
		case R.id.rl_areaSection:
				showAreaWindow();
				showSoftInputFromWindow(area_min);
			break;
			
		case R.id.rl_priceSection:
				showPriceWindow();
				showSoftInputFromWindow(price_min);
			break;
		default:
			break;
		}
	}

	private void showPriceWindow() {
		viewMode = 2;
		// Refills the fields from the stored bounds, so text left unconfirmed when the popup was
		// last closed is dropped on reopening.
		price_min.setText(StringUtil.isEmptyStr(minPrice)?"":minPrice);
		price_max.setText(StringUtil.isEmptyStr(maxPrice)?"":maxPrice);
		
		Editable minPriceEditable = price_min.getText();
		Editable maxPriceEditable = price_max.getText();
		
		// Puts the cursor at the end of each prefilled field so that typing appends to the
		// existing value.
		if(!StringUtil.isEmptyStr(minPriceEditable))
		{
			price_min.setSelection(minPriceEditable.length());
		}
		if(!StringUtil.isEmptyStr(maxPriceEditable))
		{
			price_max.setSelection(maxPriceEditable.length());
		}
		
		
		priceWindow.showPopWindow(LayoutParams.MATCH_PARENT, R.drawable.house_pop_bg);
	}

	private void showAreaWindow() {
		// Must be set before the popup's buttons can be pressed, since it routes them to the area
		// range.
		viewMode = 1;
		area_min.setText(StringUtil.isEmptyStr(minArea)?"":minArea);
		area_max.setText(StringUtil.isEmptyStr(maxArea)?"":maxArea);
		
		Editable minAreaEditable = area_min.getText();
		Editable maxAreaEditable = area_max.getText();
		
		if(!StringUtil.isEmptyStr(minAreaEditable)){
			area_min.setSelection(area_min.getText().length());
		}
		if(!StringUtil.isEmptyStr(maxAreaEditable)){
			
			area_max.setSelection(maxAreaEditable.length());
		}
		areaWindow.showPopWindow(LayoutParams.MATCH_PARENT, R.drawable.house_pop_bg);
	}

	
	/**
	 * Seeds the stored ranges from "min-max" strings and updates the titles without calling the
	 * listener. "50-100" yields 50 and 100; "50-" splits into one part and is ignored; "-100"
	 * stores "" and "100" and resets the title to "面积". A null or empty argument leaves that range
	 * untouched.
	 */
	public void showPopupTitle(String area,String price){
		
		if(!StringUtil.isEmptyStr(area)){
			String[] areas = area.split("-");
			if(areas.length == 2){
				minArea = areas[0];
				maxArea = areas[1];
				if (!StringUtil.isEmptyStr(minArea) && !StringUtil.isEmptyStr(maxArea)) {
					tv_area.setText(minArea + "㎡ - " + maxArea + "㎡");
				}else {
					tv_area.setText("面积");
				}
			}	
		}
		if(!StringUtil.isEmptyStr(price)){
			String[] prices = price.split("-");
			if(prices.length == 2){
				minPrice = prices[0];
				maxPrice = prices[1];
				if (!StringUtil.isEmptyStr(minPrice) && !StringUtil.isEmptyStr(maxPrice)) {
					String price_unit = ConfigManager.getConfigManager().getConfigInfo().price_unit;
					tv_price.setText(minPrice + " - " + maxPrice + price_unit);
				}else {
					tv_price.setText("价格");
				}
			}
			
		}
	}
	/**
	 * Makes the field focusable and focuses it, then toggles the soft keyboard; because it is a
	 * toggle, a keyboard that is already showing gets hidden.
	 */
	public void showSoftInputFromWindow(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 切换软键盘的显示状态
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void setHouseMatchListener(OnHouseMatchCB mOnHouseMatchCB){
		this.mOnHouseMatchCB = mOnHouseMatchCB;
	}
	
	/**
	 * Receives the stored strings as they are, so a range that has never been set arrives as null
	 * rather than empty.
	 */
	public interface OnHouseMatchCB{
		/**
		 * 未选择的值为空
		 * @param minArea
		 * @param maxArea
		 * @param minPrice
		 * @param maxPrice
		 */
		public void siftHouseMatch(String minArea,String maxArea,String minPrice,String maxPrice);
	}

}
