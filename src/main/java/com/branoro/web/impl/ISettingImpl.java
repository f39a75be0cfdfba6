package com.branoro.web.impl;

import com.branoro.web.ISetting;

/**
 * The settings binder of the web service; ISetting declares no calls yet.
 */
public class ISettingImpl extends ISetting.Stub {
}
