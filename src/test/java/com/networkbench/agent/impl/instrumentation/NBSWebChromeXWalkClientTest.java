/*
 * Tests initJSMonitorXWalk. A script is evaluated, and JavaScript switched on, only from
 * progressControl up, and only while both g.k().Q() and the Harvest network switch are on. At most
 * ten injections happen until a progress-100 call resets a static counter. The view subclass
 * records each script it is asked to evaluate. The counter and switches are static, so they are
 * reset both before and after each test.
 */
package com.networkbench.agent.impl.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.ValueCallback;

import com.networkbench.agent.impl.harvest.Harvest;
import com.networkbench.agent.impl.util.g;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NBSWebChromeXWalkClientTest {
    private final List<String> scripts = new ArrayList<String>();
    private XWalkView view;

    @Before
    public void setUp() {
        // The subclass records each script and then forwards the call, so the view behaves as
        // before.
        view = new XWalkView(RuntimeEnvironment.getApplication()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
                super.evaluateJavascript(script, callback);
            }
        };
        // Resetting in setUp as well clears a counter left raised by any earlier use in the
        // process.
        resetStatics();
    }

    @After
    public void resetStatics() {
        g.k().setJsMonitorEnabled(true);
        Harvest.setHttp_network_enabled(true);
        // A progress-100 call on another view clears the static injection counter.
        NBSWebChromeXWalkClient.initJSMonitorXWalk(new XWalkView(RuntimeEnvironment.getApplication()), 100);
    }

    @Test
    public void injectsTheScriptFromTheThresholdOn() {
        // One below the threshold, nothing is evaluated and JavaScript stays off. So the settings
        // change happens only together with injection.
        NBSWebChromeXWalkClient.initJSMonitorXWalk(view, NBSWebChromeXWalkClient.progressControl - 1);
        assertEquals(0, scripts.size());
        assertFalse(view.getSettings().getJavaScriptEnabled());

        NBSWebChromeXWalkClient.initJSMonitorXWalk(view, NBSWebChromeXWalkClient.progressControl);
        assertEquals(1, scripts.size());
        // The injected script refers to the bridge by the name it is registered under.
        assertTrue(scripts.get(0).contains("nbsJsBridge"));
        assertTrue(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void eachSwitchOffStopsInjection() {
        g.k().setJsMonitorEnabled(false);
        // Progress 50 injects when both switches are on, as the last test shows. So the empty list
        // here is due to the switches alone.
        NBSWebChromeXWalkClient.initJSMonitorXWalk(view, 50);
        g.k().setJsMonitorEnabled(true);
        Harvest.setHttp_network_enabled(false);
        NBSWebChromeXWalkClient.initJSMonitorXWalk(view, 50);
        assertEquals(0, scripts.size());
        assertFalse(view.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void injectsAtMostTenTimesUntilProgress100() {
        // Eleven calls at the same progress give only ten scripts, so the eleventh call is refused
        // by the cap.
        for (int i = 0; i < 11; i++) {
            NBSWebChromeXWalkClient.initJSMonitorXWalk(view, 50);
        }
        assertEquals(10, scripts.size());
        // These two calls add one script between them. This shows that a progress-100 call lets
        // injection resume past the cap.
        NBSWebChromeXWalkClient.initJSMonitorXWalk(view, 100);
        NBSWebChromeXWalkClient.initJSMonitorXWalk(view, 50);
        assertEquals(11, scripts.size());
    }
}
