/*
 * Runs one page load as an app would. It registers the bridge, feeds rising progress values to
 * initJSMonitorXWalk and prints whether each step evaluated the script. It then calls the bridge
 * as the page script would and prints what Harvest collected. Nothing resets the static switches
 * here, so it relies on their default of on.
 */
package com.networkbench.agent.impl.instrumentation;

import static org.robolectric.Shadows.shadowOf;

import com.networkbench.agent.impl.harvest.Harvest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

/**
 * The library as an app and Crosswalk would use it, for one page load. Run it with
 * mvn -B test -Dtest=XWalkExample
 */
@RunWith(RobolectricTestRunner.class)
public class XWalkExample {
    @Test
    public void run() {
        XWalkView view = new XWalkView(RuntimeEnvironment.getApplication());
        // The shadow exposes the last evaluated callback and the registered interfaces, which the
        // plain view does not.
        ShadowWebView shadow = shadowOf(view);
        NBSWebChromeXWalkClient.addXWalkViewBridge(view);

        for (int progress : new int[]{10, 30, 60, 100}) {
            // Each injection hands the view a new callback.
            Object before = shadow.getLastEvaluatedJavascriptCallback();
            NBSWebChromeXWalkClient.initJSMonitorXWalk(view, progress);
            // The callbacks are compared by reference. A different object means evaluateJavascript
            // ran during this step.
            boolean injected = shadow.getLastEvaluatedJavascriptCallback() != before;
            System.out.println("progress " + progress + ": script evaluated: " + injected);
        }

        // The stand-in runs no JavaScript, so call the bridge as the injected script would.
        NBSJavaScriptBridge_XWalk bridge =
                (NBSJavaScriptBridge_XWalk) shadow.getJavascriptInterface("nbsJsBridge");
        // Prints 2000, 4000, 4000 and 7000 unless a field was assigned elsewhere in the process.
        System.out.println("thresholds: sfp " + bridge.sfp() + ", sfs " + bridge.sfs()
                + ", its " + bridge.its() + ", spt " + bridge.spt());
        // The rm, em and cpm values are themselves JSON text inside strings, and Harvest keeps the
        // whole report unchanged.
        bridge.logJsResult("{\"rm\":\"{\\\"res\\\":[]}\",\"em\":\"[]\",\"cpm\":\"{\\\"ul\\\":\\\"https://example.com/page.html\\\",\\\"le\\\":420}\"}");
        bridge.logJsError("a9cdf1cc-78a1-4bb5-b27c-d56c15986c08", "https://example.com/page.html",
                "Error", "Uncaught Error: boom", 9, 32, "#",
                "Error: boom\n    at https://example.com/page.html:9:38", 1, 1, "", 1797410514663L, 62L);
        // Draining prints the page result first and then the 13-field error array, in the order
        // the bridge received them.
        for (String record : Harvest.takeWebViewData()) {
            System.out.println("Harvest: " + record);
        }
    }
}
