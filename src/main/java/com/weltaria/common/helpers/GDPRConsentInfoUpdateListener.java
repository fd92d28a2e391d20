/*
 * Callback pair for a consent info request: success says whether the dialog must show, failure
 * gives a description.
 */
package com.weltaria.common.helpers;

public interface GDPRConsentInfoUpdateListener {
    /**
     * 同意信息更新成功
     */
    void onConsentInfoUpdated(boolean isNeedShowGDPR);

    /**
     * 同意信息更新失败
     *
     * @param errorDescription 更新失败描述。
     */
    void onFailedToUpdateConsentInfo(String errorDescription);
}
