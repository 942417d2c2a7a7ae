/*
 * Calls SdkSession's static property helpers directly, without setting up the SDK.
 * validateProperties trims an allowed value in place and rejects any other key with
 * ConfigurationException, while the interval getters parse the value as milliseconds, give null
 * when the key is absent and throw on text that is not a number.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start-up properties. The code's own key names are hidden (they read as ""), so the one
 * allowed key is "" and every getter reads that key.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupPropertiesTest {

    private static Properties properties(String key, String value) {
        Properties properties = new Properties();
        properties.setProperty(key, value);
        return properties;
    }

    /**
     * The fail inside the try throws AssertionError, which is an Error rather than an Exception,
     * so the catch does not swallow it; any other exception is caught and fails the assertTrue
     * with its own text as the message.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("expected a ConfigurationException");
        } catch (Exception e) {
            assertTrue(e.toString(), e instanceof ConfigurationException);
        }
    }

    @Test
    public void anAllowedKeyIsTrimmedAndAnyOtherKeyIsRefused() {
        // The padded value shows, through the getters below, that validation rewrites the stored
        // property to "4000" rather than only reading it trimmed.
        Properties allowed = properties("", "  4000  ");
        SdkSession.validateProperties(allowed);
        assertEquals("4000", allowed.getProperty(""));
        assertEquals("4000", SdkSession.getAppKey(allowed));
        assertEquals("4000", SdkSession.getServerRegion(allowed));
        assertEquals("4000", SdkSession.getPlatform(allowed));
        assertEquals(Long.valueOf(4000), SdkSession.getPollIntervalMs(allowed));
        assertEquals(Long.valueOf(4000), SdkSession.getUploadIntervalMs(allowed));

        assertRefused(() -> SdkSession.validateProperties(properties("appKey", "key")));
    }

    @Test
    public void intervalsHaveAFloorAndMustBeNumbers() {
        // 10 ms lies under the floor and comes back as 3000, while 4000 in the first test is kept.
        assertEquals(Long.valueOf(3000), SdkSession.getPollIntervalMs(properties("", "10")));
        assertEquals(Long.valueOf(3000), SdkSession.getUploadIntervalMs(properties("", "10")));
        assertRefused(() -> SdkSession.getPollIntervalMs(properties("", "soon")));
        assertRefused(() -> SdkSession.getUploadIntervalMs(properties("", "soon")));
        assertEquals(null, SdkSession.getPollIntervalMs(new Properties()));
    }
}
