// Stand-in for an ad network adapter of the ad SDK, which can not be had here: AdsClassLoader
// only lists the class.
package com.jh.adapters;

public class TTAdSplashAdapter {
}
