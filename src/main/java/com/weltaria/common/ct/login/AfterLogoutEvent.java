package com.weltaria.common.ct.login;

/**
 * Told once CtLogoutHelper has signed the user off.
 */
public interface AfterLogoutEvent {
	/**
	 * Called once the sign-off in CtLogoutHelper has finished.
	 */
	void afterLogout();
}
