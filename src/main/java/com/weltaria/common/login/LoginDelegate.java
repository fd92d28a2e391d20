package com.weltaria.common.login;

/**
 * The game's side of DBTLogin: a user, or a failure with its code and text.
 */
public interface LoginDelegate {
	void onLoginSuccess(UserInfo userInfo);

	/**
	 * errorCode is an int here, while DBTLoginHandler gives its failure code as text.
	 */
	void onLoginFailed(int errorCode, String info);
}
