/*
 * Drives the activity lifecycle through Robolectric and checks the command channel and session
 * log. Stopping the only activity must disconnect the channel; restarting it must trigger a
 * refresh and reconnect while keeping the same session object. A second test builds a
 * SessionEventLog directly and checks that a background outlasting the session timeout logs an end
 * and a new start.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The activity lifecycle: the background closes the channel; the foreground reopens it, refreshes, and keeps a session that was away briefly. */
public class LifecycleTest extends StandInTest {

    @Test
    public void theBackgroundClosesTheChannelAndAShortOneKeepsTheSession() throws Exception {
        setup("lifecycle-key");
        ExperimentManager manager = Apptimize.core.getExperimentManager();
        CommandChannel channel = Apptimize.core.getCommandChannel();
        AtomicInteger refreshes = new AtomicInteger();
        manager.addListener(refreshes::incrementAndGet);
        // The session field is private, so reflection reads it; assertSame later shows that the
        // brief background did not replace it.
        Field session = SessionEventLog.class.getDeclaredField("session");
        session.setAccessible(true);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        await("the connection", channel::isConnected);
        Object started = session.get(manager.sessionLog);
        assertNotNull(started);

        activity.pause().stop();
        await("the disconnection", () -> !channel.isConnected());

        activity.restart().resume();
        await("the refresh", () -> refreshes.get() > 0);
        await("the reconnection", channel::isConnected);
        assertSame(started, session.get(manager.sessionLog));
    }

    @Test
    public void aBackgroundLongerThanTheSessionTimeoutEndsTheSession() throws Exception {
        // the hidden strings leave one key: {"": 1} sets every setting, the session timeout among them, to 1
        SessionEventLog log = new SessionEventLog(new CustomEventStore(), null, new ConfigSource(SdkSettings.fromJson(new JSONObject("{\"\": 1}"))));
        log.onForeground();
        log.onBackground();
        // The pause must outlast the session timeout so that the second foreground logs an end and
        // then a new start.
        Thread.sleep(5);
        log.onForeground();
        assertEquals("start, end, start", 3, log.getPendingEvents().size());
    }
}
