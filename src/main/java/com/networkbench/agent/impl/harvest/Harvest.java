/*
 * Holds two process-wide switches and a buffer of web view records. The bridge appends records as
 * pages report them, and a reader drains them all at once with takeWebViewData.
 */
package com.networkbench.agent.impl.harvest;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's switches, and the web view data that the JavaScript bridge hands on. Pages call the
 * bridge on the renderer's thread, so the store is guarded by the class lock.
 */
public class Harvest {
    /**
     * The switches are volatile and read without the lock, so a change is seen by other threads at
     * once.
     */
    private static volatile boolean http_network_enabled = true;
    private static volatile boolean webView_enabled = true;
    private static List<String> webViewData = new ArrayList<String>();

    public static boolean isHttp_network_enabled() {
        return http_network_enabled;
    }

    public static void setHttp_network_enabled(boolean enabled) {
        http_network_enabled = enabled;
    }

    public static boolean isWebView_enabled() {
        return webView_enabled;
    }

    public static void setWebView_enabled(boolean enabled) {
        webView_enabled = enabled;
    }

    /** Keeps one record from a page, in arrival order. */
    public static synchronized void addWebViewData(String record) {
        webViewData.add(record);
    }

    /** Returns the records held, oldest first, and clears them. */
    public static synchronized List<String> takeWebViewData() {
        // Swapping in a new list under the lock hands the old one wholly to the caller. Adds made
        // after the swap land in the new list, and a second take right away returns an empty list.
        List<String> records = webViewData;
        webViewData = new ArrayList<String>();
        return records;
    }
}
