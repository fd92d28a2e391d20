package com.weltaria.common;

import android.app.Activity;
import android.app.Application;

/**
 * The hooks an app helper gives the SDK: UserAppHelperTemplate is the default one.
 */
public interface PubInterface {
	String getSelfClassName();

	/**
	 * UserApp.onCreate calls init after its own setup and initApp have run.
	 */
	void init(Application app);

	void onActivate();

	void onResume(Activity act);

	void onPause(Activity act);
}
