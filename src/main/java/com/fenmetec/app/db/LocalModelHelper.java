/*
 * Reads single settings out of one stored configuration string. Every method fetches the text
 * saved under SP_CONFIG_POST through SPUtil, parses it with a new Post, and pulls out one named
 * value. Nothing is cached, so each call reads and parses the stored text again. If the stored
 * text is empty, each method returns null; the three object getters also return null when their
 * named value is empty. JSON values are converted with fastjson, and no parse error is caught
 * here.
 */
package com.fenmetec.app.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.model.CompareHouseBean;
import com.fenmetec.app.model.ExpectCondition;
import com.fenmetec.app.model.ExperimentalBudget;
import com.fenmetec.corelibrary.utils.Post;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalModelHelper {
    public static List<CompareHouseBean> getCompareHouses() {
        List<CompareHouseBean> compareHouses = null;
        String mPostStr = SPUtil.getString("SP_CONFIG_POST", null);
        if (!StringUtil.isEmptyStr(mPostStr)) {
            Post mPost = new Post();
            mPost.parse(mPostStr);
            List<CompareHouseBean> expectCondition = new ArrayList<>();
            // This getter reads its key with getValueByName, while getExpectCondition and
            // getExperimentalBudget read theirs with getRawValueByName.
            String compareHouse = mPost.getValueByName("compare_houses");
            if (!StringUtil.isEmptyStr(compareHouse)) {
                // parseArray builds one CompareHouseBean per array element, matching JSON keys to
                // the house_id and house_name fields.
                compareHouses = JSONArray.parseArray(compareHouse, CompareHouseBean.class);
            }
        }
        return compareHouses;
    }

    public static ExpectCondition getExpectCondition() {
        ExpectCondition expectCondition = null;
        String mPostStr = SPUtil.getString("SP_CONFIG_POST", null);
        if (!StringUtil.isEmptyStr(mPostStr)) {
            Post mPost = new Post();
            mPost.parse(mPostStr);
            String expectConditionStr = mPost.getRawValueByName("expect_condition");
            if (!StringUtil.isEmptyStr(expectConditionStr)) {
                expectCondition = JSON.parseObject(expectConditionStr, ExpectCondition.class);
            }
        }
        return expectCondition;
    }

    public static ExperimentalBudget getExperimentalBudget() {
        ExperimentalBudget experimentalBudget = null;
        String mPostStr = SPUtil.getString("SP_CONFIG_POST", null);
        if (!StringUtil.isEmptyStr(mPostStr)) {
            Post mPost = new Post();
            mPost.parse(mPostStr);
            String experimentalBudgetStr = mPost.getRawValueByName("experimental_budget");
            if (!StringUtil.isEmptyStr(experimentalBudgetStr)) {
                experimentalBudget = JSON.parseObject(experimentalBudgetStr, ExperimentalBudget.class);
            }
        }
        return experimentalBudget;
    }

    public static String getCityName() {
        String cityName = null;
        String mPostStr = SPUtil.getString("SP_CONFIG_POST", null);
        if (!StringUtil.isEmptyStr(mPostStr)) {
            Post mPost = new Post();
            mPost.parse(mPostStr);
            // Unlike the object getters, this one returns Post's result as it comes, with no
            // emptiness check of its own.
            cityName = mPost.getValueByName("city_name");
        }
        return cityName;
    }

    public static String getCityId() {
        String cityId = null;
        String mPostStr = SPUtil.getString("SP_CONFIG_POST", null);
        if (!StringUtil.isEmptyStr(mPostStr)) {
            Post mPost = new Post();
            mPost.parse(mPostStr);
            // Works like getCityName, keyed by city_id.
            cityId = mPost.getValueByName("city_id");
        }
        return cityId;
    }
}
