/*
 * Shows a vertical list of house listings on the home page, together with a loading view. initView
 * builds the list once with an empty HouseAdapter. setHouseData later hides the loading view and
 * hands the adapter the data and the item click listener.
 */
package com.fenmetec.app.component.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmetec.app.R;
import com.fenmetec.app.component.house.HouseAdapter;
import com.fenmetec.app.model.v2.HouseBean;
import com.fenmetec.app.views.LoadingView;
import com.fenmetec.app.weidget.RecycleViewDivider;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.MToast;

import java.util.ArrayList;
import java.util.List;

public class HouseView extends LinearLayout {
    @InjectView(R.id.homeList)
    RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    //加载异常页面
    @InjectView(R.id.view_loading)
    LoadingView view_loading;
    private HouseAdapter houseAdapter;

    /**
     * Each constructor calls initView itself rather than chaining, so all three build the same
     * view.
     */
    public HouseView(Context context) {
        super(context);
        initView();
    }

    public HouseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_house, null);
        int padding = ScreenUtil.dp2px(0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        addView(linearLayout, params);
        InjectorView.get(this).inject();
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(
                new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.f5f6fb)));
        // The retry action on the loading view only shows a toast; it does not reload anything.
        view_loading.resetRequestListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MToast.shortToast("重新加载数据");
            }
        });

        // The adapter starts with an empty list, so the list has an adapter before any data
        // arrives.
        houseAdapter = new HouseAdapter(getContext(), new ArrayList<HouseBean>());
        mRecyclerView.setAdapter(houseAdapter);
    }

    public void setHouseData(List<HouseBean> houseList, HouseAdapter.ItemClickListener itemClickListener) {
        // A null list hides this whole view and then throws, so callers must pass a list or catch
        // the exception; an empty list is accepted.
        if (houseList == null) {
            setVisibility(GONE);
            throw new NullPointerException("暂无房源数据！");
        }

        // The loading and no-data page is hidden before the data is set, even when houseList is
        // empty.
        view_loading.hideLoadingPageAndNoData();

        houseAdapter.setData(houseList);
        houseAdapter.addItemClickListener(itemClickListener);
    }
}
