package com.weltaria.ad;

import com.weltaria.common.ContantReader;

/**
 * Passes straight through to ContantReader. Each second argument is handed on unchanged as the
 * default value for its key.
 */
public class AdsContantReader {
    public static  boolean  getAdsContantValueBool(String keyName, boolean hasKeyDefValue) {
        return ContantReader.getAdsContantValueBool(keyName, hasKeyDefValue);
    }

    public static  String getAdsContantValueString(String keyName, String hasKeyDefValue) {
        return ContantReader.getAdsContantValueString(keyName, hasKeyDefValue);
    }

    public static  int getAdsContantValueInt(String keyName, int hasKeyDefValue) {
        return ContantReader.getAdsContantValueInt(keyName, hasKeyDefValue);
    }
}
