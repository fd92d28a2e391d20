/*
 * Holds the application context in a static field, hands out one lazily made instance, loads the
 * native libraries, and declares the native calls they implement. initStaticLibrary must run
 * before any native method is called, or the JVM throws UnsatisfiedLinkError. getAppMain and
 * getAppEnv need appContext to be set first.
 */
package com.weltaria.common;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.weltaria.common.utils.CommonUtil;

@Keep
public class UserAppEnv {
	public final static String TAG = "DBT-"+ UserAppEnv.class.getSimpleName();
	public static Context appContext = null;

	static UserAppEnv appJni = null;

	public static Context getAppMain()
	{
		if (appContext == null)
		{
			// Throws instead of returning null, so getAppEnv propagates this exception when
			// appContext is unset.
			throw new RuntimeException("Dbt Application is Null");
		}
		return appContext;
	}


	public static synchronized UserAppEnv getAppEnv()
	{
		if (getAppMain() == null)
		{
			return null;
		}
		if (appJni == null) {
			appJni = new UserAppEnv();
		}
		return appJni;
	}


	/**
	 * 初始化 加载自身函库
	 */
	public  static void initStaticLibrary(Context context) {
		boolean isSharedLoaded = false;

		try {
			isSharedLoaded = CommonUtil
					.loadArmV7Library(context, "gnustl_shared");
		} catch (UnsatisfiedLinkError e) {
			Log.w(TAG, "WARNING: Could not load gnustl_shared library!");
			e.printStackTrace();
		}
		/* 加载失败时改用 libc++_shared.so */
		if (!isSharedLoaded) {
			try {
				isSharedLoaded = CommonUtil.loadArmV7Library(
						context, "c++_shared");
			} catch (UnsatisfiedLinkError e) {
				Log.w(TAG, "WARNING: Could not load c++_shared library!");
				e.printStackTrace();
			}
		}

		if (!isSharedLoaded) {
			throw new RuntimeException(
					"ERROR: Could not load Cocos2dx Shared library!");
		}
		try {
			CommonUtil.loadArmV7Library(context, "dbtclient");
			CommonUtil.loadArmV7Library(context, "appJni");

		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			throw new RuntimeException("WARNING: Could not load library!");
		}
	}

	public native String sendAndRecvByDbtClient(String petType, String head, String data, int count);
	public native boolean sendDataByDbtClient(String petType, String head, String data, int dataSize);
	
	public native Object jniCall(String type, Object jParam);
	
}
