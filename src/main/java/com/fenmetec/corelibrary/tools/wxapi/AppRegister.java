/*
 * On any broadcast it delivers, this receiver creates a WeChat OpenSDK API object from the
 * receiving context and registers the app id held in wxId with it.
 */
package com.fenmetec.corelibrary.tools.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		String wxId = "YOUR_WX_APP_ID";
		api.registerApp(wxId);
	}
}
