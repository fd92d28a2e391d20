package com.weltaria.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app under Robolectric as Android would: launches the manifest's launcher activity,
 * answers the permission request like a user, lets the main looper run in real time and follows
 * the activity that each screen starts.
 */
public class AppRunner {

	/** Starts the stand-in app server on free ports and points the app at it once the app's start made its calls. */
	public static appserver.StandInServer startServer() throws Exception {
		// Waits first, so the start's own calls end before the app's server address changes.
		awaitStartCalls();
		return ServedApp.serve();
	}

	/** Runs the main looper until the calls that the app's start made have ended. */
	public static void awaitStartCalls() throws Exception {
		runUntil(() -> UserApp.curApp().checkAllTaskComplate(), 5000);
	}

	/** The manifest's app, pointed at a stand-in server of its own before its start makes its calls. */
	public static class ServedApp extends com.weltaria.common.net.NetUserApp {
		public static appserver.StandInServer server;

		static appserver.StandInServer serve() throws Exception {
			// Port 0 for both lets the system pick free ports, so no fixed port can clash.
			appserver.StandInServer server = new appserver.StandInServer(new java.io.File("stubs/appserver/data")).start(0, 0);
			setServerAddr(server.getAddr());
			return server;
		}

		@Override
		public void initServerAddr() {
			super.initServerAddr();
			try {
				server = serve();
			} catch (Exception e) {
				// The app cannot start as tested without its server, so a failure here stops the
				// run.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * FileProvider keeps the paths of the first app it served for the whole JVM, where each
	 * Robolectric test has an app of its own; a test that shares files starts it afresh.
	 */
	public static void freshFileProvider() throws Exception {
		// sCache is a private static field; clearing it makes the next lookup read the current
		// app's paths.
		java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/** Launches the launcher activity of the app's package. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Starts the activity that the intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null)
			throw new IllegalStateException("no activity for " + intent);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		// setup() takes the activity through create, start, resume and visible, as a launch would.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Answers the system's permission dialog for every permission the activity asked. */
	public static void answerPermissions(Activity act, boolean grant) {
		// The request started the system's permission activity; taking it off here keeps it from
		// being read as the next screen.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the permission dialog
		org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
		int[] results = new int[req.requestedPermissions.length];
		// Every permission asked gets the same answer.
		java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
	}

	/** Runs the main looper in real time until the app starts an activity, or until timeoutMs. */
	public static Intent runUntilStarted(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			// The sleep lets real-time delays and background threads move on between idles.
			Thread.sleep(20);
		}
		return null;
	}

	/** Runs the main looper in real time until the condition holds; false after timeoutMs. */
	public static boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			// The condition is checked before the clock, so one that already holds returns true
			// even with a timeout of 0.
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}

	/** Runs the main looper in real time for ms. */
	public static void runFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs what came due during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen as text: the activity, its title and every shown text of its views. */
	public static String screen(Activity act) {
		StringBuilder sb = new StringBuilder(act.getClass().getSimpleName() + " \"" + act.getTitle() + "\"");
		texts(act.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		// A hidden or gone view is skipped with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append("\n  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
