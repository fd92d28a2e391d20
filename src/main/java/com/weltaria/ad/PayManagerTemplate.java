package com.weltaria.ad;

import com.weltaria.common.login.LoginDelegate;

import java.lang.reflect.Method;

/**
 * The payment module's manager, com.weltaria.ad.PayManager, found by reflection; without the
 * module this default stands in, and its login fails.
 */
public class PayManagerTemplate {
	private static PayManagerTemplate instance;

	public static synchronized PayManagerTemplate getInstance() {
		try {
			// The module is looked up again on every call, and the fallback instance is made only
			// when that lookup fails.
			Method method = Class.forName("com.weltaria.ad.PayManager").getMethod("getInstance");
			return (PayManagerTemplate) method.invoke(null);
		} catch (Exception e) {
			if (instance == null)
				instance = new PayManagerTemplate();
		}
		return instance;
	}

	public void thirdUserLogin(LoginDelegate delegate) {
		// Code -1 with a fixed message is the only answer while no payment module is present.
		delegate.onLoginFailed(-1, "没有支付模块，无法登录");
	}
}
