// Stand-in for the ad SDK's manager base class, which can not be had here.
package com.jh.manager;

public class DAUAdsManagerBase {
}
