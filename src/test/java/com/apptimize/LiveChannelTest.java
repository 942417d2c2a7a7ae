/*
 * Starts an activity to open the live channel and checks its traffic on the test server. It
 * expects a connect frame naming the app key and device id, a frame carrying a newly defined
 * variable, and a refresh after a POST to the command endpoint.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The live-preview channel: it connects on the first Activity start and says whose it is, sends defined variables, and refreshes on a dashboard command. */
public class LiveChannelTest extends StandInTest {

    @Test
    public void theChannelSaysWhoItIsSendsVariablesAndRefreshesOnACommand() throws Exception {
        setup("channel-key");
        AtomicInteger refreshes = new AtomicInteger();
        Apptimize.core.getExperimentManager().addListener(refreshes::incrementAndGet);
        Robolectric.buildActivity(Activity.class).setup();
        // The frame is matched as an exact string, so key order and the null region must match the
        // serialization.
        String hello = "{\"appKey\":\"channel-key\",\"deviceId\":\"" + Apptimize.getDeviceId() + "\",\"region\":null}";
        await("the connect frame", () -> server.frames().contains(hello));

        Apptimize.defineVariable(ApptimizeVar.createString("channelVar", "a"));
        await("a frame with the variable", () -> server.frames().stream().anyMatch(f -> f.contains("\"channelVar\"")));

        // The count is taken just before the POST, so refreshes caused by connecting cannot
        // satisfy the await.
        int before = refreshes.get();
        HttpURLConnection post = (HttpURLConnection) new URL(server.httpUrl() + "/dashboard/command").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        await("the refresh", () -> refreshes.get() > before);
    }
}
