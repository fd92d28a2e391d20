package com.weltaria.common.ct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.MapComparator;
import com.weltaria.common.utils.TypeCasts;
import com.weltaria.common.utils.TypeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves one activity; it keeps the click debounce state, the expression watcher and
 * the timer slots that the activity's URL commands create and stop.
 */
public class CvActivityUrlHelper {
	private CvActivity theAct;
	/**
	 * Id and time of the most recent click on any view; together they suppress a repeated click on
	 * the same view that comes too soon after the last one.
	 */
	private int curViewId = 0;
	private long curTick = 0;
	/**
	 * Default minimum gap in milliseconds between two accepted clicks on the same view;
	 * setClickDelayTime changes it and a view tag entry can override it per view.
	 */
	private int clickDelayTime = 1000;
	protected CtExprWatcher exprWatcher = new CtExprWatcher();
	/**
	 * Timer slots; each item's position in this list equals its what value, which messages carry
	 * back to TimerHandler, so a stopped slot keeps its place with an empty name instead of being
	 * removed.
	 */
	protected ArrayList<CtThreadListItem> threads = new ArrayList<CtThreadListItem>();

	// Handler on the main looper that receives the timer thread messages and clicks the target views
	private final TimerHandler handler ;

	/**
	 * Click and editor listeners built once in the constructor and handed to setview commands.
	 */
	protected CtEnvHelper.CtEnvViewEvents onViewTagEvents;

