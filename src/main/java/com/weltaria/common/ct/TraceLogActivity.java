package com.weltaria.common.ct;

import android.text.TextUtils;
import android.widget.TextView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.R;
import com.weltaria.common.net.NetUtil;

/**
 * Shows the network log that NetUtil keeps: each request's status and URL, oldest first.
 */
public class TraceLogActivity extends BaseAct {

	@Override
	protected void setContentView() {
		setContentView(R.layout.ct_trace_log);
	}

	/**
	 * toArray copies the log under the list's lock, so requests logged later show up only when the
	 * screen is opened again.
	 */
	@Override
	protected void initControls() {
		super.initControls();
		((TextView) findViewById(R.id.ct_trace_log_text)).setText(TextUtils.join("\n", NetUtil.netLogs.toArray()));
	}
}
