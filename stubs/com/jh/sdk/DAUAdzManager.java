// Stand-in for the ad SDK's configuration manager, which can not be had here: it holds the ad
// app id, the A/B channel suffix and the detail-report switch that the ad configuration sets.
package com.jh.sdk;

public class DAUAdzManager {
	private static final DAUAdzManager instance = new DAUAdzManager();
	public String appId = "";
	public String chanl_TestAB = "";
	public String adsUpMoreDtl = "0";

	public static DAUAdzManager getInstance() {
		return instance;
	}
}
