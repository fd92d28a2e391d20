/*
 * Robolectric tests of how DBTLogin picks a login flow from the global AdsConstant.LoginType
 * string, and of its picker dialog: which rows show for a type string, the agreement checkbox that
 * guards the buttons, tourist and platform logins through ShareSDK, closing, and the retry prompt.
 * Each LoginDelegate outcome is recorded as a string. tearDown resets LoginType to "", because
 * every test sets it globally.
 */
package com.weltaria.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltaria.ad.AdsConstant;
import com.weltaria.common.MainAct;
import com.weltaria.common.UserApp;
import com.weltaria.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class DBTLoginTest {
	final List<String> results = new ArrayList<String>();
	final LoginDelegate delegate = new LoginDelegate() {
		@Override
		public void onLoginSuccess(UserInfo userInfo) {
			results.add(userInfo.type + ":" + userInfo.userId);
		}

		@Override
		public void onLoginFailed(int errorCode, String info) {
			results.add("failed " + errorCode + ":" + info);
		}
	};
	/**
	 * JUnit builds a new test instance per test, so each test gets its own MainAct.
	 */
	Activity act = Robolectric.buildActivity(MainAct.class).setup().get();

	@After
	public void tearDown() {
		AdsConstant.LoginType = "";
	}

	Dialog picker(String type, int uiType) {
		AdsConstant.LoginType = type;
		new DBTLogin().login(act, uiType, delegate);
		// Returns the dialog the login call just showed.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void loginTypeRules() {
		AdsConstant.LoginType = "0";
		new DBTLogin().login(act, DBTLogin.UI_TYPE_IN, delegate);
		// Type "0" logs a tourist in at once, with the device id as user id and no dialog.
		assertEquals("[TOURIST:" + UserApp.getDeviceId(false) + "]", results.toString());
		AdsConstant.LoginType = "1";
		new DBTLogin().login(act, DBTLogin.UI_TYPE_IN, delegate);
		AdsConstant.LoginType = "";
		new DBTLogin().login(act, DBTLogin.UI_TYPE_IN, delegate);
		// Types "1" and "" report nothing synchronously, so the one result is still the tourist
		// login.
		assertEquals(1, results.size());

		Dialog d = picker("0346", DBTLogin.UI_TYPE_IN);
		for (int id : new int[]{R.id.dbtlogin_youke_ll, R.id.dbtlogin_qq_ll, R.id.dbtlogin_wx_ll, R.id.dbtlogin_facebook_ll})
			assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
		d = picker("4", DBTLogin.UI_TYPE_IN);
		// Type "4" hides the tourist and QQ rows but keeps the WeChat row.
		assertEquals(View.GONE, d.findViewById(R.id.dbtlogin_youke_ll).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.dbtlogin_qq_ll).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.dbtlogin_wx_ll).getVisibility());
	}

	@Test
	public void theAgreementGuardsEveryButtonAndATouristLogsIn() {
		Dialog d = picker("0346", DBTLogin.UI_TYPE_IN);
		((CheckBox) d.findViewById(R.id.dbtlogin_checkbox_iv)).setChecked(false);
		d.findViewById(R.id.dbtlogin_youke_iv).performClick();
		// With the agreement unchecked, both the tourist icon and the QQ row only show a toast.
		d.findViewById(R.id.dbtlogin_qq_ll).performClick();
		assertEquals(act.getString(R.string.com_login_agree), ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
		((CheckBox) d.findViewById(R.id.dbtlogin_checkbox_iv)).setChecked(true);
		d.findViewById(R.id.dbtlogin_youke_iv).performClick();
		assertEquals("[TOURIST:" + UserApp.getDeviceId(false) + "]", results.toString());
		// A successful login closes the picker.
		assertFalse(d.isShowing());
	}

	@Test
	public void weChatLogsInTheUserItAuthorisesAndAFailureReachesTheCaller() {
		Dialog d = picker("0346", DBTLogin.UI_TYPE_IN);
		d.findViewById(R.id.dbtlogin_wx_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no authorised user, the WeChat login fails with code 8 and the platform's name in
		// the message.
		assertEquals("[failed 8:Wechat: no user authorised]", results.toString());
		assertTrue("the user may try again", d.isShowing());
		results.clear();
		// Gives the WeChat platform an authorised user, whose open id becomes the user id of the
		// next login.
		ShareSDK.getPlatform(Wechat.NAME).giveUser("wx-openid-1", "Wei");
		d.findViewById(R.id.dbtlogin_wx_ll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[WECHAT:wx-openid-1]", results.toString());
		assertFalse(d.isShowing());

		d = picker("0346", DBTLogin.UI_TYPE_SWITCH);
		// Opening the switch picker signs the platform out, so the earlier authorisation is no
		// longer valid.
		assertFalse("switching signs the platforms out", ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
		// The tourist row is INVISIBLE, not GONE, so it keeps its space in the switch layout.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.dbtlogin_youke_ll).getVisibility());
		assertEquals(act.getString(R.string.com_login_chang), ((TextView) d.findViewById(R.id.dbtlogin_type_tv)).getText());

		new DBTLogin().loginFacebook(delegate);
		shadowOf(Looper.getMainLooper()).idle();
		// Index 1 is read because the WeChat failure above is still entry 0.
		assertEquals("failed 8:Facebook: no user authorised", results.get(1));
	}

	@Test
	public void closingFailsWithCodeZeroAndTheAgreementOpens() {
		Dialog d = picker("0346", DBTLogin.UI_TYPE_IN);
		d.findViewById(R.id.dbtlogin_yhxy_tv).performClick();
		Intent page = shadowOf(act).getNextStartedActivity();
		// The agreement link starts an activity that loads the bundled policy page, passed in its
		// url extra.
		assertEquals("file:///android_asset/policy.html", page.getStringExtra("url"));
		d.findViewById(R.id.dbt_close_iv).performClick();
		// Closing the picker counts as a failure with code 0 and the cancel text.
		assertEquals("[failed 0:" + act.getString(R.string.com_login_cancel) + "]", results.toString());
	}

	@Test
	public void withoutAPaymentModuleTheSdkLoginOffersARetry() {
		AdsConstant.LoginType = "2";
		new DBTLogin().login(act, DBTLogin.UI_TYPE_IN, delegate);
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		// Type "2" shows a retry prompt instead of the picker.
		assertEquals(act.getString(R.string.login_hint), shadowOf(retry).getMessage());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Retrying shows a new prompt rather than reusing the old one, and the delegate is never
		// called.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != retry);
		assertTrue(results.isEmpty());
	}
}
