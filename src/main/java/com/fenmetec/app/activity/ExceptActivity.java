/*
 * Lets the user edit the stored expected condition for the current city: a district-street pair
 * picked from a two-column action sheet fed by the area endpoint, a headcount typed into a text
 * field, and a registration choice in a radio group. On creation the stored condition is copied
 * into working fields, and the loaded texts are kept as baselines. Tapping the street label
 * fetches districts and then the streets of the preselected district, and the sheet's OK button
 * writes the pick into expectCondition. Confirming saves the condition and blanks the city's
 * budget row, then opens BudgetActivity, but only when the inputs are filled and differ from the
 * baselines. isOpenBudget is set by the same change test and chooses the exit animation in
 * onBackPressed.
 */
package com.fenmetec.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.R;
import com.fenmetec.app.db.DBManager;
import com.fenmetec.app.db.LocalConfigDao;
import com.fenmetec.app.db.LocalModelHelper;
import com.fenmetec.app.model.ExpectCondition;
import com.fenmetec.app.view.ActionSheetCity;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.base.SlidingActivity;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.utils.Post;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.actionsheet.ActionItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * 预期
 */
public class ExceptActivity extends SlidingActivity implements View.OnClickListener {
    @InjectView(R.id.left_btn)
    ImageView left_btn;
    @InjectView(R.id.et_station)
    EditText et_station;
    @InjectView(R.id.tv_street)
    TextView tv_street;
    @InjectView(R.id.rb_register_yes)
    RadioButton rb_register_yes;
    @InjectView(R.id.rb_register_normal)
    RadioButton rb_register_normal;
    @InjectView(R.id.rg_register)
    RadioGroup rg_register;
    @InjectView(R.id.btn_sure)
    Button btn_sure;

    /**
     * Built once in onCreate and reused; every successful area response pushes its list into this
     * sheet.
     */
    ActionSheetCity actionSheet;

    /**
     * Each successful response replaces these lists rather than refilling them, so the sheet
     * callbacks always index into whichever list arrived last.
     */
    List<HzCityInfo> districtInfos = new ArrayList<>();
    List<HzCityInfo> streetInfos = new ArrayList<>();

    /**
     * Baselines snapshotted in initViewData; checkValueChanged compares the live register value,
     * street label and headcount against these three.
     */
    private String initRegister;
    private String initStreetName;
    private String initStation;
    /**
     * "1" stands for rb_register_yes and "-1" for rb_register_normal; initViewData overwrites this
     * with the stored is_register, which can be empty when neither button was ever chosen.
     */
    private String currentRegister = "0";

    /**
     * Working copy: filled from storage in initViewData, its four area fields overwritten by
     * okClick, and written to the database in saveExcept.
     */
    protected ExpectCondition expectCondition = new ExpectCondition();//缓存期望条件

    /**
     * Starts true, so leaving by the system back key, which skips onClick, also passes -1 as the
     * exit animation in onBackPressed.
     */
    boolean isOpenBudget = true;//true打开budget

    /**
     * Row indexes for the sheet's two columns; the response handlers move them onto the row whose
     * name matches districtName or streetName.
     */
    int districtPosition = 0;
    int streetPosition = 0;

    /**
     * Rows tapped during the current sheet session; null means that column was not tapped, so
     * okClick falls back to the position index instead.
     */
    HzCityInfo districtInfo = null;
    HzCityInfo streetInfo = null;

