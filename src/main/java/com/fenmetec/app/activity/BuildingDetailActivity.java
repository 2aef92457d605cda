/*
 * Shows a building's web page in a WebView and links it to native actions. The page calls
 * AppHandler.callNative with a JSON string whose numeric type picks an action. callNative turns
 * that into a Message on a main-looper Handler, which goes back, closes the screen, opens
 * HouseMatchActivity, or reveals the share button. Pressing that button posts the saved
 * building_id to the share endpoint and shows a one-item action sheet that fills a ShareContent
 * from the response. Back presses step through WebView history before finishing the activity, and
 * tel: links open the dialer.
 */
package com.fenmetec.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.fenmetec.app.R;
import com.fenmetec.app.model.JsToNativeBean;
import com.fenmetec.app.tools.ShareContent;
import com.fenmetec.corelibrary.base.SlidingActivity;
import com.fenmetec.corelibrary.network.NetRequest;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.actionsheet.ActionBean;
import com.fenmetec.corelibrary.widget.actionsheet.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public class BuildingDetailActivity extends SlidingActivity {

	/**
	 * Message what-codes sent by JsToNative.callNative; the page's own type numbers 1, 2, 5 and 13
	 * map onto them.
	 */
	private static final int MSG_GO_BACK = 0x01; // 返回当前页面
	private static final int MSG_CLOSE = 0x02; // 关闭当前页面
	private static final int MSG_GO_BUILDING_HOUSES_DETAIL = 0x05;// 打开房源
	private static final int MSG_SHARE = 0x0d;// 分享

	/**
	 * Intent extra keys; an empty KEY_URL makes the activity finish at start, and KEY_TITLE is
	 * only read into mTitle.
	 */
	public static final String KEY_URL = "key_url";
	public static final String KEY_TITLE = "key_title";
	
	private String mUrl;
	private String mTitle;

	@InjectView(R.id.mWebView)
	private WebView mWebView;

	@InjectView(R.id.mProgressBar)
	private ProgressBar mProgressBar;

	@InjectView(R.id.tv_navigatorLeft)
	private TextView tv_navigatorLeft;

	@InjectView(R.id.ib_titleShare)
	ImageButton ib_titleShare;

	private Handler mHandler;
	/**
	 * Bean from the latest type-13 call from the page; the share button reads its building_id, so
	 * it stays null until the page sends one.
	 */
	JsToNativeBean shareParams;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first because call and showPopType use mActivity as their Context.
		mActivity = this;
		setContentView(R.layout.activity_house_details);
		// Injection must come before the next three calls, which all touch the injected views.
		Injector.get(this).inject();
		
		getIntentValue();
		initView();
		initData();
	}
	
	/**
	 * 获取intent值
	 */
	private void getIntentValue() {
		mUrl = getIntent().getStringExtra(KEY_URL);
		mTitle = getIntent().getStringExtra(KEY_TITLE);
		// With no URL there is no WebView history yet, so onBackPressed reaches finish(); initView
		// and initData in onCreate still run afterwards.
		if (TextUtils.isEmpty(mUrl) && !isFinishing()) {
			// 关闭当前页面
			onBackPressed();
		}
	}

	private void initView() {
		tv_navigatorLeft.setText("楼盘详情");
		tv_navigatorLeft.setVisibility(View.VISIBLE);
		tv_navigatorLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ib_titleShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reached only after MSG_SHARE has stored shareParams with a non-empty building_id
				// and made this button visible.
				netShare(shareParams.building_id);
			}
		});
	}

	/**
	 * 对页面逻辑进行初始化
	 */
	private void initData() {
		// Bound to the main looper because JavascriptInterface methods such as callNative run on a
		// WebView background thread; all UI work asked for by the page goes through this handler.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_GO_BACK:// 返回当前页面
					if (mWebView != null && mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						onBackPressed();
					}
					break;
				case MSG_CLOSE:// 关闭当前页面
					if (!isFinishing()) {
						onBackPressed();
					}
					break;
				case MSG_GO_BUILDING_HOUSES_DETAIL:// 打开房源
					// The bean that callNative attached to the message; its area and price are
					// passed on as they arrive.
					JsToNativeBean params = (JsToNativeBean) msg.obj;
					if (params != null) {
						Intent intent = new Intent(
								BuildingDetailActivity.this,
								HouseMatchActivity.class);
						intent.putExtra(
								"INTENT_KEY_HOUSEMATCH_BUILDINGID",
								params.building_id);
						intent.putExtra(
								"INTENT_KEY_HOUSEMATCH_BUILDINGNAME",
								params.building_name);
						intent.putExtra(
								"INTENT_KEY_HOUSEMATCH_AREA",
								params.area);
						intent.putExtra(
								"INTENT_KEY_HOUSEMATCH_PRICE",
								params.price);

						String houseType = params.house_type;
						// The house type extra is added only when non-empty, so otherwise the
						// target sees no such key at all.
						if (!StringUtil.isEmptyStr(houseType)) {
							intent.putExtra("INTENT_KEY_HOUSE_TYPE",
									houseType);
						}
						startActivity(intent);
					}
					break;
				case MSG_SHARE:// 分享
					shareParams = (JsToNativeBean) msg.obj;
					// The button is shown only when the bean carries a building_id, since netShare
					// posts that id.
					if (shareParams != null&& !StringUtil.isEmptyStr(shareParams.building_id)) {
						ib_titleShare.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		};

		WebSettings websettings = mWebView.getSettings();
		websettings.setJavaScriptEnabled(true);// 支持Javascript
		// Appends a marker to the default user agent, so requests from this WebView carry it.
		websettings.setUserAgentString(websettings.getUserAgentString()
				+ "appFenmetec");

		// Every load goes to the network rather than the WebView cache.
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置WebViewClient
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 进行协议的监听，tel协议打开拨号界面
				Uri parUri = Uri.parse(url);
				String scheme = parUri.getScheme();
				// tel: links go to the dialer and every other URL loads in this same WebView;
				// returning true skips the default handling, so links never leave the app.
				if (!StringUtil.isEmptyStr(scheme) && scheme.equals("tel")) {
					call(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden only at 100; any lower value shows it with that progress.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
			}
		});
		// Pages call window.AppHandler.callNative(json); only methods annotated
		// @JavascriptInterface on JsToNative are reachable from JavaScript.
		mWebView.addJavascriptInterface(new JsToNative(), "AppHandler");// 内部Js变量
		mWebView.loadUrl(mUrl);
	}
	@JavascriptInterface
	public void call(String url){
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));  
		// The dial intent is started only when CALL_PHONE has been granted; otherwise the tap does
		// nothing.
		if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
		startActivity(intent);
		}
	}
	/**
	 * 网络请求楼盘分享信息
	 */
	private void netShare(String building_id) {

		String url = "http://api.app.example/platform/share/";
		// 网络请求参数
		Map<String, String> mapRequest = new HashMap<String, String>();
		mapRequest.put("building_id", building_id);
		// On success the response's JSON object feeds the action sheet; errors are only printed.
		NetRequest.post(url, mapRequest, new NetRequest.NetRequestCallBack() {
			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				if (ex instanceof HttpException) {
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					String responseMsg = httpEx.getMessage();
					String errorResult = httpEx.getResult();
				}
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				JSONObject jsonObject = JSON.parseObject(result);
				showPopType(jsonObject);
			}
			@Override
			public void onNetMsg(String code, String msg) {
			}
		});
	}
	
	private void showPopType( final JSONObject jsonObject) {
		ArrayList<ActionBean> shareIconList = new ArrayList<ActionBean>();
		// A single WeChat entry; ActionSheet reports the picked item to itemClickOk as a where
		// string.
		shareIconList.add(new ActionBean(null, R.drawable.icon_wechat, 1));
		ActionSheet actionSheet = new ActionSheet(mActivity);
		actionSheet.showMoment("share",1, shareIconList, 14f,new ActionSheet.ActionSheetItemClickListener() {
			@Override
			public void itemClickOk(String where) {
				ShareContent content = new ShareContent(mActivity);
					try {
						// share_url, title, sub_title and pic_url fill the content, with sub_title
						// used both as content text and as message info.
						content.setContentUrl(jsonObject.getString("share_url"))
						.setTitleText(jsonObject.getString("title"))
						.setContentText(jsonObject.getString("sub_title"))
						.setMessageInfo(jsonObject.getString("sub_title"))
						.setImageUrl(jsonObject.getString("pic_url"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				// 点击统计
					Map<String, Object> map = new HashMap<String, Object>();
					// The click is recorded, with the shared URL as detail_url, before the where
					// check, so it is logged for any picked item.
					map.put("detail_url", jsonObject.getString("share_url"));
					map.put("event_id", "detail_share");
					ClickAgent.getInstance().setCustomClick(map);
				
				
				// Only where "0" triggers the WeChat share.
				if ("0".equals(where)) {
					// 微信分享
					content.shareToWeChatWithImage(false);
					return;
				}
			}
		});
	}
	/**
	 * 在当前页面操作返回键（Android控制器、虚拟控制器），查看是否还有上级页面，有则是上级页面，没有则关闭当前页
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of Back are consumed here and only the up calls
		// onBackPressed, so one press steps back once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * 捕获back按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
			} else if (!isFinishing()) {
				onBackPressed();
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Web history is used first; the activity finishes only when the WebView has no page to go
		// back to, or is still null.
		if (mWebView != null) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		} else {
			finish();
		}

	}

	/**
	 * Object exposed to page JavaScript under the name AppHandler.
	 */
	private class JsToNative {
		public JsToNative() {
		}

		@JavascriptInterface
		public void callNative(String params) {
			if (mHandler != null) {
				JsToNativeBean bean = JSONObject.parseObject(params,
						JsToNativeBean.class);
				// type is a numeric string; a non-numeric value makes parseInt throw
				// NumberFormatException inside the bridge call.
				int type = Integer.parseInt(bean.type);
				// The obtained message carries the bean only for types 5 and 13; types 1 and 2
				// send empty messages instead, and unknown types are ignored.
				Message msg = Message.obtain();
				msg.obj = bean;
				switch (type) {
				// 返回当前页面
				case 1:
					mHandler.sendEmptyMessage(MSG_GO_BACK);
					break;
				// 关闭当前页面
				case 2:
					mHandler.sendEmptyMessage(MSG_CLOSE);
					break;
				// 打开楼盘匹配房源
				case 5:
					msg.what = MSG_GO_BUILDING_HOUSES_DETAIL;
					mHandler.sendMessage(msg);
					break;
				// 楼盘分享
				case 13:
					msg.what = MSG_SHARE;
					mHandler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		}
	}
}
