// Stand-in for the Cocos2d-x engine's activity, which can not be had here: an activity that
// hands out the current game activity as the engine's context.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the context is set here, unlike Cocos2d-x, which also loads the native library and
		// creates its GL view.
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}
}
