/*
 * Shows a side-by-side comparison of the houses the user has added, loaded by one POST and split
 * across nine section controllers bound to layout containers. onCreate injects the views and calls
 * netCompare. The first successful response builds the sections, and later responses refresh them
 * in place; viewIsCreate records which of the two applies. compareBean is the shared state: the
 * house section's callback reads it to map a row position to a house id, and netDelCompare deletes
 * that house on the server and then reloads the whole list. The loading view offers a retry and a
 * button whose target depends on the entrance extra.
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenmetec.app.R;
import com.fenmetec.app.activity.viewModel.CompareAdvantage;
import com.fenmetec.app.activity.viewModel.CompareBusiness;
import com.fenmetec.app.activity.viewModel.CompareCoordinate;
import com.fenmetec.app.activity.viewModel.CompareHouse;
import com.fenmetec.app.activity.viewModel.CompareInterior;
import com.fenmetec.app.activity.viewModel.ComparePrice;
import com.fenmetec.app.activity.viewModel.CompareQuality;
import com.fenmetec.app.activity.viewModel.CompareRadar;
import com.fenmetec.app.activity.viewModel.CompareTranslate;
import com.fenmetec.app.activity.viewModel.OnCompareCallback;
import com.fenmetec.app.eventBus.HouseFragmentEvent;
import com.fenmetec.app.model.CompareBean;
import com.fenmetec.app.model.HouseBean;
import com.fenmetec.corelibrary.base.SlidingActivity;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.LoadingView;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public class CompareActivity extends SlidingActivity implements View.OnClickListener {

    @InjectView(R.id.left_btn)
    ImageButton left_btn;
    @InjectView(R.id.center_text)
    TextView center_text;
    @InjectView(R.id.right_btn)
    ImageButton right_btn;
    @InjectView(R.id.sv_compare)
    ScrollView sv_compare;
    @InjectView(R.id.view_loading)
    LoadingView view_loading;

    /**
     * Holds this activity so the anonymous listeners can pass it as the Context without qualifying
     * this.
     */
    CompareActivity mActivity;
    /**
     * Values expected in the INTENT_KEY_COMPARE_ENTRANCE extra. Only INTENT_ENTRANCE_HOUSE changes
     * behaviour, in the loading view's button handler.
     */
    public static String INTENT_ENTRANCE_MAIN = "INTENT_ENTRANCE_MAIN";
    public static String INTENT_ENTRANCE_HOUSE = "INTENT_ENTRANCE_HOUSE";

    //对比进入方式
    String entranceKey;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        TAG = CompareActivity.class.getSimpleName();
        setContentView(R.layout.activity_compare);
        // Injection must follow setContentView, because the @InjectView fields are looked up in
        // the inflated layout. It must also come before any use of those fields below.
        Injector.get(this).inject();
        getIntentValue();
        left_btn.setOnClickListener(this);
        left_btn.setVisibility(View.VISIBLE);
        center_text.setVisibility(View.VISIBLE);
        center_text.setText("房源对比");
        right_btn.setOnClickListener(this);
        right_btn.setVisibility(View.VISIBLE);
        // Starts the first load. The sections are built only once this request succeeds.
        netCompare();
        // Retry reruns the same list request. If an earlier load already succeeded, viewIsCreate
        // is true and the retry refreshes the sections instead of rebuilding them.
        view_loading.resetRequestListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netCompare();
            }
        });
        // If the user came from the house page, the empty-state button goes back. Otherwise it
        // opens HouseActivity and closes this screen. A missing extra is treated like any other
        // non-house entrance.
        view_loading.btnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmptyStr(entranceKey)) {
                    startActivity(new Intent(mActivity, HouseActivity.class));
                    finish();
                } else {
                    if (entranceKey.equals(INTENT_ENTRANCE_HOUSE)) {
                        onBackPressed();
                    } else {
                        startActivity(new Intent(mActivity, HouseActivity.class));
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Set once by initChildrenView and never cleared, so every later successful response goes
     * through refreshChildrenView.
     */
    private boolean viewIsCreate = false;

    private void getIntentValue() {
        entranceKey = getIntent().getStringExtra("INTENT_KEY_COMPARE_ENTRANCE");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Back also posts a HouseFragmentEvent to the default EventBus. The event is
                // posted after onBackPressed has been called.
                onBackPressed();
                EventBus.getDefault().post(new HouseFragmentEvent("HouseFragmentEvent btn clicked"));
                break;
            case R.id.right_btn:
                ClickAgent.getInstance().setCustomClick("comparison_edit");
                // Scrolls back to the top before toggling, whether or not compareHouse exists yet.
                sv_compare.fullScroll(View.FOCUS_BACKWARD);
                // Before the first successful load there are no sections, so the tap is ignored
                // and isOpenEdit stays unchanged.
                if (compareHouse == null) {
                    return;
                }
                // isOpenEdit is the only record of whether the menu is open. Each tap flips it:
                // when false the menu is opened, when true it is closed.
                if (isOpenEdit) {
                    isOpenEdit = false;
                    compareHouse.closeMenu();
                } else {
                    isOpenEdit = true;
                    compareHouse.openMenu();
                }
                break;
        }
    }

    /**
     * The last parsed comparison response. It is null until a load succeeds and is read by the
     * house section's callback and by netDelCompare.
     */
    CompareBean compareBean;
    CompareHouse compareHouse;
    CompareRadar compareRadar;
    ComparePrice comparePrice;
    CompareInterior compareInterior;
    CompareTranslate compareTranslate;
    CompareQuality compareQuality;
    CompareCoordinate compareCoordinate;
    CompareBusiness compareBusiness;
    CompareAdvantage compareAdvantage;


    /**
     * Creates each section controller once, passing its container id and the matching part of
     * compareBean. Price, coordinate and business also get a max value from the response, and most
     * sections get the scroll view. compareBean must be non-null when this runs.
     */
    private void initChildrenView() {
        compareHouse = new CompareHouse(
                mActivity,
                R.id.ll_compare_house,
                compareBean.house_info,
                new OnCompareCallback() {
                    @Override
                    public void executeRefresh(int position) {
                        // position is an index into the current house_info and is used to find the
                        // house_id to delete. It is passed on so the same entry can be removed
                        // locally once the delete succeeds.
                        List<HouseBean> houseList = compareBean.house_info;
                        HouseBean item = houseList.get(position);
                        netDelCompare(item.house_id, position);
                    }
                });
        compareRadar = new CompareRadar(mActivity, R.id.ll_compare_radar, compareBean.index_analyze);
        comparePrice = new ComparePrice(mActivity, R.id.ll_compare_price,
                compareBean.house_price, compareBean.price_max, sv_compare);
        compareInterior = new CompareInterior(mActivity, R.id.ll_compare_interior, compareBean.building_images, sv_compare);
        compareTranslate = new CompareTranslate(mActivity, R.id.ll_compare_translate, compareBean.traffic_info, sv_compare);
        compareQuality = new CompareQuality(mActivity, R.id.ll_compare_quality, compareBean.building_info, sv_compare);
        compareCoordinate = new CompareCoordinate(mActivity, R.id.ll_compare_coordinate, compareBean.life_info, compareBean.life_max, sv_compare);
        compareBusiness = new CompareBusiness(mActivity, R.id.ll_compare_business, compareBean.business_info,compareBean.business_max, sv_compare);
        compareAdvantage = new CompareAdvantage(mActivity, R.id.ll_compare_advantage, compareBean.extra_info, sv_compare);
        viewIsCreate = true;
    }


    /**
     * Pushes the new compareBean data into the already-built sections. Valid only after
     * initChildrenView, because it dereferences every section field.
     */
    private void refreshChildrenView() {
        compareHouse.notifyDataSetHouse(compareBean.house_info);
        compareRadar.notifyDataSetRadar(compareBean.index_analyze);
        comparePrice.notifyDataSetPrice(compareBean.house_price, compareBean.price_max);
        compareInterior.notifyDataSetInterior(compareBean.building_images);
        compareTranslate.notifyDataSetTranslate(compareBean.traffic_info);
        compareQuality.notifyDataSetQuality(compareBean.building_info);
        compareCoordinate.notifyDataSetCoordinate(compareBean.life_info, compareBean.life_max);
        compareBusiness.notifyDataSetBusiness(compareBean.business_info, compareBean.business_max);
        compareAdvantage.notifyDataSetAdvantage(compareBean.extra_info);
    }


    boolean isOpenEdit = false;

    protected void netCompare() {
        String url = "http://api.example/comparison/list/";
        Map<String, String> requestMap = new HashMap<String, String>();
        // The dialog is shown here and dismissed in onFinished.
        loadDialog.showDialog();
        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
            boolean failed = false;

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                if (throwable instanceof HttpException) {
                    HttpException ex = (HttpException) throwable;
                    int errorCode = ex.getCode();
                    String errorMsg = ex.getMessage();
                    String result = ex.getResult();
                }
                // isOnCallback is true for an exception thrown by this callback's own code, which is
                // no failed request.
                failed = !isOnCallback;
            }

            @Override
            public void onFinished() {
                // Decides the empty state from compareBean, which keeps its earlier value if this
                // request did not reach onSuccess. A failed request with nothing loaded yet shows
                // the connection message, which a tap retries; otherwise only a null bean shows
                // the no-houses message and hides the edit button.
                view_loading.hideLoadingPageAndNoData();
                if (failed && compareBean == null) {
                    view_loading.showNoData("链接服务器异常，请检查您的网络");
                    right_btn.setVisibility(View.GONE);
                } else if (compareBean == null) {
                    SpannableString msp = new SpannableString("您暂未添加房源");
                    // The range 0 to 7 covers the whole seven-character message. It sets the size
                    // to 17 dip, because the second AbsoluteSizeSpan argument is true, and the
                    // colour comes from the next span.
                    msp.setSpan(new AbsoluteSizeSpan(17, true), 0, 7,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF6A6A77)), 0, 7,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    view_loading.noCompare(msp, R.drawable.compare_icon_radar);
                    right_btn.setVisibility(View.GONE);
                } else {
                    right_btn.setVisibility(View.VISIBLE);
                }
                loadDialog.dismissDialog();
            }

            @Override
            public void onSuccess(String response) {
                DLog.e(TAG, response);
                // Cleared before parsing, so a parse that returns null ends in the empty state in
                // onFinished instead of keeping the previous data.
                compareBean = null;
                compareBean = JSON.parseObject(response, CompareBean.class);

                if (compareBean != null) {
                    if (viewIsCreate) {
                        refreshChildrenView();
                    } else {
                        initChildrenView();
                    }
                }
            }

            @Override
            public void onNetMsg(String errorCode, String message) {
                // Only server code "-1" shows its message as a toast. Other codes are dropped
                // here.
                if (errorCode.equals("-1")) {
                    MToast.shortToast(message);
                }
            }
        });
    }

    /**
     * Deletes one house from the comparison by id. position is the index in house_info that the id
     * was read from.
     */
    private void netDelCompare(String house_id, final int position) {
        String url = "http://api.example/comparison/del/";
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("house_id", house_id);
        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                if (throwable instanceof HttpException) {
                    HttpException ex = (HttpException) throwable;
                    int errorCode = ex.getCode();
                    String errorMsg = ex.getMessage();
                    String result = ex.getResult();
                }
                if (!isOnCallback) {
                    MToast.shortToast("链接服务器异常，请检查您的网络");
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String response) {
                // Removes the local entry first, then reloads the full list so every section
                // matches the server. For example, with three houses and position 1, the third
                // house moves to index 1 until the reload replaces compareBean.
                compareBean.house_info.remove(position);
                netCompare();
                // Posts the same HouseFragmentEvent as the back button, so EventBus subscribers
                // also receive it after a deletion.
                EventBus.getDefault().post(new HouseFragmentEvent("HouseFragmentEvent btn clicked"));
            }

            @Override
            public void onNetMsg(String errorCode, String message) {
                // Server messages for deletion are only logged, so no toast is shown.
                DLog.e(TAG, errorCode + message);
            }
        });
    }
}
