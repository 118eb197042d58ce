package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.login;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OCofirmPayPwdActivity;
import com.example.eric.oscar.activity.OFindPayPwdActivity;
import com.example.eric.oscar.activity.OLoginActivity;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.activity.OModiPaswdActivity;
import com.example.eric.oscar.activity.OModifyLoginPwdActivity;
import com.example.eric.oscar.activity.OModifyPayPwdActivity;
import com.example.eric.oscar.activity.ONameAuthenActivity;
import com.example.eric.oscar.activity.OOscarHelpActivity;
import com.example.eric.oscar.activity.OSetPayPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private static final String PHONE = "13800138000";
    private static final String ID = "110105199003071239";

    @Before
    public void setUp() {
        TestSupport.startServer();
        login(PHONE, "123456");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private JSONObject account() {
        return server.db.getJSONObject("accounts").getJSONObject(PHONE);
    }

    private void setAccount(boolean certified, String payPwd) {
        synchronized (server) {
            account().put("certified", certified);
            account().put("idCard", certified ? ID : null);
            account().put("payPwd", payPwd);
        }
    }

    /** 更多 on the home grid, then the 密码管理 row. */
    private OModiPaswdActivity passwordScreen() {
        OMainActivity main = launch(OMainActivity.class);
        GridView grid = main.findViewById(R.id.oscar_gradview);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        waitFor(() -> main.findViewById(R.id.passwd_rl) != null);
        main.findViewById(R.id.passwd_rl).performClick();
        return next(main, OModiPaswdActivity.class);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void okDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
    }

    @Test
    public void modifyPayPasswordRefusesAWrongOldOneAndTakesTheRightOne() {
        setAccount(true, "111111");
        OModiPaswdActivity rows = passwordScreen();
        waitFor(() -> shown(rows, R.id.mode_passwd_rl));
        assertTrue(shown(rows, R.id.find_passwd_rl));
        assertFalse(shown(rows, R.id.set_PwdArea));

        rows.findViewById(R.id.mode_passwd_rl).performClick();
        OModifyPayPwdActivity modify = next(rows, OModifyPayPwdActivity.class);
        tap(modify, R.id.nextStepBtn);
        assertEquals("请输入原支付密码", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.olePayPwd, "999999");
        type(modify, R.id.payPwd, "654321");
        type(modify, R.id.confirmPwdText, "654320");
        tap(modify, R.id.nextStepBtn);
        assertEquals("请保证两次密码输入一致", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.confirmPwdText, "654321");
        tap(modify, R.id.nextStepBtn);
        assertEquals("原支付密码错误", dialogMessage());
        assertEquals("111111", account().getString("payPwd"));
        okDialog();
        assertTrue(modify.isFinishing());

        rows.findViewById(R.id.mode_passwd_rl).performClick();
        modify = next(rows, OModifyPayPwdActivity.class);
        type(modify, R.id.olePayPwd, "111111");
        type(modify, R.id.payPwd, "654321");
        type(modify, R.id.confirmPwdText, "654321");
        tap(modify, R.id.nextStepBtn);
        assertEquals("支付密码修改成功", dialogMessage());
        assertEquals("654321", account().getString("payPwd"));

        shadowOf(modify).clickMenuItem(R.id.action_home);
        next(modify, OOscarHelpActivity.class);
    }

    @Test
    public void withoutPayPasswordOnlyTheSetRowShowsAndLeadsToNameCheckOrSetting() {
        setAccount(false, null);
        OModiPaswdActivity rows = passwordScreen();
        waitFor(() -> shown(rows, R.id.set_PwdArea));
        assertFalse(shown(rows, R.id.mode_passwd_rl));
        assertFalse(shown(rows, R.id.find_passwd_rl));
        TestSupport.waitForRequests();
        rows.findViewById(R.id.set_PwdArea).performClick();
        next(rows, ONameAuthenActivity.class);

        setAccount(true, null);
        rows.findViewById(R.id.set_PwdArea).performClick();
        OSetPayPwdActivity set = next(rows, OSetPayPwdActivity.class);
        type(set, R.id.newLoginPwd, "246810");
        type(set, R.id.confirmPwdText, "246810");
        tap(set, R.id.nextStepBtn);
        assertEquals("支付密码设置成功", dialogMessage());
        assertEquals("246810", account().getString("payPwd"));
    }

    @Test
    public void findPayPasswordChecksIdAndCodeThenSetsANewOne() {
        setAccount(true, "111111");
        OModiPaswdActivity rows = passwordScreen();
        waitFor(() -> shown(rows, R.id.find_passwd_rl));
        rows.findViewById(R.id.find_passwd_rl).performClick();
        OFindPayPwdActivity find = next(rows, OFindPayPwdActivity.class);

        tap(find, R.id.captchaSendBtn);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.carNum_et, "11010519900307123");
        type(find, R.id.captchaText, server.smsCode(PHONE));
        tap(find, R.id.nextStepBtn);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(find, R.id.carNum_et, "31011519850612203X");
        tap(find, R.id.nextStepBtn);
        assertEquals("身份证号与实名信息不一致", dialogMessage());
        okDialog();

        type(find, R.id.carNum_et, ID);
        tap(find, R.id.nextStepBtn);
        OCofirmPayPwdActivity confirm = next(find, OCofirmPayPwdActivity.class);
        assertTrue(find.isFinishing());
        type(confirm, R.id.newLoginPwd, "135790");
        type(confirm, R.id.confirmPwdText, "135790");
        tap(confirm, R.id.nextStepBtn);
        assertEquals("支付密码设置成功", dialogMessage());
        okDialog();
        assertTrue(confirm.isFinishing());
        assertEquals("135790", account().getString("payPwd"));
    }

    @Test
    public void loginPasswordChangeTakesEffectAtTheNextLogin() {
        OModiPaswdActivity rows = passwordScreen();
        rows.findViewById(R.id.loginPwdArea).performClick();
        OModifyLoginPwdActivity modify = next(rows, OModifyLoginPwdActivity.class);
        type(modify, R.id.oldLoginPwd, "123456");
        type(modify, R.id.newLoginPwd, "abc12345");
        type(modify, R.id.confirmPwdText, "abc12345");
        tap(modify, R.id.nextStepBtn);
        assertEquals("登录密码修改成功", dialogMessage());
        okDialog();
        assertTrue(modify.isFinishing());

        OLoginActivity loginScreen = launch(OLoginActivity.class);
        type(loginScreen, R.id.phone_et, PHONE);
        type(loginScreen, R.id.loginPwd_et, "123456");
        tap(loginScreen, R.id.login_Btn);
        assertEquals("账号或密码错误", dialogMessage());
        okDialog();
        type(loginScreen, R.id.loginPwd_et, "abc12345");
        tap(loginScreen, R.id.login_Btn);
        next(loginScreen, OMainActivity.class);
    }
}
