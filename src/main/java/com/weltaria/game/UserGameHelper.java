package com.weltaria.game;

import java.lang.reflect.Method;

/**
 * Hands the ad results to the game: the game's com.weltaria.game.GameHelper, found by
 * reflection, takes each call; without one the call is only logged.
 */
public class UserGameHelper {

	static void callGame(String name, int value) {
		try {
			// Looked up on each call; the method must be public and static with one int parameter.
			Method method = Class.forName("com.weltaria.game.GameHelper").getMethod(name, int.class);
			method.invoke(null, value);
		} catch (Exception e) {
			// Any failure, including an exception thrown inside the game's own method, ends in
			// this log only.
			com.weltaria.common.UserApp.LogD("game has no " + name + "(" + value + ")");
		}
	}

	public static void setVideoButtonStatus(int status) {
		callGame("setVideoButtonStatus", status);
	}

	public static void afterVideo(int flag) {
		callGame("afterVideo", flag);
	}

	public static void afterVideoFailed(int flag) {
		callGame("afterVideoFailed", flag);
	}
}
