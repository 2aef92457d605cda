/*
 * Phone helpers: a regex check for 11-digit mobile numbers by prefix, and a call routine that only
 * opens the dialer with the number filled in, since ACTION_DIAL does not place the call.
 */
package com.fenmetec.app.tools;

import android.content.Intent;
import android.net.Uri;

import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.utils.MToast;

import java.util.regex.Pattern;

public class PhoneUtils {

	public static boolean isMobile(String mobiles) {
		// A three-character prefix and then exactly eight digits, anchored at both ends; for
		// example 13 followed by nine digits matches, but 12 followed by nine digits does not.
		String regExp = "^(13[0-9]|14[5|7]|15[0-9]|17[0|1|3|5|6|7|8]|18[0-9]|19[0-9])\\d{8}$";
		// Compiles the pattern on every call and throws on a null argument.
		return Pattern.matches(regExp, mobiles);
	}

    /**
     * 打电话
     */
    public static void call(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // An empty number returns silently, with no toast.
        if (StringUtil.isEmptyStr(phoneNumber)) {
            return;
        }
        Uri data = Uri.parse("tel:" + phoneNumber);
        if (data != null) {
            intent.setData(data);
            // Started from the application context, hence FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Envi.appContext.startActivity(intent);
        } else {
            MToast.shortToast("没有联系人电话!");
        }
    }
}
