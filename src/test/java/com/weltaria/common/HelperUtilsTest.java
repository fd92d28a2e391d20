/*
 * Robolectric tests of BaseActivityHelper's static tools and of the app environment. They cover QR
 * codes, asset images, apk install through the file provider and deep links. They also cover
 * device, storage and launch-day data, window modes, input and list helpers, the progress dialog,
 * the title bar and the show intents. Activity starts are read back from the shadow application
 * rather than run.
 */
package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.weltaria.common.act.HelpAct;
import com.weltaria.common.helpers.GDPRHelperTemplate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelperUtilsTest {
	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void aQrCodeHasItsSizeAndDarkModules() {
		// The result is a 200 px QR code of a URL. Its corner pixel is 0, a transparent quiet
		// zone, and the diagonal scan has to find at least one opaque black module.
		Bitmap qr = BaseActivityHelper.Create2DCode("https://weltaria.example/app", 200);
		assertEquals(200, qr.getWidth());
		assertEquals(200, qr.getHeight());
		assertEquals(0, qr.getPixel(0, 0));
		boolean dark = false;
		for (int x = 0; x < 200 && !dark; x++)
			dark = qr.getPixel(x, x) == 0xff000000;
		assertTrue(dark);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void anAssetImageIsScaledAboveHdpiAndAMissingOneIsToldToTheUser() {
		// With the xhdpi qualifier setting the density, the asset image comes back 96 px wide.
		BitmapDrawable d = (BitmapDrawable) BaseActivityHelper.getAssetImage(app, "app_show.png");
		assertEquals(96, d.getBitmap().getWidth());
		// A missing asset gives null plus a toast, shown after the looper runs, that appends the
		// file name to the no_share_img text.
		assertNull(BaseActivityHelper.getAssetImage(app, "nothing.png"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.no_share_img) + "nothing.png", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anApkIsInstalledThroughTheFileProvider() throws Exception {
		// FileProvider keeps the first app's paths in a static cache, so the cache is cleared
		// before this test builds a content Uri.
		AppRunner.freshFileProvider();
		File apk = new File(app.getFilesDir(), "game.apk");
		// With no file yet, installApk returns 0.
		assertEquals(0, BaseActivityHelper.installApk(app, apk));
		new FileOutputStream(apk).close();
		// Once an empty file exists but nothing resolves the install intent, the result is still
		// 0.
		assertEquals("no installer", 0, BaseActivityHelper.installApk(app, apk));
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(BaseActivityHelper.getFileUri(app, apk), "application/vnd.android.package-archive");
		ResolveInfo installer = new ResolveInfo();
		installer.activityInfo = new ActivityInfo();
		installer.activityInfo.packageName = "com.android.packageinstaller";
		installer.activityInfo.name = "InstallerActivity";
		// Registering an installer for this exact view intent lets it resolve, so installApk
		// starts it and returns 1.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(install, installer);
		assertEquals(1, BaseActivityHelper.installApk(app, apk));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The started intent carries the provider's content Uri under files rather than the file
		// path.
		assertEquals("content://com.weltaria.common.DBTFileProvider/files/game.apk", started.getDataString());
	}

	@Test
	public void deepLinkCodes() {
		// deepLink returns 0 for the empty and the https link, 1 when it started an activity, and
		// 2 for an intent: link it cannot parse.
		assertEquals(0, BaseActivityHelper.deepLink(app, ""));
		assertEquals(0, BaseActivityHelper.deepLink(app, "https://weltaria.example"));
		assertEquals(1, BaseActivityHelper.deepLink(app, "weltaria://level/3"));
		assertEquals("weltaria://level/3", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertEquals(1, BaseActivityHelper.deepLink(app, "intent://level/4#Intent;scheme=weltaria;SEL;component=com.weltaria.common/.MainAct;end"));
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("weltaria://level/4", link.getDataString());
		assertNull("no component through a selector", link.getSelector());
		assertEquals(2, BaseActivityHelper.deepLink(app, "intent:#Intent;broken"));
	}

	@Test
	public void deviceInfo() throws Exception {
		// The device info is JSON, and its device_id has to be non-empty.
		String info = BaseActivityHelper.getUMDeviceInfo(app);
		assertFalse(new JSONObject(info).getString("device_id").isEmpty());
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, BaseActivityHelper.getScreenWidth(app));
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, BaseActivityHelper.getScreenHeight(app));
		assertTrue(BaseActivityHelper.getStatusBarHeight(app) > 0);
		assertNotNull(BaseActivityHelper.getLocalIpAddress());
		assertNull("no OAID module", BaseActivityHelper.getOAID());
		assertEquals("no ad configuration", "", BaseActivityHelper.getAdzConfigAppId());
		assertFalse("connected", BaseActivityHelper.getNetworkTypeStatic().isEmpty());
	}

	@Test
	public void installVersionAndLauncherDays() {
		// With nothing stored, the install version is the running version name and the launch-day
		// count is 1.
		assertEquals(UserApp.getVersionName(app), BaseActivityHelper.getInstallVersion(app));
		assertTrue("nothing recorded yet: the running version", BaseActivityHelper.isInstallVersion(app));
		assertEquals(1, BaseActivityHelper.getLauncherDays(app));
		long now = System.currentTimeMillis() / 1000;
		// The first play time is in seconds and must be within 2 s of now.
		assertEquals(now, BaseActivityHelper.getFirstPlayTime(app), 2);
		// Moving the first play back two days (172800 s) makes today the third launch day, and the
		// stored install version 1.0 is then read back.
		app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("user_firstPlayTime", (int) (now - 2 * 86400))
				.putString("user_installVersion", "1.0").commit();
		assertEquals(3, BaseActivityHelper.getLauncherDays(app));
		assertTrue(BaseActivityHelper.isInstallVersion(app));
		assertEquals("1.0", BaseActivityHelper.getInstallVersion(app));
		// A negative first play time gives 0 launch days.
		app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("user_firstPlayTime", -5).commit();
		assertEquals(0, BaseActivityHelper.getLauncherDays(app));
	}

	@Test
	public void storage() {
		// Free storage is never negative, and the game source path is an existing directory.
		assertTrue(BaseActivityHelper.getSDAvailableSize() >= 0);
		assertTrue(new File(BaseActivityHelper.getGameSourcePath()).isDirectory());
	}

	@Test
	public void windowModesInputAndLists() {
		// HelpAct supplies a real window for the flag checks.
		Activity act = Robolectric.buildActivity(HelpAct.class).setup().get();
		BaseActivityHelper.setFullScreen(act);
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		BaseActivityHelper.quitFullScreen(act);
		assertEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Short-edges cutout mode stores the value 1 in the window attributes.
		BaseActivityHelper.setDisplayCutoutMode(act, BaseActivityHelper.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		assertEquals(1, act.getWindow().getAttributes().layoutInDisplayCutoutMode);
		BaseActivityHelper.hideVirtualNavigation(act); // not a game: nothing changes
		assertEquals(0, act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		EditText edit = new EditText(act);
		// A read-only edit text is no longer focusable; the keyboard calls that follow are only
		// run, with nothing asserted.
		BaseActivityHelper.setEditTextReadOnly(edit);
		assertFalse(edit.isFocusable());
		BaseActivityHelper.showKeyboard(edit);
		BaseActivityHelper.hideKeyboard(edit);

		ListView list = new ListView(act);
		// The list starts 10 px tall, so fitting three rows has to raise its height.
		list.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 10));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1,
				new java.util.ArrayList<String>(Arrays.asList("a", "b", "c")));
		list.setAdapter(adapter);
		BaseActivityHelper.setListViewHeightBasedOnChildren(list);
		assertTrue(list.getLayoutParams().height > 10);
		// After a fourth row is added, notifying the list shows all four.
		adapter.add("d");
		BaseActivityHelper.listViewNotifyDataSetChanged(list);
		assertEquals(4, list.getAdapter().getCount());
		// With a header view the list wraps its adapter, and the notify call is also run with a
		// SimpleAdapter behind that header.
		list.addHeaderView(new EditText(act));
		list.setAdapter(new SimpleAdapter(act, new java.util.ArrayList<java.util.Map<String, ?>>(), 0, new String[0], new int[0]));
		BaseActivityHelper.listViewNotifyDataSetChanged(list); // a header list of another adapter
	}

	@Test
	public void theProgressDialogClosesOnTwoBacksOnlyWhenCancellable() {
		HelpAct act = Robolectric.buildActivity(HelpAct.class).setup().get();
		BaseActivityHelper helper = act.getBaseHelper();
		// A dialog shown without the cancellable flag stays up after two back presses.
		helper.showProcessDlg("请稍候");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		helper.mProgressDlg.dispatchKeyEvent(back);
		helper.mProgressDlg.dispatchKeyEvent(back);
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		helper.closeProcessDlg();
		shadowOf(Looper.getMainLooper()).idle();
		// With the cancellable flag set, the first back press leaves the dialog up; the second
		// closes it, and once the looper runs mProgressDlg is null.
		helper.showProcessDlg("请稍候", true);
		helper.mProgressDlg.dispatchKeyEvent(back);
		assertTrue(helper.mProgressDlg.isShowing());
		helper.mProgressDlg.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(helper.mProgressDlg);
	}

	@Test
	public void theTitleBarIsBoundAndItsLeftSideCloses() {
		HelpAct act = Robolectric.buildActivity(HelpAct.class).setup().get();
		BaseActivityHelper helper = act.getBaseHelper();
		// The helper binds title_view to the layout's middle_title view.
		assertSame(act.findViewById(R.id.middle_title), helper.title_view);
		assertNotNull(helper.right_img);
		// Clicking the left side of the title bar finishes the activity.
		helper.left_layout.performClick();
		assertTrue(act.isFinishing());
		assertNull("no title bar", Robolectric.buildActivity(MainAct.class).setup().get().getBaseHelper().title_view);
	}

	@Test
	public void theShowIntentsCarryTheirActionAndThePackage() throws Exception {
		Activity app = Robolectric.buildActivity(HelpAct.class).setup().get();
		// Each show call starts an intent whose action is com.weltaria.app. followed by the page
		// name, with the package name as its category.
		BaseActivityHelper.showMain(app);
		BaseActivityHelper.showHelp(app);
		BaseActivityHelper.showPoliy(app);
		BaseActivityHelper.showPreferences(app);
		BaseActivityHelper.showAbout(app);
		BaseActivityHelper.showExit(app);
		BaseActivityHelper.showLogin(app);
		// getNextStartedActivity returns the latest start first, so the actions are checked in
		// reverse order of the calls.
		for (String action : new String[]{"login", "exit", "about", "preferences", "policy", "help", "main"}) {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("com.weltaria.app." + action, i.getAction());
			assertTrue(i.hasCategory("com.weltaria.common"));
		}
		// gotoUrl passes the address on as the url extra.
		BaseActivityHelper.gotoUrl(app, "https://weltaria.example/news");
		assertEquals("https://weltaria.example/news",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
		ComponentName mail = new ComponentName("com.mail", "com.mail.Compose"); // a mail app takes mailto: addresses
		IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
		mailto.addCategory(Intent.CATEGORY_DEFAULT);
		mailto.addDataScheme("mailto");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
		// checkActivities makes a start fail unless something resolves it, which is why the mail
		// app's mailto filter is registered first; sendEmail then starts a mailto: Uri.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		BaseActivityHelper.sendEmail(app, "help@weltaria.example");
		assertEquals("mailto:help@weltaria.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void theAppEnvAndTheDefaultTemplates() {
		// getAppEnv and UserAppHelperTemplate.getInstance each return one shared instance, and
		// getAppMain is the test application.
		assertSame(UserAppEnv.getAppEnv(), UserAppEnv.getAppEnv());
		assertSame(app, UserAppEnv.getAppMain());
		UserAppEnv.initStaticLibrary(app);
		assertSame(UserAppHelperTemplate.getInstance(), UserAppHelperTemplate.getInstance());
		assertEquals(UserAppHelperTemplate.class.getName(), UserAppHelperTemplate.getInstance().getSelfClassName());
		// The default GDPR template treats the user as outside the EEA and lets the SDK start.
		assertFalse(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(app));
		assertTrue(GDPRHelperTemplate.getInstance().needInitSDK(app));
	}
}
