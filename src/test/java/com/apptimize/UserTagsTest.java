package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

/** User tags: a key list fetched from the server becomes the user's tag; a missing list drops it. */
public class UserTagsTest extends StandInTest {

    @Test
    public void aFetchedKeyListBecomesATagAndAMissingOneDropsIt() throws Exception {
        serve("lists/vip", "[\"a\", \"b\"]");
        setup("tags-key");
        ExperimentManager manager = Apptimize.core.getExperimentManager();
        Field field = ExperimentManager.class.getDeclaredField("tagProvider");
        field.setAccessible(true);
        UserTagManager tags = (UserTagManager) field.get(manager);
        String url = server.httpUrl() + "/lists/vip";

        // As TagCallbacks fetches a list that a config reads (with the code's strings hidden no config can build its URL).
        UrlFetchTask fetch = new UrlFetchTask(tags, url, (KeyValueSink) tags.getCallbacks());
        fetch.run();
        assertTrue(server.requests().contains("GET /lists/vip"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), manager.getTags().get(url));

        new File(files, "lists/vip").delete();
        fetch.run();
        assertFalse(manager.getTags().containsKey(url));
    }
}
