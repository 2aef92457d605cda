/*
 * Sends HTTP POST requests on a new background thread and delivers each outcome on the main
 * thread. Both public methods resolve the address through Envi.url and share the private post
 * helper, which opens an HttpURLConnection, writes the body and reads a UTF-8 reply. The form
 * request parses the server envelope and sends NetRequest's headers, while the JSON request
 * returns the raw reply with no extra headers. Network errors and non-200 replies both end as a
 * failure callback carrying a fixed message.
 */
package com.fenmetec.corelibrary.tools.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.StreamUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.BaseParams;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：后台线程执行 HttpURLConnection，回调在主线程
 */
public class RequestManager {
    /**
     * Created on first use in the synchronized getInstance and shared afterwards.
     */
    private static RequestManager mInstance;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager();
        }
        return mInstance;
    }

    /**
     * POST表单到 Envi.url(actionUrl)，解析 {errorno, errormsg, data}：
     * errorno "0" 时回调 data（JSON文本，没有时为""），否则回调 errormsg
     */
    public void requestAsyn(final String actionUrl, final HashMap<String, Object> paramsMap, final ReqCallBack<String> callBack) {
        // Each call starts its own thread, so concurrent requests do not wait for each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds an application/x-www-form-urlencoded body: for example a=1 and b=null
                    // encode as "a=1&b=", in HashMap iteration order.
                    StringBuilder body = new StringBuilder();
                    if (paramsMap != null) {
                        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                            if (body.length() > 0) {
                                body.append('&');
                            }
                            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
                        }
                    }
                    // The form request is the only one that carries NetRequest's headers.
                    String result = post(actionUrl, "application/x-www-form-urlencoded; charset=UTF-8", body.toString(), true);
                    // Throws JSONException when the reply is not a JSON object, which ends in the
                    // data-error failure below.
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns "" for a missing key, so a missing errorno counts as a
                    // failure and a missing data field gives "" on success.
                    if ("0".equals(jsonObject.optString("errorno"))) {
                        successCallBack(jsonObject.optString("data"), callBack);
                    } else {
                        failedCallBack(jsonObject.optString("errormsg"), callBack);
                    }
                } catch (IOException e) {
                    // Also reached when the server answers with a status other than 200, because
                    // post throws IOException for it.
                    failedCallBack("链接服务器异常，请检查您的网络", callBack);
                } catch (JSONException e) {
                    failedCallBack("服务端返回数据异常", callBack);
                }
            }
        }).start();
    }

    /**
     * POST JSON到 Envi.url(actionUrl)，成功时回调原始响应内容
     */
    public void requestPostCustomWithJson(final String actionUrl, final HashMap<String, String> paramsMap, final ReqCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // No envelope parsing here: any 200 reply, including an error envelope,
                    // reaches onReqSuccess unchanged.
                    String result = post(actionUrl, "application/json; charset=UTF-8", JSON.toJSONString(paramsMap), false);
                    successCallBack(result, callBack);
                } catch (IOException e) {
                    failedCallBack("链接服务器异常，请检查您的网络", callBack);
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's background thread, blocks until the whole reply is read, and throws
     * IOException for connection failures and non-200 status codes.
     */
    private String post(String actionUrl, String contentType, String body, boolean withHeader) throws IOException {
        // Envi.url maps relative paths and listed hosts onto Envi.server before the connection
        // opens.
        HttpURLConnection conn = (HttpURLConnection) new URL(Envi.url(actionUrl)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Connecting and reading each give up after 15 seconds, ending in an IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", contentType);
            if (withHeader) {
                addHeader(conn);
            }
            // All request properties must be set before getOutputStream, because opening the
            // stream sends the request headers.
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            StreamUtil.closeStream(out);
            // Reading the response code after the body is written is what waits for the server's
            // answer.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamUtil.copyStream(in, baos);
            StreamUtil.closeStream(in);
            return baos.toString("UTF-8");
        } finally {
            // Disconnecting in finally releases the connection on both the normal and the
            // exception path.
            conn.disconnect();
        }
    }

    /**
     * 与 NetRequest 相同的请求头，值为空的不发送
     */
    private void addHeader(HttpURLConnection conn) {
        // Lets NetRequest.addHeader fill a throwaway RequestParams, then copies its headers onto
        // the connection so both network paths send the same header set.
        RequestParams params = new RequestParams();
        NetRequest.addHeader(params);
        for (BaseParams.Header header : params.getHeaders()) {
            if (header.getValueStrOrNull() != null) {
                conn.setRequestProperty(header.key, header.getValueStrOrNull());
            }
        }
    }

    /**
     * callBack must not be null; it is invoked later on the main thread, after the worker thread
     * has ended.
     */
    private void successCallBack(final String result, final ReqCallBack<String> callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqSuccess(result);
            }
        });
    }

    private void failedCallBack(final String errorMsg, final ReqCallBack<String> callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(errorMsg);
            }
        });
    }
}
