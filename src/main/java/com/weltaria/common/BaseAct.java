/*
 * Base activity that ties each lifecycle step to the shared UserApp and to a per-activity
 * BaseActivityHelper. App info is restored when the activity is recreated and saved on stop. The
 * helper is built in onCreate and told of each resume and pause. Subclasses supply their layout
 * through the setContentView hook and their first-run work through onStartRun.
 */
package com.weltaria.common;

import android.app.Activity;
import android.os.Bundle;

public class BaseAct extends Activity {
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
		baseHelper = new BaseActivityHelper();
		baseHelper.init(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		UserApp.curApp().onResume(this);
		baseHelper.onResume(this);
		// onStartRun sets bStarted, so it runs on the first resume only.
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
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}


	public BaseActivityHelper getBaseHelper() {
		return baseHelper;
	}

	protected void setContentView(){
		return;
	}
}
