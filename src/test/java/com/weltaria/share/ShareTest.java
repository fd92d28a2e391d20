/*
 * Robolectric tests of the share and clipboard helpers. Which rows the share picker offers depends
 * on the packages installed in the shadow package manager, and each row sends a different intent.
 * System share wraps its intent in a chooser and gives images a FileProvider URI. The DBTShare
 * panel copies text and reports the picked platform, and copying to the clipboard ends with a
 * toast.
 */
package com.weltaria.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weltaria.common.AppRunner;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.MainAct;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.helpers.ShareHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Registers a package so the share code finds that app installed.
	 */
	void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	Activity main() {
		return Robolectric.buildActivity(MainAct.class).setup().get();
	}

	List<String> rows(AlertDialog picker) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = picker.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.ViewGroup row = (android.view.ViewGroup) adapter.getView(i, null, null);
			// The title is the row's second child.
			titles.add(((TextView) row.getChildAt(1)).getText().toString());
		}
		return titles;
	}

	@Test
	public void shareTheAppWithItsMessageThroughThePicker() {
		Activity main = main();
		BaseActivityHelper.shareApp(main);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// With no target apps installed, the picker offers only the generic row.
		assertEquals("[更多]", rows(picker).toString());
		shadowOf(picker).clickOnItem(0);
		Intent sent = shadowOf(main).getNextStartedActivity();
		// The shared text is the app's invitation message followed by its download URL.
		assertEquals("我在玩Weltaria，快来一起玩吧！下载地址：http://127.0.0.1:8080/download",
				sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", sent.getType());

		BaseActivityHelper.shareMessage(main, " ", null);
		// Content of only whitespace is refused with a toast, and nothing is sent.
		assertEquals(main.getString(R.string.no_share_content), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void targetRulesOfInstalledApps() {
		install("com.tencent.mm");
		install("com.twitter.android");
		Activity main = main();
		Uri image = Uri.parse("file:///data/app_show.png");
		String[] expect = {"text/plain EXTRA_TEXT", "image/* Kdescription", "image/* EXTRA_STREAM one", "text/plain EXTRA_TEXT"};
		for (int i = 0; i < expect.length; i++) {
			new ShareHelpers().shareContent(main, "hello", image);
			AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
			// The rows come in a fixed order: the two rows of the first app, then the second app,
			// then the generic row.
			assertEquals("[微信, 朋友圈, Twitter, 更多]", rows(picker).toString());
			shadowOf(picker).clickOnItem(i);
			Intent sent = shadowOf(main).getNextStartedActivity();
			// Builds a short description of the intent: its type, whether the text travels in
			// Kdescription or in EXTRA_TEXT, and whether a single Uri stream is attached.
			String got = sent.getType() + (sent.hasExtra("Kdescription") ? " Kdescription" : " EXTRA_TEXT")
					+ (sent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri ? " EXTRA_STREAM one" : "");
			if (i == 2)
				got = sent.getType() + " EXTRA_STREAM " + (Intent.ACTION_SEND.equals(sent.getAction()) ? "one" : "many");
			assertEquals(expect[i], got);
		}
	}

	@Test
	public void systemShareGoesThroughTheChooser() throws Exception {
		Activity main = main();
		BaseActivityHelper.shareAppBySys(main, "subject", "text", "");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// The file provider is set up again before an image share so the file path can be mapped
		// to a content URI.
		AppRunner.freshFileProvider();
		BaseActivityHelper.shareImageBySys(main, "subject", "text", "", new File(main.getFilesDir(), "app_show.png").getPath());
		Intent image = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The file in the app's files directory is shared through the provider's authority, under
		// the files path, and not as a file URI.
		assertEquals("content://com.weltaria.common.DBTFileProvider/files/app_show.png",
				image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void theSharePanelCopiesOpensThePickedAppAndCallsBack() {
		assertFalse(DBTShare.canShareApp(app));
		install("com.tencent.mm");
		// Sharing the app becomes possible once a target app is installed.
		assertTrue(DBTShare.canShareApp(app));
		Activity main = main();
		final List<Integer> picked = new ArrayList<Integer>();
		DBTShare share = DBTShare.getInstance();
		share.init(main);
		share.shareApp("来玩吧", new DBTShare.ShareCallback() {
			@Override
			public void callback(int platIndex) {
				picked.add(platIndex);
			}
		});
		// The panel is shown through a posted task, so the looper is idled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) panel.getContentView().findViewById(R.id.share_portrait_image_button_gridview);
		// Only the one installed app appears in the grid.
		assertEquals(1, grid.getAdapter().getCount());
		panel.getContentView().findViewById(R.id.share_portrait_copy_button).performClick();
		assertEquals("来玩吧", clip());
		// Picking the app opens a confirm dialog with the text first; the callback fires only
		// after the sure button.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("来玩吧", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
		confirm.findViewById(R.id.tv_sure).performClick();
		assertEquals("[" + DBTShare.C2DXPlatType.C2DXPlatTypeWeChat.ordinal() + "]", picked.toString());
	}

	String clip() {
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void copyingToTheClipboard() throws Exception {
		// An empty string is not copied and shows the copy_empty toast.
		BaseActivityHelper.copyMsgToClipboard(app, "");
		assertEquals(app.getString(R.string.copy_empty), ShadowToast.getTextOfLatestToast());
		BaseActivityHelper.copyMsgToClipboard(app, "code 42");
		assertEquals("code 42", clip());
		assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

		UserApp.curApp().setMainAct(main());
		// The single-argument form copies through the main activity set on the app, and the copy
		// happens later, hence the wait.
		BaseActivityHelper.copyMsgToClipboard("code 43");
		assertTrue(AppRunner.runUntil(() -> "code 43".equals(clip()), 5000));
		assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
	}
}
