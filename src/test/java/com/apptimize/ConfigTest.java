/*
 * Exercises config handling: ETag polling seen through the log, listener calls after a handed
 * config, and SdkSettings equality. The poll test reads Robolectric's log to learn which ETag each
 * 304 answered, so it depends on the exact "config not modified: " prefix.
 */
package com.apptimize;

import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Config: the poll sends the ETag it has and fetches a changed document; listeners are told of an applied config; settings that differ in screens or triggers are not equal. */
public class ConfigTest extends StandInTest {

    /** The ETags that the poll got a 304 for, in order. */
    private static List<String> notModified() {
        List<String> etags = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Lines are matched by prefix, and the rest of the message is taken as the ETag.
            if (item.msg.startsWith("config not modified: ")) {
                etags.add(item.msg.substring("config not modified: ".length()));
            }
        }
        return etags;
    }

    @Test
    public void thePollSendsTheETagItGotAndFetchesAChangedDocument() throws Exception {
        serve("config/poll-key", "{\"\": 1}");
        Properties properties = new Properties();
        properties.setProperty("", "3000");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "poll-key", options(properties));

        // The first 304 shows the poll sent back the ETag of its first fetch. Once the served
        // document changes, a 304 for a different ETag shows that a fresh fetch happened in
        // between.
        await("a 304 on the ETag of the first response", () -> !notModified().isEmpty());
        String first = notModified().get(0);
        serve("config/poll-key", "{\"\": 2}");
        await("a 304 on the changed document's ETag", () -> !notModified().get(notModified().size() - 1).equals(first));
    }

    @Test
    public void aListenerIsToldWhenAConfigIsApplied() throws Exception {
        setup("listener-key");
        AtomicInteger calls = new AtomicInteger();
        Apptimize.addOnExperimentsProcessedListener(calls::incrementAndGet);

        handConfig("listener-key");

        await("the listener", () -> calls.get() > 0);
    }

    @Test
    public void settingsThatDifferInScreensOrTriggersAreNotEqual() {
        // Each constructor call copies DEFAULTS except one field, screens in the first and
        // triggers in the second, so inequality shows that equals compares that field.
        SdkSettings d = SdkSettings.DEFAULTS;
        assertNotEquals(d, new SdkSettings(d.sessionTimeout, d.uploadInterval, d.retryDelay, d.cacheDuration, d.pages,
                Arrays.asList("home"), d.tags, d.features, d.customAttributes, d.triggers));
        assertNotEquals(d, new SdkSettings(d.sessionTimeout, d.uploadInterval, d.retryDelay, d.cacheDuration, d.pages,
                d.screens, d.tags, d.features, d.customAttributes, Arrays.asList("opened")));
    }
}
