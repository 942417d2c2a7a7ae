package com.apptimize;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The start: setup through the facade builds the SDK, and its first request reaches the stand-in server. */
public class StartTest extends StandInTest {

    @Test
    public void setupSetsCoreAndFetchesTheConfig() throws Exception {
        serve("config/test-key", "{\"\": 4}");
        setup("test-key");

        assertNotNull(Apptimize.core);
        assertNotNull(Apptimize.callGuard);
        await("the config request", () -> server.requests().contains("GET /config/test-key"));
    }
}
