/*
 * Receives either the result or the failure message of a RequestManager request.
 */
package com.fenmetec.corelibrary.tools.network;

/**
 * 网络请求回调，在主线程执行
 */
public interface ReqCallBack<T> {
    void onReqSuccess(T result);

    void onReqFailed(String errorMsg);
}
