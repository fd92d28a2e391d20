/*
 * Base ad manager for a Cocos2d-x game. Banner, interstitial and video requests become messages
 * that AdsHandler handles on the main looper, where it calls overridable view hooks or
 * UserGameHelper game callbacks. startRquestAds must run first: until it creates the handler, the
 * show, hide and video-callback methods post nothing. Showing an interstitial takes two steps:
 * willShowInterstitial arms a flag and showInterstitial uses it up, so onResume shows the "home"
 * interstitial only if one was armed. willInitSplash uses the AppLocation setting to choose
 * between starting the splash directly and running a GDPR consent flow first.
 */
package com.weltaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.View;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.helpers.GDPRConsentFormListener;
import com.weltaria.common.helpers.GDPRConsentInfoUpdateListener;
import com.weltaria.common.helpers.GDPRHelperTemplate;
import com.weltaria.common.net.NetUtil;
import com.weltaria.game.UserGameHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

@Keep
public class AdsManagerTemplate extends AdsManagerTemplateBase{

	public static boolean isNeedGetFource = true;

	protected String adName = "ad platform";

	/**
	 * Armed by willShowInterstitial and cleared by showInterstitial once its message is posted;
	 * showInterstitial does nothing while this is false.
	 */
	protected boolean willShowInterstital = false;

	/**
	 * Takes the value willShowInterstital has when the object is built (false) and does not follow
	 * later changes to that field.
	 */
	public boolean isOutside = willShowInterstital;

	/**
	 * Message codes that AdsHandler.handleMessage switches on, so they must stay distinct.
	 */
	public static final int MSG_SHOW_BANENR = 0;
	public static final int MSG_HIDDEN_BANENR = 1;
	public static final int MSG_SHOW_INTERSTITAL = 2;
	public static final int MSG_HIDDEN_INTERSTITAL = 3;
	public static final int MSG_SHOW_SPLASH = 4;
	public static final int MSG_VIDEO_STATUS = 5;
	public static final int MSG_VIDEO_REWARD = 6;
	public static final int MSG_VIDEO_REWARD_FAILED = 7;
	public static final int MSG_VIDEO_RETRY = 8;

	/**
	 * Set by showVideo and sent back to the game as arg1 of the reward messages; -1 marks a video
	 * started by playVideo, for which no reward or failure message is sent.
	 */
	protected int videoFlag = 0;

	/**
	 * Written by setVideoStatus; playVideo treats 2 as "a video can be shown".
	 */
	private int videoStatus = 0;

	public enum TrackType{
		TRACK_DRAW,
		TRACK_SHOW,
		TRACK_CLOSE,
		TRACK_CLICK,
		TRACK_DOWN,
		TRACK_INSTALL,
		TRACK_OPEN
	}

	public enum ADSTYPE{
		BANNER,
		INSERT,
		SPLASH,
		NATIVE,
		NATIVE2,
		VIDEO,
	}

	public interface AdsFeedCallback {
		void onRequestFeedAdFail(String msg, int code);
		void onRequestFeedAdSuccess(String game, List<FeedAdsInfo> result);
	}

