/*
 * Form for publishing a house listing: the user enters a contact name, phone and building, then
 * picks a city, a district and an optional business area from lists fetched from the server. The
 * three pickers are chained, since each lookup needs the id chosen at the level above and each new
 * pick clears the choices below it. Every keystroke and every pick re-runs canSubmit through
 * onFormChanged, which enables and colours the submit button and shows or hides the phone error.
 * Submitting rechecks the form and the phone, records an analytics event and posts the collected
 * fields; success shows a confirmation dialog and failure a toast.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.base.BaseActivity;
import com.fenmetec.app.component.mine.SelectListDialog;
import com.fenmetec.app.component.mine.StringListAdapter;
import com.fenmetec.app.component.mine.SubmitSuccess;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.tools.PhoneUtils;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.tools.network.RequestManager;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * 发布房源
 */
public class PutHouseActivity extends BaseActivity
{
    @InjectView(R.id.error_image) ImageView errorImage;
    @InjectView(R.id.error_tip) TextView errorTip;
    @InjectView(R.id.contact_name) EditText contactName;
    @InjectView(R.id.contact_phone) EditText contactPhone;
    @InjectView(R.id.city) TextView cityText;
    @InjectView(R.id.district) TextView districtText;
    @InjectView(R.id.business) TextView businessText;
    @InjectView(R.id.building) EditText buildingText;
    @InjectView(R.id.submit) Button submitBtn;

    /**
     * Choices made in the list dialogs; showListView sets them and clears the lower levels when a
     * higher level changes, and canSubmit requires the city and district ids.
     */
    String cityID;
    String districtID;
    String districtName;
    String businessID;
    String streetName;

    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            hideKeyboard();
            // The tapped view's tag names the level: "1" city, "2" district, "3" business area;
            // showListView reads the same codes back to decide which fields a pick fills.
            final String tag = view.getTag().toString();
            HashMap<String,Object> params = new HashMap<>();
            // The city and district lookups both send type 2 and differ only in city_id; the
            // business lookup sends type 3 plus district_id. A level cannot be opened until the
            // level above has an id, and a toast says which one is missing.
            String type = "2";
            if(tag.equals("2"))  //查找区县
            {
                if(TextUtils.isEmpty(cityID)) {
                    showToast("请选择城市"); return;
                }
            }else  if(tag.equals("3"))  //查找商圈
            {
                if(TextUtils.isEmpty(districtID)) {
                    showToast("请选择区域"); return;
                }
                type = "3";
                params.put("district_id",districtID);
            }
            params.put("type",type);
            // The city picker sends no city_id, so it lists the cities even after one is chosen.
            params.put("city_id",tag.equals("1") ? null : cityID);
            //请求网络
            RequestManager.getInstance(Envi.appContext).requestAsyn("city/get/", params, new ReqCallBack<String>()
            {
                @Override
                public void onReqSuccess(String result)
                {
                    // Each entry becomes a one-key map from display name to id, keeping the
                    // server's order for the list; the dialog reads that single key back on
                    // selection.
                    List<HzCityInfo> lists = JSONArray.parseArray(result,HzCityInfo.class);
                    List<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
                    for(HzCityInfo info : lists)
                    {
                        HashMap<String,String> map= new HashMap<String, String>();
                        map.put(info.name,info.id);
                        data.add(map);
                    }
                    showListView(tag,data);
                }
                // A failed lookup opens no dialog and shows no message.
                @Override
                public void onReqFailed(String errorMsg)
                {
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_house);
        Injector.get(this).inject();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_normal);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Each change to the three text fields re-evaluates the form, so the button state follows
        // the input keystroke by keystroke.
        contactName.addTextChangedListener(textWatcher);
        contactPhone.addTextChangedListener(textWatcher);
        buildingText.addTextChangedListener(textWatcher);
        // 初始化操作
        submitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
        // All three pickers share one listener and are told apart by their view tags.
        cityText.setOnClickListener(clickListener);
        districtText.setOnClickListener(clickListener);
        businessText.setOnClickListener(clickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        hideKeyboard();
        switch (item.getItemId())
        {
            // The toolbar's up arrow closes the form.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            onFormChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //是否可以提交
    private boolean canSubmit()
    {
        // Besides returning a verdict, this shows or hides the phone error views, so each call can
        // change the screen.
        boolean isOk = true;
        String contact = contactName.getText().toString();
        if(contact.length() == 0) return false;
        //电话号码
        String phone = contactPhone.getText().toString();
        if(StringUtil.isEmptyStr(phone)) return false;
        // The phone is judged only at exactly 11 characters. An 11-character number that fails
        // PhoneUtils.isMobile shows the error and returns false. Any other length hides the error
        // and leaves the remaining checks to decide. A passing 11-character number leaves the
        // error views unchanged. A 10-digit entry can therefore enable the button, and submit runs
        // isMobile again.
        if (phone.length() == 11)
        {
            if (!PhoneUtils.isMobile(phone))
            {
                //判断电话号码是否合法
                errorImage.setVisibility(View.VISIBLE);
                errorTip.setVisibility(View.VISIBLE);
                return false;
            }
        }
        else
        {
            errorImage.setVisibility(View.GONE);
            errorTip.setVisibility(View.GONE);
        }
        //城市
        if(TextUtils.isEmpty(cityID)) return false;
        //区域
        if(TextUtils.isEmpty(districtID)) return false;
        //楼盘
        String building = buildingText.getText().toString();
        if(building.length() == 0) return false;
        //商圈，可以为空
        return isOk;
    }

    private void showListView(String type,final List<HashMap<String,String>> data)
    {
        SelectListDialog dialog = new SelectListDialog(this);
        dialog.setAdapter(new StringListAdapter(this,data));
        dialog.OnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each row's map has one entry, whose key is the shown name and whose value is the
                // id.
                HashMap<String,String> map = data.get(position);
                Iterator<String> iterator=map.keySet().iterator();
                if(iterator.hasNext()) {
                    String key = iterator.next();
                    String value = map.get(key);
                    // Any pick clears the business area, which depends on both city and district;
                    // a city pick also clears the district, while a district pick keeps the city.
                    businessID = null;
                    streetName = null;
                    businessText.setText("");
                    if(type.equals("1"))
                    {
                        cityID = value;
                        cityText.setText(key);
                        districtID = null;
                        districtName = null;
                        districtText.setText("");
                    }else if(type.equals("2"))
                    {
                        districtID = value;
                        districtName = key;
                        districtText.setText(key);
                    }else
                    {
                        businessID = value;
                        streetName = key;
                        businessText.setText(key);
                    }
                    // The form is rechecked because the pick may complete or break the required
                    // city and district.
                    onFormChanged();
                }
            }
        });
        dialog.show();
    }

