/*
 * FragmentActivity base with the same lifecycle wiring to UserApp and BaseActivityHelper as the
 * plain activity base, plus runtime permission checks for camera and album. A check either answers
 * its callback at once or, on API 23 and up without the permission, asks the system and answers
 * later from onRequestPermissionsResult. One field holds the pending callback and is shared by
 * both checks.
 */
package com.weltaria.common;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.weltaria.common.camera.CameraUtil;
import com.weltaria.common.camera.ComCheckPermission;
import com.weltaria.common.camera.ComImagePickBack;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BaseActFragment extends FragmentActivity {
	protected BaseActivityHelper baseHelper = null;
	protected boolean bStarted = false;
	private int aspectX;
	private int aspectY;
	private boolean isNeedCrop;
	private ComCheckPermission permissionBack;
	private ComImagePickBack pickBack;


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
		// Runs on the first resume only, since onStartRun sets bStarted.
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


	public void checkCameraPermission(ComCheckPermission back)
	{
		// Stored before the check because the answer may come later; a second check made before
		// the first answer replaces this callback.
		permissionBack = back;
		//6.0检查权限
		boolean hasPermission = CameraUtil.checkPermissionToCamera(this, 9911);
		// Below API 23 no request is made and the callback gets hasPermission directly; a null
		// callback gets nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermission) {
			CameraUtil.requestPermissionsToCamera(this, 9911);
		} else {
			if (back != null) {
				back.onPermissionResult(hasPermission);
			}
		}
	}


	public void checkAlbumPermission(ComCheckPermission back)
	{
		permissionBack = back;
		//6.0检查权限
		boolean hasPermission = CameraUtil.checkPermissionToAlbum(this, 9912);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermission) {
			CameraUtil.requestPermissionsToAlbum(this, 9912);
		} else {
			if (back != null) {
				back.onPermissionResult(hasPermission);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result counts; an empty array, as when the request is cancelled,
		// reports false.
		if ((requestCode == 9911 || requestCode == 9912) && permissionBack != null) {
			permissionBack.onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}

	protected void setContentView(){
		return;
	}
}
