/*
 * Adapts a list of share targets to a grid. Each row names a package under DBTShare.KEY_PLATPK,
 * and getView turns that row into a centred text cell. The cell shows the installed app's label
 * with its icon, 48 dp square, above the label, both read from the PackageManager.
 */
package com.weltaria.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltaria.common.utils.CommonUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Grid adapter of the share panel: one cell per installed platform, showing that app's own icon
 * and name above each other.
 */
public class DBTShareHelper extends BaseAdapter {
	private final Context context;
	private final List<HashMap<String, Object>> appList;

	public DBTShareHelper(Context context, List<HashMap<String, Object>> appList) {
		this.context = context;
		this.appList = appList;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused only when it is a TextView; otherwise a new one is built.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// String.valueOf turns a missing key into the text "null", which then fails the package
		// lookup below.
		String pkgName = String.valueOf(appList.get(position).get(DBTShare.KEY_PLATPK));
		PackageManager pm = context.getPackageManager();
		int size = CommonUtil.dip2px(context, 48);
		try {
			cell.setText(pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)));
			android.graphics.drawable.Drawable icon = pm.getApplicationIcon(pkgName);
			// setCompoundDrawables draws with the drawable's bounds as they stand, so the 48 dp
			// square is set first.
			icon.setBounds(0, 0, size, size);
			cell.setCompoundDrawables(null, icon, null, null);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed shows its package name as the cell's text.
			cell.setText(pkgName);
		}
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(0xff212121);
		return cell;
	}
}
