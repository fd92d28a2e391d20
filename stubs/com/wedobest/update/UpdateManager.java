// Small working replacement of the maker's update library, which can not be had here. It asks the
// app server's update.do for the latest version and its download address, and offers the update
// when that version is newer than the running one.
package com.wedobest.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;

import org.json.JSONObject;

public class UpdateManager {

	/** Offers the update only when there is one; a failed check stays silent. */
	public static void checkUpdate(Context ctx) {
		check(ctx, false);
	}

	/** Offers the update, or says that the running version is the latest. */
	public static void showUpdateDialog(Context ctx) {
		check(ctx, true);
	}

	static void check(final Context ctx, final boolean tellLatest) {
		UserApp.curApp().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				NetUserApp app = NetUserApp.curApp();
				final String current = UserApp.getVersionName(ctx);
				String latest = null;
				String url = null;
				try {
					JSONObject json = new JSONObject(NetUtil.getUrlData(app.getServerUrl() + "update.do?pkg=" + app.getPackageName()
							+ "&ver=" + NetUtil.urlEncode(current), null, app));
					latest = json.getString("version");
					url = json.getString("url");
				} catch (Exception e) {
					UserApp.LogD("检查更新失败：" + e.getMessage());
				}
				final String version = latest;
				final String downUrl = url;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (version != null && compareVersion(version, current) > 0)
							showDialog(ctx, version, downUrl);
						else if (tellLatest && version != null)
							UserApp.showToast(ctx, "已是最新版本");
						else if (tellLatest)
							UserApp.showToast(ctx, "检查更新失败");
					}
				});
			}
		});
	}

	static void showDialog(final Context ctx, String version, final String url) {
		new AlertDialog.Builder(ctx).setTitle("发现新版本 " + version).setMessage("是否下载更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". */
	public static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? parse(pa[i]) : 0;
			int vb = i < pb.length ? parse(pb[i]) : 0;
			if (va != vb)
				return va < vb ? -1 : 1;
		}
		return 0;
	}

	static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
