/*
 * Writes agent messages to Android's log under one fixed tag, l at info level and d at debug.
 */
package com.networkbench.agent.impl.f;

import android.util.Log;

/**
 * The agent's logger: every message goes to android.util.Log under one tag.
 */
public class f {
    private static final String TAG = "NBSAgent";

    public static void l(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
