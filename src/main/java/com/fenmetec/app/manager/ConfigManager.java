/*
 * Singleton facade that stores configuration pieces as strings through SPUtil and parses them back
 * with fastjson on every read. Each getter reads its key with an empty default and returns null
 * when the stored string is empty, so callers get null until the matching setter has run. City,
 * ad, config and filter data each use their own key, and setConfigInfo also stores the token
 * separately under sp_token.
 */
package com.fenmetec.app.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenmetec.app.component.menu.SiftConfigBean;
import com.fenmetec.app.model.v2.ConfigAdv;
import com.fenmetec.app.model.v2.ConfigInfo;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.List;

public class ConfigManager {
    private static ConfigManager configManager;

    /**
     * 获取单例对象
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

    public void setConfigInfo(String configInfo) {
        // Parsing happens before anything is stored, so a string that fastjson rejects throws and
        // leaves both config_pref and sp_token unchanged.
        ConfigInfo info = JSON.parseObject(configInfo, ConfigInfo.class);
        SPUtil.put("config_pref", configInfo);
        SPUtil.put("sp_token", info.token);
    }

    public ConfigInfo getConfigInfo() {
        // Returns a new object parsed from the stored string on each call; changes to a returned
        // object are not saved.
        String configInfo = SPUtil.getString("config_pref", "");

        if (!StringUtil.isEmptyStr(configInfo)) {
            return JSON.parseObject(configInfo, ConfigInfo.class);
        }else {
            return null;
        }
    }

    public void setConfigAdv(ConfigAdv archivesPic) {
        if (archivesPic == null) {
            // An empty string is stored for null, and getConfigAdv reads that back as null;
            // ImageCacheManager relies on this to mark the ad as removed.
            SPUtil.put("sp_last_adv_pic", "");
        } else
            SPUtil.put("sp_last_adv_pic", JSONObject.toJSONString(archivesPic));
    }


    public ConfigAdv getConfigAdv() {
        String archivesPic = SPUtil.getString("sp_last_adv_pic", "");
        if (!StringUtil.isEmptyStr(archivesPic)) {
            return JSON.parseObject(archivesPic, ConfigAdv.class);
        } else {
            return null;
        }
    }

    public void setCityInfo(HzCityInfo cityInfo) {
        SPUtil.put("SP_CITY_INFO", JSON.toJSONString(cityInfo));
    }

    public HzCityInfo getCityInfo() {
        String cityInfo= SPUtil.getString("SP_CITY_INFO","");
        if(!StringUtil.isEmptyStr(cityInfo)){
            return JSON.parseObject(cityInfo, HzCityInfo.class);
        }else{
            return null;
        }
    }

    public List<HzCityInfo> getCityInfoS() {
        return null;
    }

    public void setFilterConfig(String siftConfig) {
        // Stored as the raw server string and parsed into a SiftConfigBean only when it is read.
        SPUtil.put("sift_config", siftConfig);
    }

    public SiftConfigBean getFilterConfig() {
        String siftConfig = SPUtil.getString("sift_config", "");
        if (!StringUtil.isEmptyStr(siftConfig)) {
            return JSON.parseObject(siftConfig, SiftConfigBean.class);
        } else {
            return null;
        }
    }
}
