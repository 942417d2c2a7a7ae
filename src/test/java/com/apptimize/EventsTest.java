/*
 * Tracks four named events or values and two with a null name. It then checks that the custom
 * event store holds exactly the four, and that the session log grew by those four plus a session
 * start.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

/** Events and values: each tracked one is recorded in the custom event store and the session event log; a null name is dropped. */
public class EventsTest extends StandInTest {

    @Test
    public void trackedEventsAndValuesAreRecordedButNotANullName() throws Exception {
        setup("events-key");
        ExperimentManager manager = Apptimize.core.getExperimentManager();
        // The pending count taken before tracking is the baseline, since setup may already have
        // logged events.
        int logged = manager.sessionLog.getPendingEvents().size();

        Apptimize.track("opened");
        Apptimize.track("paid", 2.5);
        Apptimize.addValue("spent", 4.0);
        Apptimize.recordEventWithData("tapped", EventType.CUSTOM_EVENT, Collections.<String, Object>singletonMap("x", 1));
        Apptimize.track(null);
        Apptimize.track(null, 1.0);
        await("four events", () -> manager.getCustomEvents().size() >= 4);
        settle();

        List<Map<String, Object>> events = manager.getCustomEvents();
        Set<Object> names = new HashSet<>();
        // Names are gathered from every map value, so the check does not depend on which key holds
        // the event name.
        for (Map<String, Object> event : events) {
            names.addAll(event.values());
        }
        assertEquals(4, events.size());
        assertTrue(names.toString(), names.containsAll(Arrays.asList("opened", "paid", "spent", "tapped")));
        assertEquals("a session start and the four events", logged + 5, manager.sessionLog.getPendingEvents().size());
    }
}
