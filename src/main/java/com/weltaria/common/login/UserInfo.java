package com.weltaria.common.login;

/**
 * A signed-in user as DBTLogin hands it to the game.
 */
public class UserInfo {
	public enum UserType {TOURIST, SDK, QQ, WECHAT, FACEBOOK}

	public String userId;
	/**
	 * Can equal userId, since DBTLoginHandler fills both with the same id.
	 */
	public String openId;
	public String nickName;
	public UserType type;
}
