// Small working replacement of the maker's feedback library, which can not be had here. A dialog
// takes the user's message and posts it to the app server's feedback.do, which keeps it.
package com.wedobest.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAPI {

	public static void showFeedback(final Context ctx) {
		final EditText input = new EditText(ctx);
		input.setHint("请输入您的意见或建议");
		new AlertDialog.Builder(ctx).setTitle("意见反馈").setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendFeedback(ctx, input.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	static void sendFeedback(final Context ctx, final String message) {
		if (message.trim().length() == 0) {
			UserApp.showToast(ctx, "反馈内容为空");
			return;
		}
		UserApp.curApp().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				NetUserApp app = NetUserApp.curApp();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("msg", message);
				params.put("deviceId", UserApp.getDeviceId(false));
				params.put("appVer", UserApp.getVersionName(null));
				String result;
				try {
					NetUtil.getUrlData(app.getServerUrl() + "feedback.do", params, app);
					result = "感谢您的反馈";
				} catch (Exception e) {
					result = "反馈发送失败";
				}
				final String text = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						UserApp.showToast(ctx, text);
					}
				});
			}
		});
	}
}
