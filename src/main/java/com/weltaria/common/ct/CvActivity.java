/*
 * Hosts a data-driven screen: the intent's extras become the parameters of a CvHelper, whose data
 * is loaded from cache or fetched, then bound onto a layout the helper chooses. Control runs
 * onCreate → doInit → beforeLoadData → loadData, whose callback leads to afterDataLoaded and
 * doRefreshCvView. doRefreshCvView sets the layout, runs init commands, fills each view whose
 * resource id matches a data key, and then marks the UI as initialised. Clicks, back navigation,
 * watch expressions and background threads are delegated to the shared CvActivityUrlHelper, which
 * is stopped in onPause/onStop and resumed in onResume. Subclasses hook in through the empty
 * methods beforeLoadData, afterDataLoaded, afterCvLoaded and the two list-item hooks.
 */
package com.weltaria.common.ct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeCasts;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CvActivity extends BaseAct {
	
	/**
	 * Null until doInit runs with extras; loadData and doRefreshCvView dereference it unchecked,
	 * so they are only reached after onCreate has confirmed it exists.
	 */
	public CvHelper cvHelper; //当前数据对象
	
	/**
	 * Only its size is read here: execBackKey finishes the screen when it is empty and otherwise
	 * leaves going back to checkReturn.
	 */
	public List<CvHelper> cvHelperStack = new ArrayList<CvHelper>(); //历史数据栈
	
	/**
	 * A back key UP is acted on only if its DOWN was also received by this activity.
	 */
	private boolean lastBackKeyDn = false; //是否已收到back键的按下事件
	
	/**
	 * Set at the end of doRefreshCvView; the failure callbacks use it to choose between closing
	 * the screen (nothing shown yet) and calling checkReturn.
	 */
	private boolean isUiInited = false; //是否已经初始化完了
	
	public CvActivityUrlHelper cvActUrlHelper = new CvActivityUrlHelper(this);
	
	private int curViewId = 0; //当前点击的控件,防止快速点击
	
	/**
	 * Time from System.currentTimeMillis of the last click seen on curViewId, used with
	 * clickDelayTime to drop repeated list-row clicks.
	 */
	private long curTick = 0;
	
	/**
	 * Milliseconds; a row tag containing [CLICKDELAYTIME=n] overrides it per click, and
	 * setClickDelayTime changes it.
	 */
	private int clickDelayTime = 1000; //1秒间隔
	
	/**
	 * finishAct only calls finish while this is true, so a subclass can clear it to keep the
	 * screen open on back or on a failed load.
	 */
	protected boolean canFinish = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int loadingLayoutId = CtUrlHelper.getAndroidResourceIdOfURL("res://layout/ct_loading");
		if (loadingLayoutId > 0) {
			setContentView(loadingLayoutId);
			Bundle bundle =getIntent().getExtras();
			if (bundle != null) {
				String loadingTitle = bundle.getString("loadingTitle");
				if (loadingTitle != null && loadingTitle.length() > 0) {
					int titleId =  CtUrlHelper.getAndroidResourceIdOfURL("res://id/ct_loading_title");
					if (titleId > 0) {
						TextView title = (TextView)findViewById(titleId);
						if (title != null) {
							title.setText(loadingTitle);
						}
					}
				}
			}
		}
		

		// doInit creates cvHelper only when the intent has extras; without extras the screen
		// has nothing to show and closes.
		doInit();
		if (cvHelper == null) {
			finishAct();
			return;
		}
		
		beforeLoadData();
		
		loadData(false);
	}
	
	/**
	 * Every extra is converted to a string with TypeUtil.ObjectToString before being handed to
	 * initCvHelperParams, so typed extras reach the helper as text.
	 */
	public void doInit(){
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}

		//获得初始值
		Map<String,String> params = new HashMap<String,String>();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			params.put(key, TypeUtil.ObjectToString(bundle.get(key)));
		}

		//根据初始值初始化当前页面的数据对象
		cvHelper = new CvHelper();
		CvHelper.initCvHelperParams(cvHelper,this, params);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both DOWN and UP of the back key are consumed so the default back handling never runs;
		// the action happens on UP. Other keys and other back actions go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				lastBackKeyDn = true;
				return true;
			}else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (!lastBackKeyDn) {
					return true;
				}
				
				lastBackKeyDn = false;
				
				execBackKey();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * A view named "backcmd" in the layout takes over back handling through its click command.
	 */
	public void execBackKey() {
		View backBtn = CtEnvHelper.findViewOfCtName(this, "backcmd");
		if (backBtn != null) {
			cvActUrlHelper.doViewClicked(backBtn);
		}else {
			if (cvHelperStack.size() == 0) {
				this.finishAct();
			} else {
				cvActUrlHelper.checkReturn();
			}
		}
	}
	
	@Override
	public void finishAct() {
		if (canFinish) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Watch expressions are re-evaluated and threads resumed. The global flag
		// refresh_on_resume is removed before reloading, so a value of "1" forces a refresh on
		// only this one resume.
		cvActUrlHelper.checkWatchExpr();
		
		cvActUrlHelper.resumeAllThread();
		
		String refreshOnResume = UserApp.curApp().getGParamValue("refresh_on_resume");
		if ("1".equals(refreshOnResume)) {
			UserApp.curApp().removeGParam("refresh_on_resume");
			loadData(true);
			return;
		}
	}
	
	@Override
	protected void onPause() {
		cvActUrlHelper.stopAllThread(false);
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			cvActUrlHelper.checkWatchExpr();
		}
	}
	
	@Override
	protected void onStop() {
		cvActUrlHelper.stopAllThread(false);
		super.onStop();
	}
	
	protected void beforeLoadData(){
		
	}
	
	/**
	 * Without a refresh, a cache hit binds at once and installs no callback; otherwise the
	 * callback is set before loadData/refreshData, since results arrive only through it.
	 */
	public void loadData(boolean isRefresh) {
		if (!isRefresh) {
			if (cvHelper.tryLoadFromCache()) {
				afterDataLoaded();
				refreshCvView();
				return;
			}
		}
		
		OnCvDataEvent dataEvt = new OnCvDataEvent() {
			
			@Override
			public void onDataCanceled() {
				UserApp.showToast(CvActivity.this, "操作被中止");
				if (!isUiInited) {
					finishAct();
				}else {
					cvActUrlHelper.checkReturn();
				}
			}

			@Override
			public void onDataError(String errorMsg) {
				// When showLoginErrorEx handles the error as a login case, no dialog is shown; if
				// the UI was never initialised the screen stays on the loading layout.
				if (CtUrlHelper.showLoginErrorEx(CvActivity.this, errorMsg, true)) {
					//如果需要登录支持，则显示登录对话框
					if (isUiInited) {
						cvActUrlHelper.checkReturn();
					}
					
					return;
				}
				
				AlertDialog.Builder ab = new AlertDialog.Builder(CvActivity.this);
				String title = "错误";
				// For example "[HINT]No data" gives the title 提示 and the message "No data"; any
				// other message keeps the title 错误 and is shown whole.
				if (errorMsg.startsWith("[HINT]")) {
					title = "提示";
					errorMsg = errorMsg.substring("[HINT]".length());
				}

				ab.setTitle(title);
				ab.setMessage(errorMsg);

				ab.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						
						if (!isUiInited) {
							finishAct();
						}else {
							cvActUrlHelper.checkReturn();
						}
					}
				});

				ab.show();
			}

			@Override
			public void afterFetchData() {
			}

			@Override
			public void onDataLoaded(CvHelper cvHelper) {
				afterDataLoaded();
				refreshCvView();
			}
			
		};
		
		cvHelper.setCvtDataEvt(dataEvt);
		
		if (isRefresh) {
			cvHelper.refreshData(cvHelper.itemId);
		}else {
			cvHelper.loadData(cvHelper.itemId);
		}
	}
	
	public void afterDataLoaded() {
	}
	
	protected void refreshCvView(){
		doRefreshCvView(true);
	}
	
	/**
	 * resetView true re-sets the layout, false keeps the current views and only re-binds. Without
	 * a layout id the data map is dumped as text and the method returns, so isUiInited stays
	 * false.
	 */
	protected void doRefreshCvView(boolean resetView){

		if (resetView) {
			int layoutId = cvHelper.getCvActLayoutId();
			if (layoutId <= 0) {
				TextView tv = new TextView(this);
				setContentView(tv);
				tv.setText(cvHelper.getCurrentDataMap().toString());
				return;
			}
			
			setContentView(layoutId);
		}
		
		int titleTvId = CtUrlHelper.getAndroidResourceIdOfURL("res://id/middle_title");
		
		if (titleTvId > 0) {
			TextView titleView = (TextView)findViewById(titleTvId);
			if (titleView != null) {
				// The data title is used only when the layout left the title view empty.
				String title = titleView.getText().toString();
				if (title == null || title.length() == 0) {
					titleView.setText(cvHelper.getCurTitle());
				}
				
				titleView.requestFocus();
			}
		}

		View rootView = getRootView();
		Map<String,Object> dataMap = cvHelper.getCurrentDataMap();
		// The data map is stored as the root view's tag before the init command and the initcmd
		// view are run against the root.
		rootView.setTag(dataMap);

		if (cvHelper.initCmd != null) {
			cvActUrlHelper.doExecUrlEx(rootView, cvHelper.initCmd);
		}
		
		View initCmdBtn = CtEnvHelper.findViewOfCtName(this, "initcmd");
		if (initCmdBtn != null) {
			cvActUrlHelper.doViewClicked(initCmdBtn);
		}
		
		CtEnvHelper.checkViewTextTags(this,rootView,cvActUrlHelper.onViewTagEvents,cvHelper,null);
		
		cvHelper.checkPurviews(rootView,null);
		
		// Each key maps to a view id through getFieldViewId; keys with no id or no matching view
		// are skipped. A list view gets an adapter only when its value is a List, and the system
		// layout shows each row map as its toString.
		Set<String> keys = dataMap.keySet();
		for (String key : keys) {
			int resId = cvHelper.getFieldViewId(key);
			View view = null;
			if (resId > 0) {
				view = findViewById(resId);
			}
			
			if (view == null) {
				continue;
			}
			
			Object value = dataMap.get(key);

			if (view instanceof AbsListView) {
				int itemLayoutId = cvHelper.getCvItemLayoutId(key);
				// 如果有值，则匹配到Adapter中
				if (value instanceof List<?>) {
					ArrayAdapter<?> arrayAdapter = null;
					
					if (itemLayoutId > 0) {
						//List中存放的是Map对象，表示是一个item，不是简单的文字型
						List<Map<String, Object>> data = TypeCasts
								.CastToList_SO(value);
						arrayAdapter = new CvListViewAdapter(this,key, data,itemLayoutId);
					} else {
						//没有列表项布局时使用系统的简单布局
						List<Map<String, Object>> data = TypeCasts.CastToList_SO(value);
						arrayAdapter = new ArrayAdapter<Map<String, Object>>(this,
								android.R.layout.simple_expandable_list_item_1, data);
					}
					
					((AbsListView)view).setAdapter(arrayAdapter);
				}
			}else {
				// Keys starting with "IMG" on an ImageView take their value as an image source
				// string; everything else goes to setCtViewValue.
				if (key.startsWith("IMG") && view instanceof ImageView) {
					ImageView iv = (ImageView)view;
					if (iv != null) {
						CtImageHelper.setImageDrawable(iv, TypeUtil.ObjectToString(value));
					}
				}else {
					CtEnvHelper.setCtViewValue(this,view,key,value,cvHelper,dataMap);
				}
			}

		}
		
		// Set only after binding, just before the subclass hook and a final watch check.
		isUiInited = true;
		
		afterCvLoaded();
		
		cvActUrlHelper.checkWatchExpr();
	}
	
	public void afterCvLoaded(){
		
	}
	
	//获得页面的根视图
	public View getRootView(){
		return findViewById(android.R.id.content);
	}

	public void doViewClick(View view) {
		if (view == null) {
			return;
		}
		
		Object tag = view.getTag();
		// Only a string tag is run as a URL; views whose tag is a map, like bound rows, are
		// ignored.
		if (tag instanceof String) {
			String clickCmd = (String)tag;
			cvActUrlHelper.doExecUrl(view,clickCmd);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		CtUrlHelper.returnTo(requestCode,resultCode,data,this);
	}
	
	public void setClickDelayTime(int time){
		// Updates both the window used by list-row clicks here and the helper's own click delay.
		clickDelayTime = time;
		if (cvActUrlHelper != null) {
			cvActUrlHelper.setClickDelayTime(time);
		}
	}
	
	//用于自定义处理当前行的列表项的自定义处理
	public void afterListItemViewLoaded(int index,View item,ViewGroup parent,Map rowDataMap,String itemId) {
		
	}
	
	//用于自定义处理当前行点击事件的自定义处理
	public void doListItemClick(int index,View item,Map rowDataMap) {
		
	}
	
	/**
	 * Binds each row map onto a row inflated from itemLayoutId; the list given is the data map's
	 * own value, and getView adds a key to each row map in place.
	 */
	public class CvListViewAdapter extends ArrayAdapter<Map<String,Object>>{
		private CvActivity theAct;
		private int itemLayoutId;
		private List<Map<String,Object>> dataArray;
		private int count = 0;
		private CvHelper cvHelper;
		
		protected String bandName;
		
		public CvListViewAdapter(CvActivity theAct,String bandName,List<Map<String,Object>> dataArray,int itemLayoutId){
			super(theAct,0,dataArray);
			this.dataArray = dataArray;
			this.theAct = theAct;
			// Taken once at construction, so an adapter keeps using the helper current when it was
			// built.
			this.cvHelper = this.theAct.cvHelper;
			this.itemLayoutId = itemLayoutId;
			this.bandName = bandName;
		}
		
		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// A new row saves its view values as a template; a recycled row restores that template
			// before being bound for another index.
			if (convertView == null) {
				convertView = theAct.getLayoutInflater().inflate(itemLayoutId,null);
				
				CtEnvHelper.saveViewValueTemplate(theAct, convertView);
			}else {
				CtEnvHelper.restoreViewValueTemplate(theAct, convertView);
			}
			
			// A freshly inflated row may carry a string tag from its layout (a click URL); it is
			// saved into the row map before the map replaces the tag, and later serves as the
			// fallback click URL. A recycled row's tag is its previous map, which kept that string.
			Object urlData = convertView.getTag();//可能会有此对象，不能丢失了
			if (urlData instanceof Map) urlData = ((Map<?,?>)urlData).get("ListView.item.convertView.Tag");
			
			final Map<String,Object> tag =dataArray.get(index);
			tag.put("ListView.item.convertView.Tag", urlData);
			
			convertView.setTag(tag);
			
			CtEnvHelper.checkViewTextTags(theAct,convertView,theAct.cvActUrlHelper.onViewTagEvents,cvHelper,tag);
			
			cvHelper.checkPurviews(convertView, tag);
			
			Set<String> keys = tag.keySet();
			for (String key : keys) {
				int resId = cvHelper.getFieldViewId(key);
				View view = null;
				if (resId > 0) {
					view = convertView.findViewById(resId);
				}
				
				if (view == null) {
					continue;
				}
				
				Object value = tag.get(key);
				
				
				if (key.startsWith("IMG")&& view instanceof ImageView) {
					ImageView iv = (ImageView)view;
					if (iv != null) {
						CtImageHelper.setImageDrawable(iv, TypeUtil.ObjectToString(value));
					}
				}else {
					CtEnvHelper.setCtViewValue(theAct,view,key,value,cvHelper,tag);
				}
			}
			
			// The row's CLICKURL wins; otherwise the string tag the row layout carried is used.
			String url = (String)tag.get("CLICKURL");
			if(url == null || url.length() == 0){
				if (urlData instanceof String) {
					url = (String)urlData;
				}
			}
			
			final String itemUrl = url;
			if (url != null && url.length() > 0) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click on the same view id within diffTime is dropped but still moves
						// curTick. With 1000 ms, clicks at 0, 600 and 1400 run only the first: 600
						// is dropped and 1400−600=800 is still under 1000.
						long now = System.currentTimeMillis();
						long diffTime = clickDelayTime;
						if (curViewId == v.getId() && v.getTag() != null) {
							// The tag here is the row map, so its toString is searched;
							// "[CLICKDELAYTIME=300]" sets diffTime to 300 ms.
							String tag = v.getTag().toString();
							int clickDelayTimeStartPos = tag.indexOf("[CLICKDELAYTIME=");
							if (clickDelayTimeStartPos >= 0) {
								int clickDelayTimeEndPos = tag.indexOf("]",clickDelayTimeStartPos);
								if (clickDelayTimeEndPos > -1) {
									String delayTimes = tag.substring(clickDelayTimeStartPos+"[CLICKDELAYTIME=".length(),clickDelayTimeEndPos);
									diffTime = Long.parseLong(delayTimes);
								}
							}
						}
						
						if (curViewId == v.getId() && now - curTick < diffTime){
							curViewId = v.getId();
							curTick = now;
							return;
						}
						
						curViewId = v.getId();
						curTick = now;
						
						theAct.cvActUrlHelper.doExecUrl(v,itemUrl);
					}
				});
			} else {
				convertView.setOnClickListener(null); // a recycled row drops its previous row's URL
			}
			
			if (urlData != null && urlData.toString().indexOf("cmd://doItemClick") >= 0) {
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						theAct.doListItemClick(index,v,tag);
					}
				});
			}
			
			// The list's data key is passed as the itemId argument.
			afterListItemViewLoaded(index, convertView, parent, tag, bandName);

			return convertView;
		}
	}
}
