/*
 * Tests the certification manager under Robolectric, each test starting from a new singleton
 * registered with the test application. restart also acts as a process restart, so a test can
 * check what a new manager reads back from what the old one stored. The tests cover the trial
 * running out, a minor's daily total, the play-hour window, certification states that survive a
 * restart, and the day limits and date types that come from the loaded config.
 */
package selnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.BaseActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertificationManagerTest {
	/**
	 * Base time that the tests add seconds to: with a 60-minute trial, T0 + 60 * 60 = T0 + 3600 is
	 * where the trial ends.
	 */
	static final long T0 = 1_800_000_000L;
	CertificationManager cm;

	/** A new process: the manager is made and registered again. */
	static CertificationManager restart() {
		// Clearing the static instance makes getInstance build a new manager, so that manager can
		// only know what the earlier one saved.
		CertificationManager.instance = null;
		return CertificationManager.getInstance().registerContext(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() {
		cm = restart();
	}

	@Test
	public void aTrialRunsOutAndNeverStartsAgain() {
		assertFalse(cm.isShiWanActive());
		assertTrue(cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_SHIWAN, T0, false));
		assertTrue(cm.isShiWanActive());
		assertTrue(cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_SHIWAN, T0 + 60 * 60 - 1, false));
		// The trial ends when the time played equals 3600 seconds, not only once it goes past
		// that.
		assertFalse("reached exactly", cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_SHIWAN, T0 + 60 * 60, false));
		assertTrue(cm.isShiWanOutdated());
		cm = restart();
		// A trial started again after the restart is still refused one second later, so the
		// trial's expired state has survived the restart.
		cm.startShiWanTime(T0 + 7200);
		assertFalse(cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_SHIWAN, T0 + 7201, false));
	}

	@Test
	public void aMinorPlaysUpToTheDaysTotal() {
		// The limit is read from the loaded config before the config is replaced.
		int limit = cm.getCurrentLimitMinutes() * 60;
		// A window from 0:00 to 24:00 lets the check pass at any hour of the day.
		cm.timeLimitUtils = new TimeLimitUtils("{weekdayTotalTimeLimit:90,weekEndTotalTimeLimit:180,"
				+ "playTimeAreaLimit:{morning:{hour:0,minute:0},night:{hour:24,minute:0}},shiWanTotalTime:60}");
		assertTrue(cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_UNDERAGE, T0, true));
		assertTrue(cm.startUnderAgeTime(T0 + limit - 1));
		assertFalse("reached exactly", cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_UNDERAGE, T0 + limit, false));
		assertTrue("other check types are not limited", cm.checkPlayState(0, T0 + limit, true));
	}

	@Test
	public void outsideThePlayHoursOnlyTheBreakCheckRefuses() {
		// Morning and night are both 8:00, which leaves an empty play window.
		cm.timeLimitUtils = new TimeLimitUtils("{weekdayTotalTimeLimit:90,weekEndTotalTimeLimit:180,"
				+ "playTimeAreaLimit:{morning:{hour:8,minute:0},night:{hour:8,minute:0}},shiWanTotalTime:60}");
		assertFalse(cm.isInPlayTimeArea());
		assertFalse(cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_UNDERAGE, T0, true));
		// The same check with the last argument false still passes, which the test's name ties to
		// the break check.
		assertTrue(cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_UNDERAGE, T0, false));
	}

	@Test
	public void aCertificationResetsTheTrialAndSurvivesARestart() {
		cm.checkPlayState(CertificationManager.CERTIFICATION_CHECK_TYPE_SHIWAN, T0, false);
		cm.setCertification(CertificationManager.CERTIFICATIONSTATE_SUCCESS_UNDERAGE);
		assertFalse(cm.isShiWanActive());
		assertEquals(CertificationManager.CERTIFICATIONSTATE_SUCCESS_UNDERAGE, restart().getCerttificationState());
		restart().setCertification(CertificationManager.CERTIFICATIONSTATE_FAIL);
		assertEquals(CertificationManager.CERTIFICATIONSTATE_FAIL, restart().getCerttificationState());

		// FAIL is read back as -2, and SUCCESS as 0.
		assertEquals(-2, BaseActivityHelper.getCertificationInfo());
		BaseActivityHelper.setCertificationInfo(CertificationManager.CERTIFICATIONSTATE_SUCCESS);
		assertEquals(0, BaseActivityHelper.getCertificationInfo());
	}

	@Test
	public void theDaysLimitFollowsTheLoadedConfigInEitherMode() {
		// The date is not fixed, so the expected limit depends on today's date type.
		boolean work = cm.holidaysUtils.getHolidaysType() == ChinaHolidaysUtils.CHINA_WEEKDAY_EXCEPT_HOLIDAY;
		assertEquals(work ? 90 : 180, cm.getCurrentLimitMinutes());
		CertificationManager.instance = null;
		CertificationManager debug = CertificationManager.getInstance();
		debug.setDebug(true).registerContext(RuntimeEnvironment.getApplication());
		// In debug mode the limits are 3 or 5 minutes, given in seconds.
		assertEquals(work ? 3 * 60 : 5 * 60, debug.timeLimitUtils.getCurrentLimitTime(work));
		assertEquals(work ? 3 : 5, debug.getCurrentLimitMinutes());
	}

	@Test
	public void boundaryRules() {
		TimeLimitUtils t = cm.timeLimitUtils;
		assertFalse(t.isInTimeArea(7, 59));
		assertTrue(t.isInTimeArea(8, 0));
		assertTrue(t.isInTimeArea(21, 59));
		assertFalse(t.isInTimeArea(22, 0));
		// 5399 seconds passes and 5400 fails; with false, the total is not limited.
		assertTrue(t.checkTotalTimeLimit(90 * 60 - 1, true));
		assertFalse(t.checkTotalTimeLimit(90 * 60, true));
		assertTrue(t.checkTotalTimeLimit(90 * 60, false));

		ChinaHolidaysUtils h = cm.holidaysUtils;
		assertEquals(ChinaHolidaysUtils.CHINA_HOLIDAY, h.getHolidaysType("2026", "10-1"));
		assertEquals(ChinaHolidaysUtils.CHINA_WEEKDAY_EXCEPT_HOLIDAY, h.getHolidaysType("2026", "12-11"));
		assertEquals(ChinaHolidaysUtils.CHINA_WEEKEND_EXCEPT_HOLIDAY, h.getHolidaysType("2026", "12-12"));
		// 2031 falls back to the template year, as the assertion's label says.
		assertEquals("template year", ChinaHolidaysUtils.CHINA_HOLIDAY, h.getHolidaysType("2031", "5-2"));
		assertEquals(ChinaHolidaysUtils.CHINA_WEEKDAY_EXCEPT_HOLIDAY, h.getHolidaysType("2031", "6-2"));
	}
}
