/*
 * Exercises the password management screens reached from the home grid's more list: changing,
 * setting and recovering the pay password, and changing the login password. Each test opens the
 * rows screen through passwordScreen, follows one flow by typing and tapping, and checks both the
 * toast or dialog the app shows and the payPwd stored on the server account. certifyAccount
 * decides which rows the screen offers. With a pay password, the modify and find rows show;
 * without one, only the set row does.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.ID_CARD;
import static com.example.eric.oscar.TestSupport.SEEDED_PHONE;
import static com.example.eric.oscar.TestSupport.account;
import static com.example.eric.oscar.TestSupport.certifyAccount;
import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.isVisible;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.openMoreRow;
import static com.example.eric.oscar.TestSupport.pressOk;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static com.example.eric.oscar.TestSupport.waitForRequests;
import static com.example.eric.oscar.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Rule
    public final TestRule loggedIn = loggedInServer();

    /** 更多 on the home grid, then the 密码管理 row. */
    private static OModiPaswdActivity passwordScreen() {
        // Launches a new main screen on every call, so each test works on its own rows screen.
        return openMoreRow(launch(OMainActivity.class), R.id.passwd_rl, OModiPaswdActivity.class);
    }

    @Test
    public void modifyPayPasswordRefusesAWrongOldOneAndTakesTheRightOne() {
        // Sets pay password 111111, so the rows screen offers modify and find and hides set.
        certifyAccount("111111");
        OModiPaswdActivity rows = passwordScreen();
        waitFor(() -> isVisible(rows, R.id.mode_passwd_rl));
        assertTrue(isVisible(rows, R.id.find_passwd_rl));
        assertFalse(isVisible(rows, R.id.set_PwdArea));

        click(rows, R.id.mode_passwd_rl);
        OModifyPayPwdActivity modify = next(rows, OModifyPayPwdActivity.class);
        // With every field empty, the old password is the first thing checked.
        click(modify, R.id.nextStepBtn);
        assertEquals("请输入原支付密码", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.olePayPwd, "999999");
        type(modify, R.id.payPwd, "654321");
        // The confirmation differs in its last digit, and the screen reports the mismatch by
        // toast.
        type(modify, R.id.confirmPwdText, "654320");
        click(modify, R.id.nextStepBtn);
        assertEquals("请保证两次密码输入一致", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.confirmPwdText, "654321");
        // Both new fields now match but the old one, 999999, is wrong, so the server refuses by
        // dialog and the stored password stays 111111.
        click(modify, R.id.nextStepBtn);
        assertEquals("原支付密码错误", dialogMessage());
        assertEquals("111111", account().getString("payPwd"));
        // Dismissing the dialog closes the modify screen, so the correct attempt below needs a
        // fresh one from the rows screen.
        pressOk();
        assertTrue(modify.isFinishing());

        click(rows, R.id.mode_passwd_rl);
        modify = next(rows, OModifyPayPwdActivity.class);
        type(modify, R.id.olePayPwd, "111111");
        type(modify, R.id.payPwd, "654321");
        type(modify, R.id.confirmPwdText, "654321");
        click(modify, R.id.nextStepBtn);
        assertEquals("支付密码修改成功", dialogMessage());
        assertEquals("654321", account().getString("payPwd"));

        // The toolbar's home item opens the help screen.
        shadowOf(modify).clickMenuItem(R.id.action_home);
        next(modify, OOscarHelpActivity.class);
    }

    @Test
    public void withoutPayPasswordOnlyTheSetRowShowsAndLeadsToNameCheckOrSetting() {
        // the seeded account is not name-checked and has no pay password
        OModiPaswdActivity rows = passwordScreen();
        // Row visibility is set after the screen has loaded the account state, so it is awaited;
        // pending requests are drained before the tap so that the tap acts on the loaded state.
        waitFor(() -> isVisible(rows, R.id.set_PwdArea));
        assertFalse(isVisible(rows, R.id.mode_passwd_rl));
        assertFalse(isVisible(rows, R.id.find_passwd_rl));
        waitForRequests();
        click(rows, R.id.set_PwdArea);
        // Without a name check, the set row leads to name verification instead of password
        // setting.
        next(rows, ONameAuthenActivity.class);

        // Name-checks the account without a pay password; the same rows screen, not relaunched,
        // now sends the set row to the setting screen.
        certifyAccount(null);
        click(rows, R.id.set_PwdArea);
        OSetPayPwdActivity set = next(rows, OSetPayPwdActivity.class);
        // New password and confirmation match, and the stored payPwd becomes that value.
        type(set, R.id.newLoginPwd, "246810");
        type(set, R.id.confirmPwdText, "246810");
        click(set, R.id.nextStepBtn);
        assertEquals("支付密码设置成功", dialogMessage());
        assertEquals("246810", account().getString("payPwd"));
    }

    @Test
    public void findPayPasswordChecksIdAndCodeThenSetsANewOne() {
        certifyAccount("111111");
        OModiPaswdActivity rows = passwordScreen();
        waitFor(() -> isVisible(rows, R.id.find_passwd_rl));
        click(rows, R.id.find_passwd_rl);
        OFindPayPwdActivity find = next(rows, OFindPayPwdActivity.class);

        // The code must be sent first so that server.smsCode has one for SEEDED_PHONE.
        click(find, R.id.captchaSendBtn);
        waitForToast("验证码已发送");
        // Seventeen characters fail the ID-number format check, which is reported by toast.
        type(find, R.id.carNum_et, "11010519900307123");
        type(find, R.id.captchaText, server.smsCode(SEEDED_PHONE));
        click(find, R.id.nextStepBtn);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        // A well-formed ID that is not the account's real-name ID is refused by dialog.
        type(find, R.id.carNum_et, "31011519850612203X");
        click(find, R.id.nextStepBtn);
        assertEquals("身份证号与实名信息不一致", dialogMessage());
        pressOk();

        // ID_CARD matches the real-name record, so the find screen hands over to the confirm
        // screen and finishes itself.
        type(find, R.id.carNum_et, ID_CARD);
        click(find, R.id.nextStepBtn);
        OCofirmPayPwdActivity confirm = next(find, OCofirmPayPwdActivity.class);
        assertTrue(find.isFinishing());
        type(confirm, R.id.newLoginPwd, "135790");
        type(confirm, R.id.confirmPwdText, "135790");
        click(confirm, R.id.nextStepBtn);
        assertEquals("支付密码设置成功", dialogMessage());
        pressOk();
        assertTrue(confirm.isFinishing());
        // The recovery flow replaces 111111 without the old password ever being typed.
        assertEquals("135790", account().getString("payPwd"));
    }

    @Test
    public void loginPasswordChangeTakesEffectAtTheNextLogin() {
        // The login-password row works here without certifyAccount, since it does not depend on a
        // pay password.
        OModiPaswdActivity rows = passwordScreen();
        click(rows, R.id.loginPwdArea);
        OModifyLoginPwdActivity modify = next(rows, OModifyLoginPwdActivity.class);
        // 123456 is the seeded login password; the new one, abc12345, is entered twice.
        type(modify, R.id.oldLoginPwd, "123456");
        type(modify, R.id.newLoginPwd, "abc12345");
        type(modify, R.id.confirmPwdText, "abc12345");
        click(modify, R.id.nextStepBtn);
        assertEquals("登录密码修改成功", dialogMessage());
        pressOk();
        assertTrue(modify.isFinishing());

        // A fresh login screen shows that the old password now fails and the new one reaches the
        // main screen.
        OLoginActivity loginScreen = launch(OLoginActivity.class);
        type(loginScreen, R.id.phone_et, SEEDED_PHONE);
        type(loginScreen, R.id.loginPwd_et, "123456");
        click(loginScreen, R.id.login_Btn);
        assertEquals("账号或密码错误", dialogMessage());
        pressOk();
        type(loginScreen, R.id.loginPwd_et, "abc12345");
        click(loginScreen, R.id.login_Btn);
        next(loginScreen, OMainActivity.class);
    }
}
