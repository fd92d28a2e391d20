/*
 * Each getter looks up a public static field by name and returns its value. When the class or
 * field is missing or the value has the wrong type, it logs and returns the given default.
 */
package com.weltaria.common;

/**
 * Reads static fields from com.weltaria.ad.AdsConstant by reflection, so this compiles and runs
 * whether or not that class is present.
 */
public class ContantReader {
	
	static String AdsConstantClass = "com.weltaria.ad.AdsConstant";
	
	public static boolean getAdsContantValueBool(String vname, boolean defaultVal) {
		boolean ret = defaultVal;
		
		try {  
            Class<?> cls = Class.forName(AdsConstantClass);  
            // getField sees only public fields; the cast throws for a mismatched type and unboxing
            // throws for null, and both are caught so defaultVal is returned.
            ret = (Boolean)cls.getField(vname).get(cls);  
        } catch (Exception e) {  
        	UserApp.LogD(ContantReader.class.getName(), String.format("AdsConstant不存在%s变量", vname));
        }
		
		return ret;
	}
	
	public static String getAdsContantValueString(String vname, String defaultVal) {
		String ret = defaultVal;
		
		try {  
            Class<?> cls = Class.forName(AdsConstantClass);  
            // A null field value comes back as null here, not as the default.
            ret = (String)cls.getField(vname).get(cls);  
        } catch (Exception e) {  
        	UserApp.LogD(ContantReader.class.getName(), String.format("AdsConstant不存在%s变量", vname));
        }
		
		return ret;
	}

	public static int getAdsContantValueInt(String vname, int defaultVal) {
		int ret = defaultVal;
		
		try {  
            Class<?> cls = Class.forName(AdsConstantClass);  
            ret = (Integer)cls.getField(vname).get(cls);  
        } catch (Exception e) {  
        	UserApp.LogD(ContantReader.class.getName(), String.format("AdsConstant不存在%s变量", vname));
        }
		
		return ret;
	}
			
			
	
}
