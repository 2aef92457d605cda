/*
 * Runs the startup configuration chain. It makes sure a city is saved, then fetches config/get/
 * and after that filter/config/, storing each result through ConfigManager. It finishes by
 * broadcasting SIFT_BR_ACTION and calling the observer's onReqSuccess. The instance is shared:
 * each getInstance call replaces the static weak reference to the activity, and config replaces
 * the observer, so the most recent caller gets the result. When no city is saved, a LocalManager
 * lookup supplies a city name, netCity matches it against the server's list and saves it, and then
 * the chain continues into netConfig. A failed request reports to the observer, and the later
 * steps do not run.
 */
package com.fenmetec.app.manager;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.tools.map.LocalManager;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.tools.network.RequestManager;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class ConfigHelper {
    private static ConfigHelper configHelper;
    private static WeakReference<Activity> weakReference;
    ConfigObserver configObserver;

    /**
     * Creates the instance only on the first call, but replaces the activity reference on every
     * call, so the broadcast goes to the activity passed most recently, if it is still alive.
     */
    public static ConfigHelper getInstance(Activity activity) {
        if (configHelper == null) {
            synchronized (ConfigHelper.class) {
                if (configHelper == null) {
                    configHelper = new ConfigHelper();
                }
            }
        }
        weakReference = new WeakReference<>(activity);
        return configHelper;
    }

    public void config(ConfigObserver configObserver) {
        this.configObserver = configObserver;
        ConfigManager configManager = ConfigManager.getConfigManager();
        HzCityInfo hzCityInfo = configManager.getCityInfo();
        if (hzCityInfo != null) {
            // A city is already saved, so the location lookup is skipped and the chain starts at
            // the config request.
            netConfig();
        } else {
            new LocalManager(new LocalManager.LocationObserver() {
                @Override
                public void localLatLong(String lat, String lon) {

                }

                @Override
                public void localCity(String city) {
                    // Only the city callback continues the chain; if the located city is empty,
                    // nothing further happens and the observer is not called.
                    if (!StringUtil.isEmptyStr(city)) {
                        netCity(city);
                    }
                }
            });
        }
    }

    private void netCity(final String city) {
        final RequestManager requestManager = RequestManager.getInstance(Envi.appContext);
        String url = "city/get/";
        requestManager.requestAsyn(url, null, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                List<HzCityInfo> cityInfoS = JSONArray.parseArray(result, HzCityInfo.class);
                HzCityInfo chosenCity = null;
                // Default to Beijing unless the located city matches an entry
                for (HzCityInfo cityInfo : cityInfoS) {
                    if (cityInfo.name.contains("北京")) {
                        chosenCity = cityInfo;
                    }
                    // Example: a located string "Hangzhou City" contains the entry name
                    // "Hangzhou", so that entry wins and the loop stops, overriding any Beijing
                    // entry seen earlier; if nothing matches and no Beijing entry exists,
                    // chosenCity stays null.
                    if (city.contains(cityInfo.name)) {
                        chosenCity = cityInfo;
                        break;
                    }
                }
                ConfigManager.getConfigManager().setCityInfo(chosenCity);
                // Config is requested only after the chosen city has been saved.
                netConfig();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                configObserver.onReqFailed(errorMsg);
            }
        });
    }

    public void netConfig() {
        RequestHelper.requestAsyn("config/get/", null, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                // The config is saved before cacheAdv runs because cacheAdv reads the ad URL back
                // from the saved config.
                ConfigManager.getConfigManager().setConfigInfo(result);
                ImageCacheManager.getImageCacheManager().cacheAdv();
                // The filter request starts only after the config request succeeds, so the two are
                // fetched in sequence.
                netFilterConfig();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                if (configObserver != null)
                    configObserver.onReqFailed(errorMsg);
            }
        });
    }

    private void netFilterConfig() {
        RequestHelper.requestAsyn("filter/config/", null, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                ConfigManager.getConfigManager().setFilterConfig(result);
                Intent intent = new Intent();
                intent.setAction("SIFT_BR_ACTION");
                // The weak reference lets the activity be collected; if it already has been, the
                // broadcast is skipped but the observer is still notified.
                Activity activity = weakReference.get();
                if (activity != null)
                    activity.sendBroadcast(intent);
                if (configObserver != null)
                    configObserver.onReqSuccess(result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                if (configObserver != null)
                    configObserver.onReqFailed(errorMsg);
            }
        });
    }


    public interface ConfigObserver {
        void onReqSuccess(String result);

        void onReqFailed(String errorMsg);
    }
}
