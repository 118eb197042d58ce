/*
 * Robolectric tests drive the app's start-up screen through four cases: no server listening, an
 * available config with the current version, an unavailable config, and an older version. Each
 * test points the app at a server through the oscar.server system property, either by setting it
 * to a closed port or by calling startServer. tearDown clears that property and stops the server
 * afterwards. launchApp builds the launcher activity from the package manager's launch intent.
 * next waits on the main looper for each screen the previous one asks for, checks its class and
 * launches it.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.pressOk;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.startServer;
import static com.example.eric.oscar.TestSupport.stopServer;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.example.eric.oscar.activity.OLoginActivity;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.activity.OStartActivity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Clears oscar.server and stops the server, so the next test starts from an unset
        // property.
        stopServer();
    }

    /** The launcher as the manifest names it, started as Android starts it. */
    private OStartActivity launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails unless the manifest's launcher entry names OStartActivity.
        assertEquals(OStartActivity.class.getName(), launcher.getComponent().getClassName());
        return launch(OStartActivity.class, launcher);
    }

    @Test
    public void withNoServerTheLauncherGoesOnToTheLoginScreen() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a port the system just handed out, which
        // nothing in this test listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("oscar.server", "http://127.0.0.1:" + closedPort);
        // Even with no server the launcher still moves to the main screen, which then asks for the
        // login screen.
        OMainActivity main = next(launchApp(), OMainActivity.class);
        next(main, OLoginActivity.class);
    }

    @Test
    public void anAvailableConfigAndTheCurrentVersionReachTheMainScreen() {
        startServer();
        next(launchApp(), OMainActivity.class);
        // No alert dialog was raised on the way to the main screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    @Test
    public void anUnavailableConfigShowsItsMessageAndOkEndsTheApp() {
        startServer();
        server.db.getJSONObject("config").put("available", "1");
        server.db.getJSONObject("config").put("message", "系统维护中");
        OStartActivity start = launchApp();
        assertEquals("系统维护中", dialogMessage());
        pressOk();
        // pressOk idles the looper only once, so waitFor keeps idling until the activity is
        // finishing.
        waitFor(start::isFinishing);
        // OK both kills the process and starts no further screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(shadowOf(start).getNextStartedActivity() == null);
    }

    @Test
    public void anOlderVersionAsksToUpgrade() {
        startServer();
        // Changes the server's version name so it no longer matches the version the app sends.
        server.db.getJSONObject("version").put("name", "1.4.0");
        launchApp();
        // Called only to wait until a dialog is showing; its message is then read from the latest
        // dialog along with the title.
        dialogMessage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        assertEquals("发现新版本！请及时更新", shadowOf(dialog).getMessage().toString());
    }
}
