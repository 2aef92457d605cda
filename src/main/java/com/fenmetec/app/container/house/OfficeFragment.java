/*
 * Shows one filtered, paged list of office listings and loads its rows from the "house/list/"
 * request. onActivityCreated reads the arguments, wires the views, sets the listeners and asks for
 * page 1. Refresh, retry and refreshHouse reset page_id to 1, and scrolling to the end advances
 * it, before each calls netHouseList. netHouseList builds the request from requestMap through
 * paramsMap, then on success either replaces the stored HouseData (page 1) or appends to it (later
 * pages) and hands it to the adapter. The loading flag and page_id are shared between the scroll
 * listener and the request callbacks.
 */
package com.fenmetec.app.container.house;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.fenmetec.app.R;
import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.base.BaseFragment;
import com.fenmetec.app.component.house.HouseAdapter;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.model.v2.Building;
import com.fenmetec.app.model.v2.HouseBean;
import com.fenmetec.app.model.v2.HouseData;
import com.fenmetec.app.tools.PhoneUtils;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.app.views.LoadingView;
import com.fenmetec.app.weidget.RecycleViewDivider;
import com.fenmetec.app.weidget.customDialog.CustomDialog;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorFragment;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.utils.JsonUtil;
import com.fenmetec.corelibrary.utils.ObjectUtil;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：房源信息-->办公
 */
public class OfficeFragment extends BaseFragment {
    /**
     * Only read by nothing in this class; kept as the log tag name.
     */
    String TAG = OfficeFragment.class.getSimpleName();
    @InjectView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @InjectView(R.id.alert_phone)
    ImageView alertPhone;
    @InjectView(R.id.view_loading)
    LoadingView view_loading;
    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Kept as a field because the scroll listener reads its child count and positions on every
     * scroll.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private HouseAdapter houseAdapter;
    //----------------------------数据-----------------------------------//
    private HouseData houseData;
    private String searchText;
    //----------------------------拨打电话-----------------------------------//
    private CustomDialog mDialog;
    private CustomDialog.Builder builder;

    /**
     * Next page to request; reset to 1 by every refresh path and only ever above 1 through the
     * scroll listener.
     */
    private int page_id = 1; //分页page
    /**
     * Stays -1 until onActivityCreated copies the "tag" argument; it is sent as list_type and
     * decides key_type for detail screens.
     */
    private int fragmentTag = -1;
    /**
     * Set when a scroll triggers a load and cleared in both request callbacks, so one scroll burst
     * sends at most one next-page request.
     */
    boolean loading = false;
    BroadcastReceiver cityBR;

    public int getFragmentTag() {
        return fragmentTag;
    }

    /**
     * 列表筛选条件
     */
    public Map<String, Object> requestMap = new HashMap<>();

