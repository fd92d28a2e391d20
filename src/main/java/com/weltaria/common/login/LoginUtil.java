package com.weltaria.common.login;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The app's login type, from the manifest meta-data LOGIN_TYPE: "0" tourist, "2" the payment
 * SDK's login, else the digits of the picker's rows; "" when the app sets none.
 */
public class LoginUtil {

	public static String getAppLoginType(Activity act) {
		try {
			Object type = act.getPackageManager().getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.get("LOGIN_TYPE");
			return type == null ? "" : type.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
