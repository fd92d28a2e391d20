/*
 * getInstance looks up a static getInstance on UserAppHelper by reflection on every call and
 * returns its result. If that fails for any reason, including an absent class or a result that is
 * not a UserAppHelperTemplate, it falls back to one lazily made template whose callbacks only log
 * or do nothing.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Method;

/**
 * Default helper, used when the app provides no com.weltaria.common.UserAppHelper of its own.
 */
public class UserAppHelperTemplate implements PubInterface {

	private static UserAppHelperTemplate helperTemplate = null;
	
	public static synchronized UserAppHelperTemplate getInstance() {
		try {  
            Class<?> cls = Class.forName("com.weltaria.common.UserAppHelper");  
            Method mtd = cls.getMethod("getInstance");
            // invoke with a null receiver suits a static method.
            return (UserAppHelperTemplate)mtd.invoke(null);
        } catch (Exception e) {  
        	// 没有 UserAppHelper 时使用默认模板
        }
		
		if (helperTemplate == null) {
			helperTemplate = new UserAppHelperTemplate();
		}
		
		return helperTemplate;
	}
	
	@Override
	public String getSelfClassName() {
		 return UserAppHelperTemplate.class.getName();
	}
	
	@Override
	public void init(Application app) {
		 UserApp.LogD("UserAppHelperTemplate init");
	}

	@Override
	public void onActivate() {
		 UserApp.LogD("app onActivate");
	}

	@Override
	public void onResume(Activity act) {
		
	}

	@Override
	public void onPause(Activity act) {
		
	}

}
