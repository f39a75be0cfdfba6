package com.branoro.commonui.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.branoro.common.sdk.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The language switch (Login and Settings): LocaleHelper.setLocale stores the choice, and every
 * context built afterwards through LocaleHelper.onAttach (the Application's and each activity's
 * attachBaseContext) uses it; the screens read it back with getLanguage and
 * SystemUtil.getCurrentLocale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleHelperTest {

    @Test
    public void switchIsKeptAndApplied() {
        Context app = RuntimeEnvironment.getApplication();

        LocaleHelper.setLocale(app, "en");
        assertEquals("en", LocaleHelper.getLanguage(app));
        assertEquals("en", SystemUtil.getCurrentLocale(LocaleHelper.onAttach(app)).getLanguage());

        LocaleHelper.setLocale(app, "ja");
        Context attached = LocaleHelper.onAttach(app);
        assertEquals("ja", LocaleHelper.getLanguage(attached));
        assertEquals("ja", SystemUtil.getCurrentLocale(attached).getLanguage());

        LocaleHelper.setLocale(app, "zh");
        assertEquals(true, SystemUtil.isCnLanguage(LocaleHelper.onAttach(app)));
    }
}
