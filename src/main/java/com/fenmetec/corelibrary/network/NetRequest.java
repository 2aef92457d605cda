/*
 * Sends HTTP requests to the server through xUtils and hands the results back through
 * NetRequestCallBack. Each public method first checks connectivity, then resolves the URL with
 * Envi.url, stamps the shared headers via addHeader, adds its parameters and dispatches the call
 * asynchronously. A successful reply is parsed as a JSON envelope, and only its "data" field is
 * passed on. The two post variants also report "errorno" and "errormsg" through onNetMsg, while
 * get does not. addHeader reads the token and the stored city from SPUtil on every call, so
 * changes there apply from the next request.
 */
package com.fenmetec.corelibrary.network;

import com.alibaba.fastjson.JSON;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.tools.analyse.ClickIndicateBean;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.MToast;
import com.fenmetec.corelibrary.utils.NetworkUtil;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * httpRequest基础类
 */
public class NetRequest {


    /**
     * post请求,通过 NetRequestCallBack 返回具体
     */
    public static void post(String url, Map<String, String> bodyMap, final NetRequestCallBack requestCallBack) {
        // When offline, a toast is shown and the method returns before any callback runs, so
        // neither onFinished nor onError fires for this call.
        if (!NetworkUtil.isNetworkAvailable()) {
            MToast.shortToast("链接服务器异常，请检查您的网络");
            return;
        }
        url = Envi.url(url);
        RequestParams params = new RequestParams(url);
        addHeader(params);
        // bodyMap must be non-null. Each entry becomes one form body parameter, and a null value
        // is passed through as is.
        Iterator<Map.Entry<String, String>> ite = bodyMap.entrySet()
                .iterator();
        while (ite.hasNext()) {
            Map.Entry<String, String> entry = ite.next();
            String key = entry.getKey();
            String value = entry.getValue();
            params.addBodyParameter(key, value);
        }
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to accept a cached response, so the result
                // always comes from the network.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString yields "" when "data" is absent, so onSuccess can receive an empty
                    // string. A nested object arrives as its JSON text.
                    String data = jsonObject.optString("data");
                    // onSuccess runs before onNetMsg, even when the server reports an error. For
                    // example, {"errorno":"1","errormsg":"bad","data":""} produces onSuccess("")
                    // and then onNetMsg("1","bad").
                    requestCallBack.onSuccess(data);
                    String errorCode = jsonObject.optString("errorno");
                    String errorMsg = jsonObject.optString("errormsg");
                    requestCallBack.onNetMsg(errorCode,errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure is relayed to the caller first, whatever its type.
                requestCallBack.onError(ex, isOnCallback);
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                requestCallBack.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                requestCallBack.onFinished();
            }
        });
    }

    /**
     * get请求,通过 NetRequestCallBack 返回具体
     */
    public static void get(String url, Map<String, String> bodyMap, final NetRequestCallBack requestCallBack) {
        if (!NetworkUtil.isNetworkAvailable()) {
            MToast.shortToast("链接服务器异常，请检查您的网络");
            return;
        }
        url = Envi.url(url);
        RequestParams params = new RequestParams(url);
        addHeader(params);
        Iterator<Map.Entry<String, String>> ite = bodyMap.entrySet()
                .iterator();
        while (ite.hasNext()) {
            Map.Entry<String, String> entry = ite.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // For GET, the map entries are appended to the URL as query parameters instead of form
            // fields.
            params.addQueryStringParameter(key, value);
        }
        // CommonCallback has no cache hook. Unlike the post variants, this success path never
        // calls onNetMsg.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String plainBody) {
                try {
                    JSONObject jsonObject = new JSONObject(plainBody);
                    String data = jsonObject.optString("data");
                    requestCallBack.onSuccess(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                requestCallBack.onError(ex, isOnCallback);
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                requestCallBack.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                requestCallBack.onFinished();
            }
        });
    }

    /**
     * 添加请求头
     */
    public static void addHeader(RequestParams params) {
        // The device values come from static fields on Envi, so they must be set before the first
        // request or the headers go out with whatever those fields hold.
        params.addHeader("deviceId", Envi.IMEI);
        params.addHeader("platform", "Android");
        // The header combines model and resolution, e.g. model "M1" with 1080 by 1920 gives
        // "M1#1080*1920".
        params.addHeader("screenSize", Envi.model + "#" + Envi.screenWidth + "*" + Envi.screenHeight);
        params.addHeader("appVersion", Envi.versionName);
        params.addHeader("systemVersion", Envi.system_version);
        params.addHeader("deviceInfo", Envi.model);
        // If no token has been saved, an empty token header is still sent.
        String token = SPUtil.getString("sp_token", "");
        params.addHeader("token", token);
        // 加入城市ID
        String cityInfoJson = SPUtil.getString("SP_CITY_INFO", "");
        // city-id falls back to "0" when nothing is stored or parsing yields null. Stored JSON
        // {"id":"12"} sends "12", and stored JSON without an id sends the null id field as is.
        if (!StringUtil.isEmptyStr(cityInfoJson)) {
            HzCityInfo hzCityInfo = JSON.parseObject(cityInfoJson, HzCityInfo.class);
            if (hzCityInfo != null) {
                params.addHeader("city-id", hzCityInfo.id);
            } else {
                params.addHeader("city-id", "0");
            }
        } else {
            params.addHeader("city-id", "0");
        }
        params.addHeader("apiVersion", "1.0.0");
    }


    /**
     * post请求,通过 NetRequestCallBack 返回具体
     */
    public static void post(String url,List<ClickIndicateBean> list, final NetRequestCallBack requestCallBack) {
        if (!NetworkUtil.isNetworkAvailable()) {
            MToast.shortToast("链接服务器异常，请检查您的网络");
            return;
        }
        url = Envi.url(url);
        RequestParams params = new RequestParams(url);
        addHeader(params);
        // The whole list is serialized into one JSON array in a single "data" form field, e.g. two
        // beans give "[{...},{...}]".
        params.addBodyParameter("data", JSON.toJSON(list).toString());
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String data = jsonObject.optString("data");
                    requestCallBack.onSuccess(data);
                    String errorCode = jsonObject.optString("errorno");
                    String errorMsg = jsonObject.optString("errormsg");
                    requestCallBack.onNetMsg(errorCode,errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                requestCallBack.onError(ex, isOnCallback);
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                requestCallBack.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                requestCallBack.onFinished();
            }
        });
    }


    /**
     * Callers implement all five methods. For post requests that parse cleanly, onSuccess is
     * followed by onNetMsg and then, from xUtils, onFinished.
     */
    public interface NetRequestCallBack {
        void onSuccess(String result);  // 成功时的回调
        void onError(final Throwable ex, final boolean isOnCallback);   // 失败时的回调
        void onCancelled(Callback.CancelledException cex);      // 取消请求时的回调
        void onFinished();       // 网络请求完成后的回调
        void onNetMsg(String errorNo,String errorMsg);  //返回客户端错误码
    }
}
