/*
 * A three-column location picker shown in a popup: the first column picks the mode by row index (0
 * district and business area, 1 subway, 2 nearby), the second lists parents and the third their
 * children. LocationDataHelper loads each column asynchronously, and its callbacks refill the
 * backing lists and restore highlights from the shared filterTerm map. Clicks write ids and
 * "locationShowName" into that same map, and completeReturnData then retitles the menu, closes the
 * popup, logs analytics and hands the map to the listener. createPopContentView must run before
 * setFilterTerm, since it creates the lists, the helper and the adapters.
 */
package com.fenmetec.app.component.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.container.HouseFragment;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.tools.map.LocalManager;
import com.fenmetec.app.weidget.menu.SiftMenu;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 职能：选择位置-自定义-主页-（根据数据类型填充空间列表） 1.地铁线路加载 2.商圈加载 3.区域信息加载
 */
public class LocationSiftMenu extends SiftMenu implements AdapterView.OnItemClickListener {
	private ListView mFirstListView;
	private ListView mSecondListView;
	private ListView mThirdListView;
	/**
	 * Each adapter wraps the matching public list by reference, so the callbacks refill the list
	 * in place and then setSelection redraws it.
	 */
	private ListAdapter mFirstAdapter;
	private ListAdapter mSecondAdapter;
	private ListAdapter mThirdAdapter;
	public List<HzCityInfo> mFirstList;
	public List<HzCityInfo> mSecondList;
	public List<HzCityInfo> mThirdList;

	private Context context;
	/**
	 * Created in refreshViewData; every get*List method goes through it.
	 */
	LocationDataHelper locationDataHelper;

	public LocationSiftMenu(Context context) {
		this(context, null);
	}

