// Stand-in for the ShareSDK sign-in service, which can not be had here: the platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
