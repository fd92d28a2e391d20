/*
 * Lifecycle wiring matches the other bases. UserApp info is restored in onCreate when a saved
 * state exists, restored again in onRestoreInstanceState, and saved in onStop before super. The
 * BaseActivityHelper made in initControls is told of each resume and pause.
 */
package com.weltaria.common;

import android.app.ActivityGroup;
import android.os.Bundle;

/**
 * ActivityGroup version of the base activity.
 */
public class BaseActGroup extends ActivityGroup {
	protected BaseActivityHelper baseHelper = null;
	protected boolean bStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
            UserApp.curApp().restoreAppInfo();
        }
		super.onCreate(savedInstanceState);
		initControls();
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UserApp.curApp().restoreAppInfo();
    }

	
	protected void initControls() {
		setContentView();
		// The subclass layout hook runs first, so the helper is built after the content view is
		// set.
		baseHelper = new BaseActivityHelper();
		baseHelper.init(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		UserApp.curApp().onResume(this);
		baseHelper.onResume(this);
		if(!bStarted){
			onStartRun();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		baseHelper.onPause(this);
	}
	
	@Override
	protected void onStop() {
		UserApp.curApp().saveAppInfo();
		super.onStop();
	}
	
	public void onStartRun(){
		bStarted = true;
	}
	
	public void finishAct(){
		finish();
	}

	protected void setContentView(){
		return;
	}
}
