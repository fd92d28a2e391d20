/*
 * Caches the Play services advertising id in one process-wide instance. The first getGAID call
 * asks AdvertisingIdClient, and later calls return the stored string.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id from Play services, read once; "" where there is none.
 */
public class AdvertisingId {
	private static AdvertisingId instance;
	private final Context context;
	private String gaid;

	private AdvertisingId(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept; contexts passed later are ignored.
	 */
	public static synchronized AdvertisingId getIntance(Context context) {
		if (instance == null)
			instance = new AdvertisingId(context);
		return instance;
	}

	public synchronized String getGAID() {
		if (gaid == null) {
			try {
				String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				// A null id or any failure stores "", so the lookup is never retried.
				gaid = id == null ? "" : id;
			} catch (Exception e) {
				gaid = "";
			}
		}
		return gaid;
	}
}
