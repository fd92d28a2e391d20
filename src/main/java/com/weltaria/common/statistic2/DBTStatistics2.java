package com.weltaria.common.statistic2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.weltaria.common.statistic.DBTStatisticsAgent;

import java.util.concurrent.ExecutorService;

/**
 * Order statistics: each order is posted to statistics.do as kind "order", the order id as the
 * event and its description as the label.
 */
public class DBTStatistics2 {

	public static void init(Context context, RequestQueue requestQueue, ExecutorService executor) {
		// Both classes share one queue, so either init sets it for both.
		DBTStatisticsAgent.init(context, requestQueue, executor);
	}

	public static void onEvent(String orderId, String info) {
		// The order id goes in as the event id and info as the label; there is no value.
		DBTStatisticsAgent.send("order", orderId, info, null);
	}
}
