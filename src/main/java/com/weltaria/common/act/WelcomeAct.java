/*
 * Runs the splash screen. onCreate resets saved app info, starts the app and builds an
 * orientation-dependent layout with a channel logo and bottom text. initControls then requests
 * runtime permissions when the target SDK and channel require it. Whether permissions succeed or
 * fail, WelcomeActHelper is started, and its timer later calls initSuccess or initFail. Those open
 * the guide or main screen, or show an error, and then finish. bIsInitReady is the state the two
 * classes share. Lifecycle methods pause and resume the helper's counting and destroy its timer,
 * and the back key is swallowed throughout.
 */
package com.weltaria.common.act;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.helpers.GDPRHelperTemplate;
import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.permission.PermissionInterface;
import com.weltaria.common.permission.Permissions;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 
 * 注意：
 * 1.该类已重写 dispatchKeyEvent, 返回键事件直接返回true, 屏蔽返回键
 * 2.进度条动画由 WelcomeActHelper 驱动
 */
public class WelcomeAct extends BaseAct implements PermissionInterface {

    public SharedPreferences isFirstSettings;
    /**
     * Owns the timer and the progress animation. It is set to null once destroyed in finish or
     * onDestroy, which is why the start and stop wrappers check it for null.
     */
    protected WelcomeActHelper theHelper = new WelcomeActHelper();
    /**
     * Read by WelcomeActHelper on every tick. 0 means the app tasks are not initialised yet, 1
     * means success, and any other value leads to initFail.
     */
    public int bIsInitReady = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UserApp.curApp().clearSaveAppInfo(); // 不再使用缓存，防止有缓存数据
        super.onCreate(savedInstanceState);
        UserApp.curApp().onAppStart();
        initLayout();
    }

    private void initLayout(){
        setContentView(R.layout.act_welcome);
        int hh = BaseActivityHelper.getScreenHeight(this);
        boolean isPortrait=this.isPortrait();
        RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.welcome);
        // Portrait uses the welcome drawable and landscape uses welcome2. setBackground exists
        // only from API 16, so older devices use setBackgroundDrawable.
        if(isPortrait){
            if (Build.VERSION.SDK_INT >= 16)
            {
                rlayout.setBackground(getResources().getDrawable(R.drawable.welcome));
            }
            else
            {
                rlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome));
            }
        }else{
            if (Build.VERSION.SDK_INT >= 16)
            {
                rlayout.setBackground(getResources().getDrawable(R.drawable.welcome2));
            }
            else
            {
                rlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome2));
            }
        }

        String strImg = "res://drawable/cl_" + UserApp.curApp().getAppChannel().toLowerCase();
        int id = CtUrlHelper.getAndroidResourceIdOfURL(strImg);
        ImageView view = (ImageView)findViewById(R.id.img_channel);
        if(id>0)
        {
            view.setImageResource(id);
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.GONE);
        }

        TextView txbanhao = ((TextView)findViewById(R.id.tx_beian));
        txbanhao.setVisibility(View.VISIBLE);
        // -1 is RelativeLayout.TRUE for these rules, which centre the text horizontally and pin it
        // to the bottom.
        RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        txbanhao.setLayoutParams(params);
        if(isPortrait){
            // Portrait margin is 20% of screen height: 1920 px gives 384 px. Landscape uses 16%:
            // 1080 px gives 172 px after the int cast.
            params.bottomMargin=(int)(0.2f*hh);
            txbanhao.setTextSize(10);
            txbanhao.setText(getResources().getString(R.string.beian));
            txbanhao.setLayoutParams(params);
        }else{
            params.bottomMargin=(int)(0.16f*hh);
            txbanhao.setTextSize(13);
            txbanhao.setText(getResources().getString(R.string.beian2));
        }

        // When enabled (the default is true), the banhao lines, if any, and the shilingtishi
        // string are appended on new lines after the orientation's text.
        if(ContantReader.getAdsContantValueBool("IsShowSplashBanhao", true)) {
            StringBuffer sbff=new StringBuffer();
            sbff.append(txbanhao.getText().toString());
            String shNum=getBanhaoString();
            if(!TextUtils.isEmpty(shNum)){
                sbff.append("\n"+shNum);
            }
            sbff.append("\n" + getResources().getString(R.string.shilingtishi));
            txbanhao.setText(sbff.toString());
        }

        int appLocation=ContantReader.getAdsContantValueInt("AppLocation",0);
        // Any non-zero AppLocation hides the text, regardless of what was built above.
        if(appLocation!=0){
            txbanhao.setVisibility(View.GONE);
        }

    }

    /**
     * 检测权限申请,通过则初始化定时器
     */
    private void checkPermission(){
        // Uses the app's target SDK, not the device's API level. Runtime permission requests apply
        // only from 23 up.
        int androidVersion = getApplicationInfo().targetSdkVersion;

        //目标SDK版本>=23,且非google/oppo_foreign渠道，需要动态申请权限
        if( (androidVersion >= 23) &&
                ! ( UserApp.getAppChannelStatic().contains("google")  ||
                   UserApp.getAppChannelStatic().contains("oppo_foreign") ) ) {
            UserApp.LogD(TAG,"开始授权");
            mPermissionHelper = new PermissionHelper(this, this);
            mPermissionHelper.requestPermissions();
        }else{
            UserApp.LogD(TAG,"不需要授权，直接进入倒计时");
            initWelcomeHelper();
        }
    }

    @Override
    public void requestPermissionsSuccess() {
        // Success and failure both start the helper, so a denied permission never blocks the
        // splash from moving on.
        UserApp.LogD(TAG,"全部授权成功");
        initWelcomeHelper();

    }

    @Override
    public void requestPermissionsFail() {
        UserApp.LogD(TAG,"授权失败");
        initWelcomeHelper();
    }

    @Override
    public int getPermissionsRequestCode() {
        UserApp.LogD(TAG,"授权RequestCode:"+REQUEST_CODE);
        // The request code comes back through onRequestPermissionsResult, which forwards it to
        // PermissionHelper.
        return REQUEST_CODE;
    }

    private static final int REQUEST_CODE=1000;
    @Override
    public String[] getPermissions() {
        String[] permissions = Permissions.getPermissions();
        // Both branches return the same array. The non-empty branch only logs each entry first.
        if( permissions.length>0 ){
            for (String item : permissions){
                UserApp.LogD(TAG,"需要申请的权限:"+item);
            }
            return permissions;
        }else{
            return permissions;
        }

    }


    @SuppressLint("NewApi")
    @Override
    protected void initControls() {
        // Nothing else is set up here. The permission check decides when the timer starts.
        checkPermission();
    }

    private void initWelcomeHelper(){
        this.theHelper.init(this);
    }

    public boolean isPortrait(){
        int oris = this.getRequestedOrientation();
        // 0 and 1 are the landscape and portrait orientation constants. Any other request falls
        // back to comparing screen size, so a square screen counts as landscape.
        if(oris==0){
            return false;
        }else if(oris==1){
            return true;
        }else{
            int w = BaseActivityHelper.getScreenWidth(this);
            int h = BaseActivityHelper.getScreenHeight(this);
            return w<h;
        }
    }

    protected boolean getIsBeiAnApp()
    {
        // Defaults to true when the key is not configured.
        return ContantReader.getAdsContantValueBool("IsBeiAnApp",true);
    }

    @Override
    protected void onResume()
    {
        // The animation resumes only while the GDPR dialog is not shown. Otherwise the helper
        // keeps ticking without advancing its running counters.
        if (!GDPRHelperTemplate.getInstance().isShowGDPRDialog()){
            startProgressAnim();
        }

        super.onResume();
        //hide virtual keypad if needed, must be rerun on this place.
        BaseActivityHelper.hideVirtualNavigation(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if ( hasFocus )
        {
            BaseActivityHelper.hideVirtualNavigation(this);
        }
    }

    /*暂停时 停止动画*/
    @Override
    protected void onPause() {
        // Stopping only sets a flag in the helper. Its timer keeps firing, but the loading
        // counters stop advancing until startProgressAnim.
        stopProgressAnim();
        super.onPause();
    }

    /*onStop时 停止动画*/
    @Override
    protected void onStop() {
        stopProgressAnim();
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // return true for disable Android <BACK>(KEYCODE_BACK) key event
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK )
        {
            // Consuming the event here swallows both the down and up events of the back key.
            return true;
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 初始化相应任务， 并 set bIsInitReady to 1 after tasks init
     */
    public void initAppTask()
    {
        // Marks success at once. The helper calls this on its first running tick.
        bIsInitReady = 1;
    }

    public void initSuccess()
    {
        // Returns early if the activity is already finishing, so a repeated call does not open a
        // second screen.
        if ( this.isFinishing())
        {
            return;
        }
        // 首次启动该版本跳转到引导页，否则跳转到主界面
        if(UserApp.isFirstStartVer(this)){
            BaseActivityHelper.showGuide(this);
            UserApp.setLastVer(this);
        }else{
            BaseActivityHelper.showMain(this);
        }

        finishAct();
    }


    public void initFail()
    {
        if ( this.isFinishing())
        {
            return;
        }
        // The toast appears only when the maximum wait ran out before initialisation. Other non-1
        // values finish without a message.
        if ( bIsInitReady == 0 ) {
            UserApp.showToastLong(getString(R.string.load_data_error));
        }
        finishAct();
    }




    /**
     * Reads assets/banhao.txt as UTF-8, skips empty lines and appends the rest trimmed. Portrait
     * breaks after the 2nd and 4th kept lines and landscape after the 3rd. For lines A to E,
     * portrait gives "AB\nCD\nE" and landscape gives "ABC\nDE". A missing file is logged and
     * yields whatever was read, here an empty string.
     */
    protected String getBanhaoString(){
        StringBuffer sbBuff=new StringBuffer();
        boolean isPortrait=this.isPortrait();
        try {
            InputStreamReader inputReader = new InputStreamReader(getAssets().open("banhao.txt"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            int len=0;
            while((line = bufReader.readLine()) != null){
                if(line.length()==0) {
                    continue;
                }
                len++;
                sbBuff.append(line.trim());
                if(isPortrait){
                    if(len==2||len==4)
                        sbBuff.append("\n");
                }else{
                    if(len==3){
                        sbBuff.append("\n");
                    }
                }
            }

            bufReader.close();
        } catch(Exception e) {
            UserApp.LogD("版号文件未配置,或者读取错误。");
        }
        return sbBuff.toString();
    }

    public void stopProgressAnim() {
        if (theHelper != null)
        {
            theHelper.stopProgressAnim();
        }
    }

    public void startProgressAnim() {
        if (theHelper != null)
        {
            theHelper.startProgressAnim();
        }
    }


    // destroy animation
    @Override
    public void finish()
    {
        // Tears down the timer before finishing, so no tick can call back into a finishing
        // activity. Nulling the helper makes the same block in onDestroy skip.
        if (theHelper != null)
        {
            theHelper.destoryProgressAnim();
            theHelper = null;
        }
        super.finish();
    }

    // destroy animation
    @Override
    protected void onDestroy()
    {
        if (theHelper != null)
        {
            theHelper.destoryProgressAnim();
            theHelper = null;
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper consumes results it recognises. All other results go to the base class.
        if(mPermissionHelper!=null){
            if(mPermissionHelper.requestPermissionsResult(requestCode,permissions,grantResults)){
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private PermissionHelper mPermissionHelper;
    private static final String TAG = "DBT-WelcomeAct";
}
