/*
 * Shows a share sheet for a piece of text: a bottom popup with a grid of the sharing apps found
 * installed, a copy button, and a confirm dialog that copies the text and opens the chosen app.
 * One shared instance is used through getInstance. init must run first with an Activity, because
 * it creates the main-looper handler that shareApp posts to, and later code casts context to
 * Activity. shareApp stores the callback and posts the text; the handler then calls initView on
 * the main thread. A grid tap leads to showNormalDialog, and confirming reports the platform's
 * enum ordinal to the callback. canShareApp runs the same install checks statically, without init.
 */
package com.weltaria.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class DBTShare implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnKeyListener{
	
	private Context context;
	
	/**
	 * Created lazily on the first getInstance call; every caller then shares its context, popup
	 * and callback.
	 */
	private static DBTShare instance = null;
	
	private PopupWindow popWindow;
	
	private ViewGroup rootView;
	
	private TextView content_text;
	
	/**
	 * Package names checked with UserApp.checkInstallPkg. Each one found becomes a grid entry, and
	 * the same name is later handed to doOpenApp.
	 */
	private static final String PK_FACEBOOK = "com.facebook.katana";
	
	private static final String PK_Wechat = "com.tencent.mm";
	
	private static final String PK_LINE = "jp.naver.line.android";
	
	private static final String PK_LINEL = "com.linecorp.linelite";
	
	private static final String PK_SINA = "com.sina.weibo";
	
	private static final String PK_QQ = "com.tencent.mobileqq";
	
	private static final String PK_QQI = "com.tencent.mobileqqi";
	
	private static final String PK_QQL = "com.tencent.qqlite";
	
	private static final String PK_TWITTER = "com.twitter.android";
	
	/**
	 * Keys of each entry map in the app list: KEY_PLAT holds a C2DXPlatType and KEY_PLATPK holds
	 * the package name.
	 */
	public static final String KEY_PLATPK = "platPK";
	
	public static final String KEY_PLAT = "plat";

	private DBTShareHelper appAdapter;
	
	private ShareCallback shareCallback;
	
	/**
	 * Null until init, so calling shareApp before init leaves no handler to post to.
	 */
	private Handler handler = null;
	
	public static DBTShare getInstance() {
		if (instance == null) {
			instance = new DBTShare();
		}
		return instance;
	}

	public interface ShareCallback {
		public void callback(int platIndex);
	}

	public void init(Context c) {
		this.context = c;
		handler = new ShareHandler(this);
		// Message 0 has no case in ShareHandler, so this message is queued and then ignored.
		handler.sendEmptyMessage(0);
	}

	private void initView(String content) {
		// Orientation only picks which layout is inflated; both are then read with the same
		// share_portrait_* ids below.
		if (isLandscape((Activity) context)) {
			rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dbt_share_landscape,null);
		} else {
			rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dbt_share_portrait,null);
		}
		popWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWindow.setAnimationStyle(R.style.dbtshareAnimation);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0x00));
		// Shown at the bottom right away; the text, grid and listeners are filled in after it is
		// already on screen.
		popWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

		content_text = (TextView) rootView.findViewById(R.id.share_portrait_content_text);
		content_text.setText(content);

		GridView appList_gridview = (GridView) rootView.findViewById(R.id.share_portrait_image_button_gridview);
		Button copy_button = (Button) rootView.findViewById(R.id.share_portrait_copy_button);
		rootView.setOnKeyListener(this);
		// The adapter holds the list built at this moment, so apps installed while the popup is
		// open appear only on the next shareApp.
		appAdapter = new DBTShareHelper(context, getAppListData());
		appList_gridview.setAdapter(appAdapter);
		copy_button.setOnClickListener(this);
		appList_gridview.setOnItemClickListener(this);
		
		WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
		// The activity window is dimmed to 0.3 alpha behind the popup. The dismiss listener sets
		// it back to 1.0, whatever closes the popup.
		lp.alpha = 0.3f;
		((Activity)context).getWindow().setAttributes(lp);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
				lp.alpha=1.0f;
				((Activity)context).getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Back consumes the event and closes the sheet; other keys pass through unhandled.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			dismissControl();
			return true;
		}
		return false;
	}

	public void shareApp(String content, ShareCallback shareCallback) {
		// The callback is replaced on every call, so only the latest caller is notified. The text
		// travels in msg.obj, and the view is built later on the main thread.
		this.shareCallback = shareCallback;
		Message msg = new Message();
		msg.what = 1;
		msg.obj = content;
		handler.sendMessage(msg);
	}

	/**
	 * 移除控制层
	 */
	public void dismissControl() {
		// The content is hidden and its children removed before dismissing. The content_text field
		// still holds the TextView and its text, which showNormalDialog reads afterwards.
		if(rootView!= null) {
			rootView.setVisibility(View.GONE);
			rootView.removeAllViews();
		}
		
		if(popWindow != null && popWindow.isShowing()){
			popWindow.dismiss();
		}
	}
	
	/**
	 * Builds grid entries in a fixed order: QQ, WeChat, Weibo, Facebook, Twitter, Line. The three
	 * QQ packages, and the two Line packages, act as fallbacks, so each adds at most one entry.
	 * For example, with both PK_QQ and PK_QQL installed, only PK_QQ is listed. Returns an empty
	 * list when none is installed.
	 */
	private ArrayList<HashMap<String, Object>> getAppListData(){
		ArrayList<HashMap<String, Object>> mAppList = new ArrayList<HashMap<String, Object>>();
		
		boolean isQQShare = false;
		if (UserApp.checkInstallPkg(context, PK_QQ)) {
			isQQShare = true;
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeQQ);
	        item.put(KEY_PLATPK, PK_QQ);
	        mAppList.add(item);
		}
		
		if (!isQQShare && UserApp.checkInstallPkg(context,  PK_QQI)) {
			isQQShare = true;
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeQQ);
	        item.put(KEY_PLATPK, PK_QQI);
	        mAppList.add(item);
		 } 
		 
		if (!isQQShare  && UserApp.checkInstallPkg(context,  PK_QQL)) {
			isQQShare = true;
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeQQ);
	        item.put(KEY_PLATPK, PK_QQL);
	        mAppList.add(item);
		}
			
		if (UserApp.checkInstallPkg(context, PK_Wechat)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeWeChat);
	        item.put(KEY_PLATPK, PK_Wechat);
	        mAppList.add(item);
		}

		if (UserApp.checkInstallPkg(context, PK_SINA)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeSinaWeibo);
	        item.put(KEY_PLATPK, PK_SINA);
	        mAppList.add(item);
		}

		if (UserApp.checkInstallPkg(context, PK_FACEBOOK)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeFacebook);
	        item.put(KEY_PLATPK, PK_FACEBOOK);
	        mAppList.add(item);
		}

		if (UserApp.checkInstallPkg(context, PK_TWITTER)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeTwitter);
	        item.put(KEY_PLATPK, PK_TWITTER);
	        mAppList.add(item);
		}

		boolean isShareLine = false;
		if (UserApp.checkInstallPkg(context, PK_LINE)) {
			isShareLine = true;
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeLine);
	        item.put(KEY_PLATPK, PK_LINE);
	        mAppList.add(item);
		} 
			
		if (!isShareLine && UserApp.checkInstallPkg(context,  PK_LINEL)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
	        item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeLine);
	        item.put(KEY_PLATPK, PK_LINEL);
			mAppList.add(item);
		}
		
		return mAppList;
	}

	private boolean isLandscape(Activity ctx) {
		if(ctx == null || ctx.isFinishing())
			return false;

		// Rotation 90 or 270 counts as landscape. A null or finishing activity, and any other
		// value, falls back to the portrait layout.
		int orientation = ctx.getWindowManager().getDefaultDisplay().getRotation();
		switch (orientation) {
		case Surface.ROTATION_90:
			return true;
		case Surface.ROTATION_270:
			return true;
		case Surface.ROTATION_0:
			return false;
		case Surface.ROTATION_180:
			return false;
		default:
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the copy button is handled; it copies whatever content_text currently shows.
		if (R.id.share_portrait_copy_button == v.getId()) {
			copyMsgToClipboard(context, content_text.getText().toString());
		}
		
	}
	
	public void showNormalDialog(final DBTShare.C2DXPlatType platType, final String pkgName){
    	// The popup is closed first, so the dialog replaces the share sheet rather than stacking
    	// on top of it.
    	dismissControl();
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
    	View dialog = inflater.inflate(R.layout.dbt_share_openapp, null);
    	TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
    	TextView tv_sure = (TextView) dialog.findViewById(R.id.tv_sure);
		TextView tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
		final Dialog normalDialog = new Dialog(context,R.style.dbtshareDialog);
    	tv_content.setText(content_text.getText().toString());
    	tv_sure.setOnClickListener(new View.OnClickListener() {         
	         @Override
	         public void onClick(View v) {
	        	 // The text is copied before the app opens, so the clipboard already holds it when
	        	 // the target app starts. The callback then gets platType.ordinal(): for example,
	        	 // Line reports 36, QQ 22 and WeChat 20.
	        	 copyMsgToClipboard(context,content_text.getText().toString());
				 normalDialog.dismiss();
				 UserApp.curApp().doOpenApp(pkgName);
		   		 shareCallback.callback(platType.ordinal());
	         }
     	});
    	// Cancel only closes the dialog; the callback is not called, so a cancelled share is never
    	// reported.
    	tv_cancle.setOnClickListener(new View.OnClickListener() {   
	         @Override
	         public void onClick(View v) {
	             normalDialog.dismiss();
	         }
     	});
		normalDialog.addContentView(dialog,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		normalDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter built from getAppListData; the stored enum and package
		// name drive the confirm dialog.
		HashMap<String, Object> item = (HashMap<String, Object>) appAdapter.getItem(position);
		DBTShare.C2DXPlatType platType = (C2DXPlatType) item.get(DBTShare.KEY_PLAT);
		String pkgName = String.valueOf(item.get(DBTShare.KEY_PLATPK));
		showNormalDialog(platType,pkgName);
	}

	/**
	 * @Descripton 是否能分享app
	 */
	public static boolean canShareApp(Context context){
		// Repeats the checks in getAppListData without needing init, and only reports whether the
		// list is non-empty. The two must change together to stay in agreement.
		ArrayList<HashMap<String, Object>> mAppList = new ArrayList<HashMap<String, Object>>();

		boolean isQQShare = false;
		if (UserApp.checkInstallPkg(context, PK_QQ)) {
			isQQShare = true;
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeQQ);
			item.put(KEY_PLATPK, PK_QQ);
			mAppList.add(item);
		}

		if (!isQQShare && UserApp.checkInstallPkg(context,  PK_QQI)) {
			isQQShare = true;
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeQQ);
			item.put(KEY_PLATPK, PK_QQI);
			mAppList.add(item);
		}

		if (!isQQShare  && UserApp.checkInstallPkg(context,  PK_QQL)) {
			isQQShare = true;
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeQQ);
			item.put(KEY_PLATPK, PK_QQL);
			mAppList.add(item);
		}

		if (UserApp.checkInstallPkg(context, PK_Wechat)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeWeChat);
			item.put(KEY_PLATPK, PK_Wechat);
			mAppList.add(item);
		}

		if (UserApp.checkInstallPkg(context, PK_SINA)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeSinaWeibo);
			item.put(KEY_PLATPK, PK_SINA);
			mAppList.add(item);
		}

		if (UserApp.checkInstallPkg(context, PK_FACEBOOK)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeFacebook);
			item.put(KEY_PLATPK, PK_FACEBOOK);
			mAppList.add(item);
		}

		if (UserApp.checkInstallPkg(context, PK_TWITTER)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeTwitter);
			item.put(KEY_PLATPK, PK_TWITTER);
			mAppList.add(item);
		}

		boolean isShareLine = false;
		if (UserApp.checkInstallPkg(context, PK_LINE)) {
			isShareLine = true;
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeLine);
			item.put(KEY_PLATPK, PK_LINE);
			mAppList.add(item);
		}

		if (!isShareLine && UserApp.checkInstallPkg(context,  PK_LINEL)) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(KEY_PLAT, DBTShare.C2DXPlatType.C2DXPlatTypeLine);
			item.put(KEY_PLATPK, PK_LINEL);
			mAppList.add(item);
		}

		return mAppList.size() > 0;
	}
	
	
	@SuppressWarnings("deprecation")
	private void copyMsgToClipboard(Context context, String msg) {
		// Null or empty text copies nothing and shows the copy_empty toast instead.
		if( (msg != null) && (msg.length() != 0) ){
			try {
				// Below API 11 the older android.text ClipboardManager is used. From 11 on, the
				// content ClipboardManager stores a plain-text ClipData labelled copytxt. Any
				// exception shows copy_fail and is printed, not rethrown.
				if(Build.VERSION.SDK_INT < 11) {
					android.text.ClipboardManager cm = (android.text.ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(msg);
				}else {
					android.content.ClipboardManager cm = (android.content.ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData data = ClipData.newPlainText("copytxt", msg);
					cm.setPrimaryClip(data);
				}
				UserApp.showToast(context.getResources().getString(R.string.copy_success));
			} catch (Exception e) {
				UserApp.showToast(context.getResources().getString(R.string.copy_fail));
				e.printStackTrace();
			}
		}else{
			UserApp.showToast(context.getResources().getString(R.string.copy_empty));
		}
	}

	/**
	 * 分享平台
	 */
	public enum C2DXPlatType {
		/**
		 * Ordinals are what ShareCallback receives, so inserting or reordering constants changes
		 * the numbers reported; Unknown is 0 and Line is 36.
		 */
		C2DXPlatTypeUnknown,
		C2DXPlatTypeSinaWeibo,
		C2DXPlatTypeTencentWeibo,
		C2DXPlatTypeDouBan,
		C2DXPlatTypeQZone,
		C2DXPlatTypeRenren,
		C2DXPlatTypeKaixin,
		C2DXPlatTypePengyou,
		C2DXPlatTypeFacebook,
		C2DXPlatTypeTwitter,
		C2DXPlatTypeEvernote,
		C2DXPlatTypeFoursquare,
		C2DXPlatTypeGooglePlus,
		C2DXPlatTypeInstagram,
		C2DXPlatTypeLinkedIn,
		C2DXPlatTypeTumblr,
		C2DXPlatTypeMail,
		C2DXPlatTypeSMS,
		C2DXPlatTypeAirPrint,
		C2DXPlatTypeCopy,
		C2DXPlatTypeWeChat,
		C2DXPlatTypeWeChatMoments,
		C2DXPlatTypeQQ,
		C2DXPlatTypeInstapaper,
		C2DXPlatTypePocket,
		C2DXPlatTypeYouDaoNote,
		C2DXPlatTypeSohuKan,
		C2DXPlatTypePinterest,
		C2DXPlatTypeFlickr,
		C2DXPlatTypeDropbox,
		C2DXPlatTypeVKontakte,
		C2DXPlatTypeWeChatFavorites,
		C2DXPlatTypeYiXinSession,
		C2DXPlatTypeYiXinTimeline,
		C2DXPlatTypeYiXinFav,
		C2DXPlatTypeMingDao,
		C2DXPlatTypeLine,
		C2DXPlatTypeWhatsApp,
		C2DXPlatTypeKakaoTalk,
		C2DXPlatTypeKakaoStory,
		C2DXPlatTypeFacebookMessenger,
		C2DXPlatTypeBluetooth,
		C2DXPlatTypeAlipay,
	}

	//内部类写法
	private static class ShareHandler extends Handler {

		//对象弱引用
		private final WeakReference<DBTShare> weakHold;
		public ShareHandler(DBTShare share) {
			// Bound to the main looper, so initView builds and shows the popup on the UI thread
			// whichever thread called shareApp.
			super(Looper.getMainLooper());
			weakHold = new WeakReference<DBTShare>(share);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the DBTShare has been collected are dropped. Only what ==
			// 1 is handled, with msg.obj converted by TypeUtil.ObjectToString into the share text.
			if(weakHold.get() == null)
				return;

			DBTShare share = weakHold.get();
			switch (msg.what) {
				case 1:
					share.initView(TypeUtil.ObjectToString(msg.obj));
					break;
			}
		}
	}
}
