package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The gate and logging: calls before setup and behind the closed gate are skipped; the log level filters the gate's lines. */
public class GateTest extends StandInTest {

    private static boolean logged(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.VERBOSE && item.msg.equals(call)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void callsBeforeSetupAndBehindTheClosedGateAreSkipped() throws Exception {
        assertNull(Apptimize.getAppKey());
        setup("gate-key");
        assertEquals("gate-key", Apptimize.getAppKey());

        // With the code's strings hidden no stored or served list can name this device: the gate's own switch closes it.
        Apptimize.callGuard.setEnabled(true);
        assertNull(Apptimize.getAppKey());
        try {
            Logger.setLogLevel(ApptimizeOptions.LogLevel.WARNING);
            assertNull(Apptimize.getAttribute("plan"));
            assertFalse(logged("getAttribute"));
        } finally {
            Logger.setLogLevel(ApptimizeOptions.LogLevel.VERBOSE);
        }
        assertNull(Apptimize.getAttribute("plan"));
        assertTrue(logged("getAttribute"));
    }
}
