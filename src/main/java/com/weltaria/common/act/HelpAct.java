/*
 * Shows a help page bundled in the app's assets inside a WebView. The page is chosen by the app
 * language, and the title is set from the questions string.
 */
package com.weltaria.common.act;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.FilesUtil;

public class HelpAct extends BaseAct{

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
        baseHelper.title_view.setText(R.string.questions);
        WebView mContent = (WebView) findViewById(R.id.wv_content);
        WebSettings mWebSettings = mContent.getSettings();
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptEnabled(true);
        try
        {
            mWebSettings.setPluginState(WebSettings.PluginState.ON);
        }catch (Exception e){}
        // Colour 0 is fully transparent, so the layout's background shows behind the page.
        mContent.setBackgroundColor(0);

        String lan=UserApp.getAppLanguage(this);
        String filename="help.html";
        // An empty language keeps help.html. Language "de" tries help_de.html and falls back to
        // help.html when that asset is absent.
        if(lan.length()>0){
            filename="help_"+lan+".html";
            if(!FilesUtil.assetFileExists(this,filename)){
                filename="help.html";
            }
        }
        // If even the default asset is missing, nothing is loaded and the WebView stays blank.
        if(FilesUtil.assetFileExists(this,filename)){
            mContent.loadUrl("file:///android_asset/"+filename);//加载显示的网址
        }
    }
}
