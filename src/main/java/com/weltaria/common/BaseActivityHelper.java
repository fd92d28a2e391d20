/*
 * Collects the Activity-level helpers of the app into one class with a small instance part and a
 * large static part. An instance is bound to an Activity by init, which looks up the title bar
 * views, and it then owns one ProgressDialog that showProcessDlg creates lazily and the dialog's
 * own listeners clear again. Most event methods record to the in-house agents and Firebase before
 * a GDPR check from GDPRHelperTemplate, and every Umeng call except onKillProcess is skipped when
 * that check reports an EEA or unknown location. The rest launches app screens through custom
 * actions whose category is the package name, and wraps sharing, store rating, clipboard, storage,
 * screen and install utilities. Optional modules are reached by reflection, and a missing class is
 * caught rather than thrown.
 */
package com.weltaria.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleySingleton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.helpers.GDPRHelperTemplate;
import com.weltaria.common.helpers.ShareHelpers;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.managers.FireconfigManager;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.statistic2.DBTStatistics2;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTUploadInstallInfo;
import com.weltaria.common.utils.TypeUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.wedobest.feedback.FeedbackAPI;
import com.wedobest.update.UpdateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * 这个类封装了Activity的自定义个方法
 */
@Keep
@SuppressLint("NewApi")
public class BaseActivityHelper {
	/** tag */
	private final static String TAG = "DBT-" + BaseActivityHelper.class.getSimpleName();
	/** 左边Layout */
    public RelativeLayout left_layout;
	/** 左边的ImageView */
    public ImageView left_img;
	/** 左边的TextView */
    public TextView left_text;
	/** 中间的Layout */
    public RelativeLayout middle_Relative;
	/** 中间的TextView */
    public TextView title_view;
	/** 右边的Layout */
    public RelativeLayout right_layout;
	/** 右边的ImageView */
    public ImageView right_img;
	/** 右边的TextView */
    public TextView right_text;

	/** 依附的Activity */
    public Activity theAct;
	/** 应用程序 */
    public UserApp myApp;
    /** 处理框 */
    public ProgressDialog mProgressDlg;
	/**
	 * Online config key whose value, when non-empty, replaces the R.string.download_url resource
	 * in getDownloadAppURL.
	 */
	static final String DOWN_APP_URL_PARAM = "DOWN_APP_URL";
	/**
	 * Online config key read by initServerURL; a non-empty value becomes the NetUserApp server
	 * address.
	 */
	static final String SERVER_URL_PARAM = "SERVER_URL";
	/**
	 * Online config key for the share text template used by shareApp; the template receives the
	 * app name and the download URL as its two format arguments.
	 */
	public static final String SHARE_APP_MSG = "SHARE_APP_MSG";
    /** 是否使用了友盟游戏统计 */
    public static boolean USE_GAME_STATIC = false;

    /** 初始化Activity
    * @param theAct
    */
    public void init(Activity theAct) {
        // The Activity is stored first because initTitleBar reads every view through it.
        this.theAct = theAct;
        // myApp stays null when the Application is not a UserApp, so code using this field must
        // allow for that.
        if(this.theAct.getApplication() instanceof UserApp)
        	myApp = (UserApp)this.theAct.getApplication();
    	// Runs at once, so init must come after setContentView; before it, findViewById finds
    	// nothing and all title bar fields stay null.
    	initTitleBar();
    }
    
