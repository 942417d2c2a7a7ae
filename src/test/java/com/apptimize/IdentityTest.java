package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** User identity: the user id is kept across setups and cleared by null; the device id stays the same. */
public class IdentityTest extends StandInTest {

    @Test
    public void theUserIdIsKeptAcrossSetupsAndTheDeviceIdIsStable() throws Exception {
        setup("identity-key");
        String device = Apptimize.getDeviceId();
        assertNotNull(device);
        Apptimize.setUserId("carol");
        assertEquals("carol", Apptimize.getUserId());

        setup("identity-key");
        assertEquals("carol", Apptimize.getUserId());
        assertEquals(device, Apptimize.getDeviceId());

        Apptimize.setUserId(null);
        assertNull(Apptimize.getUserId());
        setup("identity-key");
        assertNull(Apptimize.getUserId());
    }
}
