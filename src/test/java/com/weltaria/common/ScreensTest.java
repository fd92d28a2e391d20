/*
 * Robolectric tests that drive the app's screens and dialogs and check only what the user or a
 * server would see: the splash, the main menu, the version check at start, the reputation prompt,
 * help pages, exit dialogs, the store link and the permission checks. Tests that need a backend
 * start a StandInServer through AppRunner, set its fields such as latestVersion, read back the
 * calls it logged, and stop it in a finally block so a failed assertion still shuts it down. Work
 * that finishes later is awaited with AppRunner.runUntil or runFor before asserting, and dialogs
 * and toasts are read from Robolectric shadows.
 */
package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.act.HelpAct;
import com.weltaria.common.act.WelcomeAct;
import com.weltaria.common.camera.ComCheckPermission;
import com.weltaria.common.exit.DBTExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import appserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void theSplashShowsItsTextSwallowsBackAndEndsEvenWhenPermissionsAreDenied() throws Exception {
		// The clock starts before the launch so the timing check covers the splash's whole life.
		long start = System.currentTimeMillis();
		WelcomeAct splash = (WelcomeAct) AppRunner.launch().get();
		// Backgrounds are compared by the resource id Robolectric recorded when each drawable was
		// created, not by object.
		RelativeLayout root = (RelativeLayout) splash.findViewById(R.id.welcome);
		assertEquals(shadowOf(splash.getResources().getDrawable(R.drawable.welcome)).getCreatedFromResId(),
				shadowOf(root.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, splash.findViewById(R.id.img_channel).getVisibility());
		String text = ((TextView) splash.findViewById(R.id.tx_beian)).getText().toString();
		assertTrue(text.contains("著作权人：Weltaria出版单位：Weltaria出版社\n"));
		assertTrue(text.endsWith(splash.getString(R.string.shilingtishi)));

		// Back must be consumed, with true returned, and must leave the splash running.
		assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(splash.isFinishing());
		// Denying the permissions must not stop the splash from moving on; runUntilStarted waits
		// up to 10000 ms for the next screen.
		AppRunner.answerPermissions(splash, false);
		assertNotNull(AppRunner.runUntilStarted(10000));
		// Six ticks of 200 ms with the first at once leave five gaps, so 5 × 200 = 1000 ms is the
		// shortest time the splash can stay up.
		assertTrue("shown for its minimum of 6 ticks of 200 ms, the first at once", System.currentTimeMillis() - start >= 1000);
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void theSplashInLandscapeUsesItsOwnBackground() throws Exception {
		WelcomeAct splash = (WelcomeAct) AppRunner.launch().get();
		View root = splash.findViewById(R.id.welcome);
		assertEquals(shadowOf(splash.getResources().getDrawable(R.drawable.welcome2)).getCreatedFromResId(),
				shadowOf(root.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aFailedInitTellsTheUserAndCloses() throws Exception {
		WelcomeAct splash = (WelcomeAct) AppRunner.launch().get();
		// The failure path must show the load-error toast and finish the splash.
		splash.initFail();
		assertEquals(splash.getString(R.string.load_data_error), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theMenuClosesUpdatesSharesTakesFeedbackAndOpensPreferences() throws Exception {
		StandInServer server = AppRunner.startServer();
		try {
			// setup() runs the main screen through create, start and resume, so its menu is ready
			// to click.
			MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
			shadowOf(main).clickMenuItem(R.id.menu_preferences);
			assertEquals("com.weltaria.app.preferences", shadowOf(main).getNextStartedActivity().getAction());

			shadowOf(main).clickMenuItem(R.id.menu_share);
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(main.getString(R.string.share_title), shadowOf(picker).getTitle());
			picker.dismiss();

			// With the server at "1.0" the check ends in the up-to-date toast; at "1.1" it opens a
			// dialog titled with the new version instead.
			server.latestVersion = "1.0";
			shadowOf(main).clickMenuItem(R.id.menu_update);
			assertTrue(AppRunner.runUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
			server.latestVersion = "1.1";
			shadowOf(main).clickMenuItem(R.id.menu_update);
			assertTrue(AppRunner.runUntil(() -> "发现新版本 1.1".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 5000));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Queued work runs before the next started activity is read, so the download intent is
			// recorded by then.
			AppRunner.runFor(0);
			assertEquals(server.downloadUrl, shadowOf(main).getNextStartedActivity().getDataString());

			shadowOf(main).clickMenuItem(R.id.menu_feedback);
			AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) shadowOf(feedback).getView()).setText("太难了");
			feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppRunner.runUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()), 5000));
			// The text typed into the feedback dialog is sent as the "msg" parameter of the first
			// feedback.do call.
			assertEquals("太难了", server.callsTo("feedback.do").get(0).params.get("msg"));
			assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

			// Closing from the menu both finishes the screen and marks the whole app as exited.
			shadowOf(main).clickMenuItem(R.id.menu_close);
			assertTrue(main.isFinishing());
			assertTrue(UserApp.isAppExited());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theCheckAtStartOffersOnlyANewerVersion() throws Exception {
		StandInServer server = AppRunner.startServer();
		try {
			Robolectric.buildActivity(MainAct.class).setup();
			// Waiting for exactly one update.do call, then 300 ms more, leaves time for a dialog
			// to appear; none should, because the server's default version is not newer.
			assertTrue(AppRunner.runUntil(() -> server.callsTo("update.do").size() == 1, 5000));
			AppRunner.runFor(300);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// "1.0.1" is newer than the default version, so this second start must offer it in a
			// dialog.
			server.latestVersion = "1.0.1";
			Robolectric.buildActivity(MainAct.class).setup();
			assertTrue(AppRunner.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
			assertEquals("发现新版本 1.0.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		} finally {
			server.stop();
		}
	}

	/** A main screen that counts its starts for the reputation prompt. */
	public static class CountingMainAct extends MainAct {
		{
			// The instance initializer runs after MainAct's constructor and field initializers but
			// before Robolectric calls onCreate, so counting is on for every start of this
			// subclass.
			bCheckAppStart = true;
		}
	}

	@Test
	public void theReputationPromptComesOnTheThirdCountedStartAndMarksTheComment() {
		Robolectric.buildActivity(CountingMainAct.class).setup();
		Robolectric.buildActivity(CountingMainAct.class).setup();
		// The first two counted starts must not show any dialog.
		assertNull(ShadowDialog.getLatestDialog());
		CountingMainAct main = Robolectric.buildActivity(CountingMainAct.class).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		// When the prompt appears the stored request count reads "0", so counting begins again
		// after each prompt.
		assertEquals("0", UserApp.curApp().getSharePrefParamValue("reputation_req_times", ""));
		prompt.findViewById(R.id.btn_reputation_yes).performClick();
		assertFalse(prompt.isShowing());
		// Choosing yes opens the store page for the package and waits for a result; RESULT_OK then
		// stores done_comment as "1".
		Intent market = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("market://details?id=com.weltaria.common", market.getDataString());
		shadowOf(main).receiveResult(market, Activity.RESULT_OK, null);
		assertEquals("1", UserApp.curApp().getSharePrefParamValue("done_comment", ""));
	}

	@Test
	public void helpShowsTheLanguagesPageOrTheDefault() {
		// With "en" the English help page loads; "fr" has no page of its own, so the default
		// help.html is used.
		RuntimeEnvironment.setQualifiers("en");
		HelpAct help = Robolectric.buildActivity(HelpAct.class).setup().get();
		assertEquals(help.getString(R.string.questions), help.getBaseHelper().title_view.getText());
		assertEquals("file:///android_asset/help_en.html",
				shadowOf((WebView) help.findViewById(R.id.wv_content)).getLastLoadedUrl());
		RuntimeEnvironment.setQualifiers("fr");
		help = Robolectric.buildActivity(HelpAct.class).setup().get();
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	@Test
	public void theExitDialogsConfirmAndCancel() throws Exception {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		BaseActivityHelper.showExitDialg(main);
		// The negative button must leave the main screen running; only the positive one finishes
		// it and marks the app exited.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.runFor(0);
		assertFalse(main.isFinishing());
		BaseActivityHelper.showExitDialg(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.runFor(0);
		assertTrue(main.isFinishing());
		assertTrue(UserApp.isAppExited());

		final List<String> clicks = new ArrayList<String>();
		DBTExitDialog dialog = new DBTExitDialog(main);
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add("yes");
			}
		});
		dialog.show();
		// The no button closes the dialog without calling the positive listener, so after the yes
		// button the list holds exactly one "yes".
		dialog.findViewById(R.id.dbt_exit_submitno_btn).performClick();
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.findViewById(R.id.dbt_exit_submityes_btn).performClick();
		assertEquals("[yes]", clicks.toString());
	}

	@Test
	public void theStoreAndTheCommentResult() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		assertNull("channel weltaria has no store", BaseActivityHelper.getChannelApp());
		// Robolectric now resolves intents only to activities that exist, so with no store
		// installed gotoMaket returns false and shows the no-market hint.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertFalse("no market installed", BaseActivityHelper.gotoMaket(main, "com.weltaria.common", null));
		assertEquals(main.getString(R.string.no_market_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// Request code 1 is not the comment's result and is refused; 119 is accepted and stores a
		// non-empty COMMENT stamp the first time.
		assertFalse(BaseActivityHelper.commentResult(1, Activity.RESULT_OK, null));
		assertTrue(BaseActivityHelper.commentResult(119, Activity.RESULT_OK, null));
		String stamp = UserApp.curApp().getSharePrefParamValue("COMMENT", "");
		assertFalse(stamp.isEmpty());
		// After the stamp is set to "kept", a second result of 119 is still accepted but leaves
		// the value unchanged.
		UserApp.curApp().setSharePrefParamValue("COMMENT", "kept");
		assertTrue(BaseActivityHelper.commentResult(119, Activity.RESULT_OK, null));
		assertEquals("kept", UserApp.curApp().getSharePrefParamValue("COMMENT", ""));
	}

	@Test
	public void theCameraAndAlbumChecksAnswerAtOnceOrAfterTheRequest() {
		MainActFragment act = Robolectric.buildActivity(MainActFragment.class).setup().get();
		final List<Boolean> answers = new ArrayList<Boolean>();
		ComCheckPermission back = new ComCheckPermission() {
			@Override
			public void onPermissionResult(boolean hasPermission) {
				answers.add(hasPermission);
			}
		};
		// The camera check asks first and answers only after the request result, so nothing is
		// recorded yet.
		act.checkCameraPermission(back);
		assertTrue("asked first", answers.isEmpty());
		AppRunner.answerPermissions(act, true);
		// The storage permission is granted beforehand, so the album check answers true at once
		// and the list ends as [true, true].
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		act.checkAlbumPermission(back);
		assertEquals("[true, true]", answers.toString());
	}
}
