// Stand-in for the Play services advertising-id client, which can not be had here: like a device
// without Play services, it has no id to give.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
	public static class Info {
		public String getId() {
			return null;
		}
	}

	public static Info getAdvertisingIdInfo(Context ctx) throws IOException {
		// This always throws IOException, while Play services' real client returns an Info where
		// they exist.
		throw new IOException("Google Play services not available");
	}
}
