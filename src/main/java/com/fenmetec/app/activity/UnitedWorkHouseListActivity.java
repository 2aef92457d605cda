/*
 * Shows a paged, pull-to-refresh list of united-work listings for the id passed in the launching
 * intent. Every load goes through netUKHouseList. A page 0 load (start, retry or pull-down) clears
 * houseList when its result arrives, and a later page requested by the adapter's load-more
 * callback appends to it. houseList is the one list shared by the request callbacks, binderAdapter
 * and the click handlers, and the adapter is created on the first successful result. Each
 * request's onFinished chooses between showing the list, a connection message and a no-result
 * message.
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.adapter.UKHouseAdapter;
import com.fenmetec.app.model.UKHouseBean;
import com.fenmetec.corelibrary.base.SlidingActivity;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.ex.HttpException;

public class UnitedWorkHouseListActivity extends SlidingActivity {

    /**
     * Intent extra key whose string value becomes ukHouseId, which each request sends as the "id"
     * parameter.
     */
    public static final String INTENT_UK_HOUSE_ID = "INTENT_UK_HOUSE_ID";

    @InjectView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @InjectView(R.id.layout_swipeRefresh)
    SwipeRefreshLayout mRefreshLayout;
    @InjectView(R.id.viewBottomLine)
    View viewBottomLine;
    @InjectView(R.id.tv_navigatorLeft)
    TextView tvNavigatorLeft;
    @InjectView(R.id.view_loading)
    LoadingView viewLoading;

    /**
     * Rows shown by the adapter. A page 0 result clears it, and every other result only adds to
     * it, so its last entry carries the page_id used for the next load.
     */
    private List<UKHouseBean> houseList = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    private UKHouseAdapter houseAdapter;

    private String ukHouseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ukhouse_list_activity);

        TAG = UnitedWorkHouseListActivity.class.getSimpleName();
        mActivity = this;
        // Injection runs after setContentView so the views exist, and every @InjectView field is
        // used below, so these calls must come first.
        Injector.get(this).inject();

        // ukHouseId must be read before the first request, because that request sends it.
        getIntentValue();
        initView();
        // The loading view's retry action reloads from the first page, just as pull-to-refresh
        // does.
        viewLoading.resetRequestListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netUKHouseList(0);
            }
        });
        netUKHouseList(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void getIntentValue(){
        ukHouseId = getIntent().getStringExtra(INTENT_UK_HOUSE_ID);
    }

    private void initView() {
        viewBottomLine.setVisibility(View.VISIBLE);
        tvNavigatorLeft.setVisibility(View.VISIBLE);
        tvNavigatorLeft.setText("联合办公");
        tvNavigatorLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //列表配置
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        //添加下拉刷新
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                netUKHouseList(0);
            }
        });

    }

    /**
     * Posts page_id and id and merges the returned JSON array into houseList. pageId 0 means a
     * fresh load; any other value is the page_id taken from the last loaded row.
     */
    private void netUKHouseList(final int pageId) {
        String url = "http://f.listings.example/united-work/list/";
        if(StringUtil.isEmptyStr(ukHouseId)){
            DLog.e(TAG, "获取联合办公信息有误！");
        }

        // Only a first-page load shows the refresh spinner. Load-more requests run without it, and
        // onFinished turns the spinner off in either case.
        if (pageId == 0) {
            mRefreshLayout.setRefreshing(true);
        }

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("page_id", String.valueOf(pageId));
        requestMap.put("id", ukHouseId);


        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
            // Each request gets its own flag, so one failed request does not mark a later request
            // as failed.
            boolean failed = false;

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                viewLoading.hideLoadingPageAndNoData();

                // An empty list after a failed request shows the connection message; after any
                // other finished request it shows the no-result message.
                if (failed && houseList.size() == 0) {
                    viewLoading.showNoData("链接服务器异常，请检查您的网络");
                } else if (houseList.size() == 0) {
                    SpannableString msp = new SpannableString("查询无结果\n查看其他类型房源");
                    // Offsets 0–5 cover the five characters before the newline at index 5, drawn
                    // at 17dp. Index 6 to the end is the second line, drawn at 14dp, and each part
                    // has its own colour.
                    msp.setSpan(new AbsoluteSizeSpan(17, true), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF6A6A77)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new AbsoluteSizeSpan(14, true), 6, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.per_text_color)), 6, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewLoading.showNoData(msp);
                }
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }

                loadDialog.dismissDialog();
            }

            @Override
            public void onSuccess(String result) {
                // The response body is parsed as a JSON array whose elements map to UKHouseBean
                // rows.
                List<UKHouseBean> lists = JSONArray.parseArray(result, UKHouseBean.class);
                // A page 0 result replaces everything: the old rows are dropped and the existing
                // adapter is told through setAdapterRefresh before the new rows are added.
                if (pageId == 0) {
                    houseList.clear();
                    if (houseAdapter != null) {
                        houseAdapter.setAdapterRefresh();
                    }
                }
                // An empty body parses to null and adds no rows.
                if (lists != null) {
                    houseList.addAll(lists);
                }

                binderAdapter();

            }

            @Override
            public void onNetMsg(String errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Creates the adapter on first use, wires its callbacks and attaches it. On later calls the
     * rows have already been added to the same houseList object, so only a change notification is
     * sent.
     */
    private void binderAdapter() {
        if (houseAdapter == null) {
            houseAdapter = new UKHouseAdapter(mActivity, mRecyclerView, houseList);
            houseAdapter.setOnItemClickListener(new UKHouseAdapter.RecycleViewListener() {
                @Override
                public void loadMoreData() {
                    // An empty list has no last row to take a page_id from, so no request is made.
                    if (houseList == null || houseList.size() == 0) {
                        return;
                    }
                    UKHouseBean houseBean = houseList.get(houseList.size() - 1);
                    // Example: if the last loaded row has page_id 3, the next request posts
                    // page_id=3, and the returned rows are appended after the existing ones.
                    netUKHouseList(houseBean.page_id);
                }

                @Override
                public void onItemClick(View view, int position, int viewType) {
                    // position indexes houseList directly, so a click is ignored while the list is
                    // empty.
                    if(houseList == null || houseList.size() <= 0){
                        return;
                    }
                    UKHouseBean houseUKBean = houseList.get(position);
                    // DetailActivity receives the row's detail URL under key_url, plus a type
                    // marker that names this list as the source.
                    Intent intent = new Intent(mActivity, DetailActivity.class);
                    intent.putExtra("key_url", houseUKBean.unitwork_detail_url);
                    intent.putExtra("house_detail_type", "house_detail_unitedWork");
                    mActivity.startActivity(intent);
                }
            });
            mRecyclerView.setAdapter(houseAdapter);
        } else {
            houseAdapter.notifyDataSetChanged();
        }
    }
}
