/*
 * Shows a paged list of houses in one building, filtered by area, price, house type and by
 * conditions and preferences already stored on the device. Intent extras fill in the first filters
 * and the title, and the sift view's callback replaces the area and price bounds later. Every load
 * goes through netHouseList, which builds a POST form from those fields and the stored
 * ExpectCondition and ExperimentalBudget. Page id "0" replaces matchList and any other id appends
 * to it. binderAdapter then creates the adapter once or refreshes it, and scrolling to the end
 * asks for more using the last item's page_id as the cursor.
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.adapter.HouseMatchAdapter;
import com.fenmetec.app.db.LocalModelHelper;
import com.fenmetec.app.model.ExpectCondition;
import com.fenmetec.app.model.ExperimentalBudget;
import com.fenmetec.app.model.HouseBean;
import com.fenmetec.app.model.HousePreference;
import com.fenmetec.app.view.HouseMatchSift;
import com.fenmetec.corelibrary.base.CommonRecycleAdapter;
import com.fenmetec.corelibrary.base.SlidingActivity;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.tools.recycleView.EndLessOnScrollListener;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.HttpException;

public class HouseMatchActivity extends SlidingActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{
	@InjectView(R.id.layout_swipe_refresh)
	SwipeRefreshLayout mRefreshLayout;
	@InjectView(R.id.recyclerview)
	RecyclerView mRecyclerView;
	private LinearLayoutManager mLinearLayoutManager;
	@InjectView(R.id.view_loading)
	LoadingView view_loading;
	@InjectView(R.id.left_btn)
	ImageButton left_btn;
	@InjectView(R.id.center_text)
	TextView center_text;
	@InjectView(R.id.sift_houseMatch)
	HouseMatchSift sift_houseMatch;
	
	/**
	 * buildingId is sent as building_id on every request; buildingName is only shown as the title.
	 */
	private String buildingId,buildingName;
	
	/**
	 * "INTENT_KEY_HOUSEMATCH_AREA"
	 */
	String maxAreaStr;
	/**
	 * These bounds are strings taken either from a "min-max" extra or from the sift callback; any
	 * that are null or empty are left out of the request.
	 */
	String minAreaStr;
	String maxPriceStr;
	String minPriceStr;
	/**
	 * Sent as "type" only when it is not empty.
	 */
	String houseType;
	
	public static final String 	INTENT_KEY_HOUSEMATCH_AREA="INTENT_KEY_HOUSEMATCH_AREA"; 
	public static final String 	INTENT_KEY_HOUSEMATCH_PRICE="INTENT_KEY_HOUSEMATCH_PRICE";
	public static final String 	INTENT_KEY_HOUSEMATCH_BUILDINGID="INTENT_KEY_HOUSEMATCH_BUILDINGID";
	public static final String 	INTENT_KEY_HOUSEMATCH_BUILDINGNAME="INTENT_KEY_HOUSEMATCH_BUILDINGNAME";
	public static final String	INTENT_KEY_HOUSE_TYPE="INTENT_KEY_HOUSE_TYPE";
	
	
	/**
	 * The adapter is given this same list object, so clear and addAll here change what it shows,
	 * and notifyDataSetChanged is enough to redraw.
	 */
	List<HouseBean> matchList=new ArrayList<HouseBean>();
	HouseMatchAdapter matchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_match);
		TAG=HouseMatchActivity.class.getSimpleName();
		mActivity=this;
		
		Injector.get(this).inject();
		left_btn.setOnClickListener(this);
		left_btn.setVisibility(View.VISIBLE);
		center_text.setVisibility(View.VISIBLE);
		mLinearLayoutManager =new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		mRefreshLayout.setOnRefreshListener(this);
		mRecyclerView.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
			
			@Override
			public void onLoadMore(int currentPage) {
				// Before the first page arrives there is no cursor to continue from, so scrolling
				// an empty list requests nothing.
				if (matchList==null ||matchList.size()==0) {
					return;
				}
				// The next page is found from the page_id of the last loaded item, not from
				// currentPage; because that id is not "0", the result is appended.
				HouseBean houseBean=matchList.get(matchList.size()-1);
				netHouseList(houseBean.page_id);	
			}
		});
		view_loading.resetRequestListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retrying from the loading view starts again from the first page.
				netHouseList("0");
			}
		});
		sift_houseMatch.setHouseMatchListener(new HouseMatchSift.OnHouseMatchCB() {
			@Override
			public void siftHouseMatch(String minArea, String maxArea, String minPrice, String maxPrice) {
				minAreaStr=minArea;
				maxAreaStr=maxArea;
				minPriceStr=minPrice;
				maxPriceStr=maxPrice;
				
				// A changed filter reloads from page "0", so the old results are dropped, not
				// mixed with the new ones.
				netHouseList("0");	
			}
		});
		// Must run before the first request so that buildingId and the filter bounds are set when
		// netHouseList reads them.
		getIntentValue();
		netHouseList("0");
	}
	private void getIntentValue() {
		Intent intent=getIntent();
		String area=intent.getStringExtra(INTENT_KEY_HOUSEMATCH_AREA);
		String price=intent.getStringExtra(INTENT_KEY_HOUSEMATCH_PRICE);
		houseType=intent.getStringExtra(INTENT_KEY_HOUSE_TYPE);
		// The sift view gets the raw strings before they are split.
		sift_houseMatch.showPopupTitle(area, price);

		if (!StringUtil.isEmptyStr(area)) {
			// Only exactly two parts are accepted. "50-100" gives min "50" and max "100". "50-"
			// splits to one part because split drops trailing empties, so no bounds are set.
			// "-100" gives min "" (later left out) and max "100".
			String[] areas=area.split("-");
			if (areas.length==2) {
				minAreaStr=areas[0];
				maxAreaStr=areas[1];
			}
		}
		if (!StringUtil.isEmptyStr(price)) {
			String[] prices=price.split("-");
			if (prices.length==2) {
				minPriceStr=prices[0];
				maxPriceStr=prices[1];
			}
		}
		buildingId=intent.getStringExtra(INTENT_KEY_HOUSEMATCH_BUILDINGID);
		buildingName=intent.getStringExtra(INTENT_KEY_HOUSEMATCH_BUILDINGNAME);
		center_text.setText(buildingName);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		netHouseList("0");
		// The spinner is stopped as soon as the request is issued; the reload itself completes
		// later in the callback.
		mRefreshLayout.setRefreshing(false);
	}
	protected void netHouseList(final String pageId) {
		String url="http://f.rental.example/house/list/";
		// Both objects are dereferenced below without a check, so this method relies on
		// LocalModelHelper returning non-null values.
		ExpectCondition expectCondition=LocalModelHelper.getExpectCondition();
		ExperimentalBudget experimentalBudget=LocalModelHelper.getExperimentalBudget();

		Map<String, String> requestMap=new HashMap<String, String>();
		// These five keys are always put, even when their values are null.
		requestMap.put("building_id", buildingId);
		requestMap.put("district_id", expectCondition.district_id);
		requestMap.put("street_id", expectCondition.street_id);
		requestMap.put("seat_num", expectCondition.station_num);
		requestMap.put("is_register", expectCondition.is_register);
		
		if (!StringUtil.isEmptyStr(minPriceStr)) {
			requestMap.put("min_price", minPriceStr);
		}
		if (!StringUtil.isEmptyStr(maxPriceStr)) {
			requestMap.put("max_price", maxPriceStr);
		}
		
		/**
		 * "INTENT_KEY_HOUSEMATCH_AREA"
		 */
		if (!StringUtil.isEmptyStr(minAreaStr)) {
			requestMap.put("min_area", minAreaStr);
		}
		if (!StringUtil.isEmptyStr(maxAreaStr)) {
			requestMap.put("max_area", maxAreaStr);
		}
		if (!StringUtil.isEmptyStr(houseType)) {
			requestMap.put("type", houseType);
		}
		List<HousePreference> preferenceList =experimentalBudget.house_preference;
		// The ids are joined with commas and the trailing comma is cut off. For example, ids 3 and
		// 7 give "3,7," and then "3,7". No preference_ids key is sent when the list is null or
		// empty.
		StringBuffer stringBuffer=new StringBuffer();
		if (preferenceList==null||preferenceList.size()==0) {
		}else if (preferenceList.size()>0) {
			for (HousePreference housePreference : preferenceList) {
				stringBuffer.append(housePreference.id+",");
			}
			String preferenceIds=stringBuffer.substring(0,stringBuffer.length()-1);	
			requestMap.put("preference_ids", preferenceIds);
		}
		// "0" means the first page; other values are page_id cursors taken from earlier results.
		requestMap.put("page_id", pageId);
		NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
			boolean failed = false;
			
			@Override
			public void onSuccess(String result) {
				List<HouseBean> lists=JSONArray.parseArray(result, HouseBean.class);
				// A first-page result replaces the list, and any later page is appended to it.
				if (pageId.equals("0")) {
					matchList.clear();
				}
				// An empty body parses to null and adds no rows.
				if (lists != null) {
					matchList.addAll(lists);
				}
				binderAdapter();
			}
			
			@Override
			public void onNetMsg(String errorCode, String errorMsg) {
				
			}
			
			@Override
			public void onFinished() {
				// This runs after success or failure alike, so the no-data view appears whenever
				// the list is still empty after a request; a failed request shows the connection
				// message in it instead.
				view_loading.hideLoadingPageAndNoData();
				if (matchList==null||matchList.size()==0) {
					view_loading.showNoData(failed ? "链接服务器异常，请检查您的网络" : "");
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
					if(ex instanceof HttpException){
						HttpException httpEx=(HttpException)ex;
						int httpCode=httpEx.getCode();
						String httpMsg=httpEx.getMessage();
						String httpResult=httpEx.getResult();
					}
					// isOnCallback is true for an exception thrown by this callback's own code, which is
					// no failed request.
					failed = !isOnCallback;
			}
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				
			}
		});
	}
	private void binderAdapter() {
		// The adapter is built only on the first result; later results just notify it, because it
		// already holds matchList.
		if(matchAdapter==null){
			matchAdapter=new HouseMatchAdapter(mActivity,matchList);
			matchAdapter.setOnItemClickListener(new CommonRecycleAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					// position indexes matchList directly, the same list the adapter displays.
					if (matchList==null ||matchList.size()<=0) {
						return;
					}
					HouseBean bean=matchList.get(position);
					Intent detailIntent=new Intent(mActivity,DetailActivity.class);
					// The detail screen receives the house's detail_url and a fixed detail type.
					detailIntent.putExtra("key_url", bean.detail_url);
					detailIntent.putExtra("house_detail_type", "house_detail_normal");
					mActivity. startActivity(detailIntent);
				}
			});
			mRecyclerView.setAdapter(matchAdapter);
		}else {
			matchAdapter.notifyDataSetChanged();
		}
	}
	
}
