package com.weltaria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.weltaria.common.act.WelcomeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does and prints each screen: the splash runs out into MainAct, through
 * the guide action on a version's first start and through the main action after it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static Activity startToMain(String expectedAction) throws Exception {
		Activity splash = AppRunner.launch().get();
		assertTrue(splash instanceof WelcomeAct);
		System.out.println(AppRunner.screen(splash));
		// The splash asks for its permissions on start; granting all of them lets it run out.
		AppRunner.answerPermissions(splash, true);
		Intent next = AppRunner.runUntilStarted(10000);
		assertNotNull("the splash never ended", next);
		assertEquals(expectedAction, next.getAction());
		assertTrue(splash.isFinishing());
		Activity main = AppRunner.start(next).get();
		System.out.println(AppRunner.screen(main));
		return main;
	}

	@Test
	public void startsThroughTheGuideThenThroughMain() throws Exception {
		// The first start of the version goes through the guide; the second in the same test finds
		// that start recorded and goes through main.
		assertTrue(startToMain("com.weltaria.app.guide") instanceof MainAct);
		assertTrue(startToMain("com.weltaria.app.main") instanceof MainAct);
	}
}
