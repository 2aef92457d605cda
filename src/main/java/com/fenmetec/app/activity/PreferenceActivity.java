/*
 * Lets the user pick house preference tags. onCreate copies the saved selections from the
 * ExperimentalBudget into savePreferenceList and then asks the server for all available
 * preferences. newLabel turns each one into a TextBox in the flow layout, and every box is tied to
 * the same selection list. On confirm, that list is written as JSON under house_preference in the
 * local config row for the current city; if the city's record can then be read back, the screen
 * closes and a HouseFragmentEvent is posted.
 */
package com.fenmetec.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.db.LocalConfigDao;
import com.fenmetec.app.db.LocalModelHelper;
import com.fenmetec.app.eventBus.HouseFragmentEvent;
import com.fenmetec.app.model.HousePreference;
import com.fenmetec.app.weidget.TextBox;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.base.SlidingActivity;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.utils.Post;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.widget.FlowLayout;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.HttpException;

public class PreferenceActivity extends SlidingActivity implements View.OnClickListener{
	@InjectView(R.id.fl_preference)
	FlowLayout fl_label;
	@InjectView(R.id.btn_sure)
	Button btn_sure;
	@InjectView(R.id.left_btn)
	ImageView left_btn;
	/**
	 * The current selection. It is handed to every TextBox through setTextBean, and whatever it
	 * holds when confirm is pressed is what gets saved.
	 */
	List<HousePreference> savePreferenceList=new ArrayList<HousePreference>();
	/**
	 * Replaced wholesale by each server response, so it is empty until one arrives.
	 */
	List<HousePreference> preferenceList=new ArrayList<HousePreference>();
	
	/**
	 * Holds only the house_preference key, which is overwritten on each confirm.
	 */
	Map<String, String> mapValue = new HashMap<String, String>();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=this;
		TAG=PreferenceActivity.class.getSimpleName();
		setContentView(R.layout.activity_preference);
		Injector.get(this).inject();
		
		
		// If the stored list is null or empty, the selection starts empty.
		List<HousePreference> lists=LocalModelHelper.getExperimentalBudget().house_preference;
		if(lists!=null&&!lists.isEmpty()){
			savePreferenceList.clear();
			savePreferenceList.addAll(lists);
		}
		
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		netPreference();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_sure:
			HzCityInfo hzCityInfo=ConfigManager.getConfigManager().getCityInfo();
			// Dereferenced without a check, so a city must already be configured when confirm is
			// pressed.
			String city_id=hzCityInfo.id;
			
			// fastjson turns the selected objects into a JSON array, and its string form is what
			// gets stored.
			JSONArray jsonArr=(JSONArray)JSONArray.toJSON(savePreferenceList);
			
			mapValue.put("house_preference", jsonArr.toString());
			
			LocalConfigDao localConfigDao=new LocalConfigDao(mActivity);
			// Updates the city's "hz_experimental_budget" entry. The queryAll that follows decides
			// whether to leave: if it returns null, the screen stays open and no event is posted.
			localConfigDao.update(mapValue, city_id, "hz_experimental_budget");
			Post mPost = localConfigDao.queryAll(city_id);
			if(mPost!=null){
			onBackPressed();
			// The event is posted after onBackPressed has been called on this screen.
			EventBus.getDefault().post(new HouseFragmentEvent("HouseFragmentEvent btn clicked"));
			}
			break;
		case R.id.left_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	private void netPreference() {
		String url="http://f.rental.example/config/preference/";
		Map<String, String> requestMap=new HashMap<String, String>();
		// The request carries no parameters.
		NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
			@Override
			public void onSuccess(String result) {
				// Each response replaces the full preference list and rebuilds the labels.
				preferenceList=JSONArray.parseArray(result, HousePreference.class);
				newLabel();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (ex instanceof HttpException) {
					HttpException httpEx = (HttpException) ex;
					int httpCode = httpEx.getCode();
					String httpMsg = httpEx.getMessage();
					String httpResult = httpEx.getResult();
				}

			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onNetMsg(String errorCode, String errorMsg) {
			}
		});
		
	}

	private void newLabel() {
		// Clearing first keeps the labels from being duplicated if this runs again.
		fl_label.removeAllViews();
		// 布局参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( // 设置布局,width,height
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Gives each label 10 dp of space to its right and 15 dp below it.
		params.setMargins(0, 0, ScreenUtil.dp2px(10),
				ScreenUtil.dp2px(15));
	
		// With no preferences, the flow layout is hidden completely.
		if(preferenceList.size()==0){
			fl_label.setVisibility(View.GONE);
		}else{
			fl_label.setVisibility(View.VISIBLE);
			
			for(final HousePreference item:preferenceList){
				// Inflated with no parent, so the layout params are supplied when it is added
				// below.
				TextBox textView = (TextBox) LayoutInflater.from(mActivity).inflate(R.layout.preference_view_label, null);
				textView.setTextSize(14);
				textView.setText(item.name);
				// Each box gets the shared selection list and its own item, which lets a tap add
				// or remove that item in savePreferenceList.
				textView.setTextBean(savePreferenceList,item, new TextBox.OnStatusChangeListener() {
					@Override
					public void statusChanged(boolean isChanged) {
						if(isChanged){
							//已经被选中
							btn_sure.setBackgroundColor(getResources().getColor(R.color.color_FF9900));
						}else{
							btn_sure.setBackgroundColor(getResources().getColor(R.color.color_FF9900));
						}
					}
				});
				fl_label.addView(textView,params);
			}
		}
	}
	
}
