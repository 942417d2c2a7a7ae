package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Info queries through the facade: the app key, a device id stable across setups, the user id as set; null before setup. */
public class InfoQueriesTest extends StandInTest {

    @Test
    public void infoQueriesFollowSetupAndTheUser() throws Exception {
        assertNull(Apptimize.getAppKey());
        assertNull(Apptimize.getDeviceId());
        assertNull(Apptimize.getUserId());

        setup("test-key");
        assertEquals("test-key", Apptimize.getAppKey());
        String deviceId = Apptimize.getDeviceId();
        assertNotNull(deviceId);
        Apptimize.setUserId("user-1");
        assertEquals("user-1", Apptimize.getUserId());

        setup("test-key");
        assertEquals(deviceId, Apptimize.getDeviceId());
    }
}
