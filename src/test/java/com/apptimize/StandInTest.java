package com.apptimize;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/**
 * Test helper: each test gets a stand-in server on a temporary folder, the SDK not yet set up
 * (the facade's statics are cleared), and ways to set it up against the stand-in and to wait for its threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File files;
    protected File uploads;
    protected StandInServer server;

    @Before
    public void startStandIn() throws IOException {
        Apptimize.core = null;
        Apptimize.callGuard = null;
        files = folder.newFolder("files");
        uploads = folder.newFolder("uploads");
        server = new StandInServer(files, uploads, 0, 0);
    }

    @After
    public void stopStandIn() throws IOException {
        server.close();
    }

    /** Options that point the SDK at the stand-in, with the given start-up properties. */
    protected ApptimizeOptions options(Properties properties) {
        return new ApptimizeOptions().setServerUrl(server.httpUrl()).setDashboardAddress(server.dashboardAddress())
                .setProperties(properties);
    }

    /** Sets the SDK up on the test's Application against the stand-in. */
    protected void setup(String appKey) throws ConfigurationException {
        Apptimize.setup(RuntimeEnvironment.getApplication(), appKey, options(new Properties()));
    }

    /** Puts a file where the stand-in serves it, at path (e.g. "config/key"). */
    protected void serve(String path, String content) throws IOException {
        File file = new File(files, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Hands the manager a config as NetworkTask does after ExperimentConfig.fromJson (which reads every key as "" and
     * parses no config), with one upload endpoint.
     */
    protected ExperimentManager handConfig(String endpoint) throws Exception {
        Constructor<ExperimentConfig> make = ExperimentConfig.class.getDeclaredConstructor(int.class, String.class, int.class,
                List.class, List.class, RuleContext.class, EventSink.class, List.class, List.class, List.class, List.class);
        make.setAccessible(true);
        List<Object> none = Collections.emptyList();
        JSONObject empty = new JSONObject();
        ExperimentConfig config = make.newInstance(4, "config", 1, none, Arrays.asList(endpoint),
                RuleContext.fromJson(empty, Apptimize.environment), EventSink.fromJson(empty, Apptimize.environment), none, none, none, none);
        ExperimentManager manager = Apptimize.core.getExperimentManager();
        manager.queueEvent(config, server.httpUrl() + "/config/" + endpoint, "etag", false);
        return manager;
    }

    /** Runs the main looper and the SDK's threads until the condition holds, or fails after ten seconds. */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Lets the main looper and the SDK's threads run for a moment. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
