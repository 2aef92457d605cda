/*
 * Shows a paged list of houses filtered by locally stored expectations, budget and preferences,
 * with a slide-out panel that summarizes those filters. When the activity is created it reads the
 * stored filters, fills the summary labels through resetBudget and requests page "0".
 * Pull-to-refresh, the loading view's retry, a detail screen returning OK, clearing the settings
 * and a HouseFragmentEvent all restart from page "0", while scrolling to the end asks for the page
 * after the last row's page id. Every response lands in one houseList that the adapter also holds.
 * A first page fetches the united-work card before binderAdapter creates the adapter or refreshes
 * it.
 */
package com.fenmetec.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmetec.app.R;
import com.fenmetec.app.adapter.HouseAdapter;
import com.fenmetec.app.db.DBManager;
import com.fenmetec.app.db.LocalModelHelper;
import com.fenmetec.app.eventBus.HouseFragmentEvent;
import com.fenmetec.app.model.ExpectCondition;
import com.fenmetec.app.model.ExperimentalBudget;
import com.fenmetec.app.model.HouseBean;
import com.fenmetec.app.model.HousePreference;
import com.fenmetec.app.model.UKHouseCard;
import com.fenmetec.app.weidget.layout.SliderLayout;
import com.fenmetec.corelibrary.base.HzActivity;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.base.HzFragment;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorFragment;
import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.tools.recycleView.EndLessOnScrollListener;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.LoadingView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public class HouseFragment extends HzFragment implements View.OnClickListener {
	/**
	 * Bound to the tv_Search view despite its field name; resetBudget writes the combined filter
	 * summary or the default prompt here.
	 */
	@InjectView(R.id.tv_Search)
	TextView tv_setting;
	@InjectView(R.id.tv_settingException)
	TextView tv_settingException;
	@InjectView(R.id.tv_settingBudget)
	TextView tv_settingBudget;
	@InjectView(R.id.tv_settingPreference)
	TextView tv_settingPreference;

	@InjectView(R.id.rl_settingSwitcher)
	RelativeLayout rl_settingSwitcher;
	@InjectView(R.id.view_loading)
	LoadingView view_loading;
	@InjectView(R.id.tv_houseBack)
	TextView tv_houseBack;
	@InjectView(R.id.iv_houseSetting)
	ImageView iv_houseSetting;
	@InjectView(R.id.tv_clearSetting)
	TextView tv_clearSetting;
	@InjectView(R.id.sl_house)
	SliderLayout sl_house;

	private HzActivity mActivity;
	private final String parentActivity = HouseActivity.class.getSimpleName();

	private LinearLayoutManager mLinearLayoutManager;
	@InjectView(R.id.recyclerview)
	RecyclerView mRecyclerView;
	@InjectView(R.id.layout_swipe_refresh)
	SwipeRefreshLayout mRefreshLayout;
	/**
	 * The united-work card shared with the adapter, or null when the last card request found none
	 * or failed.
	 */
	private UKHouseCard houseUKCard;
	/**
	 * Owned here and handed to the adapter by reference, so appending or clearing here followed by
	 * notifyDataSetChanged updates the list on screen.
	 */
	private List<HouseBean> houseList = new ArrayList<>();
	HouseAdapter houseAdapter;

	/**
	 * Request inputs read by netHouseList and netUnitedWorkCard; they must be reloaded from
	 * LocalModelHelper before a reload, or stale filters are sent.
	 */
	ExpectCondition expectCondition;
	ExperimentalBudget experimentalBudget;
	HzCityInfo hzCityInfo;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG is the tag DLog uses for the raw response in onSuccess.
		TAG = HouseFragment.class.getSimpleName();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_house_legacy, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration here is paired with unregister in onDestroy. Injection must run before the
		// listeners below and before resetBudget, which write to the injected views.
		mActivity = (HzActivity) getActivity();
		EventBus.getDefault().register(this);
		InjectorFragment.get(this).inject();
		expectCondition = LocalModelHelper.getExpectCondition();
		experimentalBudget = LocalModelHelper.getExperimentalBudget();
		hzCityInfo = ConfigManager.getConfigManager().getCityInfo();
		tv_settingBudget.setOnClickListener(this);
		tv_settingException.setOnClickListener(this);
		tv_settingPreference.setOnClickListener(this);
		iv_houseSetting.setOnClickListener(this);
		rl_settingSwitcher.setOnClickListener(this);
		tv_houseBack.setOnClickListener(this);
		tv_clearSetting.setOnClickListener(this);
		// house列表
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				netHouseList("0");
				// The spinner is stopped at once, and loadDialog shows progress for the request
				// instead.
				mRefreshLayout.setRefreshing(false);
			}
		});

		mRecyclerView.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
			@Override
			public void onLoadMore(int currentPage) {
				// With no rows there is no page id to continue from, so nothing is loaded until a
				// first page arrives.
				if (houseList == null || houseList.size() == 0) {
					return;
				}
				// The last row's page_id is the cursor for the next page, and onSuccess appends
				// that page without clearing.
				HouseBean houseBean = houseList.get(houseList.size() - 1);
				netHouseList(houseBean.page_id);
			}
		});
		resetBudget();

		view_loading.resetRequestListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netHouseList("0");
			}
		});
		netHouseList("0");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 12 is the one binderAdapter passes when opening a detail screen, so a
		// detail that returns OK reloads the list from the first page.
		if (resultCode == Activity.RESULT_OK && requestCode == 12) {
			netHouseList("0");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_houseBack:
			getActivity().onBackPressed();
			break;
		case R.id.rl_settingSwitcher:
		case R.id.iv_houseSetting:
			sl_house.toggleMenu();
			break;
		case R.id.tv_settingPreference:
			ClickAgent.getInstance().setCustomClick("house_list_ preference");
			intent.setClass(mActivity, PreferenceActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_settingBudget:
			ClickAgent.getInstance().setCustomClick("house_list_budget");
			ExpectCondition expectCondition = LocalModelHelper.getExpectCondition();
			// The local variable shadows the field and is read fresh from storage. The budget
			// screen is opened only when both a street and a station count are set; otherwise the
			// user is sent to ExceptActivity with a toast.
			if (StringUtil.isEmptyStr(expectCondition.street_name) || StringUtil.isEmptyStr(expectCondition.station_num)) {
				intent.setClass(mActivity, ExceptActivity.class);
				MToast.shortToast("请先选择期望条件，我们会为您自动预估预算！");
			} else {
				intent.setClass(mActivity, BudgetActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.tv_settingException:
			ClickAgent.getInstance().setCustomClick("house_list_expect");
			intent.setClass(mActivity, ExceptActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_clearSetting:
			// Order matters: resetBudget reloads expectCondition and experimentalBudget after the
			// stored values are reset, so the following request sends the cleared filters.
			DBManager.resetAllByCity(hzCityInfo);
			resetBudget();
			netHouseList("0");
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the filters for one page. District, street, seat count and register status are always
	 * put, even when empty, while each price and area bound is sent only when non-empty. Page "0"
	 * starts over; any other value is a row's page_id.
	 */
	protected void netHouseList(final String pageId) {
		String url = "http://api.rental.example/house/list/";
		Map<String, String> requestMap = new HashMap<>();
		requestMap.put("district_id", expectCondition.district_id);
		requestMap.put("street_id", expectCondition.street_id);
		requestMap.put("seat_num", expectCondition.station_num);
		requestMap.put("is_register", expectCondition.is_register);
		String minPrice = experimentalBudget.min_price;
		if (!StringUtil.isEmptyStr(minPrice)) {
			requestMap.put("min_price", minPrice);
		}
		String maxPrice = experimentalBudget.max_price;
		if (!StringUtil.isEmptyStr(maxPrice)) {
			requestMap.put("max_price", maxPrice);
		}
		String minArea = experimentalBudget.min_area;
		if (!StringUtil.isEmptyStr(minArea)) {
			requestMap.put("min_area", minArea);
		}
		String maxArea = experimentalBudget.max_area;
		if (!StringUtil.isEmptyStr(maxArea)) {
			requestMap.put("max_area", maxArea);
		}
		List<HousePreference> preferenceList = experimentalBudget.house_preference;
		StringBuffer stringBuffer = new StringBuffer();
		// Preference ids are joined with commas and the trailing comma is cut, so ids 3 and 7 give
		// "3,7". With no preferences the key is left out.
		if (preferenceList != null && preferenceList.size() != 0) {
			for (HousePreference housePreference : preferenceList) {
				stringBuffer.append(housePreference.id).append(",");
			}
			String preferenceIds = stringBuffer.substring(0, stringBuffer.length() - 1);
			requestMap.put("preference_ids", preferenceIds);
		}
		requestMap.put("page_id", pageId);
		// The dialog is dismissed in onFinished, which runs after either success or error.
		loadDialog.showDialog();
		NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
			// Set by onError and read by onFinished of this same callback, so each request judges
			// its own failure.
			boolean failed = false;

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
				}
				// isOnCallback is true for an exception thrown by this callback's own code, which is
				// no failed request.
				failed = !isOnCallback;
			}

			@Override
			public void onFinished() {
				// Runs after success or error. An empty list shows one of the two messages below;
				// otherwise only the loading page is hidden.
				view_loading.hideLoadingPageAndNoData();
				// A failed request with no rows shows the connection message, which a tap retries.
				if (failed && houseList.size() == 0) {
					view_loading.showNoData("链接服务器异常，请检查您的网络");
				} else if (houseList.size() == 0) {
					SpannableString msp = new SpannableString("查询无结果\n请尝试更换需求条件");
					// The text has five characters, a newline at index 5 and nine characters at
					// 6..14, so the span ends 5 and 15 style each line separately: the first line
					// at 17dp, the second at 14dp.
					msp.setSpan(new AbsoluteSizeSpan(17, true), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF6A6A77)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new AbsoluteSizeSpan(14, true), 6, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.per_text_color)), 6, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					view_loading.showNoData(msp);
				}
				loadDialog.dismissDialog();
			}

			@Override
			public void onSuccess(String result) {
				DLog.e(TAG, result);
				List<HouseBean> lists = JSONArray.parseArray(result, HouseBean.class);
				// A first page replaces the list, while a later page appends to it.
				if (pageId.equals("0")) {
					houseList.clear();
				}
				// An empty body parses to null and adds no rows.
				if (lists != null) {
					houseList.addAll(lists);
				}
				// A first page does not bind the adapter directly. It first fetches the
				// united-work card, passing the page id of the last row, and that request's
				// handlers bind the adapter. An empty first page drops the card and tells the
				// adapter that the rows are gone, and onFinished shows the no-data view.
				if (pageId.equals("0")) {
					if (lists == null || lists.size() == 0) {
						houseUKCard = null;
						binderAdapter();
						return;
					}
					HouseBean houseBean = lists.get(lists.size() - 1);
					netUnitedWorkCard(houseBean.page_id); // 联合办公
				} else {
					binderAdapter();
				}
			}

			@Override
			public void onNetMsg(String errorCode, String errorMsg) {

			}
		});

	}

	/**
	 * Fetches the card shown among first-page rows, using the last row's page_id. District and
	 * street are sent only when non-empty. Both success and error end in binderAdapter, so the
	 * first page is shown in every case that reaches a handler.
	 */
	private void netUnitedWorkCard(final String page_id) {
		String url = "http://api.rental.example/united-work/entry/";
		Map<String, String> requestMap = new HashMap<>();
		String district_id = expectCondition.district_id;
		if (!StringUtil.isEmptyStr(district_id)) {
			requestMap.put("district_id", district_id);
		}
		String street_id = expectCondition.street_id;
		if (!StringUtil.isEmptyStr(street_id)) {
			requestMap.put("street_id", street_id);
		}
		requestMap.put("page_id", page_id);
		NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				// Without an answer there is no card, but the new first page is shown.
				houseUKCard = null;
				binderAdapter();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				// An empty body or an empty JSON object both mean no card.
				if (!StringUtil.isEmptyStr(result) && !result.equals("{}")) {
					houseUKCard = JSONObject.parseObject(result, UKHouseCard.class);
				} else {
					houseUKCard = null;
				}
				binderAdapter();
			}

			@Override
			public void onNetMsg(String errorCode, String errorMsg) {

			}
		});
	}

	/**
	 * The first call builds the adapter around the shared houseList and the current card and sets
	 * the click handling. Later calls only pass in the current card, which may be null, and
	 * redraw.
	 */
	private void binderAdapter() {
		if (houseAdapter == null) {
			houseAdapter = new HouseAdapter(mActivity, houseList, houseUKCard, new HouseAdapter.OnHouseAdapterCB() {
				@Override
				public void houseRefresh() {
				}
			});

			houseAdapter.setOnItemClickListener(new HouseAdapter.HouseOnItemClickListener() {
				@Override
				public void onItemClick(View view, int position, int viewType) {
					Intent intent = new Intent();
					// A card item opens the united-work list for the card held at that moment.
					if (viewType == HouseAdapter.TYPE_CARD) {
						intent.setClass(mActivity, UnitedWorkHouseListActivity.class);
						intent.putExtra("INTENT_UK_HOUSE_ID", houseUKCard.id);
						startActivity(intent);
					} else {
						// The card takes one adapter position, so rows after it are shifted by
						// one. With the card at position 2, a tap at position 5 reads houseList
						// index 4; rows before the card keep their index.
						if (houseUKCard != null && houseUKCard.position < position) {
							position--;
						}
						if (houseList != null && houseList.size() > 0) {
							HouseBean bean = houseList.get(position);
							intent.setClass(mActivity, DetailActivity.class);
							intent.putExtra("key_url", bean.detail_url);
							intent.putExtra("house_detail_type", "house_detail_normal");
							// Code 12 brings an OK result back to onActivityResult, which reloads
							// page "0".
							startActivityForResult(intent, 12);
						}
					}
				}
			});
			mRecyclerView.setAdapter(houseAdapter);
		} else {
			houseAdapter.resetUKHouseCard(houseUKCard);
			houseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reloads both filter models from storage and rebuilds four labels: expectations, budget,
	 * preferences and the combined summary. It also shows the clear button only when the summary
	 * is non-empty. Callers rely on the reload, because netHouseList reads the fields it sets.
	 */
	private void resetBudget() {
		expectCondition = LocalModelHelper.getExpectCondition();
		String registerStr = "";
		if (!StringUtil.isEmptyStr(expectCondition.is_register)) {
			// A register value of "1" gets one label, and any other non-empty value gets the
			// other. An empty value adds nothing.
			if (expectCondition.is_register.equals("1")) {
				registerStr = "注册";
			} else {
				registerStr = "不限";
			}
		}

		StringBuffer exceptStringBuffer = new StringBuffer();
		if (!StringUtil.isEmptyStr(expectCondition.street_name)) {
			exceptStringBuffer.append(expectCondition.street_name).append("、");
		}
		if (!StringUtil.isEmptyStr(expectCondition.station_num)) {
			exceptStringBuffer.append(expectCondition.station_num).append("人、");
		}
		if (!StringUtil.isEmptyStr(registerStr)) {
			exceptStringBuffer.append(registerStr).append("、");
		}
		String exceptStr = "";
		if (exceptStringBuffer.length() != 0) { // 去掉最后一个"、"符号
			exceptStr = exceptStringBuffer.substring(0, exceptStringBuffer.length() - 1);
		}

		if (!StringUtil.isEmptyStr(exceptStr)) {
			tv_settingException.setText(exceptStr);
		} else {
			tv_settingException.setText("");
		}

		String price_unit = ConfigManager.getConfigManager().getConfigInfo().price_unit;
		experimentalBudget = LocalModelHelper.getExperimentalBudget();
		StringBuffer budgetStr = new StringBuffer();
		String minPrice = experimentalBudget.min_price;
		String maxPrice = experimentalBudget.max_price;
		// A price range is shown only when both bounds are set and they are not both zero. "0" and
		// "0" shows nothing, while "2" and "5" shows "2-5" followed by the configured unit.
		// Float.valueOf throws NumberFormatException on a non-numeric bound.
		if (!StringUtil.isEmptyStr(minPrice) && !StringUtil.isEmptyStr(maxPrice)) {
			float minPriceFl = Float.valueOf(minPrice);
			float maxPriceFl = Float.valueOf(maxPrice);
			if (minPriceFl != 0 || maxPriceFl != 0) {
				String price = minPrice + "-" + maxPrice + price_unit;
				budgetStr.append(price);
			}
		}
		if (budgetStr.length() != 0) {
			budgetStr.append("、");
		}

		String minArea = experimentalBudget.min_area;
		String maxArea = experimentalBudget.max_area;
		// Area follows the same rule as price, with "㎡" appended: "20" and "50" gives "20-50㎡".
		if (!StringUtil.isEmptyStr(minArea) && !StringUtil.isEmptyStr(maxArea)) {
			float minAreaFl = Float.valueOf(minArea);
			float maxAreaFl = Float.valueOf(maxArea);
			if (minAreaFl != 0 || maxAreaFl != 0) {
				String area = minArea + "-" + maxArea + "㎡";
				budgetStr.append(area);
			}
		}

		String budget = budgetStr.toString();
		if (!StringUtil.isEmptyStr(budget)) {
			tv_settingBudget.setText(budget);
		} else {
			tv_settingBudget.setText("");
		}

		StringBuffer stringBuffer = new StringBuffer();
		List<HousePreference> house_preference = experimentalBudget.house_preference;
		String preferenceStr = "";
		if (house_preference != null && house_preference.size() != 0) {
			for (HousePreference housePreference : house_preference) {
				stringBuffer.append(housePreference.name).append("、");
			}
			// Names are joined with "、" and the last separator is cut, so preferences A and B show
			// "A、B".
			if (stringBuffer.length() != 0) {// 去掉最后一个"、"符号
				preferenceStr = stringBuffer.substring(0, stringBuffer.length() - 1).toString();
				tv_settingPreference.setText(preferenceStr);
			}
		} else {
			tv_settingPreference.setText("");
		}

		// The summary joins street, budget and preferences only; station count and register status
		// appear only in the expectation label.
		StringBuffer settingSB = new StringBuffer();
		if (!StringUtil.isEmptyStr(expectCondition.street_name)) {
			settingSB.append(expectCondition.street_name).append("、");
		}
		if (!StringUtil.isEmptyStr(budget)) {
			settingSB.append(budget).append("、");
		}
		if (!StringUtil.isEmptyStr(preferenceStr)) {
			settingSB.append(preferenceStr).append("、");
		}
		// With nothing set, a fixed prompt replaces the summary and there is nothing to clear.
		if (StringUtil.isEmptyStr(settingSB)) {
			tv_setting.setText("期望条件·租金预算·偏好决策点");
			tv_clearSetting.setVisibility(View.GONE);
		} else { // 去掉最后一个"、"符号
			String settingStr = settingSB.substring(0, settingSB.length() - 1).toString();
			tv_setting.setText(settingStr);
			tv_clearSetting.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The EventBus library calls this on the main thread for each posted HouseFragmentEvent. It
	 * reloads the filters and the city, so a later clear uses the current city, then refreshes the
	 * labels and the first page.
	 */
	public void onEventMainThread(HouseFragmentEvent event) {
		expectCondition = LocalModelHelper.getExpectCondition();
		experimentalBudget = LocalModelHelper.getExperimentalBudget();
		hzCityInfo = ConfigManager.getConfigManager().getCityInfo();
		resetBudget();
		netHouseList("0");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onActivityCreated, so a destroyed fragment stops
		// receiving events.
		EventBus.getDefault().unregister(this);
	}
}
