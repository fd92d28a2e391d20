// Stand-in for the ShareSDK sign-in service, which can not be had here. A platform authorises only
// the user that a test's own call gives it with giveUser; without one, showUser reports an error.
// Answers arrive on the main thread after the call, as the real service's do.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	public static class PlatformDb {
		String userId;
		String userName;

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}
	}

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private String givenId;
	private String givenName;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** A test's own call: the user this platform will authorise. */
	public void giveUser(String userId, String userName) {
		givenId = userId;
		givenName = userName;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	public boolean isAuthValid() {
		return db.userId != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.userId = null;
		db.userName = null;
	}

	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (givenId == null) {
					listener.onError(Platform.this, ACTION_USER_INFOR, new IllegalStateException("no user authorised"));
					return;
				}
				db.userId = givenId;
				db.userName = givenName;
				listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
			}
		});
	}
}
