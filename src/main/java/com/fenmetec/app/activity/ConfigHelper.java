/*
 * Requests the app configuration for a city and relays the result to the caller's callback. A
 * successful response is saved through ConfigManager first, so it is already stored when the
 * caller's onSuccess runs. Cancellation, error and finish are forwarded unchanged, but onNetMsg is
 * not forwarded.
 */
package com.fenmetec.app.activity;

import com.fenmetec.corelibrary.network.NetRequest;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public class ConfigHelper {
    public static void netConfig(String city_id, NetRequest.NetRequestCallBack netRequestCallBack) {
        String url = "http://api.example/config/index/";
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("city_id", city_id);
        NetRequest.post(url, requestMap, new NetRequest.NetRequestCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                netRequestCallBack.onCancelled(cancelledException);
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
                netRequestCallBack.onError(throwable, isOnCallback);
            }

            @Override
            public void onFinished() {
                netRequestCallBack.onFinished();
            }

            @Override
            public void onSuccess(String response) {
                // Storing before forwarding means a caller that reads ConfigManager.getConfigInfo
                // inside its onSuccess sees this response.
                ConfigManager.getConfigManager().setConfigInfo(response);
                netRequestCallBack.onSuccess(response);
            }

            @Override
            public void onNetMsg(String errorCode, String message) {

            }
        });

    }
}
