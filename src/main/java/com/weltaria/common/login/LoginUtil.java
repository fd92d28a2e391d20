package com.weltaria.common.login;

import android.app.Activity;

import com.weltaria.common.ContantReader;

/**
 * The app's login type, the text of AdsConstant.LoginType: "0" tourist, "2" the payment SDK's
 * login, else the digits of the picker's rows; "" when the app sets none.
 */
public class LoginUtil {

	/**
	 * act is not used; the value comes only from the app's constants.
	 */
	public static String getAppLoginType(Activity act) {
		return ContantReader.getAdsContantValueString("LoginType", "");
	}
}
