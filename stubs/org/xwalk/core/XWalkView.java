/*
 * Extends WebView in this stub, unlike Crosswalk's XWalkView, which extends FrameLayout.
 */
package org.xwalk.core;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for Crosswalk's XWalkView, which no registry serves here. It is a plain WebView:
 * getSettings(), evaluateJavascript() and addJavascriptInterface() are WebView's own.
 */
public class XWalkView extends WebView {
    public XWalkView(Context context) {
        super(context);
    }
}
