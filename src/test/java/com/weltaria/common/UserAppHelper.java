package com.weltaria.common;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's helper module as a test has it: it keeps the app hooks it is given since the app's init.
 */
public class UserAppHelper extends UserAppHelperTemplate {
	public static final List<String> calls = new ArrayList<String>();
	private static final UserAppHelper instance = new UserAppHelper();

	public static UserAppHelper getInstance() {
		return instance;
	}

	@Override
	public void init(Application app) {
		// Clearing here leaves calls holding only what came since the latest init, though the list
		// is static.
		calls.clear();
		calls.add("init");
	}

	@Override
	public void onActivate() {
		calls.add("onActivate");
	}
}
