package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.apptimize.Apptimize;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

/**
 * Runs the example under Robolectric (the host here) against the stand-in server, which it starts on 127.0.0.1
 * with the files of stubs/files; uploads go to target/uploads. README: mvn -B -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        try (StandInServer server = new StandInServer(new File("stubs/files"), new File("target/uploads"), 0, 0)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra("serverUrl", server.httpUrl())
                    .putExtra("dashboardAddress", server.dashboardAddress());
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
            settle();
            System.out.println("[example] variable greeting = " + controller.get().greeting);
            System.out.println("[example] app key = " + Apptimize.getAppKey() + ", device id = " + Apptimize.getDeviceId());
            System.out.println("[example] test info = " + Apptimize.getTestInfo());
            controller.pause().stop();
            settle();
            controller.destroy();
            System.out.println("[example] the stand-in received: " + server.requests());
            System.out.println("[example] dashboard frames: " + server.frames());
        }
    }

    /** Lets the SDK's threads and the main looper run for a moment. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
