/*
 * Collects a phone number for a house-finding request and submits it. A text watcher shows an
 * inline error only when exactly eleven characters fail the mobile-number check. onSubmit repeats
 * the checks and logs an analytics event with the current city id. netEntrust then posts the
 * number and shows a success dialog or the server's error message.
 */
package com.fenmetec.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.base.BaseActivity;
import com.fenmetec.app.component.mine.SubmitSuccess;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.tools.PhoneUtils;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 找房
 */
public class FindHouseActivity extends BaseActivity {
    
    @InjectView(R.id.telephone)
    EditText telephoneView;
    @InjectView(R.id.error_image)
    ImageView errorImage;
    @InjectView(R.id.error_tip)
    TextView errorTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_house);
        Injector.get(this).inject();

        //初始化导航
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_normal);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        telephoneView.addTextChangedListener(textWatcher);

        Button button = (Button) findViewById(R.id.submit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    /**
     * Hides the keyboard for any menu item; only the home arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        hideKeyboard();
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void onSubmit() {
        hideKeyboard();
        // An empty field gets a toast. A non-empty number that fails PhoneUtils.isMobile reaches
        // the next branch, where hidden evaluates to false, so both error views are shown and
        // nothing is sent.
        String phone = telephoneView.getText().toString();
        if (phone.length() == 0) {
            showToast("请输入手机号");
            return;
        }
        if (!PhoneUtils.isMobile(phone)) {
            Boolean hidden = TextUtils.isEmpty(phone) || PhoneUtils.isMobile(phone);
            errorImage.setVisibility(hidden ? View.GONE : View.VISIBLE);
            errorTip.setVisibility(hidden ? View.GONE : View.VISIBLE);
            return;
        }
        Map<String, String> map_Success = new HashMap<String, String>();
        map_Success.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
        // Analytics event keyed by the current city's id, recorded before the request is sent,
        // whatever its outcome.
        MobclickAgent.onEvent(FindHouseActivity.this, "20008", map_Success);

        netEntrust(phone);
    }

    /**
     * 提交手机号
     */
    private void netEntrust(String telephone) {
        // Posts only the number. Success shows the SubmitSuccess dialog and failure toasts the
        // server's message; the screen stays open in both cases.
        HashMap<String, Object> map = new HashMap<>();
        map.put("telephone", telephone);
        RequestHelper.requestAsyn("entrust/house/", map, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                SubmitSuccess success = new SubmitSuccess(FindHouseActivity.this);
                success.show();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validation waits for the full eleven characters, so a number still being typed never
            // shows the error. Typing the tenth digit keeps the error hidden, the eleventh runs
            // the mobile check, and deleting one digit hides the error again.
            int length = s.length();
            if (length == 11) {
                Boolean hidden = TextUtils.isEmpty(s.toString()) || PhoneUtils.isMobile(s.toString());
                errorImage.setVisibility(hidden ? View.GONE : View.VISIBLE);
                errorTip.setVisibility(hidden ? View.GONE : View.VISIBLE);
            } else {
                errorImage.setVisibility(View.GONE);
                errorTip.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
