/*
 * Main activity base that starts the app through UserApp, registers itself as the main activity,
 * checks for updates, routes the options menu to BaseActivityHelper, and runs UserApp's exit when
 * it finishes. It can also prompt for a rating. Launches are counted in shared preferences, and a
 * dialog is shown at most once per 24 hours once at least three launches have been counted since
 * it was last shown. Prompting stops after enough ratings have been recorded.
 */
package com.weltaria.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.weltaria.common.utils.TypeUtil;

import java.util.Date;

public class MainAct extends BaseAct {
	/**
	 * Upper bound on recorded ratings; once reputation_times reaches it, the prompt is never shown
	 * again.
	 */
	protected static final int Show_Reputation_Times = 3;
	/**
	 * Launches to count before the prompt is considered.
	 */
	protected static final int Check_Start_Times = 3;

	protected boolean bCheckAppStart = false;
	/**
	 * -1 means not yet read from shared preferences; each of these is loaded on first use and then
	 * cached.
	 */
	private int m_ReputationReqTimes = -1;
	private int m_ReputationShowTimes = -1;
	private long m_ReputationShowTime = -1;
	private Dialog qDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!initMainAct())
			return;
	}

	protected boolean initMainAct() {
		UserApp.curApp().onAppStart();
		UserApp.curApp().setMainAct(this);
		
		BaseActivityHelper.checkUpdate(this);

		checkAppStart();
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish, so closing the main activity also runs UserApp's app exit.
		UserApp.curApp().doAppExit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    		
		if (item.getItemId() == R.id.menu_close) {
			finish();
			return true;
         }else if (item.getItemId() == R.id.menu_update) {   
        	 BaseActivityHelper.showUpdateDialog(this);
        	 return true;
         }else if (item.getItemId() == R.id.menu_share){
        	 BaseActivityHelper.shareApp(this);
        	 return true;
         }else if (item.getItemId() == R.id.menu_feedback){
        	 BaseActivityHelper.showFeedback(this);
        	 return true;
         }else if (item.getItemId() == R.id.menu_preferences){
        	 BaseActivityHelper.showPreferences(this);
        	 return true;
         }
		
		return super.onMenuItemSelected(featureId, item);
	}

	private void checkAppStart(){
		// Does nothing unless bCheckAppStart is true when initMainAct calls this.
		if(!bCheckAppStart)
			return;
		if(m_ReputationReqTimes<0){
			m_ReputationReqTimes = Integer.parseInt(UserApp.curApp().getSharePrefParamValue("reputation_req_times", "0"));
		}
		m_ReputationReqTimes++;
		UserApp.curApp().setSharePrefParamValue("reputation_req_times", TypeUtil.ObjectToString(m_ReputationReqTimes));
		// Example: a stored count of 2 becomes 3, which meets Check_Start_Times. With
		// reputation_times 0 and reputation_time 0, now exceeds 0 plus 86,400,000 ms, so the
		// dialog shows, the time is saved and the count resets to 0.
		if(m_ReputationReqTimes>=Check_Start_Times){
			if(m_ReputationShowTimes<0){
				m_ReputationShowTimes = Integer.parseInt(UserApp.curApp().getSharePrefParamValue("reputation_times", "0"));
			}
			if(m_ReputationShowTimes>=Show_Reputation_Times){
				return;
			}
			if(m_ReputationShowTime<0){
				m_ReputationShowTime = Long.parseLong(UserApp.curApp().getSharePrefParamValue("reputation_time", "0"));
			}
			long nt = (new Date()).getTime();
			
			//24小时
			long moreDay = 24*3600*1000;
			// If the dialog was shown within the last 24 hours, the count is kept, so the next
			// launch after the window shows it.
			if(nt>(m_ReputationShowTime+moreDay)){
				if(qDialog==null){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					View view = View.inflate(this, R.layout.dialog_reputation, null);

					builder.setIcon(android.R.drawable.ic_dialog_info).setView(view)
							.setCancelable(false);
					qDialog = builder.create();
				}
				qDialog.show();
				m_ReputationShowTime = nt;
				UserApp.curApp().setSharePrefParamValue("reputation_time", TypeUtil.ObjectToString(m_ReputationShowTime));

				String ss = UserApp.curApp().getSharePrefParamValue("done_comment", "0");
				// reputation_times grows only while done_comment is 1, which onActivityResult sets
				// for request code 119.
				if("1".equals(ss)){
					m_ReputationShowTimes++;
					UserApp.curApp().setSharePrefParamValue("reputation_times", TypeUtil.ObjectToString(m_ReputationShowTimes));
				}
				m_ReputationReqTimes = 0;
				UserApp.curApp().setSharePrefParamValue("reputation_req_times", TypeUtil.ObjectToString(m_ReputationReqTimes));
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(bCheckAppStart&&119==requestCode){
			UserApp.curApp().setSharePrefParamValue("done_comment", "1");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	public void clickReputation(View v){
		if(v.getId()== R.id.btn_reputation_yes){
			qDialog.dismiss();
			BaseActivityHelper.showCommentForResult(this);
		}else {
			qDialog.dismiss();
		}
	}

}
