package com.weltaria.game;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side as a test plays it: it keeps what UserGameHelper hands it.
 */
public class GameHelper {
	/**
	 * Static and never cleared here, so entries pile up across tests in one run.
	 */
	public static final List<String> calls = new ArrayList<String>();

	public static void setVideoButtonStatus(int status) {
		calls.add("status " + status);
	}

	public static void afterVideo(int flag) {
		calls.add("reward " + flag);
	}

	public static void afterVideoFailed(int flag) {
		calls.add("failed " + flag);
	}
}
