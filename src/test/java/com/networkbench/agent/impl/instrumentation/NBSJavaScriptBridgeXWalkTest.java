/*
 * Checks that addXWalkViewBridge registers a bridge under nbsJsBridge only while both Harvest
 * switches are on. Also checks that the bridge's two loggers put records into Harvest in call
 * order. Harvest's state is static, so it is reset after every test.
 */
package com.networkbench.agent.impl.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.networkbench.agent.impl.harvest.Harvest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NBSJavaScriptBridgeXWalkTest {

    @After
    public void resetStatics() {
        Harvest.setWebView_enabled(true);
        Harvest.setHttp_network_enabled(true);
        // Draining the buffer keeps records from one test out of the next test's takeWebViewData.
        Harvest.takeWebViewData();
    }

    private static Object registeredBridge() {
        XWalkView view = new XWalkView(RuntimeEnvironment.getApplication());
        NBSWebChromeXWalkClient.addXWalkViewBridge(view);
        // The shadow returns the object registered under that name, or null when nothing was
        // registered.
        return shadowOf(view).getJavascriptInterface("nbsJsBridge");
    }

    @Test
    public void registersTheBridgeOnlyWithBothSwitchesOn() {
        assertTrue(registeredBridge() instanceof NBSJavaScriptBridge_XWalk);
        Harvest.setWebView_enabled(false);
        // Turning off either switch alone is enough to stop registration.
        assertNull(registeredBridge());
        Harvest.setWebView_enabled(true);
        Harvest.setHttp_network_enabled(false);
        assertNull(registeredBridge());
    }

    @Test
    public void pageReportsComeOutOfHarvestInOrder() throws Exception {
        NBSJavaScriptBridge_XWalk bridge = (NBSJavaScriptBridge_XWalk) registeredBridge();
        String result = "{\"rm\":\"{}\",\"em\":\"[]\",\"cpm\":\"{}\"}";
        bridge.logJsResult(result);
        bridge.logJsError("pv-1", "https://example.com/page.html", "Error", "Uncaught Error: boom",
                9, 32, "#", "Error: boom", 1, 1, "", 1797410514663L, 62L);

        List<String> records = Harvest.takeWebViewData();
        assertEquals(2, records.size());
        assertEquals(result, records.get(0));
        // The error record is read back as a JSON array to check that each argument kept its
        // position: 13 fields, with the page view id at 0 and column 32 at 5.
        JSONArray error = new JSONArray(records.get(1));
        assertEquals(13, error.length());
        assertEquals("pv-1", error.getString(0));
        assertEquals(32, error.getInt(5));
        assertEquals("#", error.getString(6));
        assertEquals(1797410514663L, error.getLong(11));
        assertEquals(62L, error.getLong(12));
        // The second take is empty, which shows the first take cleared the buffer.
        assertEquals(0, Harvest.takeWebViewData().size());
    }
}
