package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** The start: setup through the facade builds the SDK, and its first request reaches the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void setupSetsCoreAndFetchesTheConfig() throws Exception {
        File files = folder.newFolder("files");
        new File(files, "config").mkdirs();
        Files.write(new File(files, "config/test-key").toPath(), "{\"\": 4}".getBytes());
        try (StandInServer server = new StandInServer(files, folder.newFolder("uploads"), 0, 0)) {
            Apptimize.setup(RuntimeEnvironment.getApplication(), "test-key",
                    new ApptimizeOptions().setServerUrl(server.httpUrl()).setDashboardAddress(server.dashboardAddress()));

            assertNotNull(Apptimize.core);
            assertNotNull(Apptimize.callGuard);
            long deadline = System.currentTimeMillis() + 10000;
            while (!server.requests().contains("GET /config/test-key") && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertTrue(server.requests().toString(), server.requests().contains("GET /config/test-key"));
        }
    }
}
