// Stand-in for the ShareSDK sign-in service, which can not be had here: the platform's name.
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
