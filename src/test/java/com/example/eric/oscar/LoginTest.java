/*
 * Logs in through OLoginActivity against a server that is started before and stopped after each
 * test. It checks what SPUtils holds under "sign" and "acct" and which screen starts next. logIn
 * launches the login screen, types the phone number and password, clicks login and returns the
 * screen for those checks.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.startServer;
import static com.example.eric.oscar.TestSupport.stopServer;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.example.eric.oscar.activity.OLoginActivity;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.common.SPUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private OLoginActivity logIn(String phone, String pwd) {
        OLoginActivity login = launch(OLoginActivity.class);
        type(login, R.id.phone_et, phone);
        type(login, R.id.loginPwd_et, pwd);
        click(login, R.id.login_Btn);
        return login;
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStoresNothing() {
        OLoginActivity login = logIn("13800138000", "654321");
        assertEquals("账号或密码错误", dialogMessage());
        // After the refused login, both stored values remain empty strings and no screen is
        // started.
        assertEquals("", SPUtils.getString(login, "sign"));
        assertEquals("", SPUtils.getString(login, "acct"));
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void theSeededAccountLogsInAndTheHomeShowsTheTopServices() {
        OLoginActivity login = logIn("13800138000", "123456");
        OMainActivity main = next(login, OMainActivity.class);
        // Only the sign's presence is checked, because its value comes from the server.
        assertTrue(SPUtils.getString(login, "sign").length() > 0);
        assertEquals("13800138000", SPUtils.getString(login, "acct"));
        GridView top = (GridView) main.findViewById(R.id.oscar_gradview_top);
        // Waits for all six grid children before reading their texts in order.
        waitFor(() -> top.getChildCount() == 6);
        List<String> names = texts(top);
        assertEquals(Arrays.asList("充手机", "加油卡", "交固话", "礼品卡", "京东商城", "奥斯卡专区"), names);
    }
}
