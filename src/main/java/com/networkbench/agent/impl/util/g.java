package com.networkbench.agent.impl.util;

/**
 * The agent's settings, one instance for the process.
 */
public class g {
    private static final g instance = new g();
    private volatile boolean jsMonitorEnabled = true;

    public static g k() {
        return instance;
    }

    /** Whether JavaScript monitoring of web views is on. */
    public boolean Q() {
        return jsMonitorEnabled;
    }

    public void setJsMonitorEnabled(boolean enabled) {
        jsMonitorEnabled = enabled;
    }
}
