package com.weltaria.common.helpers;

/**
 * All callbacks default to no-ops, so subclasses override only the events they care about.
 */
public abstract class GDPRConsentFormListener {
    /**
     * Consent form was loaded.
     */
    public void onConsentFormLoaded() {
    }

    /**
     * Consent form was opened.
     */
    public void onConsentFormOpened() {
    }

    /**
     * Consent form was closed.
     *
     * @param consentStatus Stored consent status preference.
     * @param userPrefersAdFree User selected ad free option.
     */
    public void onConsentFormClosed(
            int consentStatus,
            Boolean userPrefersAdFree) {
    }

    /**
     * Consent form encountered an error.
     *
     * @param errorDescription Description of error.
     */
    public void onConsentFormError(String errorDescription) {
    }
}
