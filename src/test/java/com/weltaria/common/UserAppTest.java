/*
 * Tests of UserApp and NetUserApp state and of the TypeUtil and MapComparator helpers. Two tests
 * simulate a killed process: they save the instance state of a BaseAct or BaseActGroup, wipe the
 * in-memory app state, then create a new activity from the saved Bundle and check that user and
 * global parameters come back. The other tests cover saved-login rules, shared preferences, first
 * start per version, conversion of server values and sorting of map rows.
 */
package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.utils.MapComparator;
import com.weltaria.common.utils.TypeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserAppTest {

	@Test
	public void userAndAppStateComeBackAfterTheProcessIsKilled() {
		NetUserApp app = NetUserApp.curApp();
		app.getUserProps().put("USERNAME", "alice");
		app.setIsLoggedIn(true);
		app.setUSessionId("41");
		app.getGParamMap().put("refresh_on_resume", "0");
		ActivityController<HelpActForTest> first = Robolectric.buildActivity(HelpActForTest.class).setup();
		Bundle saved = new Bundle();
		// The state is saved while the activity passes through pause and stop, as Android does
		// before the process can be killed.
		first.pause().saveInstanceState(saved).stop();

		// Resetting the props, clearing the global map and blanking the session id stands for
		// losing all memory.
		app.initDefUserProps(); // the process dies: memory is gone
		app.getGParamMap().clear();
		app.usessionId = "";
		Robolectric.buildActivity(HelpActForTest.class).create(saved);

		assertEquals("alice", app.getUserName());
		assertTrue(app.isLoggedIn());
		assertEquals("0", app.getGParamValue("refresh_on_resume"));
		// The restored session id "41" yields "42" as the next id.
		assertEquals("42", app.getNewUsessionId());
	}

	@Test
	public void anActivityGroupKeepsTheAppStateToo() {
		UserApp app = UserApp.curApp();
		app.getGParamMap().put("tab", "2");
		Bundle saved = new Bundle();
		Robolectric.buildActivity(BaseActGroup.class).setup().pause().saveInstanceState(saved).stop();
		app.getGParamMap().clear(); // the process dies
		Robolectric.buildActivity(BaseActGroup.class).create(saved);
		assertEquals("2", app.getGParamValue("tab"));
	}

	/** A plain BaseAct, as the app's own screens are. */
	public static class HelpActForTest extends BaseAct {
	}

	@Test
	public void aSavedLoginIsKeptOnlyWithSavedPasswordAndLoggedIn() {
		NetUserApp app = NetUserApp.curApp();
		// Each row gives SAVEPWD, LOGGEDIN and the expected user name; only "1" and "1" keep
		// "alice", every other pair falls back to "guest".
		String[][] cases = {{"1", "1", "alice"}, {"1", "0", "guest"}, {"0", "1", "guest"}, {"0", "0", "guest"}};
		for (String[] c : cases) {
			app.getSharedPreferences("USER_INFO", 0).edit().clear().putString("USERNAME", "alice")
					.putString("SAVEPWD", c[0]).putString("LOGGEDIN", c[1]).commit();
			// Props are reset to their defaults before each load, so no case inherits the name
			// from the previous one.
			app.initDefUserProps();
			app.loadUserInfo();
			assertEquals("SAVEPWD=" + c[0] + " LOGGEDIN=" + c[1], c[2], app.getUserName());
		}
	}

	@Test
	public void aPreferenceWrittenStaticallyIsReadByTheInstance() {
		UserApp.setSharePrefParamValue(UserApp.curApp(), "reputation_time", "123");
		assertEquals("123", UserApp.curApp().getSharePrefParamValue("reputation_time", "0"));
	}

	@Test
	public void aVersionStartsForTheFirstTimeOnlyOnce() {
		// The first check is true until setLastVer stores the current version; after that the same
		// version no longer counts as a first start.
		assertTrue(UserApp.isFirstStartVer(UserApp.curApp()));
		UserApp.setLastVer(UserApp.curApp());
		assertFalse(UserApp.isFirstStartVer(UserApp.curApp()));
	}

	@Test
	public void conversionsOfServerValues() {
		assertEquals(0, TypeUtil.ObjectToInt(null));
		// " 5.7 " becomes 5, so the text is trimmed, read as a decimal and cut toward zero, while
		// "abc" gives 0.
		assertEquals(5, TypeUtil.ObjectToInt(" 5.7 "));
		assertEquals(0, TypeUtil.ObjectToInt("abc"));
		assertEquals(9L, TypeUtil.ObjectToLongDef("x", 9L));
		assertNull(TypeUtil.ObjectToString(null));
		assertEquals(2.5, TypeUtil.ObjectToDouble("2.5"), 0);
		try {
			TypeUtil.ObjectToDouble("abc");
			fail("text is not a number");
		} catch (NumberFormatException e) {
			// the sort falls back to text on this
		}
		assertTrue(TypeUtil.ObjectToBoolean("true"));
		assertEquals("2026-12-01 08:30", TypeUtil.formatDate(TypeUtil.DateTimeConverter.StrToDateTime("2026-12-01 08:30:00"), "yyyy-MM-dd HH:mm"));
		assertEquals("2026-12-01", TypeUtil.formatDate(TypeUtil.DateTimeConverter.StrToDateTime("2026-12-01"), "yyyy-MM-dd"));
		// Text that matches neither the date-time nor the date-only form gives null.
		assertNull(TypeUtil.DateTimeConverter.StrToDateTime("soon"));
	}

	static Map<String, Object> row(String price) {
		Map<String, Object> m = new HashMap<String, Object>();
		if (price != null)
			m.put("PRICE", price);
		return m;
	}

	static String prices(List<Map<String, Object>> rows) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> r : rows)
			sb.append(r.get("PRICE")).append(',');
		return sb.toString();
	}

	@Test
	public void sortRules() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row("9"));
		rows.add(row(null));
		rows.add(row("10"));
		// The flags false, true give null,10,9, with 10 before 9 as numbers; false, false give
		// 9,10,null, which is the order of a descending text compare, since "9" sorts after "10"
		// as text.
		MapComparator.sort(rows, "PRICE", false, true);
		assertEquals("null,10,9,", prices(rows));
		MapComparator.sort(rows, "PRICE", false, false);
		assertEquals("9,10,null,", prices(rows));
		// Index 2 holds the null row after the last sort; without it, true, true gives 9,10, the
		// numeric order reversed.
		rows.remove(2);
		MapComparator.sort(rows, "PRICE", true, true);
		assertEquals("9,10,", prices(rows));
	}
}
