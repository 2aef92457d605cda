/*
 * Shows a paged, refreshable list of buildings, optionally filtered by a building passed in the
 * host activity's intent from a search screen. netBuilding posts a page_id and the filter to the
 * list endpoint. Page "0" replaces the list and any other id appends to it, and the next id comes
 * from the last loaded item when the RecyclerView scrolls to its end. One adapter is bound over
 * the same buildingList and refreshed in place, and tapping a row opens BuildingDetailActivity
 * with that row's detail URL. Pull-to-refresh, the loading view's retry and a HouseFragmentEvent
 * on the EventBus each reload from page "0".
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.adapter.BuildingAdapter;
import com.fenmetec.app.eventBus.HouseFragmentEvent;
import com.fenmetec.app.model.BuildingBean;
import com.fenmetec.corelibrary.base.CommonRecycleAdapter;
import com.fenmetec.corelibrary.base.HzActivity;
import com.fenmetec.corelibrary.base.HzFragment;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorFragment;
import com.fenmetec.corelibrary.tools.recycleView.EndLessOnScrollListener;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.LoadingView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * 楼盘列表模块
 */
public class BuildingFragment extends HzFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    @InjectView(R.id.recyclerview)
    RecyclerView mRecyclerView;//楼盘列表

    @InjectView(R.id.view_loading)
    LoadingView view_loading;

    @InjectView(R.id.tv_Search)
    TextView tv_Search;

    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Shared by reference with the adapter, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<BuildingBean> buildingList = new ArrayList<>();//楼盘列表
    BuildingAdapter buildingAdapter;//楼盘适配器

    /**
     * Search filter from the intent; each value is sent with list requests only when
     * StringUtil.isEmptyStr reports it non-empty.
     */
    private String buildingId;
    private String buildingName;
    private HzActivity mActivity;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = BuildingFragment.class.getSimpleName();
        // Kept as HzActivity for the adapter and for starting the detail screen.
        mActivity = (HzActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_building, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy; onEventMainThread is the handler the bus
        // delivers to.
        EventBus.getDefault().register(this);
        // Views are injected before any of the setup below touches them.
        InjectorFragment.get(this).inject();
        // 搜索框
        tv_Search.setText("");
        tv_Search.setOnClickListener(this);

        //获取列表
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        //刷新
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new EndLessOnScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The cursor comes from the loaded data, not from currentPage, so an empty list
                // has nothing to continue from. Example: if the last item has page_id "20", the
                // next request sends page_id "20" and its results are appended.
                if (buildingList == null || buildingList.size() == 0) {
                    return;
                }
                BuildingBean buildingBean = buildingList.get(buildingList.size() - 1);
                String pageId = buildingBean.page_id;
                netBuilding(pageId);
            }
        });
        view_loading.resetRequestListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netBuilding("0");
            }
        });
        getIntentValue();
        netBuilding("0");
    }
    /**
     * 获取上个页面传过来的数据
     */
    private void getIntentValue() {
        // 页面间切换传参数 获取搜索的楼盘信息
        BuildingBean areaInfoBean = (BuildingBean) getActivity().getIntent().getSerializableExtra("INTENT_KEY_BUILDING_SEARCH_INFO");
        if (areaInfoBean != null) {
            buildingId = areaInfoBean.building_id;
            buildingName = areaInfoBean.building_name;
        } else {
            // Without search info both filters are reset, giving an unfiltered list and an empty
            // search box.
            buildingId = null;
            buildingName = "";
        }
        tv_Search.setText(buildingName);
        netBuilding("0");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_Search:// 显示搜索界面
                // Tapping the search box returns to the previous screen through the activity's
                // back handling.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }
    @Override
    public void onRefresh() {
        netBuilding("0");
        // The swipe spinner stops at once; the request runs asynchronously and shows loadDialog
        // instead.
        mRefreshLayout.setRefreshing(false);
    }
    /**
     * 网络请求楼盘列表
     */
    private void netBuilding(final String pageId) {
        String url = "http://api.app.example/building/list/";
        // 网络请求头部数据
        Map<String, String> requestMap = new HashMap<>();
        // page_id "0" asks for the first page; other values are the page_id of the last item
        // already shown.
        requestMap.put("page_id", pageId);

        if (!StringUtil.isEmptyStr(buildingId)) {
            requestMap.put("building_id", buildingId);
        }
        if (!StringUtil.isEmptyStr(buildingName)) {
            requestMap.put("building_name", buildingName);
        }
        loadDialog.showDialog();
        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
                // Errors show the no-data state; onFinished then hides it again unless the list is
                // still empty.
                view_loading.showNoData("");
            }

            /**
             * 请求结束完成
             */
            @Override
            public void onFinished() {
                view_loading.hideLoadingPageAndNoData();
                // Runs after success or error, so the no-data view stays only when nothing has
                // been loaded.
                if (buildingList.size() == 0) {
                    view_loading.showNoData("");
                }
                loadDialog.dismissDialog();
            }

            @Override
            public void onSuccess(String result) {
                List<BuildingBean> lists = JSONArray.parseArray(result, BuildingBean.class);

                // A first-page result replaces the list; any other page is appended after the
                // current items.
                if (pageId.equals("0")) {
                    buildingList.clear();
                }
                buildingList.addAll(lists);
                binderAdapter();
            }

            @Override
            public void onNetMsg(String code, String msg) {
            }
        });
    }
    /**
     * 绑定适配器
     */
    private void binderAdapter() {
        // The adapter is built once, on the first result; later results only notify it, since it
        // holds buildingList itself.
        if (buildingAdapter == null) {
            buildingAdapter = new BuildingAdapter(mActivity, buildingList);
            buildingAdapter.setOnItemClickListener(new CommonRecycleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (buildingList == null || buildingList.size() <= 0) {
                        return;
                    }
                    BuildingBean bean = buildingList.get(position);
                    // 楼盘详情
                    Intent intent = new Intent(mActivity, BuildingDetailActivity.class);
                    // Only detail_url is passed, so the detail screen gets no KEY_TITLE.
                    intent.putExtra(BuildingDetailActivity.KEY_URL, bean.detail_url);
                    mActivity.startActivity(intent);
                }
            });
            mRecyclerView.setAdapter(buildingAdapter);
        } else {
            buildingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * EventBus发布事件,接收事件
     */
    public void onEventMainThread(HouseFragmentEvent event) {
        // Any HouseFragmentEvent, whatever it contains, reloads the first page on the main thread.
        netBuilding("0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
