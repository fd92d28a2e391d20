/*
 * Loads one cell-view record, either from a per-cvId cache or from the server, and flattens its
 * JSON into maps. It then turns the parsed parameters into Android layout, view and title lookups.
 * loadData or refreshData shows an optional spinner and starts a CvLoader task. That task runs
 * doGetCvData off the UI thread: getDataUrl builds the request, NetUtil fetches it, and
 * parseJsonData fills dataMap, paraMap and purviewMap. onPostExecute then dismisses the dialog,
 * clears queryingUrl and passes the outcome to doCvResultProcess and the OnCvDataEvent listener.
 * queryingUrl and queryCanceled are shared between the UI thread and the task. init or
 * initCvHelperParams should run first, because the dialog and environment lookups use theCtx.
 */
package com.weltaria.common.ct;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AppRuntimeCancelException;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.ArrayMap;
import com.weltaria.common.utils.HanziToPinyin;
import com.weltaria.common.utils.TypeCasts;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CvHelper {

    public Context theCtx;						// Context
    /**
     * -1 skips the server and parses an empty JSON object instead. initCvHelperParams refuses a
     * helper still at the default 0 when no cvId is supplied.
     */
    public int cvId = 0;
    /**
     * Sent as the itemId URL parameter. parseJsonData replaces it with a positive ID found in the
     * data or in CV_PARAMMAP.
     */
    public int itemId = -1;
    /**
     * null, "View" and "CellClick" count as reads. Any other action bypasses the cache read and
     * fetches with a cache time of 0.
     */
    public String ctAction = null;
    /**
     * May also carry addparam=name:value entries, which parseJsonData copies into paraMap under
     * PARAM_name.
     */
    public String extraParams;                     // Extra Url Params for Data Query.
    public String initCmd;
    /**
     * When non-empty, the cache is neither read by tryLoadFromCache nor given an expiry time on
     * fetch.
     */
    public Map<String, Object> postParams = null;
    /**
     * parseJsonData clears and refills whichever map is set here. setCurrentDataMap therefore
     * changes the map that later parses write into.
     */
    public Map<String, Object> dataMap = new HashMap<String, Object>();         // CellView result map
    public Map<String, Object> paraMap = null;                        // CV_PARAMMAP + addparam params
    public Map<String, Object> purviewMap = null;                        // the wf purview
    public String modifySession_Data = null;
    public String cvName;
    /**
     * hashVal, cvName, resultCode and modifySession_Data come from top-level response keys. Each
     * is "" when its key is missing and null when its value is JSON null.
     */
    public String hashVal;
    public String resultCode;
    /**
     * Holds the message of a failed load; parseJsonData resets it.
     */
    public String errorMessage = null;

    public Map<String, Object> uiValMap = null;                     // View中的界面当前信息,用于整个多View之间传递数据.

    protected boolean refreshMode = false;                    // true: 数据刷新, false: new/edit, init.
    protected OnCvDataEvent cvDataEvt;                        // activity 有自己的cv数据事件处理.
    /**
     * Non-null while a load dialog exists, and loadDataEx refuses to start while it shows. The
     * dismiss listener clears it.
     */
    public ProgressDialog mProgressDlg = null;
    public String loadingTitle = "提示";
    public String loadingMessage = "正在加载...";

    public long cacheExpireTm = 300000; // cache expiration. 300s(5分钟) for CellView.
    public boolean showProgress = true; // 是否要显示"请稍候",有的时候是静默分析的

    /**
     * Time of the last back-key press, used to detect a second press within 2000 ms.
     */
    long mExitTime = 0;
    /**
     * Reset at the start of each load and set by cancelDataLoading. It is checked after the fetch
     * and again when the result is processed.
     */
    protected boolean queryCanceled = false;
    /**
     * null means no load is running. While a load runs it holds the URL being fetched so
     * cancelDataLoading can stop it.
     */
    protected String queryingUrl = null;
    /**
     * Cache table shared by all cell views; entries are told apart by the getCvCacheType key.
     */
    public static final String CV_CACHE_TABLENAME = "ctsys_cv";


    /**
     * Sets only the context and id; every other field keeps its current value.
     */
    public void init(Context ctx, int cvId)
    {
        theCtx = ctx;
        this.cvId = cvId;
    }

    /**
     * Tries to fill the maps from the cache in read mode only. Returns true only when an entry was
     * found and parsed.
     */
    public boolean tryLoadFromCache()
    {
        // Non-read actions and posts are never served from the cache.
        if(ctAction != null && !ctAction.equals("View") && !ctAction.equals("CellClick")) return false;
        if(postParams != null && postParams.size() > 0) return false;

        JSONObject jsonObj;
        try {
            // With cvId -1 this parses an empty object and returns true with cleared maps.
            if(cvId==-1) {
                jsonObj = createEmptyCvJson();
            }
            else {
                String actUrl = getDataUrl();
                jsonObj = NetUtil.getUrlJsonDataEx(CV_CACHE_TABLENAME, CvHelper.getCvCacheType(cvId), actUrl, null
                        ,NetUserApp.curApp(), cacheExpireTm, NetUtil.CACHE_READ);
            }
            if(jsonObj == null) return false;

            parseJsonData(jsonObj);
        }
        catch(Throwable e)
        {
            return false;
        }

        return true;
    }

    private JSONObject createEmptyCvJson(){
        return new JSONObject();
    }

    /**
     * Drops cache entries stored under this cvId's type key, so the next non-refresh load fetches
     * anew.
     */
    public static void removeCacheOfCvId(int cvId)
    {
        NetUserApp.curApp().removeFromCache(CV_CACHE_TABLENAME, getCvCacheType(cvId), null);
    }

    /**
     * For example, cvId 12 gives "cvId=12". The same key is used for reading, writing and removal.
     */
    public static String getCvCacheType(int cvId)
    {
        return "cvId=" + Integer.toString(cvId);
    }

    public void loadData(int itemId)
    {
        loadDataEx(false, itemId);
    }

    public void refreshData(int itemId)
    {
        loadDataEx(true, itemId);
    }

    /**
     * refreshMode true only writes the fetched response to the cache, without reading it; false
     * may answer from the cache. The two early returns keep a second tap from starting a parallel
     * load.
     */
    protected void loadDataEx(boolean refreshMode, int itemId)
    {
        if(mProgressDlg != null && mProgressDlg.isShowing()){
            return;
        }

        if(queryingUrl != null) { // a query is running, don't repeat calls.
            return;
        }

        queryCanceled = false;
        queryingUrl = ""; // marks the query as running until the task records its URL
        // Stored before the task starts, because getDataUrl and doGetCvNetJsonData read them on
        // the background thread.
        this.refreshMode = refreshMode;
        this.itemId = itemId;

        // 初始化界面
        if(loadingMessage != null && showProgress) {
            mProgressDlg = new ProgressDialog(theCtx);
            mProgressDlg.setTitle(loadingTitle);
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDlg.setMessage(loadingMessage);
            // Not cancelable, so a single back press cannot close the dialog while the load keeps
            // running.
            mProgressDlg.setCancelable(false);
            DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //判断按下的是否为监听的按键，这里监听的是返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // 用户双击了退出按钮
                        if ((System.currentTimeMillis() - mExitTime) <= 2000) {
                            cancelDataLoading(); // 中止返回..
                            return true;
                        }else {
                            mExitTime = System.currentTimeMillis();
                        }
                    }
                    // false passes the key on to the dialog, which stays open because it is not
                    // cancelable.
                    return false;
                }
            };
            mProgressDlg.setOnKeyListener(keylistener);

            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The identity check keeps a dismiss of an older dialog from clearing a newer
                    // one.
                    if(mProgressDlg == dialog) mProgressDlg = null;
                }
            };
            mProgressDlg.setOnDismissListener(dismissListener);
            mProgressDlg.show();
        }

        // 开线程查询数据..
        new CvLoader(this).execute();
    }

    /**
     * Clearing queryingUrl here lets a new load start before the running task's onPostExecute.
     */
    public void cancelDataLoading()
    {
        queryCanceled = true;
        if(queryingUrl != null) {
            NetUtil.stopNetUrl(queryingUrl);
        }
        queryingUrl = null;
    }

    /**
     * Runs on the CvLoader background thread and signals failure by throwing. CvLoader catches the
     * throw and hands it to doCvResultProcess as the result.
     */
    public Object doGetCvData()
    {
        JSONObject jsonObj;
        if(cvId==-1) {
            jsonObj = createEmptyCvJson();
        }
        else {
            jsonObj = doGetCvNetJsonData();
        }

        // Checked after the fetch, so a canceled load discards any data that still arrived.
        if(queryCanceled) {
            throw new AppRuntimeCancelException("操作中止");
        }

        if(jsonObj == null) {
            throw new AppRuntimeException("未查询到任何信息");
        }

        // Parse errors are rethrown with a readable prefix so the listener or toast shows why the
        // load failed.
        try {
            parseJsonData(jsonObj);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            String em = "列表数据解释出错：" + e.getMessage();
            throw new AppRuntimeException(em);
        }

        // Image downloads and afterFetchData run on the background thread, before onPostExecute.
        new CtImageHelper().downloadImgsToCache(dataMap);

        if(cvDataEvt != null)
        {
            cvDataEvt.afterFetchData();
        }

        return jsonObj;
    }

    /**
     * Builds the URL, records it for cancellation and fetches it with a cache mode and cache time
     * chosen from the helper's state.
     */
    public JSONObject doGetCvNetJsonData()
    {
        String actUrl = getDataUrl();
        queryingUrl = actUrl;

        int cacheMode = 0;
        // A refresh writes the fresh response into the cache without reading it; a normal load may
        // answer from the cache and stores what it fetches.
        if(refreshMode) cacheMode = NetUtil.CACHE_WRITE;
        else cacheMode = NetUtil.CACHE_READ | NetUtil.CACHE_WRITE;
        // A URL carrying verifyCode gets a cache mode of 0, a plain request, which is passed to
        // getUrlJsonDataEx.
        int p = actUrl.indexOf("&verifyCode="); // ok, is encrypted data...
        if(p >= 0) cacheMode = 0;

        long cacheTm = cacheExpireTm;
        // For example, ctAction "Save" keeps the cache mode but passes a cache time of 0; a post
        // with formData does the same.
        if((ctAction != null && !ctAction.equals("View") && !ctAction.equals("CellClick"))
                || (postParams != null && postParams.size() > 0)) // self-handled cache after updating.
            cacheTm = 0;

        return NetUtil.getUrlJsonDataEx(CV_CACHE_TABLENAME, CvHelper.getCvCacheType(cvId), actUrl, this.postParams
                ,NetUserApp.curApp(), cacheTm, cacheMode);
    }

    /**
     * Runs on the UI thread and checks cancellation first, so a load stopped by cancelDataLoading
     * reports as canceled rather than as an error.
     */
    public void doCvResultProcess(Object result)
    {
        if(UserApp.isTaskCancelMessage(result) || queryCanceled){
            if(cvDataEvt != null ) {
                cvDataEvt.onDataCanceled();
            }
            else
                UserApp.showToast(theCtx, "操作被中止");
            return;
        }

        if(result instanceof Throwable)
        {
            // doInBackground returns every caught Throwable, an Error included.
            errorMessage = ((Throwable)result).getMessage();
            if(cvDataEvt != null) {
                cvDataEvt.onDataError(errorMessage);
            }
            else {
                UserApp.showToast(theCtx, errorMessage);
            }
            return;
        }

        // Without a listener, a successful load gives no notice; the caller must read dataMap
        // itself.
        if(cvDataEvt != null) {
            cvDataEvt.onDataLoaded(this);
        }
    }

    
    /**
     * Resets all parsed state first, then strips the four metadata keys from the given object, so
     * the caller's JSONObject is changed. The remaining keys become dataMap, and CV_PARAMMAP and
     * WF_PURVIEW are moved out into their own maps.
     */
    public void parseJsonData(JSONObject jsonObject) throws JSONException {
        dataMap.clear();
        paraMap = null;
        purviewMap = null;
        modifySession_Data = null;
        errorMessage = null;

        hashVal = getJSONString(jsonObject, "hash");
        cvName = getJSONString(jsonObject, "CV_CELLVIEWNAME");
        resultCode = getJSONString(jsonObject, "resultCode");
        modifySession_Data = getJSONString(jsonObject, "ModifySession_Data");

        jsonObject.remove("hash");
        jsonObject.remove("CV_CELLVIEWNAME");
        jsonObject.remove("resultCode");
        jsonObject.remove("ModifySession_Data");

        parseJsonMap(jsonObject, dataMap);
        if(dataMap.containsKey("CV_PARAMMAP")){
            paraMap = TypeCasts.CastToMap_SO(dataMap.get("CV_PARAMMAP"));
            dataMap.remove("CV_PARAMMAP");
        }

        // Only a positive ID replaces itemId, so the requested item stays when the response has
        // none.
        int nid = TypeUtil.ObjectToInt(dataMap.get("ID"));
        if(nid>0) this.itemId = nid;

        // paraMap 的内容的优先级比较高
        if(paraMap != null){
            nid = TypeUtil.ObjectToInt(paraMap.get("CELLVIEWID"));
            if(nid>0) this.cvId = nid;

            String tmp = TypeUtil.ObjectToString(paraMap.get("CELLVIEWNAME"));
            if(tmp != null && tmp.length() > 0) this.cvName = tmp;

            nid = TypeUtil.ObjectToInt(paraMap.get("ID"));
            if(nid>0) this.itemId = nid;
        }

        // For example, extraParams "addparam=color:red&addparam=size:9" adds PARAM_color=red and
        // PARAM_size=9. A name already in paraMap, such as one from CV_PARAMMAP, is not
        // overwritten.
        if(extraParams != null && extraParams.length() > 0)
        {
            if(paraMap == null)
                paraMap = new HashMap<String, Object>();
            // The dummy prefix turns the parameter string into a URL so CtUrlHelper can read and
            // remove its parameters.
            String url = "act://tmp/?" + extraParams;
            url = CtEnvHelper.checkSpecValueEx(theCtx, url, this, null,true);
            // Each pass reads one addparam value and removes one addparam, until none remains.
            while(true)
            {
                String addParam = CtUrlHelper.getUrlParamValue(url, "addparam");
                if(addParam == null) break;

                // p>0 requires a non-empty name, so "red" with no colon, or ":red", is skipped.
                int p = addParam.indexOf(':');
                if(p>0)
                {
                    String name = "PARAM_" + addParam.substring(0, p);
                    if(!paraMap.containsKey(name))
                    {
                        paraMap.put(name, addParam.substring(p+1));
                    }
                }
                url = CtUrlHelper.removeOneUrlParam(url,"addparam");
            }
        }

        if(dataMap.containsKey("WF_PURVIEW")){
            purviewMap = TypeCasts.CastToMap_SO(dataMap.get("WF_PURVIEW"));
            dataMap.remove("WF_PURVIEW");
        }

    }

    // 把Json转化成 Map
    protected void parseJsonMap(JSONObject jsonObject, Map<String, Object> map) throws JSONException {
        Iterator<?> itr = jsonObject.keys();
        while (itr.hasNext()) {
            String key = TypeUtil.ObjectToString(itr.next());
            Object objVal;
            if(jsonObject.isNull(key))
                objVal = null;
            else
                objVal = jsonObject.get(key);
            if (objVal instanceof JSONObject) { // ok, is sub object
                JSONObject subJsonObj = (JSONObject) objVal;
                Map<String, Object> subMap = new HashMap<String, Object>();
                parseJsonMap(subJsonObj, subMap);
                map.put(key, subMap);
            }
            else if(objVal instanceof JSONArray) // ok, is sub array
            {
                JSONArray subArray = (JSONArray)objVal;

                // A DataBand_*_WmList array is a table whose first row holds the column names and
                // whose other rows hold the values.
                if(key.startsWith("DataBand_")==true && key.endsWith("_WmList")==true && subArray.length()>0)
                {
                    // 名称改造
                    List<String> cols = new ArrayList<String>();
                    JSONArray jcols = subArray.getJSONArray(0);
                    for(int i=0;i<jcols.length();i++)
                    {
                        String a = jcols.getString(i);
                        cols.add(a);
                    }

                    List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
                    for(int i = 1; i < subArray.length(); i++){
                        Map<String, Object> hm = new ArrayMap<String, Object>();
                        JSONArray jline = subArray.getJSONArray(i);
                        // A row longer than the header makes cols.get throw, which fails the whole
                        // parse; a shorter row leaves its missing columns out.
                        for(int j=0;j<jline.length();j++){
                            String a = jline.getString(j);
                            hm.put(cols.get(j),a);
                        }
                        listMap.add(hm);
                    }

                    map.remove(key);
                    // Dropping the 7 characters of "_WmList" stores the table under its band name.
                    // For example, "DataBand_Orders_WmList" with [["NO","QTY"],["A1","3"]] becomes
                    // "DataBand_Orders" mapped to [{NO=A1, QTY=3}].
                    key = key.substring(0, key.length()-7);
                    map.put(key, listMap);
                    continue;
                }

                // convert array to list
                List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
                // Object elements are parsed recursively, and scalar elements are wrapped under
                // "VALUE". For example, [1,2] gives [{VALUE=1},{VALUE=2}], with the values left
                // unconverted.
                for(int i = 0; i < subArray.length(); i++){
                    Map<String, Object> hm = new ArrayMap<String, Object>();
                    Object objElement = subArray.get(i);
                    if(objElement instanceof JSONObject)
                    {
                        parseJsonMap((JSONObject)objElement, hm);
                    }
                    else
                    {
                        if(objElement != null)
                            hm.put("VALUE", objElement);
                    }
                    listMap.add(hm);
                }

                map.put(key, listMap);
            }
            else
            {
                // A scalar such as the number 5 is stored as "5", so later readers can cast
                // dataMap scalars to String.
                String val = TypeUtil.ObjectToString(objVal);
                map.put(key, val);
            }
        }
    }

    /**
     * Returns "" for a missing key and null for an explicit JSON null.
     */
    private String getJSONString(JSONObject jo, String key) throws JSONException {
        String dst = null;
        if(jo.has(key)) {
            if(jo.isNull(key))
                return null;
            else
                dst = jo.getString(key);
        }
        if(dst == null) dst = "";
        return dst;
    }

    /**
     * Example: the server base URL, then "&cvId=12&itemId=-1", then "&ctAction=View" when an
     * action is set, then the normalized extra parameters.
     */
    public String getDataUrl()
    {
        // 参数固定
        String urlParam = NetUserApp.curApp().getCtServerCvUrl();
        urlParam += "&cvId=" + Integer.toString(cvId);
        urlParam += "&itemId=" + Integer.toString(itemId);
        if(ctAction != null && ctAction.length()>0) {
            urlParam += "&ctAction=" + ctAction;
        }

        // 附加参数不是固定的.
        String ap = extraParams;
        // With null extras nothing is appended.
        if(ap==null) ap= "";
        else if(ap.length() > 0)
        {
            // 把内部变量逐一替换，最后还要URL转—码
            ap = CtEnvHelper.checkSpecValueEx(theCtx, ap, this, null,true);

            // Empty pieces are dropped, and pieces without '=' are appended unchanged. Keys are
            // never re-encoded.
            String aps[] = ap.split("&");
            ap = "";
            for(String t : aps)
            {
                if(t.length()==0) continue;
                int p = t.indexOf('=');
                if(p>0)
                {
                    String key = t.substring(0, p);
                    String val = t.substring(p+1);
                    // Decoding before encoding keeps an already-encoded value from being encoded
                    // twice, so "a%20b" and "a b" come out the same.
                    val = NetUtil.urlDecode(val); // decode first, make sure remove the dirty codes.
                    val = NetUtil.urlEncode(val);
                    ap += "&" + key + "=" + val;
                }
                else
                    ap += "&" + t;
            }
        }

        String actUrl = urlParam + ap;
        // The key is computed over the whole URL built so far and appended last. Because of it,
        // doGetCvNetJsonData fetches with cache mode 0.
        String val = CtUrlHelper.getUrlParamValue(actUrl,"needVerifyCode");
        if("1".equals(val))
        {
            String verifyCode = NetUtil.getEncryptKey(actUrl);
            actUrl += "&verifyCode=" + verifyCode;
        }
        return actUrl;
    }

    public Map<String, Object> getCurrentDataMap() {
        return dataMap;
    }

    public void setCurrentDataMap(Map<String, Object> cvDataMap) {
        this.dataMap = cvDataMap;
    }

    public OnCvDataEvent getCvtDataEvt() {
        return cvDataEvt;
    }

    public void setCvtDataEvt(OnCvDataEvent cvtDataEvt) {
        this.cvDataEvt = cvtDataEvt;
    }

    public int getCvActLayoutId()
    {
        String cvLayoutRes = getParamValue( "PARAM_WMCV_ACTLAYOUT");
        if(cvLayoutRes == null || cvLayoutRes.length()==0) {
            String enName = getParamValue("PARAM_WMCV_ENNAME");
            if(enName==null || enName.length()==0) // try translate title to En.
                enName = HanziToPinyin.getPinYin(cvName);
            if(enName != null && enName.length()>0)
                cvLayoutRes = "res://layout/cv_act_" + enName.toLowerCase();
        }

        // check and return. "res://layout/cv_act_ctmd_stable"
        if(cvLayoutRes != null && cvLayoutRes.length() >0)
            return CtUrlHelper.getAndroidResourceIdOfURL(cvLayoutRes);
        else
            return 0;
    }

    /**
     * Returns null when nothing has been parsed into paraMap.
     */
    private String getParamValue(String key){
        if(paraMap==null)
            return null;
        else
            return TypeUtil.ObjectToString(paraMap.get(key));
    }

    public int getCvItemLayoutId(String bandKey)
    {
        if(bandKey.startsWith("DataBand_")) {
            bandKey = bandKey.substring(9);
        }

        String layoutName = getParamValue("PARAM_WMCV_ITEMLAYOUT_" + bandKey);
        if(layoutName == null || layoutName.length()==0) {
            String enName = getParamValue("PARAM_WMCV_ENNAME");
            if(enName==null || enName.length()==0) // try translate title to En.
                enName = HanziToPinyin.getPinYin(cvName);
            // An empty view name still builds a name such as "cv_act__item_line".
            if(enName==null) enName="";
            String itemEnName = getParamValue("PARAM_WMCV_ENNAME_" + bandKey);
            if(itemEnName==null || itemEnName.length()==0) // try translate title to En.
                itemEnName = HanziToPinyin.getPinYin(bandKey);
            if(itemEnName != null && itemEnName.length()>0)
                layoutName = "res://layout/cv_act_" + enName.toLowerCase() + "_item_" + itemEnName.toLowerCase();
        }

        // check and return. "res://layout/cv_act_ctmd_stable"
        if(layoutName != null && layoutName.length() >0)
            return CtUrlHelper.getAndroidResourceIdOfURL(layoutName);
        else
            return 0;
    }

    /**
     * Strips the 9-character "DataBand_" prefix, then looks up the view id "ct_field_" plus the
     * lowercased pinyin of the rest.
     */
    public int getFieldViewId(String ds)
    {
        String viewId = "";
        if(ds.startsWith("DataBand_")) {
            ds = ds.substring(9);
        }
        viewId = HanziToPinyin.getPinYin(ds);

        return CtUrlHelper.getAndroidResourceIdOfURL("res://id/ct_field_" + viewId.toLowerCase());
    }

    /**
     * Falls back from the TITLE data field to PARAM_WMCV_TITLE and then to cvName. The casts hold
     * for parsed data, because parseJsonMap stores scalars as strings.
     */
    public String getCurTitle() {
        String title = null;
        if(dataMap != null)
            title = (String) dataMap.get("TITLE");

        if(title == null || title.length()==0) {
            if(paraMap != null) {
                title = (String) paraMap.get("PARAM_WMCV_TITLE");
            }
        }

        if(title == null || title.length()==0)
        {
            title = cvName;
        }
        return title;
    }

    /**
     * Each purview key is mapped to its ct_field_ view, and keys without a matching view are
     * skipped. For example, "Price" with value 0 hides the view with GONE, while 1 makes it
     * visible.
     */
    public void checkPurviews(View parentView, Map<String, Object> cvDataMap)
    {
        if(parentView==null || purviewMap == null || purviewMap.size()==0) return;
        for (String key : purviewMap.keySet()) {
            int id = getFieldViewId(key);
            View view = null;
            if(id > 0 ) view = parentView.findViewById(id);
            if (view == null)
                continue;

            int nVal = TypeUtil.ObjectToInt(purviewMap.get(key));
            if (nVal <= 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies string UI parameters onto the helper, and an empty value leaves the current field
     * unchanged. Without a cvId entry, theCtx is not set by this call and a cvId of 0 is rejected.
     */
    public static void initCvHelperParams(CvHelper cv, Context ctx, Map<String, String> uiParams){

        String value = uiParams.get("cvId");
        String itemIdValue = uiParams.get("itemId");

        if (value != null) {
            cv.init(ctx, TypeUtil.ObjectToInt(value));
        } else {
            if (cv.cvId == 0) {
                throw new AppRuntimeException("cvId is null");
            }
        }

        if (itemIdValue != null)
            cv.itemId = TypeUtil.ObjectToInt(itemIdValue);
        if (uiParams.get("ctAction") != null)
        {
            value = uiParams.get("ctAction");
            if(value.length()>0) cv.ctAction = value;
        }

        if (uiParams.get("cacheExpireTm") != null) {
            value = uiParams.get("cacheExpireTm");
            if (value.length() > 0) cv.cacheExpireTm = NetUserApp.getCacheExpireTm(value);
        }

        if (uiParams.get("loadingMessage") != null) {
            value = uiParams.get("loadingMessage");
            if (value.length() > 0) cv.loadingMessage = value;
        }

        if (uiParams.get("extraParams") != null) {
            value = uiParams.get("extraParams");
            if (value.length() > 0) cv.extraParams = value;
        }

        // Handled after extraParams, so "a=1" plus addparam "k:v" combine into "a=1&addparam=k:v".
        if (uiParams.get("addparam") != null) {
            value = uiParams.get("addparam");
            // Without extraParams the addparam stands alone.
            if (value.length() > 0) cv.extraParams = (cv.extraParams == null ? "" : cv.extraParams + "&") + "addparam=" + value;
        }

        if (uiParams.get("initcmd") != null) {
            value = uiParams.get("initcmd");
            if (value.length() > 0) cv.initCmd = value;
        }

    }

    /**
     * 提交数据 不使缓存
     * @param activity
     * @param cvId
     * @param itemId
     * @param extraParams
     * @param postMap
     * @param loadMsg
     * @param dataEvent
     */
    public static void subMitData(Activity activity,Integer cvId, Integer itemId,
                                  String extraParams,Map<String,Object> postMap,String loadMsg,OnCvDataEvent dataEvent){

        subMitData((Context)activity,cvId,itemId,extraParams,postMap,loadMsg,dataEvent);

    }
    /**
     * 提交数据，带缓存机制
     * @param activity
     * @param cvId
     * @param itemId
     * @param extraParams
     * @param postMap
     * @param loadMsg
     * @param cacheTm
     * @param dataEvent
     */
    public static void subMitData2(Activity activity,Integer cvId, Integer itemId,
                                   String extraParams,Map<String,Object> postMap,String loadMsg,long cacheTm,OnCvDataEvent dataEvent){
        // Unlike subMitData, no tm stamp is added, so repeated submits with the same parameters
        // build the same URL.
        CvHelper cvHelper = new CvHelper();
        cvHelper.init(activity, cvId);
        cvHelper.extraParams = extraParams;

        cvHelper.postParams = new HashMap<String, Object>();
        // The whole postMap travels as one JSON string under the formData post field.
        cvHelper.postParams.put("formData",new JSONObject(postMap).toString());

        cvHelper.setCvtDataEvt(dataEvent);
        cvHelper.loadingMessage = loadMsg;
        cvHelper.loadData(itemId);
        cvHelper.cacheExpireTm = cacheTm;
    }

    /**
     * 提交数据 不使缓存
     * @param ctx
     * @param cvId
     * @param itemId
     * @param extrParam
     * @param postMap
     * @param loadMsg
     * @param dataEvent
     */
    public static void subMitData(Context ctx,Integer cvId, Integer itemId,
                                  String extrParam,Map<String,Object> postMap,String loadMsg,OnCvDataEvent dataEvent){

        CvHelper cvHelper = new CvHelper();
        cvHelper.init(ctx, cvId);
        // The current time is appended so every submit builds a different URL. For example "a=1"
        // becomes "a=1&tm=" followed by the milliseconds, and no extra parameters just "&tm=...".
        cvHelper.extraParams = (extrParam == null ? "" : extrParam) + "&tm=" + new Date().getTime();
        // Any non-empty post also forces a cache time of 0 in doGetCvNetJsonData.
        cvHelper.postParams = new HashMap<String, Object>();
        cvHelper.postParams.put("formData",new JSONObject(postMap).toString());
        cvHelper.setCvtDataEvt(dataEvent);
        cvHelper.loadingMessage = loadMsg;
        cvHelper.loadData(itemId);
        cvHelper.cacheExpireTm = 0;
    }

    /**
     * The task holds the helper until the load ends, so a helper that nothing else keeps still
     * gets its result.
     */
    static class CvLoader extends AsyncTask<String, Integer, Object> {
        private final CvHelper holder;

        public CvLoader(CvHelper holder) {
            this.holder = holder;
        }

        // Fetch cv data in background.
        @Override
        protected Object doInBackground(String... _params) {
            // Returning the Throwable, instead of letting it escape, moves error handling to
            // doCvResultProcess on the UI thread.
            try {
                return holder.doGetCvData();
            }
            catch(Throwable e){
                e.printStackTrace();
                return e;
            }
        }

        // Once complete, process the result.
        @Override
        protected void onPostExecute(Object result) {
            try {
                // A failure while dismissing is only logged, so the result is still cleared and
                // delivered.
                if (holder.mProgressDlg != null) {
                    holder.mProgressDlg.dismiss();
                }
            }catch(Throwable e){e.printStackTrace();}
            // Cleared before the result is handled, so a load started from a result callback runs.
            holder.queryingUrl = null;
            holder.doCvResultProcess(result);
        }
    }

}
