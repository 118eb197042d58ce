package com.example.eric.oscar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): launches the app as Android does against the
 * server stand-in, starts each screen the app asks for and prints its name and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                Intent[] started = new Intent[1];
                long deadline = System.currentTimeMillis() + 5000;
                while (started[0] == null && System.currentTimeMillis() < deadline) {
                    TestSupport.waitFor(() -> true);
                    Thread.sleep(50);
                    started[0] = shadowOf(activity).getNextStartedActivity();
                }
                System.out.println(screen.getSimpleName() + ": " + TestSupport.texts(activity.getWindow().getDecorView()));
                intent = started[0];
            }
        } finally {
            TestSupport.stopServer();
        }
    }
}
