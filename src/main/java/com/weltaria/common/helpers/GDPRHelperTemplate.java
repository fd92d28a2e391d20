/*
 * Supplies the app's GDPR helper. getInstance first asks a class looked up by name at runtime for
 * its instance, and only falls back to a lazily created object of this base class. The base
 * methods answer at once without any consent work: requests and form displays report failure to
 * their listener, consent status reads 0, SDK init is allowed and the region check says false. The
 * dialog flag is plain state held on whichever object is returned.
 */
package com.weltaria.common.helpers;

import android.content.Context;

import java.lang.reflect.Method;

public class GDPRHelperTemplate {
    public static final String TAG = "DBT-GDPRHelper";
    private static GDPRHelperTemplate instance;
    private boolean isShowGDPRDialog = false;

    /**
     * Any exception on the reflective path, such as a missing class or method or a failed cast,
     * selects the fallback; a successful lookup is not cached here, so each call repeats it.
     */
    public static synchronized GDPRHelperTemplate getInstance() {
        try {
            Class clazz = Class.forName("com.google.ads.consent.GDPRHelper");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            return (GDPRHelperTemplate) getInstanceMethod.invoke(null);
        } catch (Exception e) {
            if (instance == null) {
                instance = new GDPRHelperTemplate();
            }
        }
        return instance;
    }

    public void requestGDPRInfo(Context context,
                                String[] publisherId,
                                GDPRConsentInfoUpdateListener listener) {
        // The failure is reported synchronously, before this method returns.
        listener.onFailedToUpdateConsentInfo("没有加入GDPR，直接返回");
    }

    public void showGDPRInLuncherAct(Context context,
                                     GDPRConsentFormListener listener) {
        listener.onConsentFormError("没有加入GDPR，直接返回");
    }

    public boolean isShowGDPRDialog() {
        return isShowGDPRDialog;
    }

    public void setShowGDPRDialog(boolean showGDPRDialog) {
        isShowGDPRDialog = showGDPRDialog;
    }

    public int getGDPRConsentStatus(Context context) {
        return 0;
    }

    public boolean needInitSDK(final Context context) {
        return true;
    }

    public void saveLuncherActShowFlag(final Context context) {

    }
    public boolean isRequestLocationInEeaOrUnknown(Context context){
        return false;
    }
    public void showGDPRInApp(Context context) {
    }
}
