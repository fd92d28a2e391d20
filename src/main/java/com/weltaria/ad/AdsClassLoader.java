/*
 * Supplies two registries: one maps a manager name to its instance, and one maps an ad format key
 * to the adapter classes for that format. Both methods build new maps and lists on every call, so
 * callers never share them. Adapters are listed as class literals, and each list keeps the
 * insertion order below, grouped by ad network.
 */
package com.weltaria.ad;

import com.jh.adapters.AdtaloBannerAdapter;
import com.jh.adapters.AdtaloIntertitialAdapter;
import com.jh.adapters.AdtaloNativeAdapter;
import com.jh.adapters.AdtaloSplashAdapter;
import com.jh.adapters.AdtaloVideoAdapter;
import com.jh.adapters.AdviewBannerAdapter;
import com.jh.adapters.AdviewInterstitialAdapter;
import com.jh.adapters.AdviewSplashAdapter;
import com.jh.adapters.AdviewVideoAdapter;
import com.jh.adapters.BaiduBannerAdapter;
import com.jh.adapters.BaiduInterstitialAdapter;
import com.jh.adapters.BaiduNativeAdapter;
import com.jh.adapters.BaiduSplashAdapter;
import com.jh.adapters.BaiduVideoAdapter;
import com.jh.adapters.DBTApiApp;
import com.jh.adapters.DBTApiBannerAdapter;
import com.jh.adapters.DBTApiInterstitialAdapter;
import com.jh.adapters.DBTApiNativeAdapter;
import com.jh.adapters.DBTApiSplashAdapter;
import com.jh.adapters.DBTApiVideoAdapter;
import com.jh.adapters.DBTApiVideoIntersAdapter;
import com.jh.adapters.GDTBanner2Adapter;
import com.jh.adapters.GDTBannerAdapter;
import com.jh.adapters.GDTExpressAdapter;
import com.jh.adapters.GDTExpressInterstitialAdapter;
import com.jh.adapters.GDTExpressSplashAdapter;
import com.jh.adapters.GDTInters2Adapter;
import com.jh.adapters.GDTInterstitialAdapter;
import com.jh.adapters.GDTNative2Adapter;
import com.jh.adapters.GDTNative2BannerAdapter;
import com.jh.adapters.GDTNative2IntersAdapter;
import com.jh.adapters.GDTNative2SplashAdapter;
import com.jh.adapters.GDTNativeAdapter;
import com.jh.adapters.GDTNativeBannerAdapter;
import com.jh.adapters.GDTNativeIntersAdapter;
import com.jh.adapters.GDTNativeSplashAdapter;
import com.jh.adapters.GDTSplashAdapter;
import com.jh.adapters.GDTVideoAdapter;
import com.jh.adapters.MintegralBannerAdapter;
import com.jh.adapters.MintegralInterstitialAdapter;
import com.jh.adapters.MintegralVideoAdapter;
import com.jh.adapters.MintegralVideoInterstitialAdapter;
import com.jh.adapters.SigmobAdApp;
import com.jh.adapters.SigmobVideoAdapter;
import com.jh.adapters.SigmobVideoInterstitialAdapter;
import com.jh.adapters.TTAdBannerAdapter;
import com.jh.adapters.TTAdExpressBannerAdapter;
import com.jh.adapters.TTAdExpressInterstitialAdapter;
import com.jh.adapters.TTAdFSVideoAdapter;
import com.jh.adapters.TTAdInterstitialAdapter;
import com.jh.adapters.TTAdNativeAdapter;
import com.jh.adapters.TTAdNativeBannerAdapter;
import com.jh.adapters.TTAdNativeInterstitialAdapter;
import com.jh.adapters.TTAdSplashAdapter;
import com.jh.adapters.TTAdVideoAdapter;
import com.jh.adapters.UniplayBannerAdapter;
import com.jh.adapters.UniplayInterstitialAdapter;
import com.jh.adapters.UniplayVideoAdapter;
import com.jh.manager.DAUAdsManagerBase;
import com.jh.manager.DAUAdsManagerDBT;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsClassLoader {

	/**
	 * 管理器加载
	 */
	public static HashMap<String, DAUAdsManagerBase> getManagerClass() {
		// A new map on each call; if creating the manager throws an Exception, the map comes back
		// empty.
		HashMap<String, DAUAdsManagerBase> mManagerMap = new HashMap<String, DAUAdsManagerBase>();
		try {
			// 独播体管理器
			new DAUAdsManagerDBT();
			// Callers must look the manager up by this exact string key.
			mManagerMap.put("DAUAdsManagerDBT", DAUAdsManagerDBT.getInstance());
		} catch (Exception e) {

		}
		// Debug log of the resulting map.
		DAULogger.LogDByDebug("DAUAdsManagerLoader  mManagerMap : " + mManagerMap);
		return mManagerMap;
	}

	/**
	 * Adapter加载
	 */
	public static HashMap<String, List<Class<?>>> getAdapterClass() {
		// Keyed by the six format names put in below; a lookup with any other key gets null from
		// the HashMap.
		HashMap<String, List<Class<?>>> mAdapterMap = new HashMap<String, List<Class<?>>>();
		// Holds app-level classes (DBTApiApp and SigmobAdApp), not format adapters.
		List<Class<?>> mAdapterAppList = new ArrayList<Class<?>>();
		List<Class<?>> mAdapterBannerList = new ArrayList<Class<?>>();
		List<Class<?>> mAdapterInterList = new ArrayList<Class<?>>();
		List<Class<?>> mAdapterSplashList = new ArrayList<Class<?>>();
		List<Class<?>> mAdapterVideoList = new ArrayList<Class<?>>();
		List<Class<?>> mAdapterNativeList = new ArrayList<Class<?>>();
		// If an Exception is thrown partway, each list keeps what was added before it and the map
		// is still returned. The catch covers Exception only, so an Error such as
		// NoClassDefFoundError is not handled here.
		try {
			// The Adview adapters go first in four lists; native gets none from this group.
			mAdapterBannerList.add(AdviewBannerAdapter.class);
			mAdapterInterList.add(AdviewInterstitialAdapter.class);
			mAdapterSplashList.add(AdviewSplashAdapter.class);
			mAdapterVideoList.add(AdviewVideoAdapter.class);

			// banner
			mAdapterBannerList.add(GDTBannerAdapter.class); // 广点通
			// Native-rendered classes are registered under banner, so a class can serve a format
			// other than the one its name suggests.
			mAdapterBannerList.add(GDTNativeBannerAdapter.class); // 自定义natvie 作为banner
			mAdapterBannerList.add(GDTNative2BannerAdapter.class); // 自定义natvie2 作为banner
			mAdapterBannerList.add(GDTBanner2Adapter.class); // banner2 作为banner

			// inters
			mAdapterInterList.add(GDTInterstitialAdapter.class); // 广点通
			// The inters list receives GDT-prefixed classes from three kinds of source:
			// interstitial, native-as-interstitial and express.
			mAdapterInterList.add(GDTNativeIntersAdapter.class); // 自定义natvie 作为插屏
			mAdapterInterList.add(GDTNative2IntersAdapter.class); // 自定义native2作为插屏
			mAdapterInterList.add(GDTExpressInterstitialAdapter.class); // 广点通模板插屏
			mAdapterInterList.add(GDTInters2Adapter.class); // 广点通
			// splash
			mAdapterSplashList.add(GDTSplashAdapter.class); // 广点通
			// Native and express sources fill splash slots here as well.
			mAdapterSplashList.add(GDTNativeSplashAdapter.class); // 自定义natvie 作为开屏
			mAdapterSplashList.add(GDTNative2SplashAdapter.class); // 自定义native2作为开屏
			mAdapterSplashList.add(GDTExpressSplashAdapter.class); // 广点通 模板广告作为开屏
			// video
			mAdapterVideoList.add(GDTVideoAdapter.class); // 广点通
			// native
			mAdapterNativeList.add(GDTNativeAdapter.class); // 广点通
			// The native list gets three GDT-prefixed classes: standard, native 2 and express.
			mAdapterNativeList.add(GDTNative2Adapter.class); // 自定义native 2
			mAdapterNativeList.add(GDTExpressAdapter.class); // 广点通 模板 广告

			// banner
			mAdapterBannerList.add(TTAdBannerAdapter.class); // 穿山甲
			mAdapterBannerList.add(TTAdNativeBannerAdapter.class); // 穿山甲自渲染横幅
			mAdapterBannerList.add(TTAdExpressBannerAdapter.class); // 穿山甲模板banner
			//inter
			mAdapterInterList.add(TTAdInterstitialAdapter.class); // 穿山甲
			mAdapterInterList.add(TTAdNativeInterstitialAdapter.class); // 穿山甲自渲染插屏
			// A full-screen video class is listed under inters, not video.
			mAdapterInterList.add(TTAdFSVideoAdapter.class); // 穿山甲全屏视频做插屏
			mAdapterInterList.add(TTAdExpressInterstitialAdapter.class); // 穿山甲模版插屏
			//splash
			mAdapterSplashList.add(TTAdSplashAdapter.class); // 穿山甲
			//video
			mAdapterVideoList.add(TTAdVideoAdapter.class); // 穿山甲
			//native
			mAdapterNativeList.add(TTAdNativeAdapter.class); // 穿山甲

			// banner
			mAdapterBannerList.add(BaiduBannerAdapter.class); // 百度
			//inter
			mAdapterInterList.add(BaiduInterstitialAdapter.class); // 百度
			//splash
			mAdapterSplashList.add(BaiduSplashAdapter.class); // 百度
			//video
			mAdapterVideoList.add(BaiduVideoAdapter.class); // 百度
			//native
			mAdapterNativeList.add(BaiduNativeAdapter.class); // 百度

			//mintegral
			mAdapterInterList.add(MintegralVideoInterstitialAdapter.class); // mintegral Reward 插屏
			mAdapterInterList.add(MintegralInterstitialAdapter.class); // mintegral 插屏
			//video
			mAdapterVideoList.add(MintegralVideoAdapter.class); // mintegral
			// banner
			mAdapterBannerList.add(MintegralBannerAdapter.class); // mintegral

			// banner
			mAdapterBannerList.add(AdtaloBannerAdapter.class); // adtalo
			// inters
			mAdapterInterList.add(AdtaloIntertitialAdapter.class); // adtalo
			// splash
			mAdapterSplashList.add(AdtaloSplashAdapter.class); // adtalo
			//video
			mAdapterVideoList.add(AdtaloVideoAdapter.class); // adtalo
			//native
			mAdapterNativeList.add(AdtaloNativeAdapter.class); // adtalo

			// app
			mAdapterAppList.add(DBTApiApp.class); // 独播体
			//banner
			mAdapterBannerList.add(DBTApiBannerAdapter.class); // 独播体
			//inters
			mAdapterInterList.add(DBTApiInterstitialAdapter.class); // 独播体
			// A video class placed in inters, giving DBTApi two interstitial entries.
			mAdapterInterList.add(DBTApiVideoIntersAdapter.class); // 独播体
			//splash
			mAdapterSplashList.add(DBTApiSplashAdapter.class); // 独播体
			//video
			mAdapterVideoList.add(DBTApiVideoAdapter.class); // 独播体
			//native
			mAdapterNativeList.add(DBTApiNativeAdapter.class); // 独播体

			//banner
			mAdapterBannerList.add(UniplayBannerAdapter.class); // uniplay
			//inters
			mAdapterInterList.add(UniplayInterstitialAdapter.class); // uniplay
			//video
			mAdapterVideoList.add(UniplayVideoAdapter.class); // uniplay

			//app
			mAdapterAppList.add(SigmobAdApp.class); // sigmob
			//video
			mAdapterVideoList.add(SigmobVideoAdapter.class); // sigmob
			//inters
			mAdapterInterList.add(SigmobVideoInterstitialAdapter.class); // sigmob

		} catch (Exception e) {

		}
		// Final sizes: app 2, banner 13, inters 18, splash 9, video 9, native 7.
		mAdapterMap.put("app", mAdapterAppList);
		mAdapterMap.put("banner", mAdapterBannerList);
		mAdapterMap.put("inters", mAdapterInterList);
		mAdapterMap.put("splash", mAdapterSplashList);
		mAdapterMap.put("video", mAdapterVideoList);
		mAdapterMap.put("native", mAdapterNativeList);
		// Debug log of the full adapter map.
		DAULogger.LogDByDebug("DAUAdsManagerLoader  mAdapterMap : " + mAdapterMap);
		return mAdapterMap;
	}

}
