package com.fenmetec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.base.SlidingActivity;
import com.fenmetec.app.manager.ConfigHelper;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.app.views.citySelect.CitySelectLayout;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;

import java.util.List;

/**
 * 城市选择: lists the cities of "city/get/" with the current one marked. Tapping another city
 * makes it the current city, reloads the config for it and returns RESULT_OK with an Intent, on
 * which the home page reloads. Back returns no Intent and changes nothing.
 */
public class CityActivity extends SlidingActivity implements View.OnClickListener {

    @InjectView(R.id.left_btn)
    ImageView left_btn;

    @InjectView(R.id.city_select)
    CitySelectLayout city_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        TAG = CityActivity.class.getSimpleName();
        mActivity = this;

        Injector.get(this).inject();

        left_btn.setOnClickListener(this);
        netCity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                onBackPressed();
                break;
        }
    }

    private void netCity() {
        loadDialog.showDialog();
        RequestHelper.requestAsyn("city/get/", null, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                loadDialog.dismissDialog();
                List<HzCityInfo> cityInfoS = JSONArray.parseArray(result, HzCityInfo.class);
                city_select.addLabel(cityInfoS, true, new CitySelectLayout.OnDataChange() {
                    @Override
                    public void getList(List<HzCityInfo> infos, boolean isSelect) {
                        // Marking the current city below reports isSelect false, and so does a
                        // tap that unmarks it; only a newly tapped city is taken.
                        if (isSelect && infos.size() != 0) {
                            selectCity(infos.get(0));
                        }
                    }
                });
                HzCityInfo cityInfo = ConfigManager.getConfigManager().getCityInfo();
                if (cityInfo != null) {
                    for (int i = 0; i < cityInfoS.size(); i++) {
                        if (cityInfoS.get(i).id.equals(cityInfo.id)) {
                            city_select.singleNormalSelect(i, cityInfoS.get(i));
                        }
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                loadDialog.dismissDialog();
                showToast(errorMsg);
            }
        });
    }

    private void selectCity(HzCityInfo cityInfo) {
        ConfigManager.getConfigManager().setCityInfo(cityInfo);
        // Loads config/get/ and filter/config/ for the new city, then broadcasts SIFT_BR_ACTION
        // so the house filters start over.
        ConfigHelper.getInstance(mActivity).netConfig();
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
