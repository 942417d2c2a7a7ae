/*
 * assertDefaults runs once while Apptimize.core is still null and once after setup, and both times
 * each getter must give the default passed in. The second test waits for the dashboard socket,
 * which connects only after an activity is up, and then for a single frame naming both defined
 * variables.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Dynamic variables through the facade: defaults before and after setup, and the registry sent to the dashboard. */
public class VariablesTest extends StandInTest {

    private static void assertDefaults() {
        assertEquals("fallback", Apptimize.getStringVariable("label", "fallback"));
        assertEquals(7, Apptimize.getIntegerVariable("count", 7));
        // A variable created with a null default still gives the value passed to getVariableValue.
        assertEquals("given", Apptimize.getVariableValue(ApptimizeVar.createString("nodefault", null), "given"));
        assertFalse(Apptimize.isFeatureFlagOn("flag"));
    }

    @Test
    public void variablesGiveTheirDefaultsBeforeAndAfterSetup() throws Exception {
        assertDefaults();
        setup("test-key");
        assertDefaults();
    }

    @Test
    public void definedVariablesReachTheDashboard() throws Exception {
        setup("test-key");
        Robolectric.buildActivity(Activity.class).setup();
        await("the dashboard connection", () -> Apptimize.core.getCommandChannel().transport.isConnected());

        Apptimize.defineVariable(ApptimizeVar.createString("firstVar", "a"));
        Apptimize.defineVariable(ApptimizeVar.createInteger("secondVar", 2));
        await("a frame naming both variables", () -> server.frames().stream()
                .anyMatch(f -> f.contains("\"firstVar\"") && f.contains("\"secondVar\"")));
    }
}