    /**
     * The tag and search text go into the arguments Bundle and are only read back in
     * onActivityCreated; a missing tag reads as -1 and a missing search text as "".
     */
    public static OfficeFragment newInstance(int tag, String searchText) {
        OfficeFragment fragment = new OfficeFragment();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        args.putString("searchText", searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house_office, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        fragmentTag = args.getInt("tag", -1);
        searchText = args.getString("searchText", "");
        InjectorFragment.get(this).inject();
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        houseAdapter = new HouseAdapter(getActivity(), houseData);
        mRecyclerView.setAdapter(houseAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.f5f6fb)));
        builder = new CustomDialog.Builder(getContext());
        // The dialog is built once and reused by the phone button and the empty view's button; the
        // listeners read mDialog only when clicked, after it has been assigned.
        mDialog = builder.setMessage("400-000-0000").setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        }).setSureButton("拨打", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.call("400-000-0000");
                mDialog.dismiss();
            }
        }).createDialog();

        alertPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Map<String, String> clickMap = new HashMap<String, String>();
                // The analytics event carries the current city id and this list's tag as a string,
                // then the call dialog opens.
                clickMap.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
                clickMap.put("type", String.valueOf(fragmentTag));
                MobclickAgent.onEvent(getActivity(), "20005", clickMap);
                mDialog.show();
            }
        });

        houseAdapter.addItemClickListener(new HouseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int rvType) {
                // The position indexes houseData.houses directly, so it relies on the adapter
                // showing the same list that is stored here.
                HouseBean item = houseData.houses.get(position);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("key_id", item.id);
                intent.putExtra("key_url", item.detail_url);
                int fragmentTag = getFragmentTag();
                // Tag 4 is sent as type "3"; any other tag is sent as itself, e.g. tag 2 gives
                // "2".
                intent.putExtra("key_type", String.valueOf(getFragmentTag() == 4 ? 3 : fragmentTag));
                intent.putExtra("key_house_type", item.house_type);
                intent.putExtra("key_collection", item.collection);
                startActivity(intent);
            }

            @Override
            public void onHeaderRefresh(View header) {
                // Opens the building's detail only when the building object has field values; the
                // key_type mapping is the same as for a list row.
                if (!ObjectUtil.checkFieldValueNull(houseData.building)) {
                    Building building = houseData.building;
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("key_id", building.id);
                    intent.putExtra("key_url", building.detail_url);
                    int fragmentTag = getFragmentTag();
                    intent.putExtra("key_type", String.valueOf(getFragmentTag() == 4 ? 3 : fragmentTag));
                    intent.putExtra("key_collection", building.collection);
                    startActivity(intent);
                }
            }

            @Override
            public void onLoadMore(View footer) {
            }
        });

        // The retry button shows the loading dialog and starts over from page 1 with the current
        // filters.
        view_loading.resetRequestListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialog.showDialog();
                page_id = 1;
                netHouseList();
            }
        });

        // A swipe restarts at page 1 with the same filters; the swipe spinner is switched off
        // right after the request is sent, not when it returns.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page_id = 1;
                netHouseList();
                mRefreshLayout.setRefreshing(false);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) { //上滑
                    //可见条目数量
                    int visibleItemCount = mLinearLayoutManager.getChildCount();
                    //总条目数量
                    int totalItemCount = mLinearLayoutManager.getItemCount();
                    //用于判断滑动到最后一个条目
                    int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

                    // Fires when the last item is on screen: e.g. first visible 17 and 3 visible
                    // with 20 items gives 20 >= 20, so page_id goes up and the next page is
                    // requested.
                    if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        loading = true;
                        // page_id is advanced before the request is sent and rolled back if it
                        // fails, so the next scroll asks for the same page again.
                        page_id++;
                        netHouseList();
                    }
                }
            }
        });
        // Initial load for the first page once all listeners are in place.
        page_id = 1;
        netHouseList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver was stored in cityBR.
        if (cityBR != null) {
            getActivity().unregisterReceiver(cityBR);
        }
    }

    /**
     * Takes the caller's map as the new filter set, so later changes the caller makes to that map
     * show up in later page requests.
     */
    public void refreshHouse(Map<String, Object> requestMap) {
        this.requestMap = requestMap;
        page_id = 1;
        loadDialog.showDialog();
        netHouseList();
    }

    /**
     * 房源列表获取
     */
    private void netHouseList() {
        // The callbacks read the page this request asked for, not the shared page_id field, so a
        // refresh that resets it to 1 while a later page is in flight does not make that page's
        // response be handled as page 1.
        final int page = page_id;
        RequestHelper.requestAsyn("house/list/", paramsMap(page), new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                loading = false;
                loadDialog.dismissDialog();
                // The server answers a literal "[]" when there is nothing to show; on page 1 that
                // means the empty view, and the rows of the earlier filter go, as with an empty
                // first page below; on later pages it only means the end of the list, so
                // page_id stays past the last page and each further scroll asks again.
                if (result.equals("[]")) { //房源无数据
                    // Only a first page clears the list; for later pages the rows already shown
                    // stay.
                    if (page == 1) {
                        showEmptyView();
                        // Collapsing the refresh layout to zero height leaves room for the empty
                        // view.
                        mRefreshLayout.getLayoutParams().height = 0;
                        OfficeFragment.this.houseData = new HouseData();
                        OfficeFragment.this.houseData.houses = new ArrayList<>();
                        houseAdapter.setData(OfficeFragment.this.houseData);
                    } else {
                        showToast("已经加载完");
                    }
                } else {
                    HouseData houseData = JSONObject.parseObject(result, HouseData.class);
                    ViewGroup.LayoutParams params = mRefreshLayout.getLayoutParams();
                    // A first page with no houses still keeps the building and adviser parts of
                    // the response, so the refresh layout is sized to fit just those: both present
                    // gives 96 + 87 = 183 dp, neither gives 0, converted to pixels by dp2px.
                    if (page == 1 && houseData.houses.isEmpty()) {
                        showEmptyView();
                        int height = 0;
                        if (!ObjectUtil.checkFieldValueNull(houseData.building)) {
                            height += 96;
                        }
                        if (!ObjectUtil.checkFieldValueNull(houseData.adviser)) {
                            height += 87;
                        }
                        params.height = ScreenUtil.dp2px(height);
                        OfficeFragment.this.houseData = houseData;
                        houseAdapter.setData(OfficeFragment.this.houseData);
                    } else {
                        view_loading.hideLoadingPageAndNoData();
                        // Later pages append to the stored list, which a page-1 response must
                        // already have set; a first page replaces the stored data and lets the
                        // layout wrap its content again.
                        if (page > 1) {
                            OfficeFragment.this.houseData.houses.addAll(houseData.houses);
                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            OfficeFragment.this.houseData = houseData;
                        }
                        houseAdapter.setData(OfficeFragment.this.houseData);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loading = false;
                // Rolls back only when page_id still holds this request's page; if a refresh has
                // reset it to 1 meanwhile, the rollback is skipped, so page_id cannot drop to 0. A
                // failed first page needs no rollback.
                if (page > 1 && page == page_id) {
                    page_id--;
                }
                loadDialog.dismissDialog();
                view_loading.hideLoadingPageAndNoData();
            }
        });
    }

    private void showEmptyView() {
        // The whole message is drawn grey at 14 dp, the true flag making the size
        // density-independent; its button opens the same call dialog as the phone icon.
        SpannableString spannableString = new SpannableString("Sorry，暂无满足您筛选条件的房源～");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置具体的字体颜色
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view_loading.showNoDataWithBtn(spannableString, R.drawable.empty_house, "联系顾问", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show();
            }
        });
    }

    /**
     * 接口参数
     */
    private HashMap<String, Object> paramsMap(int page_id) {
        // Each filter group is sent as its own JSON string under one key (place, area, price,
        // more), next to plain string fields.
        HashMap<String, Object> params = new HashMap<>();
        Map<String, Object> map = requestMap;
        Map<String, Object> placeMap = new HashMap<>();
        String roadType = (String) map.get("roadType");
        // place is sent only when a roadType was chosen. "0" sends district and business ids, "1"
        // sends subway line and station ids, any other value sends lat and lon; nearby is "1" only
        // for "2", so e.g. "1" sends subway ids with nearby "2".
        if (roadType != null) {
            if (roadType.equals("0")) {
                placeMap.put("district_id", map.get("district_id"));
                placeMap.put("business_id", map.get("business_id"));
            } else if (roadType.equals("1")) {
                placeMap.put("subway_id", map.get("subway_id"));
                placeMap.put("subway_station_id", map.get("subway_station_id"));
            } else {
                placeMap.put("lat", map.get("lat"));
                placeMap.put("lon", map.get("lon"));
            }
            placeMap.put("nearby", roadType.equals("2") ? "1" : "2");
            String place = JsonUtil.createJSON(placeMap);
            params.put("place", place);
        }

        // area and price are always sent, holding nulls for keys missing from requestMap.
        Map<String, Object> areaMap = new HashMap<String, Object>();
        areaMap.put("area_min", map.get("area_min"));
        areaMap.put("area_max", map.get("area_max"));
        String area = JsonUtil.createJSON(areaMap);
        params.put("area", area);

        Map<String, Object> priceMap = new HashMap<String, Object>();
        priceMap.put("price_type", map.get("price_type"));
        priceMap.put("price_min", map.get("price_min"));
        priceMap.put("price_max", map.get("price_max"));
        String price = JsonUtil.createJSON(priceMap);
        params.put("price", price);

        Map<String, Object> moreMap = new HashMap<String, Object>();
        moreMap.put("decoration_id", map.get("decoration_id"));
        moreMap.put("brand_id", map.get("brand_id"));
        moreMap.put("feature_id", map.get("feature_id"));
        // video and panorama are added only when their value is exactly "1"; any other value,
        // empty or null leaves the key out.
        String videoValue = (String) map.get("video");
        if (!TextUtils.isEmpty(videoValue)) {
            if ("1".equals(videoValue)) {
                moreMap.put("video", videoValue);
            }
        }
        String panoramaValue = (String) map.get("panorama");
        if (!TextUtils.isEmpty(panoramaValue)) {
            if ("1".equals(panoramaValue)) {
                moreMap.put("panorama", panoramaValue);
            }
        }
        String more = JsonUtil.createJSON(moreMap);
        params.put("more", more);
        // A stored sort_type must be an Integer because of the cast; when absent "0" is sent.
        params.put("sort_type", String.valueOf(map.get("sort_type") != null ? (Integer) map.get("sort_type") : 0));
        params.put("search_text", searchText);
        params.put("list_type", String.valueOf(fragmentTag));
        // Uses the page passed in rather than the field, so the request matches the page its
        // callbacks compare against.
        params.put("page_id", String.valueOf(page_id));
        return params;
    }
}
