/*
 * Shows a web page in a WebView under a native title bar with back, close, collect and share
 * controls. The address comes either from a deep-link query parameter, accepted only when
 * serverUrl matches the app server, or from an intent extra. appendUrl adds device and platform
 * parameters before loading. The page reports its item id, type and collection state through the
 * AppHandler JavaScript object. JsToNative parses that on a WebView thread and posts it to
 * mHandler, which updates the shared fields and buttons on the main thread. The progress callback
 * clears those fields when a load starts and shows the buttons again at completion, and
 * netCollection toggles the saved state on the server.
 */
package com.fenmetec.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenmetec.app.R;
import com.fenmetec.app.base.SlidingActivity;
import com.fenmetec.app.model.JsToNativeBean;
import com.fenmetec.app.tools.network.RequestHelper;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.tools.network.ReqCallBack;
import com.fenmetec.corelibrary.tools.permission.PermissionListener;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.HashMap;

public class DetailActivity extends SlidingActivity {
    /**
     * Key names used as intent extras; KEY_URL is also the deep-link query parameter name.
     */
    public static final String KEY_URL = "key_url";
    public static final String KEY_ID = "key_id";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_COLLECTION = "key_collection";
    public static final String KEY_HOUSE_TYPE = "key_house_type";
    /**
     * Message.what for parsed page data posted from the JavaScript bridge to mHandler.
     */
    private static final int MSG_NATIVE = 12;//JS调native
    @InjectView(R.id.mProgressBar)
    ProgressBar mProgressBar;//加载进度条
    @InjectView(R.id.tv_content)
    TextView titleContent;//title栏内容
    @InjectView(R.id.mWebView)
    WebView mWebView;
    @InjectView(R.id.tv_navigatorLeft)
    TextView tv_navigatorLeft;//title栏返回按钮
    @InjectView(R.id.tv_navigatorClose)
    TextView tv_navigatorClose;//title栏"关闭"按钮
    @InjectView(R.id.ib_titleCollect)
    ImageButton ib_titleCollect;//收藏按钮
    @InjectView(R.id.ib_titleShare)
    ImageButton ib_titleShare;//分享按钮

