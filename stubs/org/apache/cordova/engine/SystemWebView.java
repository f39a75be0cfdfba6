// Stand-in for the patched cordova-android org.apache.cordova.engine.SystemWebView: the Android WebView of a
// SystemWebViewEngine; the fork makes its engine public through getParentEngine().
package org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SystemWebView extends WebView {

    private SystemWebViewEngine parentEngine;

    public SystemWebView(Context context) {
        this(context, null);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void init(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
        setWebViewClient(new SystemWebViewClient(parentEngine));
        setWebChromeClient(new SystemWebChromeClient(parentEngine));
    }

    public SystemWebViewEngine getParentEngine() {
        return parentEngine;
    }
}
