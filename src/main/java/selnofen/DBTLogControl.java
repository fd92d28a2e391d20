/*
 * Wraps android.util.Log so that each level writes only while isShowLog is true;
 * CertificationManager.showLogConsole sets that flag.
 */
package selnofen;

import android.util.Log;

public class DBTLogControl {
    /**
     * The flag is static and starts false, so one switch silences or enables every tag.
     */
    static boolean isShowLog = false;

    public static void d(String tag, String msg) {
        if (isShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isShowLog) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isShowLog) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isShowLog) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isShowLog) {
            Log.w(tag, msg);
        }
    }
}
