// Stand-in for the ad SDK's own-network manager, which can not be had here: the last one made is
// the instance.
package com.jh.manager;

public class DAUAdsManagerDBT extends DAUAdsManagerBase {
	private static DAUAdsManagerDBT instance;

	public DAUAdsManagerDBT() {
		instance = this;
	}

	public static DAUAdsManagerDBT getInstance() {
		return instance;
	}
}
