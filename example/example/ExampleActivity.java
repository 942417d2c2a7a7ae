/*
 * Starts the SDK with the server address and dashboard address taken from the launching intent's
 * extras, then reads the "greeting" string variable and tracks two events. It shows the variable's
 * value in a plain TextView. The test runner reads the greeting field after setup, so setup must
 * finish before the variable is read.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ConfigurationException;

/** The example app's screen: starts the SDK against the servers it is given, reads a variable and tracks an event. */
public class ExampleActivity extends Activity {
    static final String APP_KEY = "example-app-key";
    String greeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApptimizeOptions options = new ApptimizeOptions()
                .setServerUrl(getIntent().getStringExtra("serverUrl"))
                .setDashboardAddress(getIntent().getStringExtra("dashboardAddress"));
        try {
            Apptimize.setup(this, APP_KEY, options);
        } catch (ConfigurationException e) {
            // A bad configuration is rethrown unchecked, so onCreate fails instead of the screen
            // running without the SDK.
            throw new IllegalStateException(e);
        }
        // Kept in a field so the runner can print the value the SDK returned; the default applies
        // when the server has no setting.
        greeting = Apptimize.getStringVariable("greeting", "Hello from the default");
        Apptimize.track("example_started");
        Apptimize.track("example_value", 42);
        TextView view = new TextView(this);
        view.setText(greeting);
        setContentView(view);
    }
}
