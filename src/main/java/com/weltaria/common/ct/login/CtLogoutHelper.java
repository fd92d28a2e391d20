/*
 * Sends the sign-off request on a background AsyncTask, optionally behind a spinner dialog, and
 * reports the outcome. callLogout returns at once when no session ID is set. Otherwise init builds
 * the dialog, makes the URL and starts LogoutTask, whose onPostExecute dismisses the dialog and
 * passes the result to doLogoutResult. Pressing back on the dialog stops the request by its URL
 * and dismisses the dialog.
 */
package com.weltaria.common.ct.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;

// 注销
public class CtLogoutHelper {
	/**
	 * Null in silent mode, without an activity and after dismissal. Every use checks for null first.
	 */
	private ProgressDialog mProgressDlg = null;

	private Context theCtx = null;
	private AfterLogoutEvent theEvt = null;
	/**
	 * Kept so the back-key handler can stop the same request that the task runs.
	 */
	private String logoutUrl;
	private boolean silenceMode; // 无界面提示模式

	public void init(Context theCtx, boolean silenceMode, AfterLogoutEvent theEvt) {
		if (theCtx == null)
			theCtx = NetUserApp.curApp();
		this.theCtx = theCtx;
		this.theEvt = theEvt;

		this.silenceMode = silenceMode;

		// A dialog needs an activity's window; the application context can't show one.
		if (!silenceMode && theCtx instanceof Activity) {
			mProgressDlg = new ProgressDialog(theCtx);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage("正在注销...");
			mProgressDlg.setCancelable(false);
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						NetUtil.stopNetUrl(logoutUrl);

						if (mProgressDlg != null)
							mProgressDlg.dismiss();
						return true; // should not propagate any further
					}
					return false;
				}
			};

			mProgressDlg.setOnKeyListener(keyListener);

			DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialogInterface) {
					// Clearing the field here is how onPostExecute and the back handler tell that
					// the dialog is already gone.
					mProgressDlg = null;
				}
			};
			mProgressDlg.setOnDismissListener(dismissListener);

			mProgressDlg.show();
		}

		logoutUrl = getLogoutUrl();
		new LogoutTask(this).execute(logoutUrl);
	}

	public void doLogoutResult(Object responseData) {
		// A cancelled task produces neither a toast nor a callback.
		if (NetUserApp.isTaskCancelMessage(responseData))
			return;

		if (responseData instanceof Throwable) {
			if (!silenceMode)
				NetUserApp.showToast(theCtx, "注销出错-" + ((Throwable) responseData).getMessage());
		} else {
			// In silent mode afterLogout is skipped even on success, and after an error it is
			// never called; errors only produce a toast.
			if (!silenceMode && theEvt != null)
				theEvt.afterLogout();
		}
	}

	public String getLogoutUrl() {
		String theUrl = NetUserApp.curApp().getCtSignOffUrl();
		// 附加时间戳
		theUrl = theUrl + "&tk=" + Long.toString(System.currentTimeMillis());

		return theUrl;
	}

	public static void callLogout(Context theCtx, boolean silenceMode, AfterLogoutEvent theEvt) {
		// With no session ID there is no request, no dialog and no callback.
		if (NetUserApp.curApp().sessionId == null || NetUserApp.curApp().sessionId.length() == 0) {
			return;
		}

		CtLogoutHelper ctInst = new CtLogoutHelper();
		ctInst.init(theCtx, silenceMode, theEvt);
	}

	static class LogoutTask extends AsyncTask<String, Integer, Object> {
		/**
		 * The task holds the helper until the request ends, so its result still arrives.
		 */
		private final CtLogoutHelper holder;

		public LogoutTask(CtLogoutHelper helper) {
			holder = helper;
		}

		/**
		 * Any Throwable, including one from the network call, is returned as the result instead of
		 * thrown, so doLogoutResult tells errors apart by type.
		 */
		protected Object doInBackground(String... url) {
			try {
				// Only the first URL passed to execute is used.
				return NetUserApp.curApp().getUrlJsonData(url[0], null, 0L);
			} catch (Throwable tx) {
				return tx;
			}
		}

		protected void onPostExecute(Object result) {
			if (holder.mProgressDlg != null)
				holder.mProgressDlg.dismiss();

			holder.doLogoutResult(result);
		}
	}
}
