package com.example.eric.oscar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.OscarServer;

/** Shared by the tests: the server stand-in, the main looper, the screens the app asks for. */
public final class TestSupport {

    public static OscarServer server;

    private TestSupport() {
    }

    /** Starts a fresh server and points the app's request queue at it. */
    public static OscarServer startServer() {
        server = OscarServer.start();
        System.setProperty("oscar.server", server.url());
        return server;
    }

    public static void stopServer() {
        System.clearProperty("oscar.server");
        if (server != null) {
            server.stop();
        }
    }

    /** Idles the main looper until cond holds (Volley answers arrive through it), 30 s at most. */
    public static void waitFor(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until every queued request has been answered on the main looper. */
    public static void waitForRequests() {
        RequestQueue queue = ((BaseApplication) BaseApplication.getInstance()).getRequestQueue();
        waitFor(() -> {
            int[] inFlight = new int[1];
            queue.cancelAll(request -> ++inFlight[0] < 0);
            return inFlight[0] == 0;
        });
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until from asks for a screen, checks its class and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        if (!cls.getName().equals(started[0].getComponent().getClassName())) {
            fail("expected " + cls.getName() + " but " + started[0].getComponent().getClassName() + " was started");
        }
        return launch(cls, started[0]);
    }

    /** Logs the seeded account in on the server and stores its session as the login screen does. */
    public static void login(String phone, String pwd) {
        String sign = post("/app/ac/login", "acct=" + phone + "&pwd=" + pwd).getJSONObject("data").getString("sign");
        assertNotNull(sign);
        SPUtils.setString(BaseApplication.getInstance(), "sign", sign);
        SPUtils.setString(BaseApplication.getInstance(), "acct", phone);
    }

    /** Posts a form to the server directly, as a second device would. */
    public static JSONObject post(String path, String form) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + path).openConnection();
            conn.setDoOutput(true);
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return JSON.parseObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for an alert dialog and returns its message. */
    public static String dialogMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