	/**
	 * Loads com.weltaria.ad.AdsManager by name and calls its static getInstance. Any exception,
	 * including a missing class or a failed cast, is printed and turned into a null return.
	 */
	public static AdsManagerTemplate getInstance() {
		try {
			Class<?> externalBuildConfig = Class
					.forName("com.weltaria.ad.AdsManager");

			Method instance = externalBuildConfig
					.getMethod("getInstance");
			return (AdsManagerTemplate) instance.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void initAds(Context context) {
        saveInitTime(context);
	}

    public void initAds(Application application) {
        saveInitTime(application);
    }

	public void initPlatform() {
	}

	public void initPlatform(List<Class<?>> userDatasList) {
	}

	/**
	 * The handler is created before the init steps because every later show, hide and video
	 * callback posts through it.
	 */
	public void startRquestAds(Context context) {
		handler = new AdsHandler(this, context);
		willInitBanner(context);
		willInitInterstital(context);
		initVideo(context);
        initBannerAndInterstitial(context);
	}

    public void initBannerAndInterstitial(Context context) {}

	/**
	 * 上报无网络事件
	 *
	 * @param ctx  上下文
	 * @param game 插屏位置
	 */
	private void onEventNoNet(final Context ctx, final String game) {
		if (!isInterstitialReady()) {//当前无插屏广告则上报
			boolean isConnecting = NetUtil.isConnectingNet(ctx);
			if (isConnecting) {
				// Used only to log how long the ping took.
				final long startTime = System.currentTimeMillis();
				UserApp.curApp().getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						final boolean isPingConnecting = NetUtil.isPingConnecting(null);
						UserApp.LogD(adName, "查询网络状态：" + isPingConnecting + ",获取外网状态耗时：" + (System.currentTimeMillis() - startTime));
						//连网不可访问外网则上报
						if (!isPingConnecting) {
							AdsAnalytics.EventAdsAnalyticsNoNet(ctx, ADSTYPE.INSERT, game);
							//上报无外网权限
							AdsAnalytics.EventAdsAnalyticsNoNetPermission(ctx, ADSTYPE.INSERT, game);
						}
					}
				});
			} else {
				UserApp.LogD(adName, "查询网络状态-无网络连接");
				//无网
				AdsAnalytics.EventAdsAnalyticsNoNet(ctx, ADSTYPE.INSERT, game);
			}
		}
	}

	protected void willInitBanner(Context context){
		if(isNoBanner()){
			return;
		}
		initBanner(context);
	}

	protected void willInitInterstital(Context context) {
		if(isNoInterstitial()){
			return;
		}
		initInterstital(context);
	}

	/**
	 * 初始化banner
	 *
	 * @param context
	 */
	protected void initBanner(Context context) {
	}

	/**
	 * 初始化插屏
	 *
	 * @param context
	 */
	protected void initInterstital(Context context) {
	}

	protected void showBannerView(Context context, int position){
    }

	protected void hiddenBannerView(Context context){
    }

	protected void showInterstitalView(Context context){
    }

	protected void hiddenInterstitalView(Context context){
    }

	/**
	 * 播放视频
	 *
	 * @return
	 */
	public boolean playVideo(boolean buy, String game) {
		Context context = Cocos2dxActivity.getContext();
		if(videoStatus == 2){
			showVideo(context, -1);
            return true;
		}else if(buy && isInterstitialReady()){
			showInterstitialStatic(game);
            return true;
		}
		return false;
	}

	/**
	 * 初始化视频
	 */
	public void initVideo(Context context) {
		if(VideoManagerTemplate.getInstance()!=null){
			VideoManagerTemplate.getInstance().initVideo(context);
		}
	}

	/**
	 * 展示视频
	 */
	public void showVideo(Context context, int flag) {
		// Stored before delegating, so that the reward callbacks later forward this flag.
		videoFlag = flag;
		if(VideoManagerTemplate.getInstance()!=null){
			// The context argument is not passed on; the Cocos2dx activity context is used
			// instead.
			VideoManagerTemplate.getInstance().showVideo(Cocos2dxActivity.getContext(), flag);
		}
	}

	/**
	 * 视频是否可用
	 */
	public boolean isVideoReady(Context context) {
		return false;
	}

	/**
	 * 视频追踪
	 */
	public void trackVideo(int url) {
	}

	/**
	 * 在启动act时暂停视频
	 */
	public void StarActPause() {
	}

	/**
	 * 在启动act时恢复视频
	 */
	public void StarActResume() {
	}

	/**
	 * 把视频的状态从外部载入
	 */
	public void setVideoStatus(final int status) {
		// The status is stored even when no message is posted. The game's video button is updated
		// on the main looper only when video is allowed and the handler exists.
		videoStatus = status;
		if(isAllowShowVideo() && handler != null){
			UserApp.LogD(adName, "视频状态:" + status);
			Message msg = handler.obtainMessage();
			msg.what = MSG_VIDEO_STATUS;
			msg.arg1 = status;
			handler.sendMessage(msg);
		}
	}

	public void videoReward() {
		// -1 means the video came from playVideo, which grants no reward.
		if(videoFlag == -1){
			return;
        }

        if(isAllowShowVideo() && handler != null){
			UserApp.LogD(adName, "获取视频奖励");
			Message msg = handler.obtainMessage();
			msg.what = MSG_VIDEO_REWARD;
			msg.arg1 = videoFlag;
			handler.sendMessage(msg);
		}
	}

	public void videoRewardFailed() {
        if(videoFlag == -1){
            return;
        }

		if(isAllowShowVideo() && handler != null){
            UserApp.LogD(adName, "获取视频奖励失败，中途退出");
			Message msg = handler.obtainMessage();
			msg.what = MSG_VIDEO_REWARD_FAILED;
			msg.arg1 = videoFlag;
			handler.sendMessage(msg);
		}
	}

	protected void reloadVideo() {
	}

	protected void reloadVideoDelay(final long time) {
		// Posts MSG_VIDEO_RETRY after time milliseconds, and the handler then calls reloadVideo.
		// onDestory and stop remove retries that are still pending.
		if(isAllowShowVideo() && handler != null){
			Message msg = handler.obtainMessage();
			msg.what = MSG_VIDEO_RETRY;
			handler.sendMessageDelayed(msg, time);
		}
	}

	/**
	 * Static so that the GDPR callbacks, which run later, see the value read when willInitSplash
	 * started.
	 */
	private static boolean isNoSplash;

	public void initSplash(Context context) {}

	public void willInitSplash(final Context context) {
		UserApp.LogD("将要初始化开屏");
		isNoSplash = isNoSplash();
		// The context must be a WelcomeAct, or this cast throws ClassCastException.
		final WelcomeAct welcomeAct = (WelcomeAct) context;

		// With AppLocation at its default of 0 there is no consent step. With no splash the
		// activity is marked ready through bIsInitReady = 1; otherwise the splash starts.
		if(AdsContantReader.getAdsContantValueInt("AppLocation", 0) == 0){
			if(isNoSplash){
				welcomeAct.bIsInitReady = 1;
			}else{
				initSplash(context);
			}
		}else{
			// Any other AppLocation requests consent info first. EEA or unknown users see the
			// consent form, and closing it calls initSuccess. Errors and non-EEA users fall back
			// to initSplash, or to initFail when there is no splash.
			String [] AD_UNIT_ID_PUBLISHER_IDS = {""};
			AD_UNIT_ID_PUBLISHER_IDS[0] = getPublisherId("ca-app-pub-3940256099942544~3347511713");
			GDPRHelperTemplate.getInstance().requestGDPRInfo(context,AD_UNIT_ID_PUBLISHER_IDS, new GDPRConsentInfoUpdateListener() {
				@Override
				public void onConsentInfoUpdated(boolean requestLocationInEeaOrUnknown) {
					UserApp.LogD("初始GDPR成功，是否为欧盟地区:" + requestLocationInEeaOrUnknown);
					// The answer arrives asynchronously, so an activity that is already finishing
					// is left untouched.
					if(welcomeAct == null || welcomeAct.isFinishing()){
						return;
					}

					if(requestLocationInEeaOrUnknown){
						GDPRHelperTemplate.getInstance().showGDPRInLuncherAct(welcomeAct, new GDPRConsentFormListener() {
							@Override
							public void onConsentFormClosed(int consentStatus, Boolean userPrefersAdFree) {
								UserApp.LogD("GDPR onConsentFormClosed consentStatus:" + consentStatus);
								// Records that the consent form was shown and clears the dialog
								// flag before the welcome screen continues.
								GDPRHelperTemplate.getInstance().saveLuncherActShowFlag(UserApp.curApp());
								GDPRHelperTemplate.getInstance().setShowGDPRDialog(false);
								welcomeAct.initSuccess();
							}

							@Override
							public void onConsentFormError(String errorDescription) {
								UserApp.LogD("GDPR onConsentFormError errorDescription:" + errorDescription);
								if(!isNoSplash){
									initSplash(welcomeAct);
								}
								else{
									welcomeAct.initFail();
								}
							}

							@Override
							public void onConsentFormLoaded() {
								super.onConsentFormLoaded();
								UserApp.LogD("GDPR onConsentFormLoaded");
								GDPRHelperTemplate.getInstance().setShowGDPRDialog(true);
							}

							@Override
							public void onConsentFormOpened() {
								UserApp.LogD("GDPR onConsentFormOpened");
								super.onConsentFormOpened();
							}
						});
					}else{
						if(!isNoSplash){
							initSplash(welcomeAct);
						}
						else{
							welcomeAct.initFail();
						}
					}
				}

				@Override
				public void onFailedToUpdateConsentInfo(String errorDescription) {
					UserApp.LogD("初始GDPR失败:" + errorDescription);
					if(welcomeAct == null || welcomeAct.isFinishing()){
						return;
					}

					if(!isNoSplash){
						initSplash(welcomeAct);
					}
					else{
						welcomeAct.initFail();
					}
				}
			});
		}
	}

	/**
	 * Returns the text from "pub" up to, but not including, "~": "ca-app-pub-123~456" gives
	 * "pub-123". Returns "" when "pub" does not come before "~", including when neither is
	 * present.
	 */
	private static String getPublisherId(String str){
		int pubIndex = str.indexOf("pub");
		int tildeIndex = str.indexOf("~");
		if(pubIndex < tildeIndex){
			return str.substring(pubIndex, tildeIndex);
		}
		return "";
	}

	public void onResume() {
		// Posts only if an interstitial was armed, so an armed interstitial appears when the game
		// comes back to the foreground.
		showInterstitial("home");
		if(VideoManagerTemplate.getInstance()!=null){
			VideoManagerTemplate.getInstance().onResume();
		}
	}

	public void onPause() {
		if(VideoManagerTemplate.getInstance()!=null){
			VideoManagerTemplate.getInstance().onPause();
		}
	}

	public void onDestroySplash(Context context) {
	}

	public void onDestory() {
		UserApp.LogD(adName, "onDestroy");
		if (handler != null) {
			// Drops all pending messages, including delayed video retries.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void requestFeedAds(Context context, String game, int w, AdsFeedCallback feedCallback) {
		// By default this fails at once, on the caller's thread, with code -1, so feedCallback
		// must not be null.
		feedCallback.onRequestFeedAdFail("没有信息流", -1);
	}

	public void trackFeedAds(TrackType trackType, int flag, View view) {}

	public  void onConfigurationChanged(Configuration newConfig)	{}

	public  void onConfigurationChanged(Context activity, Configuration newConfig)	{}

	public  void onActivityResult(int requestCode, int resultCode, android.content.Intent data){}

	/**
	 * 返回键 return true 表示处理返回逻辑，false表示未处理
	 * @return boolean
	 */
    @Deprecated
	public  boolean onBackPressed()	{
	    return false;
    }

	public void showBanner(int flag, boolean reShow) {
		if(isNoBanner() || handler == null){
			return;
		}
		// flag reaches showBannerView as its position argument.
		UserApp.LogD(adName, "显示banner");
        Message m = handler.obtainMessage();
		m.what = MSG_SHOW_BANENR;
        m.arg1 = flag;
		handler.sendMessage(m);
	}

	public void hiddenBanner() {
		if(isNoBanner() || handler == null){
			return;
		}
		UserApp.LogD(adName, "隐藏banner");
        Message m = handler.obtainMessage();
		m.what = MSG_HIDDEN_BANENR;
		handler.sendMessage(m);
	}

	public void willShowInterstitial(){
		if(isNoInterstitial()){
			return;
		}
		UserApp.LogD(adName, "准备显示插屏");
		willShowInterstital = true;
	}

	public void showInterstitial(String game) {
		// If the handler is still null, the flag stays armed and a later call, such as the one in
		// onResume, can show the interstitial.
		if(isNoInterstitial() || !willShowInterstital || handler == null){
			return;
		}
		UserApp.LogD(adName, "显示插屏");
        Message m = handler.obtainMessage();
		m.what = MSG_SHOW_INTERSTITAL;
        m.obj = game;
		handler.sendMessage(m);

		willShowInterstital = false;
	}

	/**
	 * Arms the flag and then shows the interstitial; nothing happens when isNoInterstitial is
	 * true.
	 */
	public void showInterstitialAtOnce(String game) {
		willShowInterstitial();
		showInterstitial(game);
	}

	public void closeInterstitial() {
		if(isNoInterstitial()|| handler == null){
			return;
		}
		UserApp.LogD(adName, "关闭插屏");
        Message m = handler.obtainMessage();
		m.what = MSG_HIDDEN_INTERSTITAL;
		handler.sendMessage(m);
	}

	/**
	 * 退出游戏
	 */
	public void stop() {
		UserApp.LogD(adName, "onDestroy");
        if(VideoManagerTemplate.getInstance()!=null){
            // Unlike onDestory, this also shuts down the video manager before clearing the queue.
            VideoManagerTemplate.getInstance().onDestory();
        }
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 插屏当前是否显示中
	 * @return
	 */
	public boolean interstitialIsShow() {
		return false;
	}

	/**
	 * 插屏是否可用
	 */
	protected boolean isInterstitialReady() {
		return false;
	}
	/**
	 * 插屏是否可用
	 */
	public static boolean interstitialIsReadyStatic() {
		// Goes through the reflective getInstance, so it reaches the concrete AdsManager's
		// readiness check.
		return getInstance().isInterstitialReady();
	}

	/**
	 * 插屏能否展示
	 */
	protected boolean canShowIntertitial = false;

	/**
	 * 退出游戏界面的插屏
	 */
	public void exitInterstitial(){
	}


	/**
	 * Runs on the main looper whichever thread posts. It holds the manager and context weakly and
	 * ignores messages once either has been collected, so queued messages do not keep an activity
	 * alive.
	 */
	private static class AdsHandler extends Handler {

		private final WeakReference<AdsManagerTemplate> weakHold;
		private final WeakReference<Context> contextHold;

		public AdsHandler(AdsManagerTemplate adsManager, Context context) {
			super(Looper.getMainLooper());
			weakHold = new WeakReference<AdsManagerTemplate>(adsManager);
			contextHold = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			if (weakHold.get() == null || contextHold.get() == null) {
				return;
			}
			AdsManagerTemplate adsManager = weakHold.get();
			Context context = contextHold.get();

			switch (msg.what) {
				case MSG_SHOW_BANENR:{
					UserApp.LogD(adsManager.adName, "Banner:show");
					adsManager.showBannerView(context, msg.arg1);
					break;
				}
				case MSG_HIDDEN_BANENR:{
					UserApp.LogD(adsManager.adName, "Banner:hidden");
					adsManager.hiddenBannerView(context);
					break;
				}
				case MSG_SHOW_INTERSTITAL:{
					String game = (String) msg.obj;
					UserApp.LogD(adsManager.adName, "Intertital:show, game:" + game);
					// The AB-test branch shows the interstitial directly, skipping the permission
					// check and all analytics.
					if(BaseActivityHelper.isAdsABTest()){
						adsManager.showInterstitalView(context);
					}else{
						// Every request logs an "All" event. Only allowed requests log "Select",
						// show the view, and then check whether a missing ad should be reported as
						// a network problem.
						adsManager.canShowIntertitial = adsManager.canShowIntertitial(context, game);
						AdsAnalytics.EventAdsAnalyticsAll(context, ADSTYPE.INSERT, game);
						if(adsManager.canShowIntertitial){
							AdsAnalytics.EventAdsAnalyticsSelect(context, ADSTYPE.INSERT, game);
							adsManager.showInterstitalView(context);
							adsManager.onEventNoNet(context, game);
						}
					}
					break;
				}
				case MSG_HIDDEN_INTERSTITAL:{
					UserApp.LogD(adsManager.adName, "Intertital:hidden");
					adsManager.hiddenInterstitalView(context);
					break;
				}
				case MSG_VIDEO_RETRY:{
					UserApp.LogD(adsManager.adName, "Video:retry");
					adsManager.reloadVideo();
					break;
				}
				case MSG_VIDEO_STATUS:{
					UserApp.LogD(adsManager.adName, "Video:status=" + msg.arg1);
					// The video messages only forward arg1, as a status or a flag, to the game
					// helper.
					UserGameHelper.setVideoButtonStatus(msg.arg1);
					break;
				}
				case MSG_VIDEO_REWARD_FAILED:{
					UserApp.LogD(adsManager.adName, "Video:reward failed");
					UserGameHelper.afterVideoFailed(msg.arg1);
					break;
				}
				case MSG_VIDEO_REWARD:{
					UserApp.LogD(adsManager.adName, "Video:reward");
					UserGameHelper.afterVideo(msg.arg1);
					break;
				}
			}
		}
	}
	/**
	 * Stays null until startRquestAds; every method that posts checks it first.
	 */
	protected Handler handler = null;

}