    //隐藏键盘
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
        {
            // The decor view's window token hides the keyboard whichever field has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void onFormChanged()
    {
        Boolean canSubmit = canSubmit();
        submitBtn.setEnabled(canSubmit);
        // Opaque orange when the form is complete, light grey otherwise.
        int color = canSubmit ? 0xFFFF9900 : 0xFFCCCCCC;
        submitBtn.setBackgroundColor(color);
    }

    private void submit()
    {
        // canSubmit runs again here instead of relying on the button state, and the mobile check
        // repeats because canSubmit passes numbers that are not 11 characters long.
        if (canSubmit())
        {
            String phone = contactPhone.getText().toString();
            if (PhoneUtils.isMobile(phone))
            {
                //发布
                Map<String, String> map = new HashMap<>();
                // The analytics event carries the city id from ConfigManager, not the cityID
                // picked in this form.
                map.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
                MobclickAgent.onEvent(this,"20009",map);
                putHouse();
            }
            else//判断电话号码是否合法
            {
                errorImage.setVisibility(View.VISIBLE);
                errorTip.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            showToast("信息不完整，请重新填写！");
        }
    }

    private void putHouse()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Text fields are read at send time; the ids and names come from the picker fields.
        params.put("name", contactName.getText().toString());
        params.put("telephone", contactPhone.getText().toString());
        params.put("city_id", cityID);
        params.put("district_id", districtID);
        // business_id and street_name are null when no business area is picked.
        params.put("business_id", businessID);
        params.put("district_name", districtName);
        params.put("street_name", streetName);
        params.put("building_name", buildingText.getText().toString());
        //提交房源信息
        RequestHelper.requestAsyn("put/house/", params, new ReqCallBack<String>()
        {
            @Override
            public void onReqSuccess(String result)
            {
                // Success only shows the confirmation dialog; the form keeps its values and the
                // activity is not finished here.
                SubmitSuccess dialog = new SubmitSuccess(PutHouseActivity.this);
                dialog.show();
            }
            @Override
            public void onReqFailed(String errorMsg)
            {
                // The failure message is shown to the user as a toast.
                showToast(errorMsg);
            }
        });
    }
}
