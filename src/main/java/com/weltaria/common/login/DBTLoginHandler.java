/*
 * Adapts a ShareSDK platform's sign-in callbacks to LoginCallback. A completed action becomes a
 * UserInfo built from the platform's stored account data and tagged with the user type fixed at
 * construction. Errors and cancels both become onFailed.
 */
package com.weltaria.common.login;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * Turns a sign-in platform's answer into a UserInfo of the given type.
 */
public class DBTLoginHandler implements PlatformActionListener {
	/**
	 * On failure, failCode is the platform action number as text, and the message starts with the
	 * platform name.
	 */
	public interface LoginCallback {
		void onSuccess(UserInfo info);

		void onFailed(String failCode, String message);
	}

	private final UserInfo.UserType userType;
	private final LoginCallback callback;

	public DBTLoginHandler(UserInfo.UserType userType, LoginCallback callback) {
		this.userType = userType;
		this.callback = callback;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		UserInfo info = new UserInfo();
		// userId and openId get the same value: the platform's stored user id.
		info.userId = platform.getDb().getUserId();
		info.openId = platform.getDb().getUserId();
		info.nickName = platform.getDb().getUserName();
		info.type = userType;
		callback.onSuccess(info);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		callback.onFailed(String.valueOf(action), platform.getName() + ": " + t.getMessage());
	}

	@Override
	public void onCancel(Platform platform, int action) {
		callback.onFailed(String.valueOf(action), platform.getName() + ": cancel");
	}
}