	public LocationSiftMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocationSiftMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// rootName is the fallback title used whenever no location name is stored.
		rootName = "位置";
	}

	@Override
	protected View createPopContentView(LayoutInflater inflater, Context context) {
		this.context = context;
		mFirstList = new ArrayList<HzCityInfo>();
		mSecondList = new ArrayList<HzCityInfo>();
		mThirdList = new ArrayList<HzCityInfo>();
		View rootView = inflater.inflate(R.layout.sift_location_select, null, false);
		initView(rootView);
		// initView must run first, because bindAdapter inside refreshViewData attaches adapters to
		// the list views it finds.
		refreshViewData();
		return rootView;
	}

	private void initView(View view) {
		mFirstListView = (ListView) view.findViewById(R.id.first_listview);
		mSecondListView = (ListView) view.findViewById(R.id.second_listview);
		mThirdListView = (ListView) view.findViewById(R.id.third_listview);
		mFirstListView.setOnItemClickListener(this);
		mSecondListView.setOnItemClickListener(this);
		mThirdListView.setOnItemClickListener(this);
	}

	private void refreshViewData() {
		// onCompleteZoom fills the first column, onCompleteParent the second and
		// onCompleteChildren the third.
		locationDataHelper = new LocationDataHelper(context, new LocationDataHelper.OnDataComplete() {
			@Override
			public void onCompleteZoom(List<HzCityInfo> list) {
				mFirstList.clear();
				mFirstList.addAll(list);
				Map<String, Object> filterTerm = LocationSiftMenu.this.filterTerm;
				// With no term, row 0 is highlighted and column visibility is left as the layout
				// set it.
				if (filterTerm == null) {
					mFirstAdapter.setSelection(0);
					// 将界面设置为第一次打开的界面
				} else {
					// The road type doubles as the first-column row, e.g. "2" highlights the
					// nearby row and hides the second column; the third stays hidden until a
					// parent is restored.
					int roadType = getRoadType();
					mFirstAdapter.setSelection(roadType);
					mSecondListView.setVisibility(roadType == 2 ? View.GONE : View.VISIBLE);
					mThirdListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onCompleteParent(List<HzCityInfo> list) {
				mSecondList.clear();
				mSecondList.addAll(list);
				// Position 0 means either the first row or no id match; in both cases the third
				// column stays hidden, otherwise the children of the matched parent are requested
				// and onCompleteChildren follows.
				int parentPos = selectedIndexForListView(list, true);
				mSecondAdapter.setSelection(parentPos);
				mThirdListView.setVisibility(parentPos == 0 ? View.GONE : View.VISIBLE);
				if (parentPos != 0) {
					HzCityInfo hzCityInfo = mSecondList.get(parentPos);
					getThirdList(hzCityInfo);
				}
			}

			@Override
			public void onCompleteChildren(List<HzCityInfo> list) {
				mThirdList.clear();
				mThirdList.addAll(list);
				// Restores the child highlight from business_id or subway_station_id, falling back
				// to row 0.
				int childPos = selectedIndexForListView(list, false);
				mThirdAdapter.setSelection(childPos);
			}
		});

		// On the first call this creates the adapters and attaches them; later calls only notify.
		bindAdapter();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.first_listview:
			mFirstAdapter.setSelection(position);
			// first click
			mSecondListView.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
			mThirdListView.setVisibility(View.GONE);
			// Stored as a string because getRoadType parses it back; getSecondList and
			// getThirdList read this new value.
			filterTerm.put("roadType", String.valueOf(position));
			if (position == 2) {// 附近定位 需要跳转到主界面 其他不需要
				filterTerm.put("locationShowName", "附近");
				hidePopWindow();
				refreshTitle();
				// The popup is already closed and titled; the result reaches the listener only
				// once coordinates arrive.
				startLocation();
			} else {
				// Loads parents for the new type; onCompleteParent then restores any saved
				// selection.
				getSecondList();
			}
			break;
		case R.id.second_listview:
			mSecondAdapter.setSelection(position);
			// second click
			mThirdListView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			// Picking the whole city drops the district, business, subway and station ids, so no
			// earlier district or subway filter survives.
			if (position == 0) {// 全城名称需要自己拼接并且跳转到主界面
				// Without a configured city the name and cityId stay as they were, but the ids
				// below are still removed.
				HzCityInfo configCity = ConfigManager.getConfigManager().getCityInfo();
				if (configCity != null) {
					String city = "全" + configCity.name;
					filterTerm.put("locationShowName", city);
					filterTerm.put("cityId", configCity.id);
				}
				filterTerm.remove("district_id");
				filterTerm.remove("business_id");
				filterTerm.remove("subway_id");
				filterTerm.remove("subway_station_id");
				completeReturnData();
			} else {
				// getSelection equals position here because it was just set.
				HzCityInfo hzCityInfo = mSecondList.get(mSecondAdapter.getSelection());
				getThirdList(hzCityInfo);
			}
			break;
		case R.id.third_listview:
			mThirdAdapter.setSelection(position);

			// The parent comes from the second column's current highlight.
			HzCityInfo parentCity = mSecondList.get(mSecondAdapter.getSelection());
			HzCityInfo childCity = mThirdList.get(position);
			int type = getRoadType();// 获得类型
			// Type 0 writes the district and business pair; any other type writes the subway and
			// station pair.
			if (type == 0) {
				filterTerm.put("district_id", parentCity.id);
				filterTerm.put("business_id", childCity.id);
			} else {
				filterTerm.put("subway_id", parentCity.id);
				filterTerm.put("subway_station_id", childCity.id);
			}

			// Row 0 shows only the parent name; otherwise both are joined, e.g. parent "A" and
			// child "B" give "A-B".
			String cityName = position == 0 ? parentCity.name : parentCity.name + "-" + childCity.name;
			filterTerm.put("locationShowName", cityName);
			// third click
			completeReturnData();
			break;

		default:
			break;
		}
	}

	/**
	 * A stored name marks the menu selected; without one the title falls back to rootName and the
	 * menu is unselected.
	 */
	private void refreshTitle() {
		String filterTermTitle = (String) filterTerm.get("locationShowName");
		setMenuSelected(true);
		if (filterTermTitle == null) {
			filterTermTitle = rootName;
			setMenuSelected(false);
		}
		setTitleName(filterTermTitle);
	}

	private void startLocation() {
		// 开启定位
		new LocalManager(new LocalManager.LocationObserver() {
			@Override
			public void localLatLong(String latitude, String longitude) {
				// Coordinates are stored as strings, then the result is delivered as for any other
				// choice.
				filterTerm.put("lon", longitude);
				filterTerm.put("lat", latitude);
				completeReturnData();
			}

			@Override
			public void localCity(String cityId) {

			}
		}, 0);
	}

	/**
	 * Order: retitle, close the popup, rewrite roadType (a missing value becomes "0"), log, then
	 * give the listener the shared map itself.
	 */
	private void completeReturnData() {
		refreshTitle();
		hidePopWindow();
		filterTerm.put("roadType", String.valueOf(getRoadType()));
		umeng();
		if (mOnSiftCompleteListener != null) {
			mOnSiftCompleteListener.dismissPopup(this, filterTerm);
		}
	}

	/**
	 * 填充第一列和第二列数据
	 */
	private void getNormalInfo() {
		locationDataHelper.getFirstInfo();
		getSecondList();
	}

	private void getSecondList() {
		int type = getRoadType();
		locationDataHelper.getSecondList(type);
	}

	private void getThirdList(HzCityInfo hzCityInfo) {
		int type = getRoadType();
		locationDataHelper.getThirdList(hzCityInfo, type);
	}

	/**
	 * A missing map or key counts as 0; the value goes through Integer.parseInt, so a non-numeric
	 * string throws NumberFormatException.
	 */
	private int getRoadType() {
		if (filterTerm == null) {
			return 0;
		}
		String roadType = (String) filterTerm.get("roadType");
		if (roadType == null) {
			return 0;
		}
		return Integer.parseInt(roadType);
	}

	// 为listview选中
	private int selectedIndexForListView(List<HzCityInfo> sList,
			boolean isParent) {
		int position = 0;
		// 获取当前位置
		int roadType = getRoadType();
		// Nearby mode and a missing term both select row 0.
		if (roadType == 2 || filterTerm == null) {
			// 如果是附近的那么就去掉选中
			return position;
		}

		String selectIndex;
		if (roadType == 1) { // 1 为地铁
			selectIndex = isParent ? "subway_id" : "subway_station_id";
			selectIndex = (String) filterTerm.get(selectIndex);
		} else { // 为 0 或者没有选择区域商圈
			selectIndex = isParent ? "district_id" : "business_id";
			selectIndex = (String) filterTerm.get(selectIndex);
		}
		// Linear search for the first id match; a null or unmatched id leaves position at 0.
		for (int i = 0; i < sList.size(); i++) {
			HzCityInfo hzCityInfo = sList.get(i);
			if (hzCityInfo.id.equals(selectIndex)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Highlights one row at a time by coloring its text with the item's own selectBg instead of
	 * normalBg.
	 */
	class ListAdapter extends CommonAdapter<HzCityInfo> {
		/**
		 * -1 matches no row, so nothing is highlighted until setSelection is called.
		 */
		protected int selection = -1;

		public ListAdapter(Context context, List datas) {
			super(context, datas, R.layout.sift_select_item);
		}

		@Override
		protected void convert(CommonViewHolder viewHolder,
				HzCityInfo hzCityInfo, int position, ViewGroup parent) {
			TextView textView = viewHolder.getView(R.id.tvContent);
			ImageView imageView = viewHolder.getView(R.id.imIcon);
			imageView.setVisibility(View.GONE);
			textView.setText(hzCityInfo.name);
			textView.setTextColor(position == selection ? hzCityInfo.selectBg : hzCityInfo.normalBg);
		}

		public int getSelection() {
			return selection;
		}

		public void setSelection(int selection) {
			this.selection = selection;
			notifyDataSetChanged();
		}

	}

	private void bindAdapter() {
		if (mFirstAdapter != null) {
			mFirstAdapter.notifyDataSetChanged();
		} else {
			mFirstAdapter = new ListAdapter(context, mFirstList);
			mFirstListView.setAdapter(mFirstAdapter);
		}
		if (mSecondAdapter != null) {
			mSecondAdapter.notifyDataSetChanged();
		} else {
			mSecondAdapter = new ListAdapter(context, mSecondList);
			mSecondListView.setAdapter(mSecondAdapter);
		}
		if (mThirdAdapter != null) {
			mThirdAdapter.notifyDataSetChanged();
		} else {
			mThirdAdapter = new ListAdapter(context, mThirdList);
			mThirdListView.setAdapter(mThirdAdapter);
		}
	}

	@Override
	public void setFilterTerm(Map<String, Object> term) {
		super.setFilterTerm(term);
		// The title follows the new term first, then both columns are reloaded so the callbacks
		// re-highlight them.
		refreshTitle();
		getNormalInfo();
	}

	/**
	 * 城市切换
	 */
	public void cityChangeResetLocalData() {
		// 城市切换后回到最初状态:位置也要回到办公室状态
		setTitleName(rootName);
		// Only the title and house type are reset here; filterTerm itself is left unchanged.
		setHouseType(HouseFragment.HouseType.OFFICE);
	}

	private void umeng() {
		// Logs the city id, the location name (or rootName) and the house type value with
		// MobclickAgent.
		Map<String, String> map = new HashMap<>();
		HzCityInfo hzCityInfo = ConfigManager.getConfigManager().getCityInfo();
		map.put("cityId", hzCityInfo.id);
		String location = (String) filterTerm.get("locationShowName");
		map.put("location", location == null ? rootName : location);
		map.put("type", String.valueOf(houseType.getValue()));
		MobclickAgent.onEvent(getContext(), "20010", map);
	}
}
