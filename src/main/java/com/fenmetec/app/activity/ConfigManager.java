/*
 * Keeps the config, advertisement and city data as JSON strings under fixed SPUtil keys, accessed
 * through one lazily created instance. Each setter stores a serialised object or the raw string it
 * is given. Each getter reparses the stored string on every call, so no parsed object is cached. A
 * getter returns null when nothing or an empty string is stored.
 */
package com.fenmetec.app.activity;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenmetec.app.model.ConfigAdv;
import com.fenmetec.app.model.ConfigInfo;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.List;

public class ConfigManager {
    //单例模式
    private static ConfigManager configManager;

    /**
     * The lock is taken only while the instance is still null, and the null check is repeated
     * inside it so only one instance is created.
     */
    public static ConfigManager getConfigManager() {
        if (configManager == null) {
            synchronized (ConfigManager.class) {
                if (configManager == null) {
                    configManager = new ConfigManager();
                }
            }
        }
        return configManager;
    }


    /**
     * Stores the raw JSON rather than a re-serialised object, and also saves its token field under
     * sp_token. configJson must parse to a non-null ConfigInfo for the token read to work.
     */
    public void setConfigInfo(@NonNull String configJson) {
        ConfigInfo configInfo = JSON.parseObject(configJson, ConfigInfo.class);
        SPUtil.put("config_pref", configJson);
        SPUtil.put("sp_token", configInfo.token);
    }

    public ConfigInfo getConfigInfo() {
        String configJson = SPUtil.getString("config_pref", "");
        if (StringUtil.isEmptyStr(configJson)) {
            return null;
        } else {
            ConfigInfo info = JSON.parseObject(configJson, ConfigInfo.class);
            // price_unit is derived here rather than stored. A price_type of "1" gives a
            // per-square-metre-per-day unit and "2" a per-month unit; any other value keeps
            // whatever unit the JSON held.
            if (info.price_type.equals("1")) {
                info.price_unit = "元/㎡·天";
            } else if (info.price_type.equals("2")) {
                info.price_unit = "元/㎡·月";
            }
            return info;
        }
    }

    public void setConfigAdv(ConfigAdv configAdv) {
        // A null ad is written as an empty string, which getConfigAdv turns back into null.
        if (configAdv == null) {
            SPUtil.put("sp_last_adv_pic", "");
            return;
        }
        SPUtil.put("sp_last_adv_pic", JSONObject.toJSONString(configAdv));
    }

    public ConfigAdv getConfigAdv() {
        String configAdvJson = SPUtil.getString("sp_last_adv_pic", "");
        if (StringUtil.isEmptyStr(configAdvJson)) {
            return null;
        } else {
            ConfigAdv configAdv = JSON.parseObject(configAdvJson, ConfigAdv.class);
            return configAdv;
        }
    }

    public void setCityInfo(@NonNull HzCityInfo cityInfo) {
        String cityInfoJson = JSON.toJSONString(cityInfo);
        SPUtil.put("SP_CITY_INFO", cityInfoJson);
    }

    public HzCityInfo getCityInfo() {
        String cityInfoJson = SPUtil.getString("SP_CITY_INFO", "");
        if (StringUtil.isEmptyStr(cityInfoJson)) {
            return null;
        } else {
            HzCityInfo cityInfo = JSON.parseObject(cityInfoJson, HzCityInfo.class);
            return cityInfo;
        }
    }

    /**
     * The string is stored as given, so it must be a JSON array of HzCityInfo for getCityInfoS to
     * parse it.
     */
    public void setCityInfoS(@NonNull String cityInfoS) {
        SPUtil.put("SP_CITY_LIST", cityInfoS);
    }

    public List<HzCityInfo> getCityInfoS() {
        String cityInfoSJson = SPUtil.getString("SP_CITY_LIST", "");
        if (StringUtil.isEmptyStr(cityInfoSJson)) {
            return null;
        } else {
            return JSONArray.parseArray(cityInfoSJson, HzCityInfo.class);
        }
    }

}
