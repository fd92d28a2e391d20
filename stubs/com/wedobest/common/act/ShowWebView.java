// Small working replacement of the maker's web page activity, which can not be had here: it shows
// a URL in a WebView under its title, and its parser opens http(s) URLs of the screens in it.
package com.wedobest.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.weltaria.common.ct.CtUrlHelper;

public class ShowWebView extends Activity {

	public static void start(Context ctx, String title, String url) {
		Intent intent = new Intent(ctx, ShowWebView.class).putExtra("title", title).putExtra("url", url);
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public static class ShowWebUrlParser implements CtUrlHelper.UrlParser {
		@Override
		public boolean parseUrl(Context ctx, View v, String url) {
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				return false;
			start(ctx, "", url);
			return true;
		}
	}
}
