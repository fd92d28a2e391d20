package com.weltaria.common.ct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.weltaria.common.UserApp;
import com.weltaria.common.ct.login.CtLoginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * URLs of the server-driven screens: their parameters, res:// resources, and opening a URL through
 * the registered parsers, an act:// activity, or the system.
 */
public class CtUrlHelper {
	/** A server error starting with this asks the user to log in first. */
	public static final String NEED_LOGIN = "[NEEDLOGIN]";
	/**
	 * This code marks screens started by gotoURL, so returnTo can recognize their results.
	 */
	public static final int REQUEST_CODE_ACT = 7001;

	/**
	 * A parser takes the URLs it knows and returns true; the next one is tried otherwise.
	 */
	public interface UrlParser {
		boolean parseUrl(Context ctx, View v, String url);
	}

	/**
	 * Parsers are tried in registration order, and registering one twice adds it twice.
	 */
	private static final List<UrlParser> parsers = new ArrayList<UrlParser>();
	private static final Map<String, String> actParsers = new HashMap<String, String>();

	public static void registerParser(UrlParser parser) {
		parsers.add(parser);
	}

	public static void registerActParser(String actName, String className) {
		// A second registration of the same name replaces the class.
		actParsers.put(actName, className);
	}

	/**
	 * The query parameters in order, as raw text: a value keeps any '=' after the first one.
	 */
	public static Map<String, Object> getUrlParamMap(String url) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		int q = url.indexOf('?');
		if (q < 0)
			return map;
		// "p?a=1&b=2=3&a=4&c&=v" gives {a="1", b="2=3"}. The later "a", "c" without '=' and the
		// empty name are dropped. Nothing is URL-decoded.
		for (String part : url.substring(q + 1).split("&")) {
			int p = part.indexOf('=');
			if (p > 0 && !map.containsKey(part.substring(0, p)))
				map.put(part.substring(0, p), part.substring(p + 1));
		}
		return map;
	}

	/**
	 * The first value of the parameter, or null when the URL has none.
	 */
	public static String getUrlParamValue(String url, String name) {
		return (String) getUrlParamMap(url).get(name);
	}

	/**
	 * The URL without the first occurrence of the parameter.
	 */
	public static String removeOneUrlParam(String url, String name) {
		int q = url.indexOf('?');
		if (q < 0)
			return url;
		// Limit -1 keeps empty segments, so "&&" survives. Removing "a" from "p?a=1&b=2&a=3" gives
		// "p?b=2&a=3".
		String[] parts = url.substring(q + 1).split("&", -1);
		StringBuilder sb = new StringBuilder();
		boolean removed = false;
		for (String part : parts) {
			// Matching "name=" keeps "ab=1" from being taken for "a".
			if (!removed && part.startsWith(name + "=")) {
				removed = true;
				continue;
			}
			if (sb.length() > 0)
				sb.append('&');
			sb.append(part);
		}
		// When the only parameter is removed, the URL ends with "?".
		return url.substring(0, q + 1) + sb;
	}

	/**
	 * The id of "res://type/name" in the app's package; 0 when there is no such resource.
	 */
	public static int getAndroidResourceIdOfURL(String url) {
		if (url == null || !url.startsWith("res://"))
			return 0;
		String[] parts = url.substring("res://".length()).split("/");
		if (parts.length != 2)
			return 0;
		Context ctx = UserApp.curApp();
		return ctx.getResources().getIdentifier(parts[1], parts[0], ctx.getPackageName());
	}

	/**
	 * The text of "res://string/name", or of a bare string name; "" when there is none.
	 */
	public static String getAndroidResourceString(Context ctx, String url) {
		int id = getAndroidResourceIdOfURL(url.startsWith("res://") ? url : "res://string/" + url);
		return id > 0 ? ctx.getString(id) : "";
	}

	/**
	 * act://NAME/?a=1 starts the activity registered as NAME (or the class NAME) with the
	 * parameters as extras, so a CvActivity is opened as act://CvActivity/?cvId=..; other URLs go
	 * to the registered parsers first and then to the system.
	 */
	public static void gotoURL(Context ctx, View v, String url) {
		for (UrlParser parser : parsers) {
			if (parser.parseUrl(ctx, v, url))
				return;
		}
		Intent intent;
		if (url.startsWith("act://")) {
			String name = url.substring("act://".length()).split("[/?]")[0];
			String className = actParsers.get(name);
			// An unregistered name with no dot after its first character is taken as a class in
			// this package, for example com.weltaria.common.ct.CvActivity.
			if (className == null)
				className = name.indexOf('.') > 0 ? name : CtUrlHelper.class.getPackage().getName() + "." + name;
			intent = new Intent().setClassName(ctx, className);
			// Every parameter becomes a String extra.
			for (Map.Entry<String, Object> e : getUrlParamMap(url).entrySet())
				intent.putExtra(e.getKey(), (String) e.getValue());
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		}
		// From an activity, the result comes back with REQUEST_CODE_ACT. Other contexts need
		// NEW_TASK and get no result.
		if (ctx instanceof Activity)
			((Activity) ctx).startActivityForResult(intent, REQUEST_CODE_ACT);
		else
			ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * A screen opened by gotoURL that ends with RESULT_OK has changed data, so the caller reloads.
	 */
	public static void returnTo(int requestCode, int resultCode, Intent data, CvActivity act) {
		if (requestCode == REQUEST_CODE_ACT && resultCode == Activity.RESULT_OK)
			act.loadData(true);
	}

	public static boolean showLoginError(CvActivity act, String errorMsg) {
		return showLoginErrorEx(act, errorMsg, false);
	}

	/**
	 * When the error asks for a login, the login form opens and true is returned; after a login
	 * the screen reloads when reloadAfterLogin is set.
	 */
	public static boolean showLoginErrorEx(final CvActivity act, String errorMsg, final boolean reloadAfterLogin) {
		// A null or other error returns false, leaving the caller to show it.
		if (errorMsg == null || !errorMsg.startsWith(NEED_LOGIN))
			return false;
		// The marker is cut off for the hint: "[NEEDLOGIN]Please log in" shows "Please log in".
		// Without reloadAfterLogin, null is passed.
		showLoginForm(act, reloadAfterLogin ? new OnCvDataEvent() {
			@Override
			public void onDataLoaded(CvHelper cvHelper) {
				act.loadData(true);
			}

			@Override
			public void onDataError(String msg) {
				UserApp.showToast(act, msg);
			}

			@Override
			public void onDataCanceled() {
			}

			@Override
			public void afterFetchData() {
			}
		} : null, errorMsg.substring(NEED_LOGIN.length()));
		return true;
	}

	/**
	 * A dialog asking for user name and password that signs on with CtLoginHelper; loginEvt
	 * hears the result, or a toast tells it when loginEvt is null.
	 */
	public static void showLoginForm(final Activity act, final OnCvDataEvent loginEvt, String hint) {
		LinearLayout form = new LinearLayout(act);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText userName = new EditText(act);
		userName.setHint("用户名");
		// The last saved user name is filled in; the password never is.
		userName.setText(UserApp.curApp().getSharePrefParamValue("lastUserName", ""));
		final EditText password = new EditText(act);
		password.setHint("密码");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(userName);
		form.addView(password);
		new AlertDialog.Builder(act).setTitle("登录").setMessage(hint).setView(form)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Login runs only from the positive button; cancel closes the dialog
						// without telling loginEvt.
						CtLoginHelper.callLogin(act, userName.getText().toString(), password.getText().toString(), null, true,
								loginEvt);
					}
				}).setNegativeButton("取消", null).show();
	}
}
