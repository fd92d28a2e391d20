/*
 * Shows the policy page from the app's assets in a WebView under the policy title, in the same way
 * as the help screen. A language-specific file is preferred, and the plain one is the fallback.
 */
package com.weltaria.common.act;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.FilesUtil;

public class PolicyAct extends BaseAct{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        super.setContentView();
        setContentView(R.layout.act_web);
    }
    @Override
    protected void initControls() {
        super.initControls();
        baseHelper.title_view.setText(R.string.policy);
        WebView mContent = (WebView) findViewById(R.id.wv_content);
        WebSettings mWebSettings = mContent.getSettings();
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptEnabled(true);
        try
        {
            mWebSettings.setPluginState(WebSettings.PluginState.ON);
        }catch (Exception e){}
        // Colour 0 is fully transparent, so the page is drawn over the layout's own background.
        mContent.setBackgroundColor(0);

        String lan=UserApp.getAppLanguage(this);
        String filename="policy.html";
        // Language "fr" tries policy_fr.html first and drops back to policy.html if that asset
        // does not exist. An empty language goes straight to policy.html.
        if(lan.length()>0){
            filename="policy_"+lan+".html";
            if(!FilesUtil.assetFileExists(this,filename)){
                filename="policy.html";
            }
        }
        // When neither asset exists, no URL is loaded.
        if(FilesUtil.assetFileExists(this,filename)){
            mContent.loadUrl("file:///android_asset/"+filename);//加载显示的网址
        }
    }
}
