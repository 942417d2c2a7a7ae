package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import org.junit.Test;

/** Info queries through the facade: the tests, instant updates and timed events (none without a config), the app key, a device id stable across setups, the user id as set; null before setup. */
public class InfoQueriesTest extends StandInTest {

    @Test
    public void infoQueriesFollowSetupAndTheUser() throws Exception {
        assertNull(Apptimize.getAppKey());
        assertNull(Apptimize.getDeviceId());
        assertNull(Apptimize.getUserId());
        assertNull(Apptimize.getTestInfo());
        assertNull(Apptimize.getInstantUpdateOrWinnerInfo());
        assertNull(Apptimize.getTimedEvents());

        setup("test-key");
        assertEquals("test-key", Apptimize.getAppKey());
        assertEquals(Collections.emptyMap(), Apptimize.getTestInfo());
        assertEquals(Collections.emptyMap(), Apptimize.getInstantUpdateOrWinnerInfo());
        assertEquals(Collections.emptyMap(), Apptimize.getTimedEvents());
        String deviceId = Apptimize.getDeviceId();
        assertNotNull(deviceId);
        Apptimize.setUserId("user-1");
        assertEquals("user-1", Apptimize.getUserId());

        setup("test-key");
        assertEquals(deviceId, Apptimize.getDeviceId());
    }
}
