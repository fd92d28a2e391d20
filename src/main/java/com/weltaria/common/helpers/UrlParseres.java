/*
 * Registers a web-view URL parser and maps the action name TraceLog to an activity class with
 * CtUrlHelper; init runs both registrations in that order.
 */
package com.weltaria.common.helpers;

import com.weltaria.common.ct.CtUrlHelper;
import com.wedobest.common.act.ShowWebView;

public class UrlParseres {

    public void registerParsers() {
        CtUrlHelper.registerParser(new ShowWebView.ShowWebUrlParser());
    }

    public void registerActParsers() {
        CtUrlHelper.registerActParser("TraceLog", "com.weltaria.common.ct.TraceLogActivity");
    }

    public void init() {
        registerParsers();
        registerActParsers();
    }
}
