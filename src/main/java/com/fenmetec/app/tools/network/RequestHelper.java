package com.fenmetec.app.tools.network;

import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.tools.network.RequestManager;
import com.fenmetec.corelibrary.utils.Envi;

import java.util.HashMap;

/**
 * Static entry for the v2 requests: path is relative to the API base, e.g. "city/get/".
 */
public class RequestHelper {

    public static void requestAsyn(String path, HashMap<String, Object> params, ReqCallBack<String> callBack) {
        RequestManager.getInstance(Envi.appContext).requestAsyn(path, params, callBack);
    }
}