    /**
     * Match targets for preselecting rows when area lists arrive; seeded from storage in onCreate
     * and moved to the confirmed pick in okClick.
     */
    String districtName;
    String streetName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_except);
        // Fills the @InjectView fields from the layout, so it must follow setContentView and
        // precede every view access below.
        Injector.get(this).inject();
        actionSheet = new ActionSheetCity(mActivity);
        left_btn.setVisibility(View.VISIBLE);
        left_btn.setOnClickListener(this);
        tv_street.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        // initViewData runs after this is attached, so its setChecked(true) calls also reach this
        // listener and write back the value just loaded.
        rg_register.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_register_yes:
                        currentRegister = "1";
                        break;
                    case R.id.rb_register_normal:
                        currentRegister = "-1";
                        break;
                    default:
                        break;
                }
            }
        });
        initViewData();
        // Reads the stored condition again into a local that shadows the field, only to seed the
        // names used for row matching.
        ExpectCondition expectCondition = LocalModelHelper.getExpectCondition();
        districtName = expectCondition.district_name;
        streetName = expectCondition.street_name;
    }

    /**
     * 初始化数据
     */
    private void initViewData() {
        // Copies field by field into this screen's own condition, so edits made in okClick stay
        // local until saveExcept stores them.
        ExpectCondition expectCondition = LocalModelHelper.getExpectCondition();
        this.expectCondition.district_id = expectCondition.district_id;
        this.expectCondition.district_name = expectCondition.district_name;
        this.expectCondition.street_id = expectCondition.street_id;
        this.expectCondition.street_name = expectCondition.street_name;
        this.expectCondition.station_num = expectCondition.station_num;
        this.expectCondition.is_register = expectCondition.is_register;
        currentRegister = expectCondition.is_register;
        String districtName = expectCondition.district_name;
        String streetName = expectCondition.street_name;
        // The label joins both names with a hyphen, e.g. district A and street B show "A-B", and
        // this text becomes the baseline the change test compares.
        if (!StringUtil.isEmptyStr(districtName) || !StringUtil.isEmptyStr(streetName)) {
            initStreetName = districtName + "-" + streetName;
            tv_street.setText(initStreetName);
        }
        // The assignment stores the loaded headcount as its baseline in the same step; the cursor
        // is then moved to the end of the text.
        et_station.setText(initStation = expectCondition.station_num);
        if (initStation != null && initStation.length() > 0)
            et_station.setSelection(initStation.length());
        initRegister = currentRegister;
        // A value other than "1" or "-1" leaves both buttons as the layout set them, while an
        // empty value clears both.
        if (!StringUtil.isEmptyStr(currentRegister)) {
            if (currentRegister.equals("1")) {
                rb_register_yes.setChecked(true);
                rb_register_normal.setChecked(false);
            } else if (currentRegister.equals("-1")) {
                rb_register_yes.setChecked(false);
                rb_register_normal.setChecked(true);
            }
        } else {
            rb_register_yes.setChecked(false);
            rb_register_normal.setChecked(false);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_street://点击地区街道
                netDistrict();
                break;
            case R.id.btn_sure://点击确定
                // The flag is written right after the event is sent, so later taps skip the event.
                if (!SPUtil.getBoolean("SP_EXCEPT_SURE_FIRST", false)) {//每次下载只打点一次
                    ClickAgent.getInstance().setCustomClick("expect_sure");//确定
                    SPUtil.put("SP_EXCEPT_SURE_FIRST", true);
                }
                saveExcept();//保存期望条件
                break;
            case R.id.left_btn://返回
                // Computed before leaving so onBackPressed can choose the exit animation from it.
                isOpenBudget = checkValueChanged();
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 点击保存 保存期望条件到数据库并清空预算
     */
    private void saveExcept() {
        // The street label is checked before the headcount, so a single toast names only the first
        // missing input.
        if (valueIsEmpty()) {
            if (StringUtil.isEmptyStr(tv_street.getText())) {
                MToast.shortToast("请选择选址区域");
            } else if (StringUtil.isEmptyStr(et_station.getText())) {
                MToast.shortToast("请输入企业规模人数");
            }
        } else {
            // Unchanged input just closes the screen; the change test runs twice, and both runs
            // read the same view state.
            isOpenBudget = checkValueChanged();
            if (!checkValueChanged()) {
                onBackPressed();
            } else {
                // 数据库初始化
                LocalConfigDao localConfigDao = new LocalConfigDao(mActivity);
                // 获取当前城市
                HzCityInfo hzCityInfo = ConfigManager.getConfigManager().getCityInfo();
                // This city id keys both table updates and the final query.
                String city_id = hzCityInfo.id;
                // 更新
                if (DBManager.cityMatchTableExists(city_id)) {
                    Map<String, String> mapValue = new HashMap<>();
                    mapValue.put("district_id", expectCondition.district_id);
                    mapValue.put("district_name", expectCondition.district_name);
                    mapValue.put("street_id", expectCondition.street_id);
                    mapValue.put("street_name", expectCondition.street_name);
                    // The headcount is read from the field at save time, the area values come from
                    // the last sheet confirmation, and the register value comes from
                    // currentRegister.
                    mapValue.put("station_num", et_station.getText().toString());
                    mapValue.put("is_register", currentRegister);
                    localConfigDao.update(mapValue, city_id, "hz_expect_condition");// 更新操作
                }
                // 预算置空
                if (DBManager.cityMatchTableExists(city_id)) {
                    // Blank strings reset the price and area bounds, so the budget screen opens
                    // without earlier limits.
                    Map<String, String> mapValue = new HashMap<>();
                    mapValue.put("min_price", "");
                    mapValue.put("max_price", "");
                    mapValue.put("min_area", "");
                    mapValue.put("max_area", "");
                    localConfigDao.update(mapValue, city_id, "hz_experimental_budget");
                }
                // 查询当前城市配置
                Post mPost = localConfigDao.queryAll(city_id);
                // 跳转到Budget
                if (mPost != null) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, BudgetActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * True when either the headcount or the street label is blank; used by both saveExcept and the
     * change test.
     */
    private boolean valueIsEmpty() {
        String checkStreetName = tv_street.getText().toString();
        String checkStation = et_station.getText().toString();
        return StringUtil.isEmptyStr(checkStation) || StringUtil.isEmptyStr(checkStreetName);
    }

    /**
     * Reports changed unless the register value matches its baseline and the inputs are either
     * blank or equal to their baselines. Example: baselines "1", "A-B" and "20", with the user
     * typing "30": the register matches but the station differs, so the result is true.
     */
    private boolean checkValueChanged() {
        boolean changed = true;
        String checkStreetName = tv_street.getText().toString();
        String checkStation = et_station.getText().toString();
        String checkRegister = currentRegister;
        // With a non-empty baseline the register values must be equal; with an empty baseline a
        // match means the current value is empty as well.
        if (!StringUtil.isEmptyStr(initRegister) ? checkRegister.equals(initRegister) : StringUtil.isEmptyStr(checkRegister)) {
            // Blank input counts as unchanged, so leaving with an emptied field sets isOpenBudget
            // to false and uses the slide-out animation.
            if (valueIsEmpty()) {
                changed = false;
            } else {
                if (checkStreetName.equals(initStreetName) && checkStation.equals(initStation)) {
                    changed = false;
                }
            }
        }
        return changed;
    }

    /**
     * 区
     */
    private void netDistrict() {
        String url = "http://api.example/config/area/";
        Map<String, String> requestMap = new HashMap<>();
        // Only city_id is sent here; netStreet posts to the same endpoint with a district_id added
        // to get streets.
        requestMap.put("city_id", ConfigManager.getConfigManager().getCityInfo().id);

        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int code = httpEx.getCode();
                    String message = httpEx.getMessage();
                    String result = httpEx.getResult();
                }
            }

            @Override
            public void onSuccess(String result) {
                districtInfos.clear();
                // The sheet's first column is rebuilt from the new list before the matching loop
                // below runs.
                districtInfos = JSONArray.parseArray(result, HzCityInfo.class);
                createStreetAction();
                if (districtInfos != null && districtInfos.size() != 0) {
                    // Keeps the last district whose name equals districtName; with no match,
                    // districtPosition keeps its previous value, which is 0 on the first open.
                    // Example: rows [X, Y, Z] with districtName Y give index 1, so the streets of
                    // Y are requested.
                    int index = 0;
                    for (HzCityInfo hzCityInfo : districtInfos) {
                        if (hzCityInfo.name.equals(districtName)) {
                            districtPosition = index;
                        }
                        index += 1;
                    }
                    actionSheet.setDistrictSection(districtPosition);
                    // Chains the street request so the second column fills for the preselected
                    // district.
                    netStreet(districtInfos.get(districtPosition).id);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onNetMsg(String errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 街道
     */
    private void netStreet(@NonNull String district_id) {
        String url = "http://api.example/config/area/";
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("city_id", ConfigManager.getConfigManager().getCityInfo().id);
        // Adding district_id narrows the same endpoint's response to that district's streets.
        requestMap.put("district_id", district_id);
        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int code = httpEx.getCode();
                    String message = httpEx.getMessage();
                    String result = httpEx.getResult();
                }
            }

            @Override
            public void onSuccess(String result) {
                streetInfos.clear();
                streetInfos = JSONArray.parseArray(result, HzCityInfo.class);
                // The second column is refreshed before the preselection loop.
                actionSheet.notifyTownAdapter(streetInfos);
                if (streetInfos != null && streetInfos.size() != 0) {
                    // Same matching as for districts; after a district tap has reset
                    // streetPosition to 0, the old streetName usually matches nothing, so the
                    // first street stays selected.
                    int index = 0;
                    for (HzCityInfo hzCityInfo : streetInfos) {
                        if (hzCityInfo.name.equals(streetName)) {
                            streetPosition = index;
                        }
                        index += 1;
                    }
                    actionSheet.setStreetSection(streetPosition);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onNetMsg(String errorCode, String errorMsg) {

            }
        });
    }

    private void createStreetAction() {
        actionSheet.showStreet(districtInfos, new ActionItemClickListener() {
            @Override
            public void itemClick(String itemname) {

            }

            @Override
            public void firstItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changing the district resets the street state and empties the street list, so a
                // street from the previous district cannot be tapped or confirmed with the new one;
                // the new street list arrives later through netStreet.
                districtPosition = position;
                streetPosition = 0;
                streetInfo = null;
                streetInfos.clear();
                actionSheet.notifyTownAdapter(streetInfos);
                districtInfo = districtInfos.get(position);
                netStreet(districtInfo.id);
            }

            @Override
            public void secondItemClick(AdapterView<?> parent, View view, int position, long id) {
                streetPosition = position;
                // Indexes whichever street list arrived last, which belongs to the district most
                // recently requested.
                streetInfo = streetInfos.get(position);
            }

            @Override
            public void cancelClick(String cancelName) {

            }

            @Override
            public void okClick(String okButtonName) {
                // With no district tapped, both picks fall back to the current positions. Example:
                // the stored district at index 2 is preselected and the user taps only street 4;
                // districtInfo becomes districtInfos.get(2) and the tapped street is kept.
                if (districtInfo == null) {
                    if (districtInfo == null && districtInfos.size() != 0) {
                        districtInfo = districtInfos.get(districtPosition);
                    }
                    if (streetInfo == null && streetInfos.size() != 0) {
                        streetInfo = streetInfos.get(streetPosition);
                    }
                    if (districtInfo == null || streetInfo == null) {
                        return;
                    }
                    expectCondition.district_id = districtInfo.id;
                    expectCondition.district_name = districtInfo.name;
                    expectCondition.street_id = streetInfo.id;
                    expectCondition.street_name = streetInfo.name;
                } else {
                    if (streetInfo == null && streetInfos.size() != 0) {
                        streetInfo = streetInfos.get(streetPosition);
                    }
                    // 没有可选街道时不保存
                    if (streetInfo == null) {
                        return;
                    }
                    // A tapped district is saved as is, with the street taken from the tap or from
                    // streetPosition.
                    expectCondition.district_id = districtInfo.id;
                    expectCondition.district_name = districtInfo.name;
                    expectCondition.street_id = streetInfo.id;
                    expectCondition.street_name = streetInfo.name;
                }
                // The confirmed names become the match targets for the next fetch, and the
                // positions are pushed so the sheet reopens on this pick.
                districtName = expectCondition.district_name;
                streetName = expectCondition.street_name;
                actionSheet.setDistrictSection(districtPosition);
                actionSheet.setStreetSection(streetPosition);
                // This label is what the change test compares against initStreetName.
                tv_street.setText(expectCondition.district_name + "-" + expectCondition.street_name);
                actionSheet.hide();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The super call runs first; the one-time event and the transition override follow on the
        // finishing activity.
        super.onBackPressed();
        if (!SPUtil.getBoolean("SP_EXCEPT_CLOSE_FIRST", false)) {//每次下载只打点一次
            ClickAgent.getInstance().setCustomClick("expect_close");//关闭
            SPUtil.put("SP_EXCEPT_CLOSE_FIRST", true);
        }
        int rightAnim = R.anim.anim_slide_out;
        // Passing -1 as the exit animation replaces the slide-out whenever isOpenBudget is true,
        // which includes the default before any change test has run.
        if (isOpenBudget) {
            rightAnim = -1;
        }
        overridePendingTransition(R.anim.anim_slide_in, rightAnim);
    }
}
