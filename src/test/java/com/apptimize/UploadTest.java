/*
 * Each test sets up the SDK against the server and passes the manager a config, through
 * handConfig, whose one upload endpoint is "upload-key". It then checks uploads by counting POST
 * request lines to that endpoint and by reading the newest file the server stored. Counts are
 * taken before each action so that uploads made at start-up are not credited to it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Upload of results: on the upload timer and when the app goes to the background, with the ids in the stored record; an upload that takes every event still moves the state's version on. */
public class UploadTest extends StandInTest {

    /**
     * Only exact POST lines to the upload endpoint count, so the config GET and any other path are
     * ignored.
     */
    private int posts() {
        return Collections.frequency(server.requests(), "POST /events/upload-key");
    }

    /** The record (the first part) of the newest stored upload. */
    private JSONObject lastRecord() throws Exception {
        File[] files = uploads.listFiles();
        // Stored names begin with the server's upload counter: the twelfth upload to
        // /events/upload-key is "12_events_upload-key.json", whose part before "_" is 12. Sorting
        // those numbers keeps "10_" after "9_", which a plain name sort would not.
        Arrays.sort(files, (a, b) -> Integer.compare(Integer.parseInt(a.getName().split("_")[0]), Integer.parseInt(b.getName().split("_")[0])));
        return new JSONArray(new String(Files.readAllBytes(files[files.length - 1].toPath()), "UTF-8")).getJSONObject(0);
    }

    @Test
    public void theTimerUploadsTheDeviceAndUserIdsAndANewUserAfterwards() throws Exception {
        Properties properties = new Properties();
        // The one key the getters read is "", so 3000 sets both intervals, and the upload timer
        // fires within the ten seconds that await allows.
        properties.setProperty("", "3000");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "upload-key", options(properties));
        Apptimize.setUserId("alice");
        handConfig("upload-key");

        await("the timer's upload", () -> posts() > 0);
        assertEquals("alice", lastRecord().getString("primaryId"));
        assertEquals(Apptimize.getDeviceId(), lastRecord().getString("secondaryId"));

        int before = posts();
        Apptimize.setUserId("bob");
        await("the next upload", () -> posts() > before);
        assertEquals("bob", lastRecord().getString("primaryId"));
    }

    @Test
    public void goingToTheBackgroundUploads() throws Exception {
        setup("upload-key");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ExperimentManager manager = handConfig("upload-key");
        await("the config", () -> manager.getCurrentState() != null);
        settle();
        int before = posts();

        activity.pause().stop();
        await("the background upload", () -> posts() > before);
        assertEquals(Apptimize.getDeviceId(), lastRecord().getString("secondaryId"));
    }

    @Test
    public void anUploadThatTakesEveryEventStillMovesTheVersionOn() throws Exception {
        setup("upload-key");
        ExperimentManager manager = handConfig("upload-key");
        await("the config", () -> manager.getCurrentState() != null);
        settle();
        Field field = ExperimentManager.class.getDeclaredField("metricsTracker");
        field.setAccessible(true);
        MetricsTracker tracker = (MetricsTracker) field.get(manager);
        tracker.update(new HashMap<Long, TrackedEvent>(), Arrays.asList(new TrackedEvent("key", "name")));
        int before = posts();

        // posts() is checked right after this call with no await, so the test relies on
        // sendPendingData finishing its POST before it returns.
        manager.sendPendingData();

        assertTrue(posts() > before);
        assertTrue(tracker.getState().getEventList().isEmpty());
        assertTrue("the emptied state is newer than the uploaded one", tracker.getState().getVersion() > tracker.getLastVersion());
    }
}
