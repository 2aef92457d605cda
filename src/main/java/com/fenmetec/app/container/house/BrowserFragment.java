/*
 * Shows a paged list of houses that were either browsed or collected, for one house type taken
 * from the fragment arguments. The first page loads when the fragment first becomes visible, on
 * every resume while visible, on pull-to-refresh and on the loading view's retry. Scrolling to the
 * last row requests the next page. The request callbacks and the scroll listener share page_id and
 * loading, so page numbers stay consistent across overlapping requests. Row actions (collect,
 * delete) call their own endpoints and then reload page 0, and the call action opens one shared
 * dialog.
 */
package com.fenmetec.app.container.house;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.activity.BrowserActivity;
import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.base.BaseFragment;
import com.fenmetec.app.component.house.BrowserAdapter;
import com.fenmetec.app.model.v2.HouseBean;
import com.fenmetec.app.tools.PhoneUtils;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.app.views.LoadingView;
import com.fenmetec.app.weidget.RecycleViewDivider;
import com.fenmetec.app.weidget.customDialog.CustomDialog;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorFragment;
import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrowserFragment extends BaseFragment {
    String TAG = BrowserFragment.class.getSimpleName();
    /**
     * Stays -1 until onActivityCreated reads the "tag" argument, and a -1 blocks the first-visible
     * load; the value is sent as "type" in every request.
     */
    private int fragmentTag = -1;//写字楼的tag

    public int getFragmentTag() {
        return fragmentTag;
    }

    /**
     * Compared with BrowserActivity.BrowserEnum.BROWSER to choose the browse list endpoint; any
     * other value, including -1, loads the collection list. Also handed to the adapter.
     */
    private int browserEnumValue = -1;//浏览状态还是收藏状态
    @InjectView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @InjectView(R.id.view_loading)
    LoadingView view_loading;
    @InjectView(R.id.alert_phone)
    ImageView alertPhone;
    /**
     * Adapter positions index straight into this list. On a page 0 success the field is replaced
     * by the parsed list rather than refilled, and setData passes the new reference to the
     * adapter.
     */
    private List<HouseBean> houseList = new ArrayList<>();
    private BrowserAdapter houseAdapter;

    private CustomDialog mDialog;
    private CustomDialog.Builder builder;
    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout mRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * The bundle keys here must match the ones onActivityCreated reads, or the defaults of -1
     * apply.
     */
    public static BrowserFragment newInstance(int browserEnumValue, int tag) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("browserEnumValue", browserEnumValue);
        bundle.putInt("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    public enum BrowserHouse {
        HOUSE(1),           //写字楼
        BUILDING(2),        //楼栋
        NET_POINT(3);      //网点

        private int value = 0;

        private BrowserHouse(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unmatched values fall back to HOUSE, so getEnum(7) returns HOUSE, the same as
         * getEnum(1).
         */
        public static BrowserHouse getEnum(int value) {
            BrowserHouse resultEnum = HOUSE;
            switch (value) {
                case 1:
                    resultEnum = HOUSE;
                    break;
                case 2:
                    resultEnum = BUILDING;
                    break;
                case 3:
                    resultEnum = NET_POINT;
                    break;
            }
            return resultEnum;
        }
    }

    /**
     * The page the next request asks for: reset to 0 by every reload path, raised by the scroll
     * listener, and lowered again when that page fails.
     */
    private int page_id = 0;
    boolean isVisibleToUser;
    /**
     * Set only by the scroll listener and cleared by both callbacks, so at most one scroll-started
     * page request is pending at a time.
     */
    boolean loading = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        DLog.e(TAG, "当前是否可见" + isVisibleToUser);
        // This can run before onActivityCreated has read the arguments. The tag is then still -1
        // and the load is skipped, but the one-shot flag is already cleared, so onResume is what
        // loads the list in that case.
        if (isVisibleToUser && browserFirstVisibleToUser) {
            browserFirstVisibleToUser = false;
            if (getFragmentTag() != -1) {
                page_id = 0;
                netHouseList();
            }
        }
    }

    /**
     * One-shot flag: only the first visible hint triggers a load.
     */
    boolean browserFirstVisibleToUser = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_house_office, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.e(TAG, "当前已经预加载");

        Bundle args = getArguments();
        fragmentTag = args.getInt("tag", -1);
        browserEnumValue = args.getInt("browserEnumValue", -1);
        // Injection must come before any use of alertPhone, mRecyclerView, view_loading or
        // mRefreshLayout below.
        InjectorFragment.get(this).inject();
        alertPhone.setVisibility(View.GONE);
        //初始化adapter
        houseAdapter = new BrowserAdapter(getActivity(), houseList, browserEnumValue);
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(houseAdapter);
        mRecyclerView.setHasFixedSize(true);
        //为RecyclerView添加分隔线
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.f5f6fb)));

        //设置拨打电话弹Dialog
        builder = new CustomDialog.Builder(getContext());
        // Built once and shared by the row call action and the empty view's button; both listeners
        // dismiss the same instance.
        mDialog = builder.setMessage("400-000-0000").setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        }).setSureButton("拨打", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneUtils.call("400-000-0000");
                mDialog.dismiss();
            }
        }).createDialog();

        houseAdapter.addItemClickListener(new BrowserAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes houseList, which setData keeps in step with what
                // the adapter shows.
                HouseBean houseBean = houseList.get(position);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("key_id", houseBean.id);
                intent.putExtra("key_url", houseBean.detail_url);
                int tag = getFragmentTag();
                // Tag 4 is sent to the detail screen as "3", and other tags pass through
                // unchanged; for example, tag 2 gives "2".
                if (getFragmentTag() == 4) tag = 3;
                intent.putExtra("key_type", String.valueOf(tag));
                intent.putExtra("key_house_type", houseBean.house_type);
                intent.putExtra("key_collection", houseBean.collection);//是否被收藏过
                startActivity(intent);
            }
        });
        houseAdapter.addItemSlidingListener(new BrowserAdapter.ItemSlidingListener() {
            @Override
            public void onDeleteClick(View view, int position) {
                // Delete and collect both reload from page 0 only on success; a failure leaves the
                // list as it is.
                netBrowseDelete(houseList.get(position));
            }

            @Override
            public void onCallClick(View view, int position) {
                mDialog.show();
            }

            @Override
            public void onCollectClick(View view, int position) {
                netCollection(houseList.get(position));
            }
        });
        view_loading.resetRequestListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //这边做网络获取
                loadDialog.showDialog();
                // Retry starts over from the first page, just as the refresh and resume paths do.
                page_id = 0;
                netHouseList();
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page_id = 0;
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
                // Only downward scrolls (positive dy) can start a next-page load.
                if (dy > 0) {
                    int visibleItemCount = mLinearLayoutManager.getChildCount();
                    int totalItemCount = mLinearLayoutManager
                            .getItemCount();
                    int pastVisibleItems = mLinearLayoutManager
                            .findFirstVisibleItemPosition();

                    if (!loading) {
                        // Fires when the last item comes into view. For example, 5 visible items
                        // starting at position 15 out of 20 gives 5 + 15 >= 20, so page_id goes up
                        // by one, and back down if that page fails.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = true;
                            page_id++;
                            netHouseList();
                        }
                    }
                }
            }
        });


        // The loading page stays until a response hides it or replaces it with the empty view.
        view_loading.showLoadingPage();

    }

    @Override
    public void onResume() {
        super.onResume();
        // While visible, every resume reloads page 0, so the list restarts from the first page.
        if (isVisibleToUser) {
            page_id = 0;
            netHouseList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void netHouseList() {
        // The callbacks read the page this request asked for, not page_id, which a refresh may
        // reset meanwhile.
        final int page = page_id;
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("page_id", page);
        maps.put("type", String.valueOf(getFragmentTag()));//固定种类
        String url = "collection/list/";
        // Browse mode reads the browse list; every other mode reads the collection list.
        if (browserEnumValue == BrowserActivity.BrowserEnum.BROWSER.getValue()) {
            url = "browse/list/";
        }
        RequestHelper.requestAsyn(url, maps, new ReqCallBack<String>() {

            @Override
            public void onReqSuccess(String result) {
                loading = false;
                loadDialog.dismissDialog();
                // The server's empty page is matched as the literal text "[]". On page 0 this
                // means there is no data at all, so the rows shown so far go. On a later page it
                // means the end has been reached.
                if (result.equals("[]")) {
                    if (page == 0) {
                        houseList.clear();
                        houseAdapter.notifyDataSetChanged();
                        showEmptyView();
                    } else {
                        showToast("已经加载完");
                    }
                } else {
                    view_loading.hideLoadingPageAndNoData();
                    List<HouseBean> mArray = JSONArray.parseArray(result,
                            HouseBean.class);
                    // A later page is appended after the rows already shown. Page 0 replaces them
                    // all, so a reload after a delete or collect drops any later pages that were
                    // loaded.
                    if (page > 0) {
                        houseList.addAll(mArray);
                    } else {
                        houseList.clear();
                        houseList = mArray;
                    }
                    houseAdapter.setData(houseList);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // The loading flag is cleared on failure too, otherwise scrolling could never
                // request another page. A failed later page is asked for again on the next scroll.
                loading = false;
                // The page_id check keeps a failure from undoing a reset. If a refresh has set
                // page_id to 0 while page 3 was in flight, page 3's failure leaves 0 alone.
                if (page > 0 && page == page_id) {
                    page_id--;
                }
                loadDialog.dismissDialog();
                view_loading.hideLoadingPageAndNoData();
            }
        });
    }

    private void showEmptyView() {
        // The message is coloured and sized at 14 dip across its whole length. The button opens
        // the same call dialog that the row action uses.
        SpannableString spannableString = new SpannableString("Sorry，暂无满足您筛选条件的房源～");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_999));
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan fontSize = new AbsoluteSizeSpan(14, true);
        spannableString.setSpan(fontSize, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view_loading.showNoDataWithBtn(spannableString, R.drawable.empty_house, "联系顾问", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show();
            }
        });
    }

    /**
     * 请求网络去收藏写字楼
     *
     * @param houseBean
     */
    private void netCollection(HouseBean houseBean) {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("id", houseBean.id);
        maps.put("house_type", houseBean.house_type);
        maps.put("type", String.valueOf(getFragmentTag()));//固定种类
        String operation = "1";//1收藏 2取消收藏
        // The current state is toggled: "1" sends operation "2", "2" sends "1", and any other
        // value keeps the default "1".
        if (houseBean.collection.equals("1")) {
            operation = "2";
        } else if (houseBean.collection.equals("2")) {
            operation = "1";
        }
        maps.put("operation_type", operation);//操作状态
        RequestHelper.requestAsyn("make/collection/", maps, new ReqCallBack<String>() {

            @Override
            public void onReqSuccess(String result) {
                // Reloading page 0 refreshes each row's collection value, so the next toggle reads
                // the server's new state.
                page_id = 0;
                netHouseList();
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }

    /**
     * 请求网络去删除我的浏览记录
     *
     * @param houseBean
     */
    private void netBrowseDelete(HouseBean houseBean) {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("id", houseBean.id);
        maps.put("type", String.valueOf(getFragmentTag()));//固定种类
        RequestHelper.requestAsyn("browse/delete/", maps, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                // After a delete, the first page is fetched again so the removed record
                // disappears; later pages must be scrolled to again.
                page_id = 0;
                netHouseList();
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }
}
