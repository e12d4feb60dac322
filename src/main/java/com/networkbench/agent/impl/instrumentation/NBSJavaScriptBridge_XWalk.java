/*
 * Exposes two kinds of method to the page. Getters let the page read four slow-page thresholds in
 * milliseconds. Loggers pass each page report into Harvest's shared buffer as one string. Every
 * bridge instance reads the same static thresholds, and every logger call goes to the same
 * process-wide buffer.
 */
package com.networkbench.agent.impl.instrumentation;

import com.networkbench.agent.impl.harvest.Harvest;

import org.json.JSONArray;
import org.xwalk.core.JavascriptInterface;

/**
 * The object that addXWalkViewBridge registers as window.nbsJsBridge. The injected script reads
 * its slow-page thresholds from it and reports each page's timings and errors through it.
 */
public class NBSJavaScriptBridge_XWalk {
    public static int firstPaintThreshold = 2000; // first paint at or above N ms is slow
    public static int firstScreenThreshold = 4000; // first screen at or above N ms is slow
    public static int domReadyThreshold = 4000; // DOM ready at or above N ms is slow
    public static int slowPageThreshold = 7000; // page load at or above N ms is slow

    /**
     * The four getters return the public static fields. Assigning one field changes what every
     * registered bridge reports from then on.
     */
    @JavascriptInterface
    public int sfp() {
        return firstPaintThreshold;
    }

    @JavascriptInterface
    public int sfs() {
        return firstScreenThreshold;
    }

    @JavascriptInterface
    public int its() {
        return domReadyThreshold;
    }

    @JavascriptInterface
    public int spt() {
        return slowPageThreshold;
    }

    /** The page's report once loaded: {"rm": resources, "em": errors, "cpm": timings}. */
    @JavascriptInterface
    public void logJsResult(String result) {
        // The report is stored exactly as given, with no parsing or checking.
        Harvest.addWebViewData(result);
    }

    @JavascriptInterface
    public void logJsError(String pageViewId, String url, String name, String message, int line,
                           int column, String file, String stack, int count, int firstError,
                           String empty, long navigationStart, long sinceNavigationStart) {
        // The thirteen arguments become one JSON array in parameter order. For example, column is
        // at index 5, file at 6, navigationStart at 11 and sinceNavigationStart at 12. A reader of
        // the record must keep to these positions.
        Harvest.addWebViewData(new JSONArray().put(pageViewId).put(url).put(name).put(message)
                .put(line).put(column).put(file).put(stack).put(count).put(firstError).put(empty)
                .put(navigationStart).put(sinceNavigationStart).toString());
    }
}
