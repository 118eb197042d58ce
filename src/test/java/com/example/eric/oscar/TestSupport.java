package com.example.eric.oscar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eric.oscar.activity.OCardListActivity;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.SPUtils;
import com.example.eric.oscar.fragment.OMoreFragment;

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

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OscarServer;

/** Shared by the tests: the server stand-in, the main looper, the screens the app asks for. */
public final class TestSupport {

    /** The seeded account the tests log in with, its first card, and the id card certifyAccount gives it. */
    public static final String SEEDED_PHONE = "13800138000";
    public static final String CARD = "8880160000000000011";
    public static final String ID_CARD = "110105199003071239";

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

    /** For a @Rule: a fresh server with the seeded account logged in before each test, stopped after it. */
    public static TestRule loggedInServer() {
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                startServer();
                try {
                    login(SEEDED_PHONE, "123456");
                    test.evaluate();
                } finally {
                    stopServer();
                }
            }
        };
    }

    /** The seeded account's record in the server's db. */
    public static JSONObject account() {
        synchronized (server) {
            return server.db.getJSONObject("accounts").getJSONObject(SEEDED_PHONE);
        }
    }

    /** Marks the seeded account name-checked (张三, ID_CARD) with this pay password (null: none). */
    public static void certifyAccount(String payPassword) {
        synchronized (server) {
            account().fluentPut("certified", true).fluentPut("realName", "张三").fluentPut("idCard", ID_CARD)
                    .fluentPut("payPwd", payPassword);
        }
    }

    /** A card's balance on the server, e.g. "1000.00". */
    public static String balance(String cardNo) {
        return server.db.getJSONObject("cards").getJSONObject(cardNo).getBigDecimal("balance").toPlainString();
    }

    /** The session sign the app stored at login. */
    public static String sessionSign() {
        return SPUtils.getString(BaseApplication.getInstance(), "sign");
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

    /** Waits until the latest toast shows text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses OK on the latest alert dialog, forgets that dialog, then lets the main looper run what OK posted. */
    public static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view with this id, then lets the main looper run what the click posted. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static boolean isVisible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Row position of a list, as its adapter makes it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps item position of a list or grid with the view its adapter makes. */
    public static void tapItem(AdapterView<?> view, int position) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** 更多, the home grid's last item, then the row rowId of the 更多 screen: the screen it opens. */
    public static <T extends Activity> T openMoreRow(OMainActivity main, int rowId, Class<T> screen) {
        GridView grid = main.findViewById(R.id.oscar_gradview);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof OMoreFragment
                && main.findViewById(rowId) != null);
        main.findViewById(rowId).performClick();
        return next(main, screen);
    }

    /** Taps the card field, picks the card in OCardListActivity and hands its result back as Android would. */
    public static void pickCard(Activity from, String cardNo) {
        click(from, R.id.cardNumText_et);
        OCardListActivity cards = next(from, OCardListActivity.class);
        ListView list = cards.findViewById(R.id.card_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int position = 0;
        while (!text(row(list, position), R.id.allscore_num).equals(cardNo)) {
            position++;
        }
        list.performItemClick(null, position, position);
        waitFor(cards::isFinishing);
        shadowOf(from).receiveResult(cards.getIntent(), shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
    }

    /** Asks for the SMS code, then confirms with the pay password and that code. */
    public static void payWithSmsCode(Activity screen, String payPassword) {
        click(screen, R.id.captchaBtn);
        waitFor(() -> server.smsCode(SEEDED_PHONE) != null);
        type(screen, R.id.payPwd_tv, payPassword);
        type(screen, R.id.captchaText, server.smsCode(SEEDED_PHONE));
        click(screen, R.id.rechargeBtn);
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
