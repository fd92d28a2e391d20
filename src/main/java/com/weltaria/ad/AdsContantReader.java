/*
 * Static pass-throughs to ContantReader for typed ads config lookups; each hands over the key and
 * the caller's default unchanged and returns ContantReader's result.
 */
package com.weltaria.ad;

import com.weltaria.common.ContantReader;

public class AdsContantReader {
    public static  boolean  getAdsContantValueBool(String keyName, boolean defaultVal) {
        return ContantReader.getAdsContantValueBool(keyName, defaultVal);
    }

    public static  String getAdsContantValueString(String keyName, String defaultVal) {
        return ContantReader.getAdsContantValueString(keyName, defaultVal);
    }

    public static  int getAdsContantValueInt(String keyName, int defaultVal) {
        return ContantReader.getAdsContantValueInt(keyName, defaultVal);
    }
}
