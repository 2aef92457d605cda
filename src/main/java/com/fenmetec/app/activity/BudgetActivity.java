/*
 * Lets the user pick a price and area budget for a chosen district and street, shown as a house
 * chart, and saves the choice for the current city. onCreate loads the saved expect condition and
 * any saved budget, then netBudget posts them. On success it stores budgetBean and refreshes
 * budget_formulaic; update() then redraws view_house_star from budgetBean, or copies the chart's
 * dragged range back into the formula view. Tapping the title fills an ActionSheetCity through
 * netStreet and netRecommend, and okClick writes the pick into expectCondition, clears the range
 * and requests again. The confirm button saves range and area into local config tables, then
 * leaves through onBackPressed, which posts a HouseFragmentEvent.
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.db.DBManager;
import com.fenmetec.app.db.LocalConfigDao;
import com.fenmetec.app.db.LocalModelHelper;
import com.fenmetec.app.eventBus.HouseFragmentEvent;
import com.fenmetec.app.model.AreaBean;
import com.fenmetec.app.model.AxisBean;
import com.fenmetec.app.model.BudgetBean;
import com.fenmetec.app.model.BudgetRecommendBean;
import com.fenmetec.app.model.ConfigInfo;
import com.fenmetec.app.model.ExpectCondition;
import com.fenmetec.app.model.ExperimentalBudget;
import com.fenmetec.app.model.PriceBean;
import com.fenmetec.app.presenter.BudgetObserver;
import com.fenmetec.app.view.ActionSheetCity;
import com.fenmetec.app.view.ActionSheetTips;
import com.fenmetec.app.view.BudgetFormulaic;
import com.fenmetec.app.view.BudgetFormulaic.BudgetSureCB;
import com.fenmetec.app.weidget.BudgetStarView;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.base.SlidingActivity;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.network.NetRequest.NetRequestCallBack;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.utils.Post;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.actionsheet.ActionItemClickListener;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.ex.HttpException;

/**
 * update(String) is the BudgetObserver hook registered on both custom views in onCreate; it tells
 * the two callers apart by comparing the string with each view's simple class name.
 */
public class BudgetActivity extends SlidingActivity implements OnClickListener , BudgetObserver {

	@InjectView(R.id.left_btn)
	ImageView left_btn;
	@InjectView(R.id.center_text)
	TextView center_text;
	@InjectView(R.id.rl_right)
	RelativeLayout rl_right;
	@InjectView(R.id.right_btn)
	ImageButton right_btn;
	@InjectView(R.id.btn_ok)
	Button btn_ok;
	@InjectView(R.id.sv_budget)
	ScrollView sv_budget;
	@InjectView(R.id.view_house_star)
	BudgetStarView view_house_star;
	@InjectView(R.id.budget_formulaic)
	BudgetFormulaic budget_formulaic;
	
	ActionSheetCity actionSheetCity;
	ActionSheetTips actionSheetTips;
	TranslateAnimation animation;
	BudgetBean budgetBean;
	ExpectCondition expectCondition;

	ConfigInfo configInfo;
	HzCityInfo hzCityInfo;
	String districtId;
	String districtName;
	String streetId;
	String streetName;
	/**
	 * The four range strings are optional request parameters: null or empty means netBudget and
	 * netRecommend leave them out. They are filled from the saved budget, the formula view's
	 * confirm callback or the last server response, and cleared by okClick.
	 */
	String min_price;
	String max_price;
	String min_area;
	String max_area;
	
	/**
	 * Index 0 holds a synthetic entry with id "-1" that netStreet inserts ahead of the server's
	 * districts, so list positions line up with firstItemClick.
	 */
	List<HzCityInfo> districtInfos = new ArrayList<>();
	/**
	 * Streets shown in the sheet's second column; netRecommend refills it in place, while
	 * netStreet replaces it with a freshly parsed list.
	 */
	List<HzCityInfo> townInfos = new ArrayList<>();
	/**
	 * Pending picks inside the sheet, reset to null after each okClick; districtInfo null means
	 * the recommendation entry is the active first-column choice.
	 */
	HzCityInfo districtInfo = null;
	HzCityInfo streetInfo = null;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Runs before super.onCreate; being protected, a subclass can override it to read the
		// intent before the base setup.
		getIntentValue();
		super.onCreate(savedInstanceState);
		mActivity = this;
		TAG = BudgetActivity.class.getSimpleName();
		setContentView(R.layout.activity_budget);
		