    /**
    * @Title: initTitleBar
    * @Description: 初始化头部
    */
    public void initTitleBar() {
    	// Both side layouts must exist in the inflated layout; if either is absent, no title bar
    	// field is assigned at all.
    	if(theAct.findViewById(R.id.left_layout) == null)
    		return;
    	if(theAct.findViewById(R.id.right_layout) == null)
    		return;
    	left_layout = (RelativeLayout)theAct.findViewById(R.id.left_layout);
    	if(left_layout != null) {
	    	// Tapping the left area finishes the Activity, so it acts as the title bar's back
	    	// button.
	    	left_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					theAct.finish();
				}
			});
    	}
    	// The remaining views are optional; a missing id just leaves the matching field null.
    	left_img = (ImageView)theAct.findViewById(R.id.left_img);
    	left_text = (TextView)theAct.findViewById(R.id.left_text);
    	right_layout = (RelativeLayout)theAct.findViewById(R.id.right_layout);
    	right_img = (ImageView)theAct.findViewById(R.id.right_img);
    	right_text = (TextView)theAct.findViewById(R.id.right_text);
        title_view = (TextView) theAct.findViewById(R.id.middle_title);
    }
    
    /** 隐藏输入法
    * @param view 输入框
    */
    public static void hideKeyboard(View view) {
    	 // isActive() guards the call so nothing is requested while the input method is inactive;
    	 // the view's window token tells the manager which window to hide the keyboard for.
    	 InputMethodManager imm = ( InputMethodManager ) view.getContext( ).getSystemService( Context.INPUT_METHOD_SERVICE );  
    	  if ( imm.isActive( ) ) {  
    	      imm.hideSoftInputFromWindow( view.getApplicationWindowToken( ) , 0 );  
    	  }
   }
    
    /** 显示输入法
    * @param view 输入框
    */
    public static void showKeyboard(View view) {
    	 InputMethodManager imm = ( InputMethodManager ) view.getContext( ).getSystemService( Context.INPUT_METHOD_SERVICE );
    	 // This toggles rather than forces, so it shows a hidden keyboard but can hide one that is
    	 // already visible.
    	 imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
   }

    /** 设置EditText只读
    * @param edit
    */
    public static void setEditTextReadOnly(EditText edit) {
		// Sets a fixed text colour and removes the cursor and both kinds of focus, so the text
		// stays readable but cannot be edited; the content itself is not touched.
		edit.setTextColor(Color.parseColor("#707070"));
		edit.setCursorVisible(false);
		edit.setFocusable(false); 
		edit.setFocusableInTouchMode(false);
    }

    /** 重新设置listview的高度
    * @param listView
    */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
    	UserApp.LogD("开始计算高度");
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter(); 
        // Without an adapter there is nothing to measure and the layout params are left unchanged.
        if (listAdapter == null) {
            return;
        }
        
        int size = listAdapter.getCount();
        int totalHeight = 0;
        int itemHeight = 0;
        // 只测量部分子项，其余子项沿用上次测得的高度
        for (int i = 0; i < size; i++) {
        	// Only some rows are inflated and measured: row 0 (itemHeight is still 0), rows 1 and
        	// 2, and the last row; every other row adds the height measured last. With 5 rows,
        	// rows 0, 1, 2 and 4 are measured and row 3 reuses row 2's height. A row measuring 0
        	// px forces the next row to be measured too.
        	if(i == 1 || i == 2 || i == (size-1) || itemHeight == 0) {
	            View listItem = listAdapter.getView(i, null, listView);
	            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
	            listItem.measure(0, 0); // 计算子项View 的宽高
	            itemHeight = listItem.getMeasuredHeight(); // 子项的高度
        	}
        	totalHeight += itemHeight;
        }

        // Dividers sit only between rows, so n rows add n - 1 dividers: 5 rows of 100 px with a 2
        // px divider give 500 + 2 * 4 = 508 px. With an empty adapter the divider term is minus
        // one divider height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Setting the params again requests a layout pass with the computed height.
        listView.setLayoutParams(params);
        UserApp.LogD("结束计算高度");
    }
    
    /**
    * @Title: listViewNotifyDataSetChanged
    * @Description: 更新列表
    * @param listView
    */
    public static void listViewNotifyDataSetChanged(ListView listView) {
		// The wrapped adapter of a header list and any other adapter are assumed to be a
		// BaseAdapter.
		if(listView.getAdapter() instanceof HeaderViewListAdapter) {
			((BaseAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		} else if(listView.getAdapter() instanceof ArrayAdapter) {
			((ArrayAdapter<?>)listView.getAdapter()).notifyDataSetChanged();
		} else {
			((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
    }

    /** 显示处理框
    * @param msg
    */
    public void showProcessDlg(String msg) {
    	// Delegates with canCancel false, so a dialog opened this way ignores the back key.
    	showProcessDlg(msg, false);
    }
    
    /**
     * 处理框是否可以取消
     */
	boolean mCanCancel = false;
	/**
	 * 上次按下返回键的时间
	 */
	long mCancelTime = 0;
    /** 显示处理框
    * @param msg
    * @param canCancel 是否可以取消
    */
    public void showProcessDlg(String msg, boolean canCancel) {
    	// Stored on every call, even when an existing dialog is reused, so the latest caller
    	// decides whether back presses can close it.
    	mCanCancel = canCancel;
    	// Only one dialog exists per helper; later calls just replace its message.
    	if(mProgressDlg == null) {
    		mProgressDlg = new ProgressDialog(theAct);
    		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		// System cancel is off; the back key is handled by the key listener below instead.
    		mProgressDlg.setCancelable(false);

    		// Clearing the field on dismiss or cancel makes the next showProcessDlg build a new
    		// dialog instead of reusing a dismissed one.
    		mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
    			
    			@Override
    			public void onDismiss(DialogInterface dialog) {
    				mProgressDlg = null;
    			}
    		});
    		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			
    			@Override
    			public void onCancel(DialogInterface dialog) {
    				mProgressDlg = null;
    			}
    		});
    		mProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// With mCancelTime at 0, a first press at 10000 ms gives a gap above 2000, so
					// only its time is stored; a second press at 11500 ms gives 1500, which closes
					// the dialog and consumes the key.
					if(keyCode == KeyEvent.KEYCODE_BACK && mCanCancel) {//两秒内连按返回键取消
						if(System.currentTimeMillis() - mCancelTime <= 2000) {
							closeProcessDlg();
							return true;
						} else {
							mCancelTime = System.currentTimeMillis();
						}
					}
					// Other keys and a first back press are not consumed; because the dialog is
					// not cancelable, back does nothing further.
					return false;
				}
			});
    	}
    	// The message is set before show, so a dialog that is already visible updates its text in
    	// place.
    	mProgressDlg.setMessage(msg);
    	if(!mProgressDlg.isShowing())
    		mProgressDlg.show();
    }

    /** 在线程中显示处理框
    * @param msg
    */
    public void showProcessDlgInThread(final String msg) {
    	new Thread() {
    		@Override
    		public void run() {
    			// Looper.prepare gives this thread a message queue, which the ProgressDialog needs
    			// when built off the main thread; loop() then keeps the thread running to process
    			// that dialog's messages.
    			Looper.prepare();
    			showProcessDlg(msg);
    			Looper.loop();
    		}
    	}.start();
    }

    /** 关闭处理框
    */
    public void closeProcessDlg() {
    	// dismiss() fires the dismiss listener, which clears mProgressDlg; if dismiss throws, the
    	// field is cleared here instead so the next show starts over.
    	try {
    		if(mProgressDlg != null)
    			mProgressDlg.dismiss();
    	} catch(Exception e) {
    		e.printStackTrace();
    		mProgressDlg = null;
    	}
    }

	/** 初始化游戏统计
	* @param activity
	*/
	public static void initGameStatic(Activity activity) {
		// Nothing is initialised under the GDPR restriction, so USE_GAME_STATIC stays false and
		// onResume/onPause keep using MobclickAgent.
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(activity)){
			return;
		}
		UMGameAgent.init(activity);
		// Set only after UMGameAgent.init succeeds, so onResume and onPause switch to the game
		// agent from here on.
		USE_GAME_STATIC = true;
		MobclickAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_UM_GAME);
	}

    /** 友盟界面统计自动调用onpause,onresume
    * @param enable
    */
	public static void openActivityDurationTrack(boolean enable){
		// The same GDPR guard precedes each Umeng-only call below: when it reports an EEA or
		// unknown location, the call is skipped and nothing else happens.
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		MobclickAgent.openActivityDurationTrack(enable);
	}
	
	/** 设置Session连续时间
	* @param durationInMillis
	*/
	public static void setSessionContinueMillis(long durationInMillis) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		MobclickAgent.setSessionContinueMillis(durationInMillis);
	}

    /** 设置统计是调试模式还是普通模式
    * @param enable
    */
    public static void setDebugMode( boolean enable ) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
    	UMConfigure.setLogEnabled(enable);
	}

	/*** 
	 * 自动统计界面信息
	 * 
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		// UserAppHelperTemplate is notified regardless of the GDPR result; only the Umeng call
		// depends on it.
		UserAppHelperTemplate.getInstance().onResume(activity);
		if(!GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(activity)){
		    // Both onResume and onPause read USE_GAME_STATIC, so each resume reaches the same
		    // agent as its matching pause.
		    if(USE_GAME_STATIC) {
		    	UMGameAgent.onResume(activity);
		    } else {
				MobclickAgent.onResume(activity);
		    }
		}

		try {
			// ToutiaoAnalyticsManager is looked up by name and its static onResume(Context)
			// invoked; any exception, including a missing class or method, is only logged.
			Class<?> toutiaoAnalyticsManagerClass = Class.forName("com.weltaria.third.manager.ToutiaoAnalyticsManager");
			Method method = toutiaoAnalyticsManagerClass.getMethod("onResume", Context.class);
			method.invoke(null,activity);
		}catch (Exception e){
			UserApp.LogD("头条统计SDK不存在");
		}
	}

	/*** 
	 * 与onResume配套使用
	 * 
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		// Follows onResume step for step, so every tracker resumed there receives a matching
		// pause.
		UserAppHelperTemplate.getInstance().onPause(activity);
		if(!GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(activity)){
			if(USE_GAME_STATIC) {
				UMGameAgent.onPause(activity);
		    } else {
				MobclickAgent.onPause(activity);
		    }
		}

		try {
			Class<?> toutiaoAnalyticsManagerClass = Class.forName("com.weltaria.third.manager.ToutiaoAnalyticsManager");
			Method method = toutiaoAnalyticsManagerClass.getMethod("onPause", Context.class);
			method.invoke(null,activity);

		}catch (Exception e){
			UserApp.LogD("头条统计SDK不存在");
		}
	}

	/** 统计事件
	* @param eventId 事件ID
	*/
	public static void onEvent(String eventId) {
		// Uses the application as context; the two-argument overload does the work.
		onEvent(UserApp.curApp(), eventId);
	}

	/** 统计只需要存一次的事件
	* @param eventId
	*/
  	public static void onEvenToOnlyOnce(String eventId) {
  		// The once-only flag is kept in shared preferences under app_event_ plus the id, e.g.
  		// app_event_level_up for the id level_up, so the event is sent at most once until those
  		// preferences are cleared.
  		boolean retOnce = UserApp.curApp().getSharePrefParamBooleanValue("app_event_" + eventId, false);
  		if(!retOnce) {
  			onEvent(UserApp.curApp(), eventId);
  			UserApp.curApp().setSharePrefParamBooleanValue("app_event_" + eventId, true);
  		}
	}

	/** 统计事件
	* @param ctx 上下文
	* @param eventId 事件ID
	*/
	public static void onEvent(Context ctx, String eventId) {
		// The in-house agent and Firebase get the event before the GDPR check, so they record it
		// even for an EEA or unknown location; only the debug log is gated.
		DBTStatisticsAgent.onEvent(eventId);
		DBTClient.getManager(FirebaseManager.class).onEvent(eventId);
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		UserApp.LogD("onEvent="+eventId);
	}

	/** 统计事件
	* @param eventId 事件ID
	* @param label 用户自定义参数
	*/
	public static void onEvent(String eventId, String label) {
		onEvent(UserApp.curApp(), eventId, label);
	}

	/** 统计只需要存一次的事件
	* @param eventId
	* @param label
	*/
  	public static void onEvenToOnlyOnce(String eventId, String label) {
  		// The key joins event and label, e.g. app_event_level_label_5 for event level and label 5,
  		// so each label is sent once on its own.
  		boolean retOnce = UserApp.curApp().getSharePrefParamBooleanValue("app_event_" + eventId + "_label_" + label, false);
  		if(!retOnce) {
  			onEvent(UserApp.curApp(), eventId, label);
  			UserApp.curApp().setSharePrefParamBooleanValue("app_event_" + eventId + "_label_" + label, true);
  		}
	}

	/** 统计事件
	* @param ctx 上下文
	* @param eventId 事件ID
	* @param label 用户自定义参数
	*/
	public static void onEvent(Context ctx, String eventId, String label) {
		// Same order as the one-argument form: in-house agent and Firebase first, then the GDPR
		// check.
		DBTStatisticsAgent.onEvent(eventId, label);
		DBTClient.getManager(FirebaseManager.class).onEvent(eventId, label);
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		UserApp.LogD("onEvent="+eventId+","+label);
	}


	@Deprecated
	public static void onEvent(Context ctx, String eventId, HashMap<String, String> map) {
		// Only Firebase receives the map; this overload does not call the in-house agent.
		DBTClient.getManager(FirebaseManager.class).onEventMap(eventId, map);
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
	}

	/** 统计事件
	* @param eventId 事件ID
	* @param accumulation 事件的累加被统计值
	*/
	public static void onEvent(String eventId, int accumulation) {
		onEvent(UserApp.curApp(), eventId, accumulation);
	}

	/** 统计事件
	* @param ctx 上下文
	* @param eventId 事件ID
	* @param accumulation 事件的累加被统计值
	*/
	public static void onEvent(Context ctx, String eventId, int accumulation) {
		// The accumulated value reaches the in-house agent and Firebase whatever the GDPR result.
		DBTStatisticsAgent.onEvent(eventId, accumulation);
		DBTClient.getManager(FirebaseManager.class).onEvent(eventId, accumulation);
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
	}

	/** 统计事件，使用Label区隔事件
	* @param eventId 事件ID
	* @param label 用户自定义参数
	* @param accumulation 事件的累加被统计值
	*/
	public static void onEvent(String eventId, String label, int accumulation) {
		onEvent(UserApp.curApp(), eventId, label, accumulation);
	}

	/** 统计只需要存一次的事件
	* @param eventId
	* @param label
	* @param accumulation
	*/
  	public static void onEvenToOnlyOnce(String eventId, String label, int accumulation) {
  		// Uses the same key as the label-only variant above, so a pair sent by either overload
  		// counts as sent for both, and the accumulation value plays no part in the check.
  		boolean retOnce = UserApp.curApp().getSharePrefParamBooleanValue("app_event_" + eventId + "_label_" + label, false);
  		if(!retOnce) {
  			onEvent(UserApp.curApp(), eventId, label, accumulation);
  			UserApp.curApp().setSharePrefParamBooleanValue("app_event_" + eventId + "_label_" + label, true);
  		}
	}

	/** 统计事件，使用Label区隔事件
	* @param ctx 上下文
	* @param eventId 事件ID
	* @param label 用户自定义参数
	* @param accumulation 事件的累加被统计值
	*/
	public static void onEvent(Context ctx, String eventId, String label, int accumulation) {
		// In-house agent and Firebase first, as in the other overloads; the GDPR check comes after
		// them.
		DBTStatisticsAgent.onEvent(eventId, label, accumulation);
		DBTClient.getManager(FirebaseManager.class).onEvent(eventId, label, accumulation);
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
	}

	/** 统计时长函数，如播放音乐、视频等，以秒为单位
	* @param event_Id 事件ID
	* @param du 该事件的时长
	*/
	public static void onEventDuration(String event_Id, int du) {
		onEventDuration(UserApp.curApp(), event_Id, du);
	}

	/** 统计时长，以秒计算
	* @param context
	* @param event_Id 事件ID
	* @param du 使用时长
	*/
	public static void onEventDuration(Context context, String event_Id, int du) {
		// The in-house agent and the AppsFlyer bridge both run before the GDPR check; this
		// label-less form hands the bridge the fixed label string shown.
		DBTStatisticsAgent.onEventDuration(event_Id, du);
		onEventDurationAppsFlyer(context,event_Id,"////",du);
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("event_id", event_Id);
		UserApp.LogD("onEventDuration="+event_Id+","+event_Id+", time:"+ du);
	}

	/** 统计时长，以秒为单位
	* @param event_Id
	* @param label 标签
	* @param du 使用时长
	*/
	public static void onEventDuration(String event_Id, String label, int du) {
		onEventDuration(UserApp.curApp(), event_Id, label, du);
	}

	/** 统计时长，以秒计算
	* @param context
	* @param event_Id 事件ID
	* @param label 用户自定义参数
	* @param du 使用时长
	*/
	public static void onEventDuration(Context context, String event_Id, String label, int du) {
		DBTStatisticsAgent.onEventDuration(event_Id, label, du);
		onEventDurationAppsFlyer(context,event_Id,label,du);
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		Map<String, String> map = new HashMap<String,String>();
		map.put("event_id", event_Id);
		map.put("label", label);
	}

	/**
	 * appsflyer统计使用时长
	 * @param context
	 * @param event_Id
	 * @param label
	 * @param du
	 */
	public static void onEventDurationAppsFlyer(Context context, String event_Id,String label, int du){
		// AppsFlyerManager.onEventDurationByAppsflyer(Context, String, String, int) is found by
		// reflection, so these parameter types must match that static method exactly or the lookup
		// falls into the catch.
		try {
			Class<?> cls = Class.forName("com.weltaria.third.manager.AppsFlyerManager");
			Method method = cls.getMethod("onEventDurationByAppsflyer", Context.class, String.class, String.class, int.class);
			method.invoke(null, context, event_Id, label, du);
		} catch (Exception e) {
			UserApp.LogD("AppsFlyer统计SDK不存在，不需要给AppsFlyer上报统计数据");
		}
	}


	/**
	 * 统计广告填充成功的次数
	 * @param event_Id 广告位名称
	 */
	public static void onEventByAds(String event_Id){
		try {
			// Always uses the application as context; a missing class or method is only logged.
			Context context = UserApp.curApp();
			Class<?> cls = Class.forName("com.weltaria.third.manager.AppsFlyerManager");
			Method method = cls.getMethod("onEventByAds",Context.class,String.class);
			method.invoke(null,context,event_Id);
		}catch (Exception e){
			UserApp.LogD("AppsFlyer统计SDK不存在，不需要给AppsFlyer上报统计数据");
		}
	}
	/**统计时长，以秒计算
	 * @param event_Id 事件ID
	 * @param map Map配置
	 * @param du 使用时长
	 */
	@Deprecated
	public static void onEventValue(String event_Id, HashMap<String,String> map,int du) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
	}
	@Deprecated
	public static void onEventValue(Context context,String event_Id, HashMap<String,String> map,int du) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
	}

	/**
	 * 统计订单事件
	 *
	 * @param orderId 每次购买时产生的唯一订单ID
	 * @param info    对订单和购买内容的描述
	 */
	public static void onEventOrder(String orderId, String info) {
		// Goes only to DBTStatistics2 and is not subject to the GDPR check.
		DBTStatistics2.onEvent(orderId, info);
	}

	/**
	 * 其他统计界面统计
	 *
	 * @param pageName 页面名称
	 */
	public static void onPageStart(String pageName) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		MobclickAgent.onPageStart(pageName);
	}

	/**
	 * 其他统计界面统计
	 *
	 * @param pageName 页面名称
	 */
	public static void onPageEnd(String pageName) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * 友盟游戏统计
	 * levelName 关卡名，String类型
	 */
	public static void onLevelStart(String levelName) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		UMGameAgent.startLevel(levelName);
	}

	/**
	 * 友盟游戏统计
	 * levelName 关卡名，String类型
	 */
	public static void onLevelFail(String levelName) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		UMGameAgent.failLevel(levelName);
	}

	/**
	 * 友盟游戏统计
	 * levelName 关卡名，String类型
	 */
	public static void onLevelFinish(String levelName) {
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		UMGameAgent.finishLevel(levelName);
	}

	/**
	 * 友盟游戏统计
	 * @param item 道具代号。
	 * @param amount 当次消费的币值。
	 * @param price 道具的单价。
	 */
	public static void onBuyItem(String item, int amount, double price){
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		UMGameAgent.buy(item, amount, price);
	}

	 /**
     * 报错函数
     * @param context 应用上下文
     * @param error 错误信息
     */
  	public static void reportError(Context context, String error){
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		// Sends the error text with the caller's context, only when the GDPR check allows Umeng.
		MobclickAgent.reportError(context, error);
  	}

	/**
	 * 初始化在线参数
	 *
	 * @param context
	 */
	public static void updateOnlineConfig(Context context) {
		// init returns the agent, on which a refresh is requested straight away.
		DBTOnlineConfigAgent.init( context ).updateOnlineConfig();
	}

    /** 获取在线参数
    * @param key
    * @return
    */
    public static String getOnlineConfigParams(String key){
    	// Starts as an empty string so a failing lookup returns "" instead of throwing; a null
    	// from the agent is passed through unchanged.
    	String result = "";
    	 
    	try {
	    	result = DBTOnlineConfigAgent.getConfigParams( key );
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return result;
    }
    
    /** 根据版本号获取在线参数，仅当在线参数c_appVer等于当前版本名时才返回
    * @param key
    * @return
    */
    public static String getOnlineConfigParamsByAppVer(String key){
    	String result = "";
    	String currentVer = "";
    	try {
    		// Version gate: c_appVer must be non-empty and equal the current version name, e.g.
    		// both "2.3.0"; with "2.2.0" online and "2.3.0" installed the result stays "".
    		String key_appVer = DBTOnlineConfigAgent.getConfigParams("c_appVer");
			currentVer = UserApp.getVersionName(UserApp.curApp());
			if( !TextUtils.isEmpty(key_appVer) && !TextUtils.isEmpty( currentVer ) && currentVer.equals( key_appVer ) ) {
				result = DBTOnlineConfigAgent.getConfigParams( key );
			}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return result;
    }

    /** 获取在线参数
    * @param context 上下文
    * @param key Key关键字
    * @return 参数值
    */
    public static String getOnlineConfigParams(Context context, String key) {
		// The context is ignored; the value comes from the same lookup as the one-argument form.
		return getOnlineConfigParams( key );
    }

	//获取服务器fireconfig配置
	public static String getOnlineConfigParamsFireconfig( String key ) {
		try {
			// Any failure, including one from DBTClient.getManager, yields an empty string.
			return DBTClient.getManager(FireconfigManager.class).getFireConfigValue(key);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
    
    /**应用结束时调用
     * @param context 上下文
     */
    public static void onKillProcess(Context context){
    	// Unlike the other Umeng calls here, this one is not behind the GDPR check.
    	MobclickAgent.onKillProcess( context );
    }

    /** 显示主界面
     * @param ctx
     */
    public static void showMain(Context ctx) {
    	// Each screen launcher builds an implicit intent from a custom action plus a category
    	// equal to the package name, so only activities whose filter declares that category match;
    	// if none does, startActivity throws ActivityNotFoundException to the caller.
    	Intent i = new Intent();
    	i.setAction("com.weltaria.app.main");
    	i.addCategory(UserApp.curApp().getPackageName());
    	ctx.startActivity(i);
    }
    
    public static void showGuide(Context ctx) {
    	Intent i = new Intent();
    	i.setAction("com.weltaria.app.guide");
    	i.addCategory(UserApp.curApp().getPackageName());
    	ctx.startActivity(i);
    }
    
    public static void showPreferences(Context ctx) {
    	Intent i = new Intent();
    	i.setAction("com.weltaria.app.preferences");
    	i.addCategory(UserApp.curApp().getPackageName());
    	ctx.startActivity(i);
    }

    public static void showAbout(Context ctx) {
    	Intent i = new Intent();
    	i.setAction("com.weltaria.app.about");
    	i.addCategory(UserApp.curApp().getPackageName());
    	ctx.startActivity(i);
    }
    
    public static void showHelp(Context ctx) {
    	Intent i = new Intent();
    	i.setAction("com.weltaria.app.help");
    	i.addCategory(UserApp.curApp().getPackageName());
    	ctx.startActivity(i);
    }
    
    public static void showFeedback(Context ctx) {
    	// The feedback screen is opened by FeedbackAPI rather than by an intent built here.
    	FeedbackAPI.showFeedback(ctx);
    }
    
    public static void showPoliy(Context ctx) {
    	Intent i = new Intent();
    	i.setAction("com.weltaria.app.policy");
    	i.addCategory(UserApp.curApp().getPackageName());
    	ctx.startActivity(i);
    }
    
    public static void showExit(Context ctx) {
    	Intent i = new Intent();
    	i.setAction("com.weltaria.app.exit");
    	i.addCategory(UserApp.curApp().getPackageName());
        ctx.startActivity(i);
    }
    
    public static void shareApp(Context ctx) {
    	// The online text wins; null or empty falls back to the bundled share_app_msg resource.
    	String share_app_msg = getOnlineConfigParams(ctx, SHARE_APP_MSG);
    	if(share_app_msg == null || share_app_msg.length() == 0)
    		share_app_msg = ctx.getString(R.string.share_app_msg);
    	// Locale.ENGLISH fixes number formatting in the template whatever the device locale; the
    	// first format argument is the app name and the second the download URL.
    	String share_text = String.format(Locale.ENGLISH, share_app_msg, ctx.getString(R.string.app_name), getDownloadAppURL(ctx));
		UserApp.LogE(TAG, "share_text:"+share_text);
		onEvent(ctx, "SHARE_APP");
		// The image is app_show.png in the private files directory, passed as a file URI; empty
		// share text stops in shareMessage before ShareHelpers runs.
		shareMessage(ctx, share_text, Uri.fromFile( new File(ctx.getFilesDir(), "app_show.png")));
    }
    
    public static String getDownloadAppURL(Context ctx) {
    	// Same fallback rule as shareApp: a null or empty online value means the download_url
    	// resource.
    	String app_url = getOnlineConfigParams(ctx, DOWN_APP_URL_PARAM);
    	if(app_url == null || app_url.length() == 0)
			app_url = ctx.getString(R.string.download_url);
    	return app_url;
    }
    
    /** 从在线参数读取服务器程序地址
    * @param ctx
    */
    public static void initServerURL(Context ctx) {
    	// Debug builds keep their configured address and never read the online value.
    	if(UserApp.isDebugVersion())
    		return;
    	String server_url = getOnlineConfigParams(ctx, SERVER_URL_PARAM);
    	if(server_url != null && server_url.length() > 0) {
	    	// Only a NetUserApp application takes the address, through the static setter.
	    	if(UserApp.curApp() instanceof NetUserApp) {
	    		NetUserApp.setServerAddr(server_url);
	    	}
    	}
    }
    
    /**
     * 初始化统计(包括友盟统计,友盟有前提GDPR)
     * @param appContext 上下文
     */
    public static void initStatistics(final Context appContext, ExecutorService executor_userinfo){
    	//友盟统计数据
		initStatisticUmeng(appContext);
		//自有统计数据
		initStatisticsDBT(appContext,executor_userinfo);
	}

	/**
	 * 初始化友盟统计
	 * @param appContext
	 */
	private static void initStatisticUmeng(final Context appContext) {
		// Under the GDPR restriction Umeng is not initialised at all; the later Umeng calls in
		// this class are skipped by their own checks.
		if(GDPRHelperTemplate.getInstance().isRequestLocationInEeaOrUnknown(UserApp.curApp())){
			return;
		}
		// The channel read by UMUtils wins when non-empty; otherwise the app's own Umeng channel
		// is used, and the chosen value is written back with setChannel before init.
		String mNewChannel = UMUtils.getChannel(appContext.getApplicationContext());
		if (!TextUtils.isEmpty(mNewChannel)) {//获取渠道成功
			UserApp.LogD("友盟渠道:" + mNewChannel);
		} else {
			mNewChannel = UserApp.curApp().getUmengChannel();
		}
		UMUtils.setChannel(appContext.getApplicationContext(), mNewChannel);

		// Encryption is on whenever logging is off, so readable payloads only appear in builds
		// that show logs.
		UMConfigure.setEncryptEnabled(!UserApp.isShowLog());

		//UMENG初始化
		UMConfigure.init(appContext.getApplicationContext(), null, mNewChannel,
				UMConfigure.DEVICE_TYPE_PHONE, null);
	}
    
    /**
     * 初始化自有统计
     * @param appContext
     */
    private static void initStatisticsDBT(final Context appContext, ExecutorService executor_userinfo) {
    	// Both agents share the Volley request queue and the caller's executor.
    	DBTStatisticsAgent.init(appContext, VolleySingleton.getInstance(appContext).getRequestQueue(), executor_userinfo);
    	DBTStatistics2.init(appContext, VolleySingleton.getInstance(appContext).getRequestQueue(), executor_userinfo);
    }
    
    public static void showLogin(Context ctx) {
    	Intent i = new Intent();
    	i.setAction("com.weltaria.app.login");
    	i.addCategory(UserApp.curApp().getPackageName());
        ctx.startActivity(i);
    }
    
    /** 分享的字符串、图片到其他应用
     * @param curContext 上下文
     * @param share_msg 分享字符串
     * @param image_uri 分享图片路径
     */
    public static void shareMessage(Context curContext, String share_msg, Uri image_uri) {
    	// Text that is blank after trimming shows the no_share_content toast and shares nothing,
    	// even when an image URI is given.
    	if(share_msg == null || share_msg.trim().length() == 0) {
    		UserApp.showToast(UserApp.curApp().getString(R.string.no_share_content));
    		return;
    	}
    	
    	new ShareHelpers().shareContent(curContext, share_msg, image_uri);
    }
    
    /**
     * 内容复制到剪贴板
     * @param context 上下文
     * @param value 保存的内容
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	public static void copyMsgToClipboard(Context context, String value) {
    	// Null or empty text only shows the copy_empty toast.
    	if(value == null || value.length() == 0) {
    		UserApp.showToast(context.getResources().getString(R.string.copy_empty));
    		return;
    	}

    	try {
	        // Below API 11 the text-only ClipboardManager is used; from 11 on the clip is a
	        // plain-text ClipData labelled copytxt.
	        if (Build.VERSION.SDK_INT < 11) {
	            ClipboardManager clipboard =  (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);   
	            clipboard.setText(value);
	        } else {
	            android.content.ClipboardManager clipboard =  (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);    
	            clipboard.setPrimaryClip(ClipData.newPlainText("copytxt", value));
	        }
	        // The success toast appears only when setting the clip did not throw; any exception
	        // shows copy_fail instead.
	        UserApp.showToast(context.getResources().getString(R.string.copy_success));
    	} catch(Exception ex) {
    		UserApp.showToast(context.getResources().getString(R.string.copy_fail));
    		ex.printStackTrace();
    	}
    }
    
    /** 复制内容到剪贴板
     * @param value
     */
    public static void copyMsgToClipboard(final String value) {
        // A main Activity must exist, because ctx is dereferenced for its resources in both
        // branches.
        final Context ctx = UserApp.curApp().getMainAct();
    	if(value == null || value.length() == 0) {
    		UserApp.showToastInThread(ctx, ctx.getResources().getString(R.string.copy_empty), false);
    		return;
    	}

    	// The copy runs on a thread with its own Looper, and shows its own success or failure toast.
    	new Thread() {
    		@Override
    		public void run() {
    			Looper.prepare();
    			copyMsgToClipboard(ctx, value);
    			Looper.loop();
    		}
    	}.start();
    }

    /**跳转到应用商店
    * @param ctx 上下文
    * @param PkgName 应用包名
    * @param pub_channel_pkg 渠道商店包名
    * @return
    */
    public static boolean gotoMaket( Context ctx, String PkgName, String pub_channel_pkg ) {
    	// Interstitials are switched off before leaving for the store; this method does not switch
    	// them back on.
    	UserApp.setAllowShowInter( false );
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.setData(Uri.parse("market://details?id=" + PkgName));
        boolean st_flag = true;
        boolean setPkg = false;
        // When the channel's store app is installed the intent is pinned to it; a null channel
        // package skips the check.
        if(pub_channel_pkg != null && UserApp.checkInstallPkg( ctx, pub_channel_pkg ) ) {
        	intent.setPackage(pub_channel_pkg);
        	setPkg = true;
        }
        try {
        	ctx.startActivity(intent);
        	st_flag = true;
        	UserApp.LogD("好评1启动");
        } catch (Exception ex) {
        	// Fallbacks run only when the intent was pinned: first open the store through
        	// doOpenApp, then retry the market link unpinned. The result is false only when every
        	// attempt fails, after the no_market_hint message; a doOpenApp success keeps it true.
        	if(setPkg) {
        		//查找App的首个activity启动
        		if(UserApp.curApp().doOpenApp(pub_channel_pkg)){
					UserApp.LogD("好评2启动");
				}else {
					intent.setPackage(null);
					try {
						ctx.startActivity(intent);
						UserApp.LogD("好评3启动");
					} catch (Exception e) {
						e.printStackTrace();
						UserApp.showMessage(ctx, ctx.getString(R.string.hint), ctx.getString(R.string.no_market_hint));
						st_flag = false;
					}
				}
			}else {
				ex.printStackTrace();
				UserApp.showMessage(ctx, ctx.getString(R.string.hint), ctx.getString(R.string.no_market_hint));
				st_flag = false;
			}
		}
        return st_flag;
    }

    /**好评        
    * @param ctx 上下文
    * @return 
    */
    public static boolean showComment(Context ctx) {
    	// The preferred store comes from the publishing channel via getChannelApp; null means any
    	// market handler.
    	String pkgName = UserApp.getAppPkgName(ctx);
    	String pub_channel_pkg = getChannelApp();
		return gotoMaket( ctx, pkgName, pub_channel_pkg );
    }

	/**
	 * 给与结果的好评处理
	 * @return true成功 false失败
	 */
	public static boolean showCommentForResult(Activity act) {
		// Falls back to the main Activity; with neither, false is returned and nothing is
		// launched.
		Activity theAct = act;
		if(theAct == null) {
			theAct = (Activity)UserApp.curApp().getMainAct();
		}
		if(theAct == null)
			return false;

		// Request code that commentResult compares against, so the two values must stay equal.
		int COMMENT_REQUEST_ID = 119;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + UserApp.curApp().getPackageName()));
		String pub_channel_pkg = getChannelApp();
		boolean setPkg = false;
		if(pub_channel_pkg != null && UserApp.checkInstallPkg( theAct, pub_channel_pkg ) ) {
			intent.setPackage(pub_channel_pkg);
			setPkg = true;
		}
		boolean st_flg = false;
		//先判断渠道商店存不存在
		try {
			// Attempt 1: the market link, pinned to the channel store when it is installed.
			theAct.startActivityForResult(intent, COMMENT_REQUEST_ID);
			st_flg = true;
			UserApp.LogD("好评1启动");
		} catch(Exception ex) {
			if(setPkg) {
				boolean deeplinkSt = false;
				try {
					// Attempt 2, only when pinned: find the store's launcher activity and start it
					// with the same request code. An empty result list makes iterator().next()
					// throw; that and any other failure is caught and leaves deeplinkSt false.
					PackageManager packageManager = theAct.getPackageManager();
					PackageInfo packageInfo = packageManager.getPackageInfo(pub_channel_pkg, 0);
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					resolveIntent.setPackage(packageInfo.packageName);
					List<ResolveInfo> resolveinfoList = packageManager
							.queryIntentActivities(resolveIntent, 0);

					ResolveInfo resolveinfo = resolveinfoList.iterator().next();
					if (resolveinfo != null) {
						String packageN = resolveinfo.activityInfo.packageName;
						String className = resolveinfo.activityInfo.name;

						//启动渠道商店的入口activity
						Intent in = new Intent(Intent.ACTION_MAIN);
						in.addCategory(Intent.CATEGORY_LAUNCHER);
						in.setComponent(new ComponentName(packageN, className));
						theAct.startActivityForResult(in, COMMENT_REQUEST_ID);
						st_flg = true;
						deeplinkSt = true;
						UserApp.LogD("好评2启动");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Attempt 3: the market link without a package, so any market app may take it; a
				// failure shows the no_market_hint toast and the result stays false.
				if(!deeplinkSt) {
					try {
						intent.setPackage(null);
						theAct.startActivityForResult(intent, COMMENT_REQUEST_ID);
						st_flg = true;
						UserApp.LogD("好评3启动");
					}catch (Exception e){
						e.printStackTrace();
						UserApp.showToastInThread(UserApp.curApp(), theAct.getString(R.string.no_market_hint), true);
					}
				}
			}else {
				ex.printStackTrace();
				UserApp.showToastInThread(UserApp.curApp(), theAct.getString(R.string.no_market_hint), true);
			}
		}
		return st_flg;
	}

	/**好评返回结果
	 * @param requestCode 请求id
	 * @param resultCode 结果id
	 * @param intent 结果数据
	 * @return true 好评返回 false 不是好评返回状态
	 */
	public static boolean commentResult(int requestCode, int resultCode, Intent intent){
		boolean st_flg = false;
		// Any result code counts for request 119: the call returns true and, on the first return
		// only, stores the current date-time string under COMMENT; later returns keep that first
		// stamp.
		if(119 == requestCode) {//好评
			st_flg = true;
			String is_comment = UserApp.curApp().getSharePrefParamValue("COMMENT", "");
		    if(is_comment == null || "".equals(is_comment)) {
		    	UserApp.curApp().setSharePrefParamValue("COMMENT", TypeUtil.getCurDateTimeStr());
		    }
		}
		return st_flg;
	}
    
    /** 通过系统的程序进行分享应用
     * @param context
     * @param subject 信息主题
     * @param text 文本信息
     * @param extraTitle 未使用
     */
    public static void shareAppBySys(Context context, String subject, String text, String extraTitle) {
    	// Interstitials are turned off before the chooser opens, as in gotoMaket.
    	UserApp.setAllowShowInter( false );
    	Intent intent = new Intent();        
    	intent.setAction(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	intent.putExtra(Intent.EXTRA_TEXT, text);        

    	// The chooser lets the user pick a target and has an empty title; only
    	// ActivityNotFoundException is caught, any other exception reaches the caller.
    	Intent chooser = Intent.createChooser(intent, "");        
    	try {        
	    	context.startActivity(chooser);        
    	} catch (ActivityNotFoundException e) {
    		UserApp.showToast("No Share App Found");
    	}
    }

    /** 分享含图片的内容
     * @param context
     * @param subject 信息主题
     * @param text 文本信息
     * @param extraTitle 未使用
     * @param imgPath 图片路径
     */
    public static void shareImageBySys(Context context, String subject, String text, String extraTitle, String imgPath) {
        UserApp.setAllowShowInter( false );
        // getFileUri gives a FileProvider content URI when both target SDK and device are N or
        // higher, a file URI otherwise, and null on error; that result goes into EXTRA_STREAM as
        // it is.
        Uri uri = getFileUri(context, new File(imgPath) );
        Intent intent = new Intent();        
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        Intent chooser = Intent.createChooser(intent, "");        
        try {        
	    	context.startActivity(chooser);        
    	} catch (ActivityNotFoundException e) {
    		UserApp.showToast("No Share App Found");
    	}
    }

    public static void sendEmail(Context ctx, String email) {
    	// The address goes straight into a mailto: URI; if no app handles SENDTO, startActivity
    	// throws to the caller.
    	Uri uri = Uri.parse("mailto:" + email);
    	Intent it = new Intent(Intent.ACTION_SENDTO, uri);
    	ctx.startActivity(it);
    }

    /** 跳转到浏览器
    * @param ctx 上下文
    * @param url 网页链接
    */
    public static void gotoUrl(Context ctx, String url) {
    	// A null context falls back to the main Activity; if that is also null, nothing opens.
    	if(ctx == null)
    		ctx = UserApp.curApp().getMainAct();
    	if(ctx == null)
    		return;
    	// CtUrlHelper does the actual opening, with null as its second argument.
    	CtUrlHelper.gotoURL(ctx, null, url);
    }

    /** 获取友盟用来传输的设备信息
    * @param ctx
    * @return
    */
    public static String getUMDeviceInfo(Context ctx){  
        try{  
                JSONObject json = new JSONObject();  
                // Identifier fallback order: telephony device id, then the Wi-Fi MAC, then
                // ANDROID_ID; each read has its own catch, so a denied permission or missing
                // service leaves the previous empty value.
                TelephonyManager tm = (TelephonyManager) ctx  
                                .getSystemService(Context.TELEPHONY_SERVICE);  
                String device_id = "";
                try{
                	device_id = tm.getDeviceId();  
                } catch(Exception ex) {}
                WifiManager wifi = (WifiManager) ctx.getApplicationContext()  
                                .getSystemService(Context.WIFI_SERVICE);  
                String mac = ""; 
                try{
                	 mac = wifi.getConnectionInfo().getMacAddress();  
                     // mac is added only if reading it succeeded, while device_id is always added,
                     // possibly empty.
                     json.put("mac", mac);  
                } catch(Exception ex) {}
                  
                if( TextUtils.isEmpty(device_id) ){  
                        device_id = mac;  
                }  
                  
                if( TextUtils.isEmpty(device_id) ){  
                	try {
                		device_id = Settings.Secure.getString(ctx.getContentResolver(),  
                                Settings.Secure.ANDROID_ID);  
                	}catch(Exception ex) {}
                }  

                json.put("device_id", device_id);  
                  
                // The result looks like {"mac":"...","device_id":"..."}; null is returned only
                // when something outside the inner catches throws.
                return json.toString();  
        }catch(Exception e){  
                e.printStackTrace();  
        }  
        return null;  
    }
    
    /** 生成二维码
    * @param text 二维码内容
    * @param QR_WIDTH 二维码的宽度
    * @return 二维码图片
    */
	public static Bitmap Create2DCode(String text, int QR_WIDTH) {
		try {
			// 把输入的文本转为二维码
			BitMatrix matrix = new MultiFormatWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_WIDTH);

			// The writer is asked for a QR_WIDTH square; width and height are read back from the
			// matrix rather than assumed.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				// Pixels are row-major: in a 3-wide matrix, (x=1, y=2) lands at index 2 * 3 + 1 =
				// 7. Set modules become opaque black and the rest keep 0, which is fully
				// transparent in ARGB_8888.
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y))
						pixels[y * width + x] = 0xff000000;
				}
			}
			Bitmap bitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// null when encoding or bitmap creation throws.
		return null;
	}
	
	/** 读取Asset目录下的图片
    * @param ctx
    * @param imgName
    * @return
    */
    public static Drawable getAssetImage(Context ctx, String imgName) {
        // try-with-resources closes the asset stream whether decoding succeeds or not.
        try (InputStream in = ctx.getAssets().open(imgName)) {  
			BitmapFactory.Options options=new BitmapFactory.Options();  
            options.inJustDecodeBounds=false;  
            options.inScaled = true;
            
            int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
            // On screens denser than DENSITY_HIGH the asset is treated as medium density and
            // scaled to twice that, so a 100 px wide image decodes 200 px wide; at HIGH or below
            // no densities are set and pixel size is kept.
            if(dpi > DisplayMetrics.DENSITY_HIGH) {
                options.inTargetDensity = DisplayMetrics.DENSITY_MEDIUM*2;        
	            options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
            }
	        return new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeStream(in, null, options));    
        } catch (IOException e) { 
            e.printStackTrace(); 
        }
        // Reached only after an IOException, such as a missing asset: the toast names the asset
        // and null is returned.
        UserApp.showToastInThread(ctx, UserApp.curApp().getString(R.string.no_share_img) + imgName, true);
        return null;  
    }
    
    /** 获取网络类型
    * @return
    */
    public static String getNetworkTypeStatic() {
    	// Uses the main app object from UserAppEnv, not a caller's context.
    	return NetUtil.checkNetworkType(UserAppEnv.getAppMain());
    }
    
    /** 初始化Activity
    * @param theAct
    */
    public static void initAct(Activity theAct) {
    	// The helper is not returned; if a title bar was found, it stays reachable only through
    	// the click listener set on it.
    	BaseActivityHelper helper = new BaseActivityHelper();
        helper.init(theAct);
    }
    
    /** 获取渠道对应的商店
    * @return
    */
    public static String getChannelApp() {
    	// PUB_CHANNEL_TAGS and PUB_CHANNEL_APPS are parallel arrays: the store package sits at the
    	// index where the channel tag matches. An empty or unmatched channel returns null, which
    	// callers treat as no preferred store.
    	String pub_channel = UserApp.getAppChannelStatic();
    	if(pub_channel != null && !pub_channel.isEmpty()) {
    		for(int i=0; i<Constant.PUB_CHANNEL_TAGS.length; i++) {
    			if(pub_channel.equals(Constant.PUB_CHANNEL_TAGS[i]))
    				return Constant.PUB_CHANNEL_APPS[i];	
    		}
    	}
    
    	return null;
    }
    
    /** 上传安装信息
     */
    public static void uploadDownAndOpenInThread() {
    	// Runs with no key and no parameters; the delayed form below passes true, a key and the
    	// caller's parameters to the same uploader.
    	new DBTUploadInstallInfo(UserApp.curApp(), false, "").upload(null);
    }
    
    public static void uploadDownAndOpenInThreadDelay(String key, HashMap<String, Object> uparams) {
    	new DBTUploadInstallInfo(UserApp.curApp(), true, key).upload(uparams);
    }

    //隐藏虚拟按键，并且全屏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void hideVirtualNavigation(Activity activity){
        // Only game apps go immersive; other apps return without changes.
        if(!UserApp.curApp().isGameApp()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Lollipop and up also get a transparent navigation bar; KitKat gets the flags only.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
			}
            // IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again; the
            // LAYOUT_ flags lay content out as if the bars were absent.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
    }

	/**
	 * 全屏显示（隐藏状态栏）
	 * @param act
	 */
	public static void setFullScreen(Activity act){
		// Only the fullscreen bit is changed; setFlags leaves the other window flags as they are.
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 取消全屏显示（显示状态栏）
	 * @param act
	 */
	public static void quitFullScreen(Activity act) {
        final WindowManager.LayoutParams attrs = act.getWindow().getAttributes();
        // The fullscreen bit is cleared through the attributes and written back, then
        // FLAG_LAYOUT_NO_LIMITS is cleared as well.
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        act.getWindow().setAttributes(attrs);
        act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

	}



    /**
     * 初始化Bugly
     * @param context
     */
    public static void initBuglyStatic(Context context) {
		// With an empty BUGLY_ID Bugly is not initialised and a long toast warns instead.
		String BUGLYID = ContantReader.getAdsContantValueString("BUGLY_ID", "");
		if(!TextUtils.isEmpty(BUGLYID)) {
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
			strategy.setAppChannel(UserApp.curApp().getAppChannel());
			try {
				// BuglyManager.tinkerSetting runs before Bugly.init when the class exists; its
				// absence is only logged.
				Class<?> buglyManagerClass = Class.forName("com.weltaria.third.manager.BuglyManager");
				Method buglyTinkerSettingMethod = buglyManagerClass.getMethod("tinkerSetting",Context.class);
				buglyTinkerSettingMethod.invoke(null,context);
			} catch (Exception e) {
				UserApp.LogD("initBuglyStatic 没有导入TinkerSDK");
			}

			// Bugly's own debug output follows the app's log switch.
			Bugly.init(context, BUGLYID, UserApp.isShowLog(), strategy);
			//个人定义的ID，每个用户有不同的ID，可以统计每个用户产生的bug数
			String IMEI = UserApp.getIMEI();
			// The crash user id is the IMEI when available, otherwise the Android id.
			if (!TextUtils.isEmpty(IMEI)) {
				CrashReport.setUserId(IMEI);
			} else {
				CrashReport.setUserId(UserApp.getAndroidId());
			}
			UserApp.LogD("初始化Bugly,BuglyID："+BUGLYID);
		}else {
			UserApp.showToastLong(context, "注意！！！！！未填写BuglyId！！！！");
		}
	}

    public static int getScreenWidth(Context context) {
        return CommonUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return CommonUtil.getScreenHeight(context);
    }

    public static String getLocalIpAddress() {
        return CommonUtil.getLocalIpAddress();
    }

    public static void showExitDialg(final Context ctx) {
        // ctx must be an Activity, since it is cast for isFinishing and finish; a finishing
        // Activity gets no dialog.
        if(ctx == null || ((Activity)ctx).isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.quit).setMessage(
                R.string.quit_hint).setPositiveButton(
                R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm: dismiss, finish the Activity, then doAppExit; the negative
                        // button only closes the dialog.
                        dialog.dismiss();
                        ((Activity)ctx).finish();
                        UserApp.curApp().doAppExit();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * 获取状态栏的高度
     *
     * @param context
     * @return
     */
    @SuppressLint("InternalInsetResource")
    public static int getStatusBarHeight(Context context) {
        // Reads the platform's internal status_bar_height dimension; the result is 0 when that
        // identifier is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarheight = 0;
        if (resourceId > 0) {
            statusBarheight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarheight;
    }

    /**
     * These values are written unchanged into layoutInDisplayCutoutMode, so they must equal the
     * platform's own default, short-edges and never values.
     */
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT = 0;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = 1;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER = 2;

    /**
     * 设置刘海屏显示模式（Android P及以上），通过反射设置layoutInDisplayCutoutMode
     * @param act
     * @param mode LAYOUT_IN_DISPLAY_CUTOUT_MODE_*
     */
    public static void setDisplayCutoutMode(Activity act, int mode){
        // API 28 and up only; the field is set by reflection and the attributes applied again, and
        // any reflection failure is printed and ignored.
        if (Build.VERSION.SDK_INT >= 28) {
            final Window window=act.getWindow();
            final WindowManager.LayoutParams attrs=window.getAttributes();
            try {
                Field field=attrs.getClass().getField("layoutInDisplayCutoutMode");
                field.set(attrs,mode);
                window.setAttributes(attrs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报留存天数事件，每个天数只上报一次
     */
    public static void onEventNextDayStart(Context activity) {
        // The day number drives both key and label: on day 3 the key is dbt_user_3_day_start_key
        // and the event is user_days with label day_3_start.
        int i = getLauncherDays(activity);//playdays
        String day_start_key = String.format("dbt_user_%d_day_start_key", i );
        // The flag is stored as the string form of a boolean and read back through TypeUtil,
        // defaulting to false.
        boolean day_start_value = TypeUtil.ObjectToBoolean(UserApp.getSharePrefParamValue(activity, day_start_key, String.valueOf(false)));
        if (!day_start_value) {
            onEvent("user_days", String.format(Locale.ENGLISH, "day_%d_start", i));
            UserApp.setSharePrefParamValue(activity, day_start_key, String.valueOf(true));
            UserApp.LogD(TAG, String.format(Locale.ENGLISH, "Dobest事件统计上报%d日留存", i));
        }else {
            UserApp.LogD(TAG, String.format(Locale.ENGLISH, "%d日留存已经上报", i));
        }
    }
    /**
     * 获取用户的登录天数
     *
     * @param mCurrentActivity
     * @return
     */
    public static int getLauncherDays(Context mCurrentActivity) {
        // A null context falls back to the application; 0 is returned when neither exists.
        if (mCurrentActivity == null) {
            mCurrentActivity = UserApp.curApp();
        }
        if (mCurrentActivity == null) {
            return 0;
        }

        // user_firstPlayTime is stored in seconds in the Cocos2dx preferences file; multiplying by
        // 1000L gives milliseconds without int overflow.
        SharedPreferences sp = mCurrentActivity.getSharedPreferences("Cocos2dxPrefsFile", 0);
        long firstPlayTime = 0;
        if (sp != null) {
            firstPlayTime = sp.getInt("user_firstPlayTime", 0) * 1000L;
        }
        long curTime = System.currentTimeMillis();
        // The Shanghai time zone is used only to format the dates written to the log below.
        TimeZone times = TimeZone.getTimeZone("Asia/Shanghai");
        // No recorded first play means this is day 1.
        if (firstPlayTime == 0) {//没有首次记录时间，说明是第一次运行
            String curDate = CommonUtil.date2TimeStamp(curTime, "yyyy-MM-dd HH:mm:ss", times);
            UserApp.LogD(TAG, String.format("首次运行，记录时间:%s", curDate));
            return 1;
        } else if (firstPlayTime > 0) {
            // Days are one-based: the CommonUtil interval plus 1, so an interval of 0 gives day 1
            // and 2 gives day 3. A negative stored time skips both branches and returns 0.
            int launcherDays = CommonUtil.getIntervalDay(firstPlayTime, curTime) + 1;

            String firstDate = CommonUtil.date2TimeStamp(firstPlayTime, "yyyy-MM-dd HH:mm:ss", times);

            String curDate = CommonUtil.date2TimeStamp(curTime, "yyyy-MM-dd HH:mm:ss", times);
            UserApp.LogD(TAG, String.format("获取启动日期，首次运行时间:%s, 当前时间:%s", firstDate, curDate));
            return launcherDays;
        }
        return 0;
    }

    /**
     * 安装Apk文件
     *
     * @param ctx
     * @param file
     */
    public static int installApk(Context ctx, File file) {
        UserApp.LogD(TAG,"开始安装Apk:" + file.getAbsolutePath());
        // Returns 0 for a null context or a missing file, 0 when no activity resolves the intent,
        // and 1 once the installer has been started.
        if (ctx == null || !file.exists()) {
            UserApp.LogD(TAG,"路径不存在或者ctx为空");
            return 0;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read grant lets the installer open the FileProvider content URI that getFileUri
            // returns on Android N and up.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(getFileUri(ctx, file), "application/vnd.android.package-archive");


        // Resolving first means startActivity is only called when some activity can take the
        // intent.
        List<ResolveInfo> infos=ctx.getPackageManager().queryIntentActivities(intent, 0);
        if(infos.size()>0){
            ctx.startActivity(intent);
            return 1;
        }else {
            return 0;
        }
    }

    //获取不同版本的fileuri
    public static Uri getFileUri(Context context, File file){
        Uri uri = null;
        try {
            // Both the app's target SDK and the device must be N or higher to use the
            // FileProvider; otherwise, or when it returns null, a file URI is used. Any exception,
            // such as an authority missing from the manifest, gives null.
            if(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, getDBTFileProviderAuthorities(context), file);
            }
            if (uri == null) {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            // 出错时返回null
            uri = null;
        }
        return uri;
    }

    //获取DBTFileProvider的authorities
    public static String getDBTFileProviderAuthorities(Context context){
        String fileProviderName = null;
        try {
            String pkgName = UserApp.getAppPkgName(context);
            // The authority is the package name plus .DBTFileProvider and must match the provider
            // declared for the app.
            fileProviderName = pkgName + ".DBTFileProvider";
        }catch (Exception exception){
            UserApp.LogE(TAG, "getCommonFileProviderName异常");
        }
        return fileProviderName;
    }


    /**
     * 检查更新
     * @param ctx 上下文
     */
  	public static void checkUpdate(Context ctx) {
  		UpdateManager.checkUpdate(ctx);
  	}


    /**
     * 显示更新对话框
     * @param ctx 上下文
     */
    public static void showUpdateDialog(Context ctx){
        UpdateManager.showUpdateDialog(ctx);
    }
  	
  	
    /** 获取安装的版本号
    * @param activity
    * @return 版本号
    */
    public static String getInstallVersion(Context activity) {
    	if(activity == null)
    		return "";
    	SharedPreferences sp = activity.getSharedPreferences(
                "Cocos2dxPrefsFile", 0);
        // A first-play time of 0 means first run, so the current version is reported; otherwise
        // the stored user_installVersion, or "" when it is absent.
        if(sp.getInt("user_firstPlayTime", 0) == 0) {
        	// 第一次运行, 则使用当前新版本号进行赋值
        	return UserApp.getVersionName(activity);
        } else {
        	return sp.getString("user_installVersion", "");
        }
    }
    
    /** 获取第一次运行的时间
    * @param activity
    * @return 时间描述
    */
    public static int getFirstPlayTime(Context activity) {
    	if(activity == null)
    		return 0;
    	SharedPreferences sp = activity.getSharedPreferences(
                "Cocos2dxPrefsFile", 0);
    	// Seconds since the epoch; on first run the current time is returned but not saved.
    	int firstPlayTime = sp.getInt("user_firstPlayTime", 0);
        if(firstPlayTime == 0) {
            // 第一次运行, 则使用当前时间
        	firstPlayTime = (int) (System.currentTimeMillis() / 1000L);
        }
        return firstPlayTime;
    }
    
    /**判断是否安装的当前版本
    * @param activity
    * @return true 是 false 否
    */
    public static boolean isInstallVersion(Context activity) {
    	if(activity == null)
    		return false;
    	String pre_ver = BaseActivityHelper.getInstallVersion(activity);
    	String cur_ver = UserApp.getVersionName(activity);
    	// On first run getInstallVersion returns the current version, so this is true; later it is
    	// true only while the stored install version equals the current one, and an empty stored
    	// version gives false.
    	if(pre_ver != null && pre_ver.length() > 0) {
    		//版本号一样说明没有更新
    		if(pre_ver.equals(cur_ver)) {
    			return true;
    		}
    	}
    	return false;
    }

    /**获取SD卡可用空间(MB)，SD卡不可用时取数据目录
    * @return int
    */
    public static int getSDAvailableSize() {
    	// Read-only mounted external storage counts as available, so the size may describe a
    	// volume that cannot be written.
    	if(isAvailable()) {
    		return getAvailableSize(Environment.getExternalStorageDirectory().getPath());
    	} else {
    		return getAvailableSize(Environment.getDataDirectory().getPath());
    	}
    }
    
    /** 取得游戏资源目录
    * @return String
    */
    public static String getGameSourcePath() {
    	try {
    		File file;
    		// GAME goes under the app's external files directory when storage is mounted, else
    		// under the internal files directory; mkdir creates only that last level.
    		if(isAvailable()) {
	            file = new File(UserApp.curApp().getExternalFilesDir("GAME").getPath());
    		} else {
    			file = new File(UserApp.curApp().getFilesDir().getPath() + "/GAME");
    		}
            if (!file.exists()) {
                file.mkdir();
            }
            return file.getPath();
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
		// Empty string when any step throws, for example when the external files directory comes
		// back null.
		return "";
	}
    
    /** 获取目录可用空间大小(MB)
    * @param path
    * @return int
    */
    public static int getAvailableSize(String path) {
        StatFs sf = new StatFs(path);
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Block size times free blocks is computed in long, then divided by 1024 twice and
        // truncated: 4096-byte blocks with 262144 free give 1073741824 bytes, or 1024 MB.
        int des = (int)((blockSize * availCount) / 1024.0f / 1024.0f);
        return des;
    }
    
    /**
     * 判断内置SD卡是否可用
     * 
     * @return 内置SD卡是否可用
     */
    public static boolean isAvailable() {
        String extra_state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extra_state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extra_state)) {
            return true;
        }

        return false;
    }

	/**
	 * 获取OAID
	 * @return
	 */
	public static String getOAID() {
    	try {
    		// DBTMiitManager.getOAID is a static method reached by reflection; null when the class
    		// or method is absent or throws.
    		Class<?> cls = Class.forName("com.weltaria.third.manager.DBTMiitManager");
    		Method method = cls.getMethod("getOAID");
    		return (String) method.invoke(null);
    	} catch(Exception ex) {
        	UserApp.LogD("没有导入统一补充设备标识调用SDK");
    	}
    	return null;
    }

	/**
	 * 使用Deeplink
	 * @param context 上下文
	 * @param link 连接串
	 * @return 处理返回码
	 */
	 public static int deepLink(Context context, String link) {
		// Return codes: 0 for null, empty or web links (any http prefix, which includes https, or
		// ftp), 1 when an activity was started, 2 when parsing or starting failed.
		if(link == null || link.length() == 0)
			return 0;
		if(link.startsWith("http") || link.startsWith("ftp"))
			return 0;

		try {
			UserApp.LogD(TAG,"使用Deeplink:" + link);
			// URI_INTENT_SCHEME parses intent: URIs into action, data and extras, and plain scheme
			// links as data.
			Intent intent = Intent.parseUri(link,Intent.URI_INTENT_SCHEME);
			// BROWSABLE limits matches to activities that accept being opened from a link.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The component and the selector are cleared after parsing, so a component named inside
			// the link is ignored and the intent is resolved by its action, data and the BROWSABLE
			// category.
			intent.setComponent(null);
			intent.setSelector(null);
			context.startActivity(intent);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
	}

	/**
	 * 获取广告的AppID
	 * @return
	 */
	public static String getAdzConfigAppId(){
		try {
			// Read by reflection from DAUConfigFileManger with the application as context; an
			// empty string on any failure.
			Class<?> cls = Class.forName("com.jh.configmanager.DAUConfigFileManger");
			Method method = cls.getMethod("getAdzConfigAppId",Context.class);
			return (String) method.invoke(null,UserApp.curApp());
		}catch (Exception e){
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isAdsABTest(){
		return true;
	}

	/**
	 * 设置实名信息
	 * @param type
	 */
	public static void setCertificationInfo(int type){
		// Stored as an int under SelnoFenInfo; getCertificationInfo returns -2 until a value has
		// been set.
		UserApp.curApp().setSharePrefParamIntValue("SelnoFenInfo",type);
	}

	public static int getCertificationInfo(){
		return UserApp.curApp().getSharePrefParamIntValue("SelnoFenInfo",-2);
	}

	public static void initFeedback(Context ctx){

	}

	public static void syncFeedback(Context context){

	}


	/**
	 *Firebase select_content事件
	 * @param content_type
	 * @param item_id
     */
    public static void onEventFirebaseSelectContent(String content_type, String item_id){
        // Each Firebase helper fills a Bundle with the listed keys and sends it under a fixed
        // event name through FirebaseManager; none of them checks GDPR.
        Bundle bundle = new Bundle();
        bundle.putString("content_type",content_type);
        bundle.putString("item_id", item_id);
        DBTClient.getManager(FirebaseManager.class).onEventBundle("select_content",bundle);
    }

	/**
	 * Firebase share事件
	 * @param content_type
	 * @param item_id
     */
	public static void onEventFirebaseShare(String content_type, String item_id){
		Bundle bundle = new Bundle();
		bundle.putString("content_type",content_type);
		bundle.putString("item_id", item_id);
		DBTClient.getManager(FirebaseManager.class).onEventBundle("share",bundle);
	}
	/**
	 * Firebase earn_virtual_currency
	 * @param virtual_currency_name
	 * @param value
     */
	public static void onEventFirebaseEarnVirtualCurrency(String virtual_currency_name, int value){
		Bundle bundle = new Bundle();
		bundle.putString("virtual_currency_name",virtual_currency_name);
		// value is stored as an int here, while post_score below sends all three of its values as
		// strings.
		bundle.putInt("value", value);
		DBTClient.getManager(FirebaseManager.class).onEventBundle("earn_virtual_currency",bundle);
	}

	/**
	 * Firebase spend_virtual_currency
	 * @param virtual_currency_name
	 * @param value
     */
	public static void onEventFirebaseSpendVirtualCurrency(String virtual_currency_name, int value){
		Bundle bundle = new Bundle();
		bundle.putString("virtual_currency_name",virtual_currency_name);
		bundle.putInt("value", value);
		DBTClient.getManager(FirebaseManager.class).onEventBundle("spend_virtual_currency",bundle);
	}

	/**
	 * Firebase post_score
	 * @param character
	 * @param level
	 * @param score
     */
	public static void onEventFirebasePostScore(String character, String level, String score){
		Bundle bundle = new Bundle();
		bundle.putString("character",character);
		bundle.putString("level", level);
		bundle.putString("score", score);
		DBTClient.getManager(FirebaseManager.class).onEventBundle("post_score",bundle);
	}

	/**
	 * Firebase tutorial_begin
	 * @param virtual_currency_name 未使用
     */
	public static void onEventFirebaseTutorialBegin(String virtual_currency_name){
		Bundle bundle = new Bundle();
		DBTClient.getManager(FirebaseManager.class).onEventBundle("tutorial_begin",bundle);
	}

	/**
	 * Firebase tutorial_complete
	 * @param virtual_currency_name 未使用
     */
	public static void onEventFirebaseTutorialComplete(String virtual_currency_name){
		Bundle bundle = new Bundle();
		DBTClient.getManager(FirebaseManager.class).onEventBundle("tutorial_complete",bundle);
	}

	/**
	 * Firebase unlock_achievement
	 * @param achievement_id
     */
	public static void onEventFirebaseUnlockAchievement(String achievement_id){
		Bundle bundle = new Bundle();
		bundle.putString("achievement_id",achievement_id);
		DBTClient.getManager(FirebaseManager.class).onEventBundle("unlock_achievement",bundle);
	}
}
