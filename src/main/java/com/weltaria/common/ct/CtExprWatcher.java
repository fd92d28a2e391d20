package com.weltaria.common.ct;

import com.weltaria.common.UserApp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Watches expressions over the app-wide values (${GPARAM[..]}, ${USER[..]}, ${SHAREPREF[..]}, ..).
 * A watch is "expr" or "expr=>commands"; when its value changes, its commands are to run.
 */
public class CtExprWatcher {
	/**
	 * Insertion order is kept, so changed commands come out in the order the watches were added.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	private static String valueExpr(String watch) {
		int p = watch.indexOf("=>");
		// "a>1=>reload" watches "a>1", and its commands are "reload".
		return p >= 0 ? watch.substring(0, p) : watch;
	}

	private static String currentValue(String watch) {
		return CtEnvHelper.checkSpecValue(UserApp.curApp(), valueExpr(watch), null, null);
	}

	public void addWatch(String watch) {
		// Adding the same watch again resets its baseline to the current value.
		values.put(watch, currentValue(watch));
	}

	public void removeWatch(String watch) {
		values.remove(watch);
	}

	public boolean isChanged() {
		for (Map.Entry<String, String> e : values.entrySet()) {
			// Nothing is refreshed here; call refreshValues after handling a change, or the same
			// change is reported again.
			if (!currentValue(e.getKey()).equals(e.getValue()))
				return true;
		}
		return false;
	}

	/**
	 * The commands of the changed watches, one per line; "" when none of them has commands.
	 */
	public String getChangedCmds() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet()) {
			int p = e.getKey().indexOf("=>");
			// Watches without "=>" count in isChanged but add no commands here.
			if (p >= 0 && !currentValue(e.getKey()).equals(e.getValue())) {
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(e.getKey().substring(p + 2));
			}
		}
		return sb.toString();
	}

	public void refreshValues() {
		for (Map.Entry<String, String> e : values.entrySet())
			e.setValue(currentValue(e.getKey()));
	}
}
