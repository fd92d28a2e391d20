// Stand-in for the ShareSDK sign-in service, which can not be had here: the platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
