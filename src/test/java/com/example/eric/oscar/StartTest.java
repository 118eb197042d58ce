package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.next;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.example.eric.oscar.activity.OLoginActivity;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.activity.OStartActivity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        System.clearProperty("oscar.server");
    }

    @Test
    public void withNoServerTheLauncherGoesOnToTheLoginScreen() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("oscar.server", "http://127.0.0.1:" + closedPort);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(OStartActivity.class.getName(), launcher.getComponent().getClassName());

        OStartActivity start = launch(OStartActivity.class, launcher);
        OMainActivity main = next(start, OMainActivity.class);
        next(main, OLoginActivity.class);
    }
}