	/**
	 * The handler is bound to the main looper here, so timer messages are handled on the UI thread
	 * however the timer was started.
	 */
	public CvActivityUrlHelper(CvActivity act) {
		theAct = act;
		handler = new TimerHandler(this);
		
		onViewTagEvents = new CtEnvHelper.CtEnvViewEvents();

		onViewTagEvents.clickEvt = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long thetime = System.currentTimeMillis();
			    long dly = clickDelayTime;
				// The per-view delay tag is only read when this view was also the last one
				// clicked, because only then can the click be suppressed.
				if(curViewId == v.getId() && v.getTag() != null){
					String curviewtag = v.getTag().toString();
					int pos = curviewtag.indexOf("[CLICKDELAYTIME=");
					if(pos >= 0){
						int p1 = curviewtag.indexOf("]", pos);
						if(p1 > -1){
							// The offset 16 is the length of the opening marker, so a tag
							// containing "[CLICKDELAYTIME=500]" yields the text 500 and a 500 ms
							// gap.
							String subs = curviewtag.substring(pos+16, p1);
							dly = Long.parseLong(subs);
						}
					}
				}
				// With the default 1000 ms, clicks on one view at 0, 1500 and 2000 ms fire at 0
				// and 1500 and drop the one at 2000; a click on a different view always fires.
				if((curViewId != v.getId() || thetime - curTick >= dly)){
					curViewId = v.getId();
					curTick = thetime;
					UserApp.LogD("Andrce", Long.toString(curTick));

					doViewClicked(v);
				}else{
					// A suppressed click still moves the tick forward, so with the default 1000
					// ms, taps on one view at 0, 800 and 1600 ms fire only once: each gap is
					// measured from the previous tap, not from the last accepted one.
					curViewId = v.getId();
					curTick = thetime;
				}
			}
		};
		onViewTagEvents.edtEvt = new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// An editor action on a view whose tag names an edit_target_view resolves
				// expressions in that name against the view's data map and clicks the view it
				// names.
				String editTargetName = CtEnvHelper.getTagItemValue(v.getTag(), "edit_target_view");
				if(editTargetName != null && editTargetName.length() > 0){
					Map<String, Object> viewDataMap = CtEnvHelper.getDataMapOfView(v);
					editTargetName = CtEnvHelper.checkSpecValue(theAct, editTargetName, theAct.cvHelper, viewDataMap);
					View vt = CtEnvHelper.findActSubviewOfCtName(theAct, v, editTargetName);
					if(vt != null)
						doViewClicked(vt);
				}
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs.
				return false;
			}};
	}

	/**
	 * Every click this helper triggers, whether from a listener, a dialog or a timer, goes through
	 * the activity, which decides what the view's URL does.
	 */
	public void doViewClicked(View v){
		theAct.doViewClick(v);
	}

	/**
	 * Null input is ignored; otherwise the text is trimmed and each newline-separated line is run
	 * in order through doExecUrlEx.
	 */
	public void doExecUrl(View v, String url){
		if(url == null) return;

		try{
			url = url.trim();
			// Trimming first means a newline can only appear inside the text, so a single-line URL
			// skips the split.
			if(url.indexOf('\n') > 0){
				String[] urls = url.split("\n");
				for(String strUrl : urls){
					doExecUrlEx(v, strUrl);
				}
			}else
				doExecUrlEx(v, url);
		}catch(AppRuntimeCancelException ex){
			// An AppRuntimeCancelException stops the remaining lines; the message ABORT stops them
			// silently, and any other message shows an error dialog with the whole URL text.
			if("ABORT".equals(ex.getMessage()))
				return;
			ex.printStackTrace();
			UserApp.showMessage(theAct, "URL执行出错", url + "\n\n" + ex.getMessage());
		}
	}
	protected void doExecUrlEx(final View v, final String theUrl){
		//URL为空，不执行操作
		if(theUrl == null) 
			return;

		//去掉URL两端的空格，不影响URL的参数值
		String url = theUrl.trim();

		// Watch commands return before expression substitution, so the expr and unexpr values are
		// stored as written rather than as their current values.
		if(url.startsWith("cmd://watch/")){
			String expr = CtUrlHelper.getUrlParamValue(url, "expr");
			if(expr != null && expr.length() > 0){
				exprWatcher.addWatch(expr);
			}
			expr = CtUrlHelper.getUrlParamValue(url, "unexpr");
			if(expr != null && expr.length() > 0){
				exprWatcher.removeWatch(expr);
			}

			return;
		}

		//转换内容中内嵌的表达式
		Map<String, Object>dataMap = CtEnvHelper.getDataMapOfView(v);
		// Expressions in the URL are resolved against the clicked view's data map; a null result
		// ends the command.
		url = CtEnvHelper.checkSpecValueEx(theAct, url, theAct.cvHelper, dataMap, true);
		if(url == null) 
			return;

		//url中不含有"://"，则不进行操作
		if(url.indexOf("://") < 0) return;

		//是否在执行URL前需要用户是否登陆
		if(url.startsWith("cmd://")){
			String needLogin = CtUrlHelper.getUrlParamValue(url, "checkLogin");
			if(needLogin != null && needLogin.length() > 0){
				if(!NetUserApp.curApp().isLoggedIn()){
					CtUrlHelper.showLoginForm(theAct, null, needLogin);
					return;
				}
			}
		}

		//是否在执行URL前检查视图控件填写内容
		String cv_checkviews = CtUrlHelper.getUrlParamValue(url, "cv_checkviews");
		// Required-field checks apply to every scheme, and the first empty field stops the command
		// with a toast.
		if(!checkViewValues(cv_checkviews)){
			return;
		}

		//是否在执行URL前需要用户确认
		String cv_confirm = CtUrlHelper.getUrlParamValue(url, "cv_confirm");
		if(cv_confirm != null && cv_confirm.length() > 0){
			// After the user confirms, the same URL minus cv_confirm re-enters this method, so the
			// later gates (cv_tip, cv_execwhen) still run; cancelling simply drops the command.
			final String url2 = CtUrlHelper.removeOneUrlParam(url, "cv_confirm");

			AlertDialog.Builder b = new AlertDialog.Builder(theAct);
			b.setMessage(cv_confirm.replaceAll("0x0D,0x0A", "\n"));
			b.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doExecUrlEx(v, url2);
				}});
			b.setNegativeButton("取消", null);
			b.show();
			return;
		}

		//是否在执行URL前需要显示消息
		String cv_tip = CtUrlHelper.getUrlParamValue(url, "cv_tip");
		if(cv_tip != null && cv_tip.length() > 0){
			// The tip dialog has only an OK button, and the URL minus cv_tip re-enters this method
			// when it is pressed, so a URL with both gates shows the confirm dialog first and then
			// the tip.
			final String url2 = CtUrlHelper.removeOneUrlParam(url, "cv_tip");

			AlertDialog.Builder b = new AlertDialog.Builder(theAct);
			b.setMessage(cv_tip.replaceAll("0x0D,0x0A", "\n"));
			b.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doExecUrlEx(v, url2);
				}});
			b.show();
			return;
		}

		//是否仅在条件满足时才执行URL
		String cv_execwhen = CtUrlHelper.getUrlParamValue(url, "cv_execwhen");
		// The condition is evaluated only after any dialogs, so it sees the state at the moment
		// the user accepted them.
		if(cv_execwhen != null){
			cv_execwhen = CtEnvHelper.trimExprVal(cv_execwhen);
			if(!CtExprHelper.evalExpr(cv_execwhen)) return;
		}

		if(url.startsWith("cmd://" + "alert/")){
			String msg = CtUrlHelper.getUrlParamValue(url, "msg");
			String title = CtUrlHelper.getUrlParamValue(url, "title");
			String clickTargetView = CtUrlHelper.getUrlParamValue(url, "clickTargetView");
			if(msg != null && msg.length() > 0){
				showAlertMessage(title, msg.replaceAll("0x0D,0x0A", "\n"), v, clickTargetView);
			}
			return;
		}
		
		// Dialing URLs are accepted and do nothing.
		if(url.startsWith("cmd://" + "dialing/")){
			return;
		}

		if(url.startsWith("cmd://" + "clearhistory/")){
			// Dropping the stacked helpers means a later return/ command finishes the activity
			// instead of stepping back.
			theAct.cvHelperStack.clear();
			return;
		}else if(url.startsWith("cmd://" + "return/")){
			// return/ steps back through helpers pushed by cvpost/; with nothing stacked it ends
			// the activity.
			if(theAct.cvHelperStack.size() == 0){
				theAct.finishAct();
			}else{
				checkReturn();
			}
			return;
		}else if(url.startsWith("cmd://" + "refresh/")){
			theAct.loadData(true);			
			return;
		}else if(url.startsWith("cmd://" + "reload/")){
			// The URL's extraParams wins, then the helper's current value, then empty; each
			// addparam is appended, so "a=1" with addparam=x and addparam=y becomes
			// "a=1&addparam=x&addparam=y".
			String extraParams = CtUrlHelper.getUrlParamValue(url, "extraParams");
			if(extraParams == null)
				extraParams = theAct.cvHelper.extraParams;
			if(extraParams == null) // a view opened without extra params has none to keep
				extraParams = "";
			url = CtUrlHelper.removeOneUrlParam(url, "extraParams");
			String addParam;
			while((addParam = CtUrlHelper.getUrlParamValue(url, "addparam")) != null){
				if(extraParams.length() > 0) extraParams += "&";
				extraParams += "addparam=" + addParam;
				url = CtUrlHelper.removeOneUrlParam(url, "addparam");
			}
			// An empty result leaves the helper's existing extraParams untouched.
			if(extraParams.length() > 0) theAct.cvHelper.extraParams = extraParams;

			String refr = CtUrlHelper.getUrlParamValue(url, "refresh");
			// Only refresh=1 forces a reload; any other value or no value loads normally.
			if("1".equals(refr)){
				theAct.loadData(true);
			}else{
				theAct.loadData(false);			
			}
			return;
		}else if(url.startsWith("cmd://" + "refreshview/")){
			theAct.refreshCvView();
			return;
		}else if(url.startsWith("cmd://" + "setview/")){ //设置UI的显示属性
			CtEnvHelper.execSetViewCmd(theAct, v, url, theAct.cvHelper, dataMap, onViewTagEvents);
			return;
		}else if(url.startsWith("cmd://" + "focusview/")){ //设置焦点到某个UI
			String viewid = CtUrlHelper.getUrlParamValue(url, "id");
			if(viewid != null && viewid.length() > 0){
				View vt = CtEnvHelper.findActSubviewOfCtName(theAct, v, viewid);
				if(vt != null)
					vt.requestFocus();
			}
			return;
		}else if(url.startsWith("cmd://" + "hidekeyboard/?id=")){ //隐藏键盘
			String viewid = CtUrlHelper.getUrlParamValue(url, "id");
			if(viewid != null && viewid.length() > 0){
				View vt = CtEnvHelper.findActSubviewOfCtName(theAct, v, viewid);
				if(vt != null){   
				    InputMethodManager imm = (InputMethodManager)theAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(vt.getWindowToken(), 0);     
				}
			}
			return;
		}else if(url.startsWith("cmd://" + "clickview/")){
			String viewid = CtUrlHelper.getUrlParamValue(url, "id");
			if(viewid != null && viewid.length() > 0){
				View vt = CtEnvHelper.findActSubviewOfCtName(theAct, v, viewid);
				if(vt != null){
					doViewClicked(vt);
				}
			}
			return;
		}else if(url.startsWith("cmd://" + "setmapvalue/")){
			// The set*value family writes into one of four maps: the clicked view's data map, the
			// helper's dataMap, its paraMap, or the app-wide global parameter map.
			CtEnvHelper.execSetMapCmd(theAct, v, url, theAct.cvHelper, dataMap
					, dataMap, false);
			return;
		}else if(url.startsWith("cmd://" + "setmainvalue/")){
			CtEnvHelper.execSetMapCmd(theAct, v, url, theAct.cvHelper, dataMap
					, theAct.cvHelper.dataMap, false);
			return;
		}else if(url.startsWith("cmd://" + "setparamvalue/")){
			CtEnvHelper.execSetMapCmd(theAct, v, url, theAct.cvHelper, dataMap
					, theAct.cvHelper.paraMap, false);
			return;
		}else if(url.startsWith("cmd://" + "setgparamvalue/")){
			CtEnvHelper.execSetMapCmd(theAct, v, url, theAct.cvHelper, dataMap
					, UserApp.curApp().getGParamMap(), false);
			return;
		}else if(url.startsWith("cmd://" + "setshareprefvalue/")){
			CtEnvHelper.execSetSharePrefCmd(theAct, v, url, theAct.cvHelper, dataMap);
			return;
		}else if(url.startsWith("cmd://" + "setmapoval/")){
			// The set*oval variants pass the trimmed URL from before expression substitution, so
			// the map command receives the expressions as written, not their resolved values.
			CtEnvHelper.execSetMapCmd(theAct, v, theUrl.trim(), theAct.cvHelper, dataMap
			,dataMap, true);
			return;
		}else if(url.startsWith("cmd://" + "setmainoval/")){
			CtEnvHelper.execSetMapCmd(theAct, v, theUrl.trim(), theAct.cvHelper, dataMap
					, theAct.cvHelper.dataMap, true);
			return;
		}else if(url.startsWith("cmd://" + "setparamoval/")){
			CtEnvHelper.execSetMapCmd(theAct, v, theUrl.trim(), theAct.cvHelper, dataMap
					, theAct.cvHelper.paraMap, true);
			return;
		}else if(url.startsWith("cmd://" + "setgparamoval/")){
			CtEnvHelper.execSetMapCmd(theAct, v, theUrl.trim(), theAct.cvHelper, dataMap
					, UserApp.curApp().getGParamMap(), true);
			return;
		}else if(url.startsWith("cmd://" + "selectitem/")){
			doExecSelectItem(v, url);
			return;
		}else if(url.startsWith("cmd://" + "sort/")){
			doDataListSort(v, url);
			return;
		}else if(url.startsWith("cmd://" + "cvpost/")){
			doExecCvPost(v, url);
			return;
		}else if(url.startsWith("cmd://" + "cvadd/")){
			doExecCvAdd(v, url);
			return;
		}else if(url.startsWith("cmd://" + "cvcellclick/")){
			doExecCvCellClick(v, url);
			return;
		}else if(url.startsWith("cmd://" + "addthread/")){
			doExecThreadAdd(v, url);
			return;
		}else if(url.startsWith("cmd://" + "stopthread/")){
			doExecThreadStop(v, url);
			return;
		}

		CtUrlHelper.gotoURL(theAct, v, url);
	}

	/**
	 * A cell click is a cvadd whose cvId and itemId default to the current helper's, with the
	 * action fixed to CellClick and the result stored under CellClick_Res in the current data map.
	 */
	private void doExecCvCellClick(View v, String url) {
		Map<String, String> paramMap = TypeCasts.CastToMap_SS(CtUrlHelper.getUrlParamMap(url));
		
		if(!paramMap.containsKey("cvId")){
			paramMap.put("cvId", Integer.toString(theAct.cvHelper.cvId));
		}
		if(!paramMap.containsKey("itemId")){
			paramMap.put("itemId", Integer.toString(theAct.cvHelper.itemId));
		}
		paramMap.put("ctAction", "CellClick");
		paramMap.put("targetMapName", "CellClick_Res");
		
		doExecCvAddEx(v, paramMap);
	}
	
	/**
	 * The click target is looked up when the dialog is built, so pressing OK clicks the view found
	 * at that moment.
	 */
	private void showAlertMessage(String title, String msg, final View clickTargetParentView, final String clickTargetViewStr){
		AlertDialog.Builder b = new AlertDialog.Builder(theAct);
		if(title != null && title.length() > 0)
			b.setTitle(title);
		b.setMessage(msg);
		final View clickTarget = CtEnvHelper.findActSubviewOfCtName(theAct, clickTargetParentView, clickTargetViewStr);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(clickTarget != null)
					doViewClicked(clickTarget);
			}});
		b.show();

	}
	
	//按指定字段对list或databand的值进行排序
	private void doDataListSort(View v, String url){
		// Sorts a list of maps in place by one field; list, field and an order of exactly asc or
		// desc are all required, or nothing happens.
		String list = CtUrlHelper.getUrlParamValue(url, "list");
		String sortField = CtUrlHelper.getUrlParamValue(url, "field");
		String order = CtUrlHelper.getUrlParamValue(url, "order");
		if(!"desc".equals(order) && !"asc".equals(order)) 
			return;
		if(list == null || sortField == null)
			return;

		Map<String, Object>curMap = theAct.cvHelper.getCurrentDataMap();
		Object listObj = curMap.get(list);
		if(listObj == null){
        	// Data bands are stored under a DataBand_ prefix, so the plain name is tried first and
        	// then the prefixed one.
        	if(curMap.containsKey("DataBand_" + list)){
        		listObj = curMap.get("DataBand_" + list);
        	}
		}
		List<Map<String, Object>> list_so = TypeCasts.CastToList_SO(listObj);
		if(list_so == null) return;
		
		MapComparator.sort(list_so, sortField, false, "asc".equals(order));

		String listViewName = CtUrlHelper.getUrlParamValue(url, "listview");
		if(listViewName == null || listViewName.length() == 0){
			listViewName = list;
		}
		// The list view defaults to the list's own name; only a ListView backed by an ArrayAdapter
		// is told to redraw, other views keep showing the old order until refreshed.
		int viewId = theAct.cvHelper.getFieldViewId(listViewName);
		View dlView = theAct.findViewById(viewId);
		if(dlView instanceof ListView){
			ListAdapter dlAdapt = ((ListView)dlView).getAdapter();
			if(dlAdapt instanceof ArrayAdapter){
				((ArrayAdapter<?>)dlAdapt).notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Pops the most recently stacked helper, makes it current, redraws, and then puts back any UI
	 * values saved when doExecCvPost pushed it; the redraw comes first so the restored values are
	 * not overwritten.
	 */
	public void checkReturn(){
		if(theAct.cvHelperStack.size() == 0) return;

		theAct.cvHelper = theAct.cvHelperStack.remove(theAct.cvHelperStack.size() - 1);
		theAct.refreshCvView();
		
		if(theAct.cvHelper.uiValMap != null){
			CtEnvHelper.restoreUiValueMap(theAct, theAct.getRootView(), theAct.cvHelper.uiValMap);
		}
	}

	/**
	 * Opens a new data view in the same activity: by default the current helper is pushed with a
	 * snapshot of its UI values and replaced by a fresh one, while useCurCvHelper=1 reuses the
	 * current helper in place.
	 */
	private void doExecCvPost(View v, String url){
		Map<String, String> paramMap = TypeCasts.CastToMap_SS(CtUrlHelper.getUrlParamMap(url));
		String helperPostFields = paramMap.get("postfields");
		Map<String, Object> cvPostMap = new HashMap<String, Object>();

		// Reusing the current helper also carries its previous post parameters forward, as
		// usePrevPostFields does; postfields entries are then added over them.
		if("1".equals(paramMap.get("useCurCvHelper")) || "1".equals(paramMap.get("usePrevPostFields"))){
			if(theAct.cvHelper.postParams != null)
				cvPostMap.putAll(theAct.cvHelper.postParams);
		}
		
		cvPostMap = getCvPostMap(cvPostMap, helperPostFields);

		if(!"1".equals(paramMap.get("useCurCvHelper"))){
			Map<String, Object> uiValMap = new HashMap<String, Object>();
			CtEnvHelper.saveUiValueMap(theAct, theAct.getRootView(), uiValMap);
			// An empty snapshot is stored as null, so checkReturn skips the restore step.
			if(uiValMap.size() == 0) uiValMap = null;
			theAct.cvHelper.uiValMap = uiValMap;
			theAct.cvHelperStack.add(theAct.cvHelper);
			
			theAct.cvHelper = new CvHelper();
		}

		// Parameters go onto the new helper, or onto the reused one, before loading.
		CvHelper.initCvHelperParams(theAct.cvHelper, theAct, paramMap);
		boolean forceRefresh = "1".equals(paramMap.get("forceRefresh"));
		// Any post parameters force a fresh load, so cached data is never used for a posted
		// request.
		if(cvPostMap.size() > 0){
			theAct.cvHelper.postParams = cvPostMap;
			forceRefresh = true;
		}

		theAct.loadData(forceRefresh);
	}

	private void doExecCvAdd(View v, String url){
		Map<String, String> paramMap = TypeCasts.CastToMap_SS(CtUrlHelper.getUrlParamMap(url));
		
		doExecCvAddEx(v, paramMap);
	}
	
	/**
	 * Loads another data view into a separate helper without changing the current screen, then
	 * stores that helper's dataMap inside the current helper's dataMap and optionally clicks a
	 * follow-up view.
	 */
	private void doExecCvAddEx(final View v, Map<String, String> paramMap){
		String helperPostFields = paramMap.get("postfields");
		Map<String, Object> cvPostMap = new HashMap<String, Object>();

		if("1".equals(paramMap.get("usePrevPostFields"))){
			if(theAct.cvHelper.postParams != null)
				cvPostMap.putAll(theAct.cvHelper.postParams);
		}
		cvPostMap = getCvPostMap(cvPostMap, helperPostFields);

		final CvHelper cvh = new CvHelper();

		CvHelper.initCvHelperParams(cvh, theAct, paramMap);
		boolean forceRefresh = "1".equals(paramMap.get("forceRefresh"));
		if(cvPostMap.size() > 0){
			cvh.postParams = cvPostMap;
			forceRefresh = true;
		}
		
		String targetMapName = paramMap.get("targetMapName");
		if(targetMapName == null || targetMapName.length() == 0){
			// With no target name, the result is stored as CV_ADD_MAP_ followed by the cvId, for
			// example CV_ADD_MAP_12.
			targetMapName = "CV_ADD_MAP_" + Integer.toString(cvh.cvId);
		}

		final String targetMapNameV = targetMapName;
		final String clickTargetViewStr = paramMap.get("clickTargetView");
		
		// The cache is tried only when no refresh is forced; a hit stores the data and clicks the
		// follow-up view at once, without a network callback.
		if(!forceRefresh && cvh.tryLoadFromCache()){
			theAct.cvHelper.dataMap.put(targetMapNameV, cvh.dataMap);
			if(clickTargetViewStr != null && clickTargetViewStr.length() > 0){
				View clickTarget = CtEnvHelper.findActSubviewOfCtName(theAct, v, clickTargetViewStr);
				if(clickTarget != null)
					doViewClicked(clickTarget);
			}
			
			return;
		}

		// The callbacks run later, so the clicked view and names are captured as finals.
		cvh.setCvtDataEvt(new OnCvDataEvent(){

			@Override
			public void afterFetchData() {
			}

			@Override
			public void onDataCanceled() {
			}

			@Override
			public void onDataError(String msg) {
				// Login-related errors are handled by the login helper; others get a plain error
				// dialog.
				if(CtUrlHelper.showLoginError(theAct, msg))
					return;

				AlertDialog.Builder b = new AlertDialog.Builder(theAct);
				b.setTitle("错误");
				b.setMessage(msg);
				b.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				b.show();
			}

			@Override
			public void onDataLoaded(CvHelper helper) {
				// theAct.cvHelper is read when the data arrives, so if another command has
				// replaced the current helper meanwhile, the result lands in the new one.
				theAct.cvHelper.dataMap.put(targetMapNameV, cvh.dataMap);
				if(clickTargetViewStr != null && clickTargetViewStr.length() > 0){
					View clickTarget = CtEnvHelper.findActSubviewOfCtName(theAct, v, clickTargetViewStr);
					if(clickTarget != null)
						doViewClicked(clickTarget);
				}
			}
		});

		if(forceRefresh)
			cvh.refreshData(cvh.itemId);
		else
			cvh.loadData(cvh.itemId);
	}

	/**
	 * Parses comma-separated name=value or name:value entries into cvPostMap; a null map becomes a
	 * new one, entries without either separator are skipped, and a repeated name keeps its last
	 * value.
	 */
	public Map<String, Object> getCvPostMap(Map<String, Object>cvPostMap, String helperPostFields){
		if(cvPostMap == null)
			cvPostMap = new HashMap<String, Object>();
		if(helperPostFields != null && helperPostFields.length() > 0){
			String sfield = helperPostFields;
			while(sfield != null && !"".equals(sfield)){
				String nextSField = null;
				int dp = sfield.indexOf(',');
				if(dp >= 0){
					nextSField = sfield.substring(dp+1);
					sfield = sfield.substring(0, dp);
				}

				// The first '=' wins, and ':' is used only when no '=' exists, so "a=b:c" gives
				// name a and value "b:c".
				dp = sfield.indexOf('=');
				if(dp < 0)
					dp = sfield.indexOf(':');
				if(dp >= 0){
					String fname = sfield.substring(0, dp);
					String fval = sfield.substring(dp+1);
					String svValue = CtEnvHelper.checkSpecValue(theAct, "${" + fval + "}", theAct.cvHelper, null);
					// Each value is resolved as the expression ${value}; if that comes back as the
					// same text, the literal is kept, otherwise the resolved result (possibly
					// null) is posted.
					if(!("${" + fval + "}").equals(svValue))
						fval = svValue;
					cvPostMap.put(fname, fval);
				}
				sfield = nextSField;
			}
		}
		return cvPostMap;
	}
	
	/**
	 * Returns false at the first failing entry after showing a toast; entries are "viewName=label"
	 * and are read with the same name/value splitting as getCvPostMap, and null or empty input
	 * passes.
	 */
	public boolean checkViewValues(String cv_checkviews){
		if(cv_checkviews != null && cv_checkviews.length() > 0){
			String sfield = cv_checkviews;
			while(sfield != null && !"".equals(sfield)){
				String nextSField = null;
				int dp = sfield.indexOf(',');
				if(dp >= 0){
					nextSField = sfield.substring(dp+1);
					sfield = sfield.substring(0, dp);
				}

				dp = sfield.indexOf('=');
				if(dp < 0)
					dp = sfield.indexOf(':');
				if(dp >= 0){
					String fname = sfield.substring(0, dp);
					String fval = sfield.substring(dp+1);
					// The view's current content is read through the ${VIEW[name]} expression.
					String sfValue = CtEnvHelper.checkSpecValue(theAct, "${VIEW[" + fname + "]}", theAct.cvHelper, null);
					// A plain label makes the field required and the toast asks the user to fill
					// in that label.
					if(!fval.startsWith("["))
					{
						if(sfValue == null || sfValue.length() == 0) 
						{
							UserApp.showToast(theAct, "请填写" + fval + "的内容");
							return false;
						}
					}
					// "[NOTNULL]label" is the same check with the 9-character prefix removed
					// before the label is shown.
					if(fval.startsWith("[NOTNULL]"))
					{
						if(sfValue == null || sfValue.length() == 0) 
						{
							UserApp.showToast(theAct, "请填写" + fval.substring(9) + "的内容");
							return false;
						}
					}
					// "[NOTNULL_MSG]text" shows the text after its 13-character prefix as the
					// whole toast; any other bracketed label is not checked.
					if(fval.startsWith("[NOTNULL_MSG]"))
					{
						if(sfValue == null || sfValue.length() == 0)
						{
							UserApp.showToast(theAct, fval.substring(13));
							return false;
						}
					}
				}
				sfield = nextSField;
			}
		}
		return true;
	}

	/**
	 * Shows a choice dialog built from a list of maps and writes the chosen item back to views and
	 * maps; the list comes either inline in the URL or from the current data map.
	 */
	protected void doExecSelectItem(final View v, final String url){
		String itemListName = CtUrlHelper.getUrlParamValue(url, "itemlist");
		final String target = CtUrlHelper.getUrlParamValue(url, "target");
		String textField = CtUrlHelper.getUrlParamValue(url, "textfield");
		String valueField = CtUrlHelper.getUrlParamValue(url, "valuefield");
		String imageField = CtUrlHelper.getUrlParamValue(url, "imagefield");
		String needtrim = CtUrlHelper.getUrlParamValue(url, "needtrim");
		String back = CtUrlHelper.getUrlParamValue(url, "backGroundResource");
		final String setvalue = CtUrlHelper.getUrlParamValue(url, "setvalue");
		final String result = CtUrlHelper.getUrlParamValue(url, "result");
		boolean istrim = false;
		if(needtrim!=null&&needtrim.equals("1"))
		{
			istrim = true;
		}
		List<Map<String, Object>> itemList_SO = null;
		if(itemListName != null && itemListName.length() > 0){
			// An inline list such as "{1=Male,2=Female}" becomes maps with VALUE 1 and TEXT Male,
			// and so on; entries without a separator, as in "{a,b}", get only TEXT.
			if(itemListName.startsWith("{") && itemListName.endsWith("}")){
				itemList_SO = new ArrayList<Map<String,Object>>();
				String nextSField = itemListName.substring(1, itemListName.length()-1);
				valueField = "TEXT";
				while(nextSField != null && !"".equals(nextSField)){
					String sfield = nextSField;
					nextSField = null;
					int dp = sfield.indexOf(',');
					if(dp >= 0){
						nextSField = sfield.substring(dp+1);
						sfield = sfield.substring(0, dp);
					}

					dp = sfield.indexOf('=');
					if(dp < 0)
						dp = sfield.indexOf(':');
					String itemImage = "";
					String itemValue = null;
					if(dp >= 0){
						itemValue = sfield.substring(0, dp);
						sfield = sfield.substring(dp+1);
						// When an image field is named, the text part is split once more at ':',
						// so "1=Male:icon" gives TEXT Male and icon stored under the image field
						// name.
						if(imageField!=null&&!imageField.equals(""))
						{
							dp = sfield.indexOf(':');
							if(dp >= 0){
								itemImage = sfield.substring(dp+1);
								sfield = sfield.substring(0, dp);

							}
						}
						
					}
					Map<String, Object> mp = new HashMap<String, Object>();
					if (istrim&&sfield!=null) {
						mp.put("TEXT", sfield.trim());
					}else {
						mp.put("TEXT", sfield);
					}
					
					if(itemImage!=null&&!itemImage.equals(""))
					{
						mp.put(imageField, itemImage);
					}
					if(itemValue != null){
						if (istrim&&itemValue!=null) {
							mp.put("VALUE", itemValue.trim());
						}else {
							mp.put("VALUE", itemValue);
						}
						// One entry with a value is enough to switch the value field to VALUE;
						// when none has one, the value field stays TEXT.
						valueField = "VALUE";
					}
					textField = "TEXT";
					//需要去空格时，只保留value或text不为空的选项
					if(!istrim||(itemValue!=null &&itemValue.trim()!=null&&!itemValue.trim().equals(""))||(sfield!=null &&sfield.trim()!=null&&!sfield.trim().equals(""))){
						itemList_SO.add(mp);
					}
				}
			}else{
				// Named lists are tried as the plain key, then with DROPDOWNSQL_ and DataBand_
				// prefixes, then through a property lookup that yields either a list or a map
				// holding the list under RESULT_KEY.
				Map<String, Object>curMap = theAct.cvHelper.getCurrentDataMap();
				itemList_SO = TypeCasts.CastToList_SO(curMap.get(itemListName));
				if(itemList_SO == null){
					itemList_SO = TypeCasts.CastToList_SO(curMap.get("DROPDOWNSQL_" + itemListName));
				}
				if(itemList_SO == null){
					itemList_SO = TypeCasts.CastToList_SO(curMap.get("DataBand_" + itemListName));
				}
				if(itemList_SO == null){
					Map<String, Object> infoMap = CtEnvHelper.GetMapPropertyInfo(curMap, itemListName);
					if(infoMap != null){
						String resultKey = (String)infoMap.get("RESULT_KEY");
						List<Object>tmpObjList = (List<Object>)infoMap.get("RESULT_LIST");
						Map<String, Object> tmpObjMap_SO = (Map<String, Object>)infoMap.get("RESULT_MAP");
						if(tmpObjList != null){
							itemList_SO = TypeCasts.CastToList_SO(tmpObjList);
						}else if(tmpObjMap_SO != null){
							Object tmpObj = tmpObjMap_SO.get(resultKey);
							if(tmpObj instanceof List<?>)
								itemList_SO = TypeCasts.CastToList_SO(tmpObj);
						}
					}
				}
			}
		}
		// A missing or empty list shows the optional emptyHint toast and opens no dialog.
		if(itemList_SO == null || itemList_SO.size() == 0){
			String emptyHint = CtUrlHelper.getUrlParamValue(url, "emptyHint");
			if(emptyHint != null && emptyHint.length() > 0){
				UserApp.showToast(theAct, emptyHint);
			}
			return;
		}
		if(textField == null || textField.length() == 0)
			textField = "TEXT";
		// Without a valuefield, the first item decides: VALUE if it has that key, otherwise the
		// text field.
		if(valueField == null || valueField.length() == 0){
			Map<String, Object> fmap = itemList_SO.get(0);
			if(fmap.containsKey("VALUE"))
				valueField = "VALUE";
			else
				valueField = textField;
		}

		// The view's item_value tag holds the last chosen value, so reopening the dialog
		// preselects it.
		String activityTagStr = CtEnvHelper.getTagItemValue(v.getTag(), "item_value");
		activityTagStr = CtEnvHelper.checkSpecValue(theAct, activityTagStr, theAct.cvHelper, null);
		if(activityTagStr == null)
			activityTagStr = "";
		String[] items = new String[itemList_SO.size()];
		final String[] itemValues = new String[itemList_SO.size()];
		int selItem = -1;
		for(int i = 0; i < itemList_SO.size(); i++){
			Map<String, Object> map = itemList_SO.get(i);
			String fieldText = TypeUtil.ObjectToString(map.get(textField));
			if(fieldText == null)
				fieldText = Integer.toString(i) + ":null";
			items[i] = fieldText;
			itemValues[i] = TypeUtil.ObjectToString(map.get(valueField));
			if(itemValues[i] == null)
				itemValues[i] = Integer.toString(i);
			// The first item whose value matches is preselected, else item 0; missing texts show
			// as "index:null" and missing values become the index, so index 2 gets the value "2".
			if(selItem < 0 && activityTagStr.equals(itemValues[i]))
				selItem = i;
		}
		if(selItem < 0)
			selItem = 0;

		final String clickTargetViewStr = CtUrlHelper.getUrlParamValue(url, "clickTargetView");
		final String dialogTitle = CtUrlHelper.getUrlParamValue(url, "title");
		final String cancelButton = CtUrlHelper.getUrlParamValue(url, "cancelButton");
		final String namesCopy[] = items;
		final List<Map<String, Object>> selectedItems=itemList_SO;
		// Dialog positions index into itemValues, namesCopy and selectedItems, which all follow
		// the order of itemList_SO, for the text-only dialog and the image dialog alike.
		DialogInterface.OnClickListener itemSelectEvent = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String selValue = itemValues[which];
				String selName = namesCopy[which];
				Map<String, Object> selectedItem = selectedItems.get(which);
				if (result != null && result.length() > 0) {
					// With result set, the whole chosen map goes into paraMap under that name.
					theAct.cvHelper.paraMap.put(result, selectedItem);
				}
				
				// Recording the choice on the view's tag is what makes the next opening preselect
				// it.
				CtEnvHelper.setTagItemValue(v, "item_value", selValue);
				View targetV = null;
				if(target != null && target.length() > 0){
					// The target is looked up as a resource id, and when that is not positive,
					// with the ct_field_ prefix; without a target, the clicked view itself
					// receives the value if it shows text.
					int dstTargetViewId = CtUrlHelper.getAndroidResourceIdOfURL("res://id/" + target);
					if(dstTargetViewId <= 0){
						dstTargetViewId = CtUrlHelper.getAndroidResourceIdOfURL("res://id/" + "ct_field_" + target);
					}
					if(dstTargetViewId > 0)
						targetV = theAct.findViewById(dstTargetViewId);
				}else if(v instanceof TextView || v instanceof EditText || v instanceof Button){
					targetV = v;
				}

				if(targetV != null){
					// setvalue=1 writes the chosen value; otherwise the displayed text is written.
					if(setvalue!=null&&setvalue.equals("1"))
					{
						CtEnvHelper.setCtViewValue(theAct, targetV, null, selValue, theAct.cvHelper, null);
					}else{
						CtEnvHelper.setCtViewValue(theAct, targetV, null, selName, theAct.cvHelper, null);
					}
				}
				if(clickTargetViewStr != null && clickTargetViewStr.length() > 0){
					View vt = CtEnvHelper.findActSubviewOfCtName(theAct, v, clickTargetViewStr);
					if(vt != null)
						doViewClicked(vt);
				}
			}};
		// Without an image field a standard list dialog is used, with radio buttons unless
		// hideRadioBox=1.
		if(imageField==null||imageField.equals("")){
		 AlertDialog.Builder b = new AlertDialog.Builder(theAct);
		if(dialogTitle != null && dialogTitle.length() > 0)
			b.setTitle(dialogTitle);

		String hideRadioBox = CtUrlHelper.getUrlParamValue(url, "hideRadioBox");
		if("1".equals(hideRadioBox)){
			b.setItems(items, itemSelectEvent);
		}else{
			b.setSingleChoiceItems(items, selItem, itemSelectEvent);
		}

		if(cancelButton != null && cancelButton.length() > 0){
			b.setNegativeButton(cancelButton, null);
		}

		b.show();
		}else {
			int backgroundRes=0;
			if (back!=null&&!back.equals("")) {
				
				try {
					// A background given as "0x1A" is parsed as hex, 26; other text is parsed as a
					// number, and any failure falls back to resolving it as a resource URL.
					if(back.startsWith("0x"))
					{
						
						backgroundRes=Integer.parseInt(back.substring(2, back.length()),16);
					}else
					{
						backgroundRes=TypeUtil.ObjectToInt(back);
					}
				}catch (Throwable e) {
					backgroundRes=CtUrlHelper.getAndroidResourceIdOfURL(back);
				}
				
			}
			showSelect(theAct, dialogTitle, textField, valueField, clickTargetViewStr, imageField, itemList_SO,  cancelButton!=null&&cancelButton.length() > 0, itemSelectEvent, backgroundRes);
		}

	}
	
	/**
	 * Builds an image-and-text row for each map and shows them through CtImageListAdapter; the
	 * listener receives the row position, which matches the order of itemList_SO.
	 */
	public void showSelect(Context context,String title,String textField,String valueField,String clickTargetView,String imageField,List<Map<String, Object>> itemList_SO, boolean showCancel,DialogInterface.OnClickListener listener,int backgroundRes)
	{
		ArrayList<CtImageListItem> list=new ArrayList<CtImageListItem>();
		for (Map<String, Object> map : itemList_SO) {
			CtImageListItem item=new CtImageListItem();
			item.text =(String) map.get(textField);
			item.value =(String) map.get(valueField);
			String imgid =(String) map.get(imageField);
			// Image ids follow the same rules as the background: 0x-prefixed hex, then plain
			// number, then a resource URL when parsing throws.
			try {
				if(imgid.startsWith("0x"))
				{
					item.imgid=Integer.parseInt(imgid.substring(2, imgid.length()),16);
				}else 
				{
					item.imgid=TypeUtil.ObjectToInt(imgid);
				}
			} catch (Throwable e) {
				item.imgid = CtUrlHelper.getAndroidResourceIdOfURL(imgid);
			}
			list.add(item);
		}
		CtImageListAdapter adapter=new CtImageListAdapter((Activity) context, list,backgroundRes);
		AlertDialog.Builder b=new AlertDialog.Builder(context);
		// A null title gets a default prompt; an empty title is shown as it is.
		if(title == null) {
			b.setTitle("请选择");
		} else {
			b.setTitle(title);	
		}
		b.setAdapter(adapter, listener);
		if(showCancel){
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		}
		b.create().show();
	}
	
	/**
	 * Returns true when watched values changed: the changed commands run against the content root,
	 * or, when there are none, the data is reloaded without forcing.
	 */
	public boolean checkWatchExpr(){
		if(exprWatcher.isChanged()){
			String cmds = exprWatcher.getChangedCmds();
			if(cmds != null && cmds.length() > 0){
				// Values are refreshed before the commands run, so a later check compares against
				// the new values rather than reporting the same change again.
				exprWatcher.refreshValues();
				View v = theAct.findViewById(android.R.id.content);
				doExecUrl(v, cmds);
				return true;
			}

			exprWatcher.refreshValues();
			theAct.loadData(false);
			return true;
		}

		return false;
	}

	/**
	 * Starts a repeating timer that clicks clickTargetView every delay milliseconds; a name
	 * already in use is ignored, and delay must be an integer.
	 */
	protected void doExecThreadAdd(final View v, final String url){
		String name = CtUrlHelper.getUrlParamValue(url, "name");
		String clickview = CtUrlHelper.getUrlParamValue(url, "clickTargetView");
		String delay = CtUrlHelper.getUrlParamValue(url, "delay");
		for (int i = 0; i < threads.size(); i++) {
			CtThreadListItem item;
			item=threads.get(i);
			if(item.name.equals(name))
			{
				return ;
			}
		}
		boolean noFreeSlot = true;
		// A stopped slot (empty name) is reused with its index kept as what, so message numbers
		// keep matching list positions.
		for (int i = 0; i < threads.size(); i++) {
			final CtThreadListItem item;
			item=threads.get(i);
			if(item.name.equals(""))
			{
				noFreeSlot =false;
				item.name = name;
				item.delayMillis = Integer.parseInt(delay);
				item.clickview=clickview;
				item.what =i;
				// The first run happens on the new thread, which then ends; every later run is
				// scheduled on the main-looper handler, so repeats execute on the UI thread.
				Runnable runnable=new Runnable() {
					@Override
					public void run() {
						Message msg=new Message();
						msg.what=item.what;
						handler.sendMessage(msg);
						handler.postDelayed(this, item.delayMillis);
					}
				};
				item.runnable=runnable;
				item.view=v;
				Thread thread=new Thread(runnable);
				item.thread= thread;
				item.startTick=System.currentTimeMillis();
				thread.start();
				break;
			}
		}
		// With no free slot, a new item is appended and its what is the index it will occupy.
		if (noFreeSlot) {
			final CtThreadListItem item=new CtThreadListItem();
			item.name = name;
			item.delayMillis = Integer.parseInt(delay);
			item.clickview=clickview;
			item.what =threads.size();
			threads.add(item);
			Runnable runnable=new Runnable() {
				@Override
				public void run() {
					Message msg=new Message();
					msg.what=item.what;
					handler.sendMessage(msg);
					handler.postDelayed(this, item.delayMillis);
				}
			};
			item.runnable=runnable;
			item.view=v;
			Thread thread=new Thread(runnable);
			item.thread= thread;
			item.startTick=System.currentTimeMillis();
			thread.start();
		}
	}
	/**
	 * all=1 stops every timer and empties the list; otherwise only the first timer with the given
	 * name is cancelled.
	 */
	protected void doExecThreadStop(final View v, final String url){
		String all=CtUrlHelper.getUrlParamValue(url, "all");
		if(all !=null&&all.equals("1"))
		{
			stopAllThread(true);
			return;
		}
		String name=CtUrlHelper.getUrlParamValue(url, "name");
		for (int i = 0; i < threads.size(); i++) {
			CtThreadListItem item=threads.get(i);
			if(item.name.equals(name))
			{
				if (handler != null&&item.runnable!=null) {
					handler.removeCallbacks(item.runnable);
				}
				// The empty name marks the slot as free for doExecThreadAdd, and the null runnable
				// and thread keep resumeAllThread from restarting it.
				item.name="";
				item.runnable=null;
				item.thread=null;
				break;
			}
		}
	}

	/**
	 * With isclear false, names are kept while runnables and threads are dropped, which is exactly
	 * the state resumeAllThread restarts from; with true, the list is emptied.
	 */
	public void stopAllThread(boolean isclear)
	{
		for (int i = 0; i < threads.size(); i++) {
			CtThreadListItem item;
			item=threads.get(i);
			if (!(item.name.equals(""))) {
				if (handler != null&&item.runnable!=null) {
					handler.removeCallbacks(item.runnable);
				}
				if (isclear) {
					item.name="";
				}
				item.runnable=null;
				item.thread=null;
			}
		}
		if (isclear) {
			threads.clear();
		}
	}

	/**
	 * Restarts every slot that has a name but no runnable or thread, that is, the ones paused by
	 * stopAllThread(false); the start tick and view are kept from the first start.
	 */
	public void resumeAllThread()
	{
		for (int i = 0; i < threads.size(); i++) {
			CtThreadListItem item=threads.get(i);
			if(!item.name.equals("") && item.runnable == null && item.thread == null)
			{
				final CtThreadListItem myitem = item; 
				Runnable runnable=new Runnable() {
					@Override
					public void run() {
						Message msg=new Message();
						msg.what=myitem.what;
						handler.sendMessage(msg);
						handler.postDelayed(this, myitem.delayMillis);
					}
				};
				myitem.runnable=runnable;
				Thread thread=new Thread(runnable);
				myitem.thread= thread;
				thread.start();
			}
		}
	}
	public void setClickDelayTime(int time){
		this.clickDelayTime = time;
	}
	/**
	 * Holds its helper weakly, so queued timer messages do not keep a finished helper alive;
	 * messages arriving after it is gone are dropped.
	 */
	private static class TimerHandler extends Handler {
		private final WeakReference<CvActivityUrlHelper> weakHolder;

        public TimerHandler(CvActivityUrlHelper holder) {
            super(Looper.getMainLooper());
            weakHolder = new WeakReference<CvActivityUrlHelper>(holder);
        }

        @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(weakHolder.get() == null)
				return;

			CvActivityUrlHelper helper = weakHolder.get();
			// what is a slot index, so messages for slots removed by clearing the list are
			// ignored.
			if(msg.what >= 0 && msg.what < helper.threads.size()){
				CtThreadListItem item = helper.threads.get(msg.what);
				View clickTarget=
						CtEnvHelper.findActSubviewOfCtName(helper.theAct, item.view, item.clickview);
				if(clickTarget!=null) {
					Map<String, Object> dataMap = CtEnvHelper.getDataMapOfView(item.view);
					// Before the click, the timer's start and current times go into the view's
					// data map as strings, for example t1_STARTTICK and t1_CURTICK for a timer
					// named t1, so the clicked action can compute the elapsed time.
					dataMap.put(item.name + "_STARTTICK", Long.toString(item.startTick));
					long curTick = System.currentTimeMillis();
					dataMap.put(item.name + "_CURTICK", Long.toString(curTick));
					helper.doViewClicked(clickTarget);
				}
			}
		}
	}

	/**
	 * One timer slot: what is its index in threads, an empty name means free, and view and
	 * clickview locate the view to click.
	 */
	public static class CtThreadListItem{
		public int what;
		public String name;
		public Runnable runnable;
		public Thread thread;
		public View view;
		public String clickview;
		public int delayMillis;
		public long startTick;
	}

	/**
	 * One row of the image select dialog: shown text, carried value and drawable resource id.
	 */
	public static class CtImageListItem{
		public String text;
		public String value;
		public int imgid;
	}
	/**
	 * Builds a fresh row for each position, with the image on the left and the text to its right.
	 */
	public static class CtImageListAdapter extends ArrayAdapter<CtImageListItem>{
		private Activity context;
		private List<CtImageListItem> lists;
		private int backGroundResource = R.drawable.ct_list_item_bg;
		public CtImageListAdapter(Activity context,List<CtImageListItem> objects,int back) {
			super(context, 0, objects);
			this.context=context;
			this.lists=objects;
			// Only positive resource ids replace the default row background.
			if(back > 0)
			{
				backGroundResource = back;
			}
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CtImageListItem item=lists.get(position);
			RelativeLayout rl=new RelativeLayout(context);
			rl.setBackgroundResource(backGroundResource);
			ImageView iv=new ImageView(context);
			RelativeLayout.LayoutParams imgparams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imgparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
			imgparams.leftMargin=CommonUtil.dip2px(context,10);
			imgparams.topMargin=CommonUtil.dip2px(context, 30);    
			imgparams.bottomMargin=CommonUtil.dip2px(context, 30);    
			iv.setLayoutParams(imgparams);
			iv.setBackgroundResource(item.imgid);
			// The image's resource id doubles as its view id, so the text can be placed RIGHT_OF
			// it.
			iv.setId(item.imgid);
			rl.addView(iv, imgparams);
			TextView tv=new TextView(context);
			RelativeLayout.LayoutParams textparams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textparams.addRule(RelativeLayout.RIGHT_OF,iv.getId());
			textparams.addRule(RelativeLayout.CENTER_VERTICAL);
			textparams.leftMargin=CommonUtil.dip2px(context,10);
			tv.setLayoutParams(textparams);
			tv.setTextColor(Color.parseColor("#000000"));
			tv.setTextSize(18);
			tv.setText(item.text);
			rl.addView(tv, textparams);
			return rl;
		}
		
	}
	
	/**
	 * Orders maps by one string field, numerically when both values parse as numbers and
	 * alphabetically otherwise; missing values count as empty strings.
	 */
	public static class ListSortComparator implements Comparator<Object>{
		private String tag;
		private boolean desc;
		public ListSortComparator(String sortFields, boolean descOrder){
			tag = sortFields;
			desc = descOrder;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			try{
				Map<String, Object> m1 = (Map<String, Object>)lhs;
				Map<String, Object> m2 = (Map<String, Object>)rhs;
				String str1;
				String str2;
    			if(m1.get(tag) == null)
    				str1 = "";
    			else
    				str1 = (String)m1.get(tag);
    			if(m2.get(tag) == null)
    				str2 = "";
    			else
    				str2 = (String)m2.get(tag);

    			try{
    				double d1 = TypeUtil.ObjectToDouble(str1);
    				double d2 = TypeUtil.ObjectToDouble(str2);
    	            // Numeric results never return 0: equal numbers give -1 ascending and 1
    	            // descending.
    	            return desc ? (d1 > d2 ? -1 : 1) : (d1 > d2 ? 1 : -1);
    			}catch(Exception ex){
    				return desc ? -str1.compareTo(str2) : str1.compareTo(str2);
    			}
			}catch(Exception ex){
				// Any other failure, such as a value that is not a String, treats the pair as
				// equal.
				return 0;
			}
		}
	}
}