    private String mUrl;//加载的h5页面地址
    private String mID;//收藏、分享ID
    private String mType;//收藏、分享类型
    private String mHouseType;//收藏、分享类型
    /**
     * Collection state as sent by the page: "1" collected, "2" not collected, null or empty when
     * the page offers no collect button.
     */
    private String mCollection;//收藏状态
    /**
     * Bound to the main looper because callNative runs on a WebView background thread, while the
     * title-bar views may only be changed from the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_NATIVE) {
                JsToNativeBean jsToNativeBean = (JsToNativeBean) msg.obj;
                //JSON解析有问题，直接返回
                if (jsToNativeBean == null) {
                    return;
                }
                mID = jsToNativeBean.id;
                mType = jsToNativeBean.type;
                mHouseType = jsToNativeBean.house_type;
                /**
                 * 收藏状态，1已收藏，2未收藏，为空直接不显示收藏按钮
                 */
                mCollection = jsToNativeBean.collection;
                boolean isShowCollect = !StringUtil.isEmptyStr(mCollection);
                ib_titleCollect.setVisibility(isShowCollect ? View.VISIBLE : View.GONE);
                if (isShowCollect) {
                    // Any non-empty value other than "1" is drawn as not collected.
                    int resId = mCollection.equals("1") ? R.drawable.collect_select : R.drawable.collect_normal;
                    ib_titleCollect.setImageResource(resId);
                }
                // Sharing needs both an id and a type, since the share screen receives exactly
                // these two extras.
                boolean isShowShare = !StringUtil.isEmptyStr(mID) && !StringUtil.isEmptyStr(mType);
                ib_titleShare.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mActivity = this;
        TAG = DetailActivity.class.getSimpleName();
        setContentView(R.layout.activity_house_details);
        Injector.get(this).inject();
        Intent i = getIntent();
        Uri data = i.getData();
        // A deep link carries the address as a query parameter, and a plain intent carries it as
        // an extra. Only the deep-link path is filtered through serverUrl, so a link pointing
        // elsewhere yields null and is treated like a missing address.
        if (data != null) {
            //链接带来的地址只打开本应用服务器的页面
            mUrl = serverUrl(data.getQueryParameter(KEY_URL));
        } else {
            mUrl = i.getStringExtra(KEY_URL);
        }
        // An empty address leaves the screen through onBackPressed, which finishes the activity
        // because a fresh WebView has no history.
        if (TextUtils.isEmpty(mUrl)) {
            if (!isFinishing()) {
                this.onBackPressed();
            }
        } else {
            mUrl = appendUrl(mUrl);
        }
        initTitleView();
        initWebView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        if (data != null) {
            mUrl = serverUrl(data.getQueryParameter(KEY_URL));
        } else {
            mUrl = intent.getStringExtra(KEY_URL);
        }
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = appendUrl(mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Adds the device id and platform as query parameters unless the URL already mentions deviceId
     * anywhere, so a URL passed through twice is not extended again. For example "...?id=5"
     * becomes "...?id=5&deviceId=<IMEI>&platform=Android"; a URL without "?" starts the parameters
     * with "?".
     */
    private String appendUrl(String url) {
        if (!url.contains("deviceId")) {
            StringBuffer params = new StringBuffer(url);
            params.append(url.contains("?") ? "&" : "?").append("deviceId=").append(Envi.IMEI);
            params.append("&platform=Android");
            url = params.toString();
        }
        return url;
    }

    /**
     * 地址指向本应用服务器（Envi.server或映射到它的域名）时原样返回，否则返回null
     */
    private String serverUrl(String url) {
        // Forcing a trailing slash makes the prefix test end at a path boundary, so a host whose
        // name merely begins with the server's host does not pass.
        String base = Envi.server.endsWith("/") ? Envi.server : Envi.server + "/";
        // Only absolute http or https addresses are considered. Relative paths, other schemes and
        // null all return null.
        boolean absolute = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        return absolute && Envi.url(url).startsWith(base) ? url : null;
    }

    private void initTitleView() {
        tv_navigatorLeft.setVisibility(View.VISIBLE);
        tv_navigatorLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow steps back through page history first and only leaves the screen
                // when none remains.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    DetailActivity.this.onBackPressed();
                }
            }
        });
        // Hidden until onReceivedTitle finds page history, since with no history the back arrow
        // already closes the screen.
        tv_navigatorClose.setVisibility(View.GONE);
        tv_navigatorClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.onClosePressed();
            }
        });
        ib_titleCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable while the button is visible, which requires a non-empty
                // mCollection, the value netCollection compares against.
                netCollection(mID, mCollection, mHouseType, mType);
            }
        });
        ib_titleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DetailActivity.this, ShareActivity.class);
                intent.putExtra(KEY_ID, mID);
                intent.putExtra(KEY_TYPE, mType);
                startActivity(intent);
            }
        });
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The suffix is appended directly to the default agent string with no separating space.
        String userAgent = settings.getUserAgentString();
        //修改WebView的UserAgentString
        settings.setUserAgentString(userAgent + "appFenmetec");
        //设置加载方式：不使用缓存，只从网络获取
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //网页在webView中打开，tel协议除外
        mWebView.setWebViewClient(new WebViewClient() {
            // Every navigation is handled here and returns true, so links load in this same
            // WebView. tel links go to the dialer through call instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                //tel协议打开拨号
                if (!StringUtil.isEmptyStr(scheme) && scheme.equals("tel")) {
                    call(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        //配置WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleContent.setText(title);
                // The close button appears only once the page has history, giving a one-tap exit
                // when back would just step to the previous page.
                tv_navigatorClose.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // On completion the buttons come back only if the page has already reported its
                // data through callNative.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    if (!StringUtil.isEmptyStr(mCollection)) {
                        ib_titleCollect.setVisibility(View.VISIBLE);
                    }
                    if (!StringUtil.isEmptyStr(mID) && !StringUtil.isEmptyStr(mType)) {
                        ib_titleShare.setVisibility(View.VISIBLE);
                    }
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                    // A new load passing progress 10 clears the previous page's id, type and state
                    // and hides both buttons. A page that never calls callNative therefore shows
                    // neither button.
                    if (newProgress == 10) {//将收藏和分享按钮先隐藏
                        ib_titleCollect.setVisibility(View.GONE);
                        ib_titleShare.setVisibility(View.GONE);
                        mCollection = null;
                        mID = null;
                        mType = null;
                    }
                }
            }
        });
        // Pages reach callNative as a method of the global AppHandler object.
        mWebView.addJavascriptInterface(new JsToNative(), "AppHandler");
        mWebView.loadUrl(mUrl);
    }

    /**
     * JS调用Native
     */
    private class JsToNative {
        /**
         * Runs on a WebView background thread. It only parses the JSON and hands the bean to the
         * main-thread handler, which ignores a null bean.
         */
        @JavascriptInterface
        public void callNative(String result) {
            DLog.e(TAG, "callNative: " + result);
            if (mHandler == null) {
                return;
            }
            JsToNativeBean jsToNativeBean = JSONObject.parseObject(result, JsToNativeBean.class);
            Message message = Message.obtain();
            message.obj = jsToNativeBean;
            message.what = MSG_NATIVE;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void call(final String url) {
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        String[] permission = new String[]{Manifest.permission.CALL_PHONE};
        onRequestPermissionResult(permission, new PermissionListener() {
            @Override
            public void onGranted() {
                startActivity(intent);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed here. Acting only on ACTION_UP makes one press, which
        // sends a down and an up event, perform exactly one back step.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                if (!isFinishing()) {
                    this.onBackPressed();
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The WebView history is walked first, and the activity finishes only when there is
        // nothing to go back to. The keyboard is hidden in both cases.
        if (null != mWebView) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Closes the screen regardless of page history, hiding the keyboard first.
     */
    public void onClosePressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        finish();
    }

    /**
     * Toggles the saved state. A current state "1" (collected) sends operation "2" (cancel), "2"
     * sends "1", and any other value also sends "1". On success the operation code is stored as
     * the new state: operation 1 leads to state "1" collected and operation 2 to state "2" not
     * collected.
     */
    private void netCollection(String id, String collectionType, String houseType, String type) {
        loadDialog.showDialog();
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("house_type", houseType);
        map.put("type", type);
        //操作类型,2取消收藏，1收藏
        String operationType = "1";
        if (collectionType.equals("1")) {//取消收藏
            operationType = "2";
        } else if (collectionType.equals("2")) {//收藏
            operationType = "1";
        }
        map.put("operation_type", operationType);
        // A separate final copy is needed because operationType is reassigned and so cannot be
        // read from the anonymous callback.
        final String finalOperation = operationType;
        RequestHelper.requestAsyn("make/collection/", map, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                loadDialog.dismissDialog();
                if (finalOperation.equals("1")) {
                    ib_titleCollect.setImageResource(R.drawable.collect_select);
                    mCollection = finalOperation;
                } else if (finalOperation.equals("2")) {
                    ib_titleCollect.setImageResource(R.drawable.collect_normal);
                    mCollection = finalOperation;
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // On failure the icon and stored state are left unchanged.
                loadDialog.dismissDialog();
            }
        });
    }
}