		// Follows setContentView, so the @InjectView fields resolve against the inflated
		// activity_budget layout.
		Injector.get(this).inject();
		configInfo = ConfigManager.getConfigManager().getConfigInfo();
		hzCityInfo = ConfigManager.getConfigManager().getCityInfo();
		
		expectCondition = LocalModelHelper.getExpectCondition();
		// These fields, not expectCondition, feed the district and street parameters of every
		// request until okClick replaces them.
		districtId = expectCondition.district_id;
		districtName = expectCondition.district_name;
		streetId = expectCondition.street_id;
		streetName = expectCondition.street_name;
		
		initTitle();
		actionSheetCity = new ActionSheetCity(mActivity);
		actionSheetTips = new ActionSheetTips(mActivity);
		
		// The flag is cleared right after the first showing, so later opens show only the static
		// tip icon on right_btn instead of the sheet and its slide animation.
		if (SPUtil.getBoolean("first_open_budget_pref", true)) {
			actionSheetTips.showTips(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showTipsAnimation();
					actionSheetTips.hide();
				}
			});
			SPUtil.put("first_open_budget_pref", false);
		}
		else {
			right_btn.setVisibility(View.VISIBLE);
			right_btn.setBackgroundResource(R.drawable.icon_tip);
		}
		
		// The chart's rectangle hint appears only on the very first open, since the flag is set
		// false before it is shown.
		if (SPUtil.getBoolean("SP_BUDGET_STAR_VIEW_FIRST", true)) {
			SPUtil.put("SP_BUDGET_STAR_VIEW_FIRST", false);
			view_house_star.setRectangleTipsVisible(true);
		}
		
		// Both views now call update(); onDestroy detaches them again.
		budget_formulaic.attach(this);
		view_house_star.attach(this);
		// Confirm in the formula view: scroll back to the top, copy the formula's numbers into the
		// range strings (for example 3000 becomes "3000") and request a new budget for that range.
		budget_formulaic.resetSureRequest(new BudgetSureCB() {
			
			@Override
			public void onClick(View v) {
				sv_budget.post(new Runnable() {
					
					@Override
					public void run() {
						sv_budget.fullScroll(ScrollView.FOCUS_BACKWARD);
					}
				});
				min_price = String.valueOf(budget_formulaic.getMinPrice());
				max_price = String.valueOf(budget_formulaic.getMaxPrice());
				min_area = String.valueOf(budget_formulaic.getMinArea());
				max_area = String.valueOf(budget_formulaic.getMaxArea());
				netBudget();
			}
		});
		
		// A change in the formula view only scrolls to the bottom; nothing is requested until
		// confirm.
		budget_formulaic.resetChangeRequest(new BudgetSureCB() {
			
			@Override
			public void onClick(View v) {
				sv_budget.post(new Runnable() {
					
					@Override
					public void run() {
						sv_budget.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				
			}
		});
		
		// Without a saved budget the range strings stay null, so the first request carries only
		// district, street, seat count and register flag.
		ExperimentalBudget experimentalBudget = LocalModelHelper.getExperimentalBudget();
		if (experimentalBudget != null) {
			min_price = experimentalBudget.min_price;
			max_price = experimentalBudget.max_price;
			min_area = experimentalBudget.min_area;
			max_area = experimentalBudget.max_area;
		}
		
		
		netBudget();
	}

	protected void getIntentValue(){
		getIntent();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Observers are removed here so neither view calls back into a destroyed activity; a
		// running tip animation is cancelled too.
		view_house_star.detach(this);
		budget_formulaic.detach(this);
		if (animation != null) {
			animation.cancel();
		}
	}
	
	private void initTitle() {
		left_btn.setVisibility(View.VISIBLE);
		center_text.setVisibility(View.VISIBLE);
		rl_right.setVisibility(View.VISIBLE);
		center_text.setTextColor(getResources().getColor(R.color.white));
		Drawable drawRight = getResources().getDrawable(R.drawable.compare_icon_down);
	    // setCompoundDrawables uses the drawable's bounds as given, so the 13dp square bounds must
	    // be set first or the arrow would not show at that size.
	    drawRight.setBounds(0, 0, ScreenUtil.dp2px(13), ScreenUtil.dp2px(13));
	    center_text.setCompoundDrawablePadding(ScreenUtil.dp2px(3));
	    center_text.setCompoundDrawables(null, null, drawRight, null);
	    center_text.setTextSize(14);
	    
	    
	    center_text.setText(districtName + "-" + streetName);
		left_btn.setOnClickListener(this);
		center_text.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}
	
	
	@Override
	public void update(String observable) {
		
		// Sent by the formula view after a refresh: axes, then the selected rectangle with area on
		// x and price on y, then the x_range cover, then the house points for the current street.
		if (observable .equals(BudgetFormulaic.class.getSimpleName())) {
			AxisBean axis = budgetBean.axis;
			view_house_star.resetXY(axis.x_min, axis.x_max, axis.y_min, axis.y_max);
			
			AreaBean area = budgetBean.area;
			PriceBean price = budgetBean.price;
			
			view_house_star.resetRectangle(area.min, area.max, price.min, price.max);
			int[] range = budgetBean.x_range;
			view_house_star.resetCover(range);
			
			view_house_star.resetStar(budgetBean.houses, streetName);
		}
		else if(observable.equals(BudgetStarView.class.getSimpleName())){
			// Sent by the chart after the rectangle moves; its range is copied back only when the
			// formula view is not in edit mode, so the chart never overrides typed values.
			boolean isEdit = budget_formulaic.getViewMode();
			if (isEdit == false) {
				String yBottom = view_house_star.leftBottomStr;
				String yTop = view_house_star.leftTopStr;
				int xLeft = view_house_star.xLeft;
				int xRight = view_house_star.xRight;
				// Price comes from the chart's label strings, area from its integer edges; xLeft
				// 50 and xRight 120 give the area section "50-120".
				budget_formulaic.setPriceSection(yBottom + "-" + yTop)
						.setAreaSection(xLeft  + "-" + xRight)
						.formulaic();
				// Reduces to: no budgetBean, no house list, or an empty house list; any of these
				// clears the price text after the formula update.
				if(budgetBean!=null && budgetBean.houses!=null && budgetBean.houses.size() ==0 || (budgetBean!=null && budgetBean.houses==null)
						||budgetBean==null){
					budget_formulaic.setPriceTVEmpty();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_ok:{
			// The "budget_sure" click is reported only the first time on this install; the flag
			// then stays true.
			if (!SPUtil.getBoolean("SP_BUDGET_SURE_FIRST", false)) {
				ClickAgent.getInstance().setCustomClick("budget_sure");
				SPUtil.put("SP_BUDGET_SURE_FIRST", true);
			}
			
			HzCityInfo hzCityInfo = ConfigManager.getConfigManager().getCityInfo();
			String city_id = hzCityInfo.id;
			LocalConfigDao localConfigDao = new LocalConfigDao(mActivity);
			// Both writes depend on the city's table existing: the formula view's current range
			// goes to hz_experimental_budget and the chosen district and street to
			// hz_expect_condition, both keyed by city id.
			if( DBManager.cityMatchTableExists(city_id)){
				Map<String, String> mapValue = new HashMap<>();
				mapValue.put("min_price", String.valueOf(budget_formulaic.getMinPrice()));
				mapValue.put("max_price", String.valueOf(budget_formulaic.getMaxPrice()));
				mapValue.put("min_area", String.valueOf(budget_formulaic.getMinArea()));
				mapValue.put("max_area",  String.valueOf(budget_formulaic.getMaxArea()));
				localConfigDao.update(mapValue,  city_id, "hz_experimental_budget");
			}
			if (DBManager.cityMatchTableExists(city_id)) {
				Map<String, String> mapValue = new HashMap<>();
				mapValue.put("district_id", expectCondition.district_id);
				mapValue.put("district_name", expectCondition.district_name);
				mapValue.put("street_id", expectCondition.street_id);
				mapValue.put("street_name", expectCondition.street_name);
				localConfigDao.update(mapValue,  city_id, "hz_expect_condition");
			}
			
			// The screen closes only when the query returns a record for the city; otherwise the
			// button leaves the user on the screen.
			Post mPost = localConfigDao.queryAll(city_id);
			if(mPost!=null){
					onBackPressed();
			}
			
			break;
		}
		case R.id.left_btn:{
			onBackPressed();
			break;
		}
		// Requests the full district list, which opens the sheet, and the recommended streets for
		// the second column at the same time.
		case R.id.center_text:
			netStreet(null);
			netRecommend();
			break;
		case R.id.right_btn:
			// Reopening the tips from the icon only hides the sheet; the slide animation runs only
			// from the first-open sheet.
			actionSheetTips.showTips(new OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheetTips.hide();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Slides right_btn 150px right over 600ms and back over another 600ms (one reverse repeat).
	 * The button is hidden on the outward leg and shown with the tip icon on the return, and
	 * fill-after keeps it at the end position, which is the start after reversing.
	 */
	private void showTipsAnimation() {
		// 利用java代码生成平移动画
		animation = new TranslateAnimation(0, 150, 0, 0);
		animation.setDuration(600);
		animation.setRepeatCount(1);
		animation.setFillAfter(true);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				right_btn.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				right_btn.setVisibility(View.VISIBLE);
				right_btn.setBackgroundResource(R.drawable.icon_tip);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				right_btn.setVisibility(View.VISIBLE);
			}
		});
		right_btn.setAnimation(animation);
		right_btn.startAnimation(animation);
		animation.startNow();
	}
	
	//获取预算参数
	public void netBudget(){
		// District, street, seat count and register flag are always sent, even when null; each
		// range value is sent only when non-empty.
		String url = "http://f.app.example/budget/range/";
		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("district_id", districtId);
		requestMap.put("street_id", streetId);
		requestMap.put("seat_num", expectCondition.station_num);
		requestMap.put("is_register", expectCondition.is_register);
		
		if (!StringUtil.isEmptyStr(min_price)) {
			requestMap.put("min_price", min_price);
		}
		if (!StringUtil.isEmptyStr(max_price)) {
			requestMap.put("max_price", max_price);
		}
		if (!StringUtil.isEmptyStr(min_area)) {
			requestMap.put("min_area", min_area);
		}
		if (!StringUtil.isEmptyStr(max_area)) {
			requestMap.put("max_area", max_area);
		}
		
		NetRequest.post(url, requestMap, new NetRequestCallBack() {
			
			@Override
			public void onSuccess(String result) {
				budgetBean = JSON.parseObject(result, BudgetBean.class);
				
				// The range strings are replaced by the server's price and area bounds, so later
				// netRecommend calls and the no-data message use the server's range rather than
				// what was sent.
				if(budgetBean!=null){
					min_price = String.valueOf(budgetBean.price.min);
					max_price = String.valueOf(budgetBean.price.max);
					min_area = String.valueOf(budgetBean.area.min);
					max_area = String.valueOf(budgetBean.area.max);
					
					// Redrawing is left to the formula view; the chart data reach view_house_star
					// through update() with the formula view's name.
					budget_formulaic.refreshBudgetStarView();
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				if (ex instanceof HttpException) { // 网络错误
		        	HttpException httpEx = (HttpException) ex;
		            int responseCode = httpEx.getCode();
		            String responseMsg = httpEx.getMessage();
		            String errorResult = httpEx.getResult();
		        } else { // 其他错误
		        	
		        }
			}
			
			@Override
			public void onNetMsg(String errorCode, String errorMsg) {
				
			}
			@Override
			public void onFinished() {
				// Runs after success or error and reads the budgetBean set by the last success.
				// With an empty house list the message combines seat count, a register suffix ("1"
				// gives one wording, any other non-empty value the other, empty none), street name
				// and area range, e.g. 50 and 200 give "50-200㎡".
				if(budgetBean!=null && budgetBean.houses!=null && budgetBean.houses.size() ==0){
					ExpectCondition expectCondition = LocalModelHelper.getExpectCondition();
					String station_num = expectCondition.station_num;
					String registerStr = "";
					if (!StringUtil.isEmptyStr(expectCondition.is_register)) {
						if (expectCondition.is_register.equals("1")) {
							registerStr = "-可注册";
						}
						else {
							registerStr = "-不限";
						}
					}
					String area =min_area+"-"+max_area+"㎡";
					String msgString = "企业规模"+station_num+"人"+registerStr+"，在"+streetName+area+"范围内均没有房源，请尝试更换区域。";
					view_house_star.setNoDataMessage(msgString);
				}
				
				
			}
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	
	/**
	 * 推荐商圈
	 */
	private void netRecommend(){
		String url = "http://f.app.example/recommend/business/";
		Map<String, String> requestMap = new HashMap<>();
		// Unlike netBudget, district and street are optional here, so an empty selection asks for
		// recommendations across the city.
		requestMap.put("seat_num", expectCondition.station_num);
		requestMap.put("is_register", expectCondition.is_register);
		if(!StringUtil.isEmptyStr(districtId)) requestMap.put("district_id", districtId);
		if(!StringUtil.isEmptyStr(streetId)) requestMap.put("street_id", streetId);
		if(!StringUtil.isEmptyStr(min_price)) requestMap.put("min_price", min_price);
		if(!StringUtil.isEmptyStr(max_price)) requestMap.put("max_price", max_price);
		if(!StringUtil.isEmptyStr(min_area)) requestMap.put("min_area", min_area);
		if(!StringUtil.isEmptyStr(max_area)) requestMap.put("max_area", max_area);
		
		// The loading dialog is dismissed in onFinished, which closes it on success and on error
		// alike.
		loadDialog.showDialog();
		NetRequest.post(url, requestMap, new NetRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				List<BudgetRecommendBean> recommendList = JSONArray.parseArray(result, BudgetRecommendBean.class);
				
				// Cleared even when the result is empty, so the second column never keeps a
				// previous district's streets.
				townInfos.clear();
				if (recommendList != null && recommendList.size() != 0) {
					for (BudgetRecommendBean budgetRecommendBean : recommendList) {
						HzCityInfo hzCityInfo = new HzCityInfo();
						// Recommended entries carry district_id and street_id rather than id,
						// which is why okClick's recommendation branch reads those fields.
						hzCityInfo.name = budgetRecommendBean.district_name+ "-" + budgetRecommendBean.street_name;
						hzCityInfo.district_id = budgetRecommendBean.district_id;
						hzCityInfo.district_name = budgetRecommendBean.district_name;
						hzCityInfo.street_id = budgetRecommendBean.street_id;
						hzCityInfo.street_name = budgetRecommendBean.street_name;
						townInfos.add(hzCityInfo);
					}
				}
				actionSheetCity.notifyTownAdapter(townInfos);
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) { // 网络错误
		        	HttpException httpEx = (HttpException) ex;
		            int responseCode = httpEx.getCode();
		            String responseMsg = httpEx.getMessage();
		            String errorResult = httpEx.getResult();
		        } else { // 其他错误
		        	
		        }
			}
			
			@Override
			public void onNetMsg(String errorCode, String errorMsg) {
				
			}
			@Override
			public void onFinished() {
				loadDialog.dismissDialog();
			}
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	
	/**
	 * 获得行政区和商圈
	 */
	private void netStreet(final String district_id){
		// With no district id the call returns districts and opens the sheet; with one it returns
		// that district's streets for the second column.
		String url = "http://f.app.example/config/area/";
		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("city_id", hzCityInfo.id);
		if (!StringUtil.isEmptyStr(district_id)) {
			requestMap.put("district_id", district_id);
		}
		
		NetRequest.post(url, requestMap, new NetRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				// The branch is chosen from the captured argument, not from current state, so a
				// district reply and a street reply can arrive in any order.
				if (StringUtil.isEmptyStr(district_id)) {
					districtInfos.clear();
					HzCityInfo district = new HzCityInfo();
					district.id = "-1";
					district.name = "推荐商圈";
					// The synthetic "-1" entry keeps position 0 for recommendations; real
					// districts start at position 1.
					districtInfos.add(district);
					List<HzCityInfo> list = JSONArray.parseArray(result, HzCityInfo.class);
					districtInfos.addAll(list);
					createStreetAction(districtInfos);
				}
				else {
					townInfos.clear();
					// townInfos now points to a new list; the sheet is handed that list again so
					// both stay in step.
					townInfos = JSONArray.parseArray(result, HzCityInfo.class);
					actionSheetCity.notifyTownAdapter(townInfos);
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) { // 网络错误
		        	HttpException httpEx = (HttpException) ex;
		            int responseCode = httpEx.getCode();
		            String responseMsg = httpEx.getMessage();
		            String errorResult = httpEx.getResult();
		        } else { // 其他错误
		        	
		        }
			}
			
			@Override
			public void onNetMsg(String errorCode, String errorMsg) {
				
			}
			@Override
			public void onFinished() {}
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
		});
	}
	
	private void createStreetAction(@NonNull final List<HzCityInfo> districtInfos) {
		actionSheetCity.showStreet(districtInfos, new ActionItemClickListener() {
			@Override
			public void itemClick(String value) {
			}
			
			@Override
			public void okClick(String ok) {
				actionSheetCity.hide();
				//商圈
				if(districtInfo == null){
					if (streetInfo == null && townInfos.size()!=0) {
						streetInfo = townInfos.get(0);
					}
					if(streetInfo == null ){
						return;
					}
					expectCondition.district_id = streetInfo.district_id;
					expectCondition.district_name = streetInfo.district_name;
					expectCondition.street_id = streetInfo.street_id;
					expectCondition.street_name = streetInfo.street_name;
				}
				//行政区
				else{
					// 没有可选街道时不保存
					if (streetInfo == null && townInfos.size()==0) {
						return;
					}
					// District mode takes ids and names from the district and street entries' own
					// id and name fields, which netStreet fills from the area config.
					expectCondition.district_id = districtInfo.id;
					expectCondition.district_name = districtInfo.name;
					if (streetInfo == null && townInfos.size()!=0) {
						streetInfo = townInfos.get(0);
					}
					expectCondition.street_id = streetInfo.id;
					expectCondition.street_name = streetInfo.name;
				}
				// Clearing the range makes the next netBudget omit it, so the new area starts from
				// the server's range instead of the previous street's.
				min_price = "";
				max_price = "";
				min_area = "";
				max_area = "";
				districtId = expectCondition.district_id;
				streetId = expectCondition.street_id;
				districtName = expectCondition.district_name;
				streetName = expectCondition.street_name;
				// The title falls back to the street entry's own name when either the district or
				// street name is empty.
				String title = streetInfo.name;
				if (!StringUtil.isEmptyStr(districtName)&&!StringUtil.isEmptyStr(streetName)) {
					title = districtName+"-"+streetName;
				}
				center_text.setText(title);
				// Picks are reset so the next opening of the sheet starts with no pending choice.
				districtInfo = null;
				streetInfo = null;
				netBudget();
			}
			
			@Override
			public void firstItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The previous list's streets and the street tapped in it do not belong to the new
				// choice; the list stays empty until netRecommend or netStreet fills it.
				streetInfo = null;
				townInfos.clear();
				actionSheetCity.notifyTownAdapter(townInfos);
				// 第一项为推荐商圈，其余为行政区
				if(position == 0){
					districtInfo = null;
					netRecommend();
				}
				else{
					// Positions from 1 map straight to real districts because of the synthetic
					// entry at index 0.
					districtInfo = districtInfos.get(position);
					String district_id = districtInfo.id;
					netStreet(district_id);
				}
			}
			
			@Override
			public void secondItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The index refers to whichever list townInfos currently holds, the last one
				// pushed to the sheet.
				streetInfo = townInfos.get(index);
			}
			@Override
			public void cancelClick(String cancel) {
				
			}
		});
	}

	@Override
	protected boolean enableSliding() {
		// Both sliding options are enabled, so the screen can be swiped away and takes the base
		// class's sliding animation.
		return true;
	}
	
	@Override
	protected boolean enableSlidingAnim() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first; the analytics flag and the event post still run
		// afterwards, on every close path including the confirm button.
		super.onBackPressed();
		// The "budget_close" click is reported only once per install.
		if (!SPUtil.getBoolean("SP_BUDGET_CLOSE_FIRST", false)) {
			ClickAgent.getInstance().setCustomClick("budget_close");
			SPUtil.put("SP_BUDGET_CLOSE_FIRST", true);
		}
		// Posted on every close, whether or not the budget was saved, so HouseFragmentEvent
		// subscribers are notified each time this screen closes.
		EventBus.getDefault().post(new HouseFragmentEvent("HouseFragmentEvent btn clicked"));
	}
}
