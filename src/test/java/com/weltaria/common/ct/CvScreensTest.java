/*
 * Robolectric tests that drive CvActivity screens against a server started before each test and
 * stopped after it. They check how a view's data is fetched from cvData.do and bound to layout
 * fields and lists, and how commands, posts, back navigation, error views and logins change it.
 * The helpers open an activity for a view id and pump work until it has loaded, read a field's
 * text and render a list row. The server records each request, so tests pick calls by index: call
 * 0 is the first load, and later calls come from reloads, posts or submits. The last test calls
 * the static placeholder, tag, expression, URL and layout-lookup helpers directly, without a
 * screen.
 */
package com.weltaria.common.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.common.AppRunner;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import appserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CvScreensTest {
	/**
	 * Assigned in setUp and stopped in tearDown around every test; its callsTo lists are what the
	 * tests compare request parameters against.
	 */
	StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = AppRunner.startServer();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * The view id travels as a string extra named cvId, and setup() takes the activity through
	 * create, start and resume. The wait's result is not checked, so after a 5000 ms timeout the
	 * caller still gets the activity and fails at its own asserts instead.
	 */
	CvActivity open(int cvId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CvActivity.class).putExtra("cvId", Integer.toString(cvId));
		final CvActivity act = Robolectric.buildActivity(CvActivity.class, intent).setup().get();
		// Stops when the loading title has left the layout or when an error or login dialog is up;
		// views such as 103 and 104 never bind a layout, so they would otherwise wait out the full
		// timeout.
		AppRunner.runUntil(() -> act.findViewById(R.id.ct_loading_title) == null || shownDialog() != null, 5000);
		return act;
	}

	/** The dialog on screen, other than the loading one. */
	static AlertDialog shownDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so the latest dialog may be the loading one; it is
		// mapped to null so that open keeps waiting while it is showing.
		return d instanceof android.app.ProgressDialog ? null : d;
	}

	static String text(CvActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static String row(ListView list, int i) {
		// Passing null as convertView makes the adapter inflate a fresh row, and the first two
		// children are joined with a space, giving for example "Sword 30".
		ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
		return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
	}

	@Test
	public void aViewIsLoadedAndBoundToItsLayout() throws Exception {
		CvActivity act = open(101);
		assertEquals("商店", text(act, R.id.middle_title));
		assertEquals("Weltaria Shop", text(act, R.id.ct_field_name));
		assertEquals("共3件", text(act, R.id.ct_field_summary));
		// The hot marker starts hidden; the next test shows that its wrapped condition is what
		// turns it on.
		assertEquals(View.GONE, act.findViewById(R.id.ct_field_hot).getVisibility());
		assertNotNull(((ImageView) act.findViewById(R.id.ct_field_logo)).getDrawable());
	}

	@Test
	public void aWrappedConditionShowsItsView() throws Exception {
		CvActivity act = open(101);
		View hot = act.findViewById(R.id.ct_field_hot); // visible_when=$[[${MAIN[COUNT]}>5]]
		Map<String, Object> main = new HashMap<String, Object>();
		// COUNT is a string, so the wrapped expression becomes 7>5 and is true; the two nulls
		// leave the other environment maps unset.
		main.put("COUNT", "7");
		CtEnvHelper.execViewTagInitCmd(act, hot, null, null, main);
		assertEquals(View.VISIBLE, hot.getVisibility());
	}

	@Test
	public void anAddedParameterNeedsNoExtraParams() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CvActivity.class).putExtra("cvId", "101").putExtra("addparam", "SORT:price");
		CvActivity act = Robolectric.buildActivity(CvActivity.class, intent).setup().get();
		// The addparam extra is kept as one query fragment, key and value as they came, and it is
		// forwarded unchanged on the first load.
		assertEquals("addparam=SORT:price", act.cvHelper.extraParams);
		assertTrue(AppRunner.runUntil(() -> server.callsTo("cvData.do").size() == 1, 5000));
		assertEquals("SORT:price", server.callsTo("cvData.do").get(0).params.get("addparam"));
	}

	@Test
	public void aListIsBoundRowByRowAndSortedByItsCommand() throws Exception {
		CvActivity act = open(101);
		ListView list = (ListView) act.findViewById(R.id.ct_field_items);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Sword 30", row(list, 0));
		act.findViewById(R.id.ct_field_sort).performClick();
		// The sort compares prices as text, so "25" < "30" < "5": Shield (25) comes first and
		// Potion (5) last, which a numeric sort would not give.
		assertEquals("text order", "Shield 25", row(list, 0));
		assertEquals("Potion 5", row(list, 2));
		// The sort button runs a command in place and starts no activity.
		assertNull("a command opens no URL", shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void aRecycledRowKeepsNothingOfItsPreviousRow() throws Exception {
		CvActivity act = open(101);
		ListView list = (ListView) act.findViewById(R.id.ct_field_items);
		// Row 0 is rendered first so its view can be passed back in as the recycled convertView
		// for row 1.
		View recycled = list.getAdapter().getView(0, null, list);
		@SuppressWarnings("unchecked")
		Map<String, Object> second = (Map<String, Object>) list.getAdapter().getItem(1);
		// With CLICKURL gone, row 1 has no URL, so the recycled view must end with no click
		// listener.
		second.remove("CLICKURL");
		list.getAdapter().getView(1, recycled, list);
		assertNull("the layout's tag, not the previous row", second.get("ListView.item.convertView.Tag"));
		assertFalse("no URL: no click", recycled.hasOnClickListeners());
	}

	@Test
	public void aScreenOpenedWithoutItsViewCloses() {
		// Without a cvId extra the activity finishes itself during setup.
		assertTrue(Robolectric.buildActivity(CvActivity.class).setup().get().isFinishing());
	}

	@Test
	public void aCommandReloadsWithItsAddedParameter() throws Exception {
		CvActivity act = open(101);
		act.findViewById(R.id.ct_field_reload).performClick();
		// Call 0 was the first load, so call 1 is the one the reload button made.
		assertTrue(AppRunner.runUntil(() -> server.callsTo("cvData.do").size() == 2, 5000));
		// This wait is not asserted; the assert on PARAM_SORT below fails if the answer never got
		// bound.
		AppRunner.runUntil(() -> act.cvHelper.paraMap.containsKey("PARAM_SORT"), 5000);
		assertEquals("SORT:price", server.callsTo("cvData.do").get(1).params.get("addparam"));
		assertEquals("price", act.cvHelper.paraMap.get("PARAM_SORT"));
	}

	@Test
	public void aPostOpensTheNextViewAndBackReturnsWithTheFirstViewsValues() throws Exception {
		final CvActivity act = open(101);
		((EditText) act.findViewById(R.id.ct_field_qty)).setText("2");
		act.findViewById(R.id.ct_field_buy).performClick();
		// The back field only exists in the next view's layout, so its presence shows that the
		// post's answer has been bound.
		assertTrue(AppRunner.runUntil(() -> act.findViewById(R.id.ct_field_back) != null, 5000));
		assertEquals("下单", text(act, R.id.middle_title));
		assertEquals("2", server.callsTo("cvData.do").get(1).params.get("qty"));
		// Both halves of the key press are sent because the back handling acts on the full down
		// and up pair.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Shop", act.cvHelper.cvName);
		assertEquals("2", text(act, R.id.ct_field_qty));

		ListView list = (ListView) act.findViewById(R.id.ct_field_items);
		View second = list.getAdapter().getView(1, null, list);
		// A row click opens the next view with that row's own item id, "2" for the second row,
		// sent on the third cvData.do call.
		second.performClick();
		assertTrue(AppRunner.runUntil(() -> act.findViewById(R.id.ct_field_back) != null, 5000));
		assertEquals("the row's item", "2", server.callsTo("cvData.do").get(2).params.get("itemId"));
		act.findViewById(R.id.ct_field_back).performClick();
		assertEquals("Shop", act.cvHelper.cvName);
		// Going back from the second view returns to Shop rather than closing the screen.
		assertFalse(act.isFinishing());
	}

	/** Puts the loaded view's name, or the error, into done[0]. */
	private static OnCvDataEvent answerInto(final String[] done) {
		// The result is written into a one-element array so the anonymous class can set it.
		// afterFetchData and onDataCanceled leave it null, so a wait on it ends only on a load or
		// an error.
		return new OnCvDataEvent() {
			@Override
			public void afterFetchData() {
			}

			@Override
			public void onDataCanceled() {
			}

			@Override
			public void onDataError(String errorMsg) {
				done[0] = errorMsg;
			}

			@Override
			public void onDataLoaded(CvHelper cvHelper) {
				done[0] = cvHelper.cvName;
			}
		};
	}

	@Test
	public void aFormIsSubmitted() throws Exception {
		CvActivity act = open(101);
		final Map<String, Object> form = new HashMap<String, Object>();
		form.put("qty", "4");
		final String[] done = {null};
		// The form map is sent as JSON in the formData parameter, "note=gift" becomes its own note
		// parameter, and the callback gets the loaded view's name.
		CvHelper.subMitData(act, 102, 1, "note=gift", form, "提交中", answerInto(done));
		assertTrue(AppRunner.runUntil(() -> done[0] != null, 5000));
		assertEquals("Order", done[0]);
		Map<String, String> sent = server.callsTo("cvData.do").get(1).params;
		assertEquals("4", new JSONObject(sent.get("formData")).getString("qty"));
		assertEquals("gift", sent.get("note"));
	}

	@Test
	public void aSubmitWithoutALoadingDialogAnswersAndAnErrorReachesTheCaller() throws Exception {
		CvActivity act = open(101);
		final String[] done = {null};
		OnCvDataEvent evt = answerInto(done);
		// With a null loading title no dialog is shown, and the callback is the only route back to
		// the test.
		CvHelper.subMitData(act, 102, 1, "note=gift", new HashMap<String, Object>(), null, evt);
		assertTrue("held until it answers", AppRunner.runUntil(() -> {
			// A GC runs on each poll, so the submit must keep its callback reachable until the
			// answer arrives, even with no dialog holding it.
			System.gc();
			return done[0] != null;
		}, 5000));
		assertEquals("Order", done[0]);

		act.cvHelper.setCvtDataEvt(evt);
		// An Error, not only an Exception, is passed through to onDataError of the callback set
		// just before, with its message unchanged.
		act.cvHelper.doCvResultProcess(new OutOfMemoryError("内存不足"));
		assertEquals("内存不足", done[0]);
	}

	@Test
	public void theTraceLogShowsTheCallsMade() throws Exception {
		CvActivity act = open(101);
		CtUrlHelper.gotoURL(act, null, "act://TraceLog/");
		android.app.Activity log = AppRunner.start(shadowOf(act).getNextStartedActivity()).get();
		// Each log line holds the HTTP status followed by the full request URL, so the first view
		// load shows as "200 " + server URL + "cvData.do?".
		assertTrue(AppRunner.screen(log).contains("200 " + NetUserApp.curApp().getServerUrl() + "cvData.do?"));
	}

	@Test
	public void anErrorViewIsShownAsADialogAndClosesTheScreen() throws Exception {
		CvActivity act = open(103);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("活动已结束", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted by the button click, which close the screen.
		AppRunner.runFor(0);
		assertTrue(act.isFinishing());
	}

	@Test
	public void aViewThatNeedsALoginOpensTheLoginFormAndReloadsAfterIt() throws Exception {
		final CvActivity act = open(104);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录", shadowOf(form).getMessage());
		// The login form's view holds the user name and password fields as its first two children,
		// in that order.
		LinearLayout fields = (LinearLayout) shadowOf(form).getView();
		((EditText) fields.getChildAt(0)).setText("alice");
		((EditText) fields.getChildAt(1)).setText("secret");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to 8000 ms is allowed because sign-on and the reload of view 104 are two round trips;
		// both the new name and the loading title being gone are needed before fields can be read.
		assertTrue(AppRunner.runUntil(() -> "Account".equals(act.cvHelper.cvName) && act.findViewById(R.id.ct_loading_title) == null, 8000));
		assertTrue(NetUserApp.curApp().isLoggedIn());
		assertEquals("账户", text(act, R.id.middle_title));
		assertEquals("Account", text(act, R.id.ct_field_name));

		NetUserApp.curApp().setIsLoggedIn(false);
		// checkLogin makes the refresh command check the login first; when logged out, its value
		// becomes the message of the login dialog.
		act.cvActUrlHelper.doExecUrl(act.getRootView(), "cmd://refresh/?checkLogin=请先登录后再刷新");
		assertEquals("请先登录后再刷新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void placeholderTagAndExpressionRules() {
		NetUserApp app = NetUserApp.curApp();
		app.getUserProps().put("USERNAME", "alice");
		app.getGParamMap().put("level", "3");
		UserApp.curApp().setSharePrefParamValue("coins", "9");
		CvHelper cv = new CvHelper();
		cv.paraMap = new HashMap<String, Object>();
		cv.paraMap.put("PARAM_SORT", "price");
		cv.cvName = "Shop";
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("NAME", "Sword");
		// Each placeholder reads its own source: user props, GPARAM from global params, PARAM from
		// paraMap, MAP from the row, CELLVIEWNAME from cvName, SHAREPREF from shared preferences
		// and RESSTR from a string resource.
		assertEquals("alice@3 price Sword Shop 9 Weltaria",
				CtEnvHelper.checkSpecValue(app, "${USERNAME}@${GPARAM[level]} ${PARAM[PARAM_SORT]} ${MAP[NAME]} ${CELLVIEWNAME} "
						+ "${SHAREPREF[coins]} ${RESSTR[app_name]}", cv, row));
		// Placeholders are replaced before $[[...]] is calculated, so level 3 gives 3+1 = 4.
		assertEquals("lv 4", CtEnvHelper.checkSpecValue(app, "lv $[[${GPARAM[level]}+1]]", cv, row));

		// A tag holds key=value lines separated by newlines.
		String tag = "initval=1\nvisible_when=$[[2>1]]";
		assertEquals("$[[2>1]]", CtEnvHelper.getTagItemValue(tag, "visible_when"));
		// An empty value gives "" while an absent key gives null, so callers can tell the two
		// apart.
		assertEquals("", CtEnvHelper.getTagItemValue("a=", "a"));
		assertNull(CtEnvHelper.getTagItemValue(tag, "missing"));
		TextView v = new TextView(app);
		v.setTag(row);
		// The view's tag is a Map here, and the value is still written as the TextView's text.
		CtEnvHelper.setCtViewValue(null, v, "NAME", "Sword", cv, row);
		assertEquals("a row's value", "Sword", v.getText().toString());
		v.setTag(tag);
		CtEnvHelper.setTagItemValue(v, "initval", "2");
		// Only the initval line changes; the other lines and their order stay.
		assertEquals("initval=2\nvisible_when=$[[2>1]]", v.getTag());
		assertEquals("2>1", CtEnvHelper.trimExprVal("$[[2>1]]"));

		assertTrue(CtExprHelper.evalExpr("'a'=='a' && 3>2"));
		assertFalse(CtExprHelper.evalExpr("3<2"));
		// A broken expression evaluates to false instead of throwing.
		assertFalse("broken", CtExprHelper.evalExpr("3<"));
		// A whole-number result has no decimal part, "14", while a fraction keeps its digits,
		// "2.5".
		assertEquals("14", CtExprHelper.calExpr("2*(3+4)"));
		assertEquals("2.5", CtExprHelper.calExpr("5/2.0"));

		String url = "cmd://reload/?addparam=A:1&addparam=B:2&refresh=1";
		assertEquals("A:1", CtUrlHelper.getUrlParamValue(url, "addparam"));
		// When a key repeats, getUrlParamValue returns the first value and removeOneUrlParam
		// removes only that first pair.
		assertEquals("cmd://reload/?addparam=B:2&refresh=1", CtUrlHelper.removeOneUrlParam(url, "addparam"));
		// Only the first '=' of a pair separates the key, so a value may itself contain "==".
		assertEquals("a==b", CtUrlHelper.getUrlParamValue("cmd://x/?cv_execwhen=a==b", "cv_execwhen"));
		assertEquals(R.layout.cv_act_shop, CtUrlHelper.getAndroidResourceIdOfURL("res://layout/cv_act_shop"));
		// An unknown resource name gives 0 instead of throwing.
		assertEquals(0, CtUrlHelper.getAndroidResourceIdOfURL("res://layout/cv_act_none"));

		cv.cvName = "商店"; // without an English name the layout is looked up by the title's pinyin
		cv.paraMap.clear();
		// "商店" becomes "shangdian", and no layout has that name, so the id is 0.
		assertEquals(0, cv.getCvActLayoutId());
		cv.cvName = "Shop";
		// The English name is lowercased into cv_act_shop.
		assertEquals(R.layout.cv_act_shop, cv.getCvActLayoutId());
		cv.paraMap.put("PARAM_WMCV_ACTLAYOUT", "res://layout/cv_act_order");
		// PARAM_WMCV_ACTLAYOUT names the layout directly and takes priority over the cvName
		// lookup.
		assertEquals(R.layout.cv_act_order, cv.getCvActLayoutId());
		cv.paraMap.put("PARAM_WMCV_ENNAME", "shop");
		// With PARAM_WMCV_ENNAME set, an item layout is named from the English name, "item" and
		// the band name after "DataBand_", lowercased.
		assertEquals(R.layout.cv_act_shop_item_items, cv.getCvItemLayoutId("DataBand_Items"));
		assertEquals(R.id.ct_field_items, cv.getFieldViewId("DataBand_Items"));
		assertEquals("shangdian", com.weltaria.common.utils.HanziToPinyin.getPinYin("商店"));
	}
}
