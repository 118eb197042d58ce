/*
 * Follows the home fragment's top grid through its gate. A tap leads to the real-name screen
 * first, once the account is certified to the pay-password screen, and once a pay password exists
 * to the tapped service. The first test moves between these stages by changing account() fields
 * under the server lock. The second test walks the real-name and pay-password screens through
 * their own inputs, toasts and dialogs. home returns the view of whichever fragment main_container
 * holds at the time.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.SEEDED_PHONE;
import static com.example.eric.oscar.TestSupport.account;
import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.openMoreRow;
import static com.example.eric.oscar.TestSupport.pressOk;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.tapItem;
import static com.example.eric.oscar.TestSupport.text;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.example.eric.oscar.activity.OExchangeGiftCardActivity;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.activity.OMessageActivity;
import com.example.eric.oscar.activity.OModiPaswdActivity;
import com.example.eric.oscar.activity.ONameAuthenActivity;
import com.example.eric.oscar.activity.OOileTransActivity;
import com.example.eric.oscar.activity.OOscarHelpActivity;
import com.example.eric.oscar.activity.ORechargeActivity;
import com.example.eric.oscar.activity.OSetPayPwdActivity;
import com.example.eric.oscar.activity.OShopJDActivity;
import com.example.eric.oscar.activity.OscoreModuleActivity;
import com.example.eric.oscar.fragment.OOscarFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: the home screen's account-status gate, the real-name check, the pay password, 更多. */
@RunWith(RobolectricTestRunner.class)
public class HomeGateTest {

    @Rule
    public final TestRule loggedIn = loggedInServer();

    private static View home(OMainActivity main) {
        // Reads main_container on each call, so after navigation it returns the view of the
        // fragment shown at that moment.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gateOpensNameCheckThenPayPwdThenTheTappedService() {
        OMainActivity main = launch(OMainActivity.class);
        View home = home(main);
        tapItem(home.findViewById(R.id.oscar_gradview_top), 0);
        ONameAuthenActivity auth = next(main, ONameAuthenActivity.class);
        // The real-name screen must show the seeded account's phone number.
        assertEquals(SEEDED_PHONE, text(auth, R.id.phoneText));

        synchronized (server) {
            // Only certified changes, so the same tap must now stop at the pay-password screen.
            account().put("certified", true);
        }
        tapItem(home.findViewById(R.id.oscar_gradview_top), 0);
        next(main, OSetPayPwdActivity.class);

        synchronized (server) {
            account().put("payPwd", "654321");
        }
        // The six grid positions in order, matching the names LoginTest reads: 充手机, 加油卡, 交固话, 礼品卡,
        // 京东商城, 奥斯卡专区. null marks position 2 (交固话), which answers with a 该功能暂停使用 dialog instead of
        // a screen.
        Class<? extends android.app.Activity>[] opens = new Class[] {ORechargeActivity.class, OOileTransActivity.class, null,
                OExchangeGiftCardActivity.class, OShopJDActivity.class, OscoreModuleActivity.class};
        for (int i = 0; i < opens.length; i++) {
            tapItem(home.findViewById(R.id.oscar_gradview_top), i);
            if (opens[i] == null) {
                assertTrue(dialogMessage().startsWith("该功能暂停使用"));
                // The dialog is dismissed before the next position is tapped.
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            } else if (i == 4) {
                // Position 4 gets a further check: its screen must carry the ShopId extra "JD".
                assertEquals("JD", next(main, OShopJDActivity.class).getIntent().getStringExtra("ShopId"));
            } else {
                next(main, opens[i]);
            }
        }
    }

    @Test
    public void nameCheckRefusesAWrongIdAcceptsARightOneThenSetsThePayPwd() {
        OMainActivity main = launch(OMainActivity.class);
        tapItem(home(main).findViewById(R.id.oscar_gradview_top), 0);
        ONameAuthenActivity auth = next(main, ONameAuthenActivity.class);
        Button captcha = (Button) auth.findViewById(R.id.captchaBtn);
        captcha.performClick();
        // Waits until the server holds an SMS code for the phone and the button is disabled for
        // its countdown; its label then ends in 秒后重发.
        waitFor(() -> server.smsCode(SEEDED_PHONE) != null && !captcha.isEnabled());
        assertTrue(captcha.getText().toString().endsWith("秒后重发"));

        type(auth, R.id.cdText, "110105199003071238");
        type(auth, R.id.nameText, "张三");
        type(auth, R.id.captchaText, server.smsCode(SEEDED_PHONE));
        click(auth, R.id.nextStep);
        // ID 110105199003071238 is refused with a toast and certified stays false; the retry below
        // changes only the last digit, to 9.
        assertEquals("请输入有效的身份证号！", ShadowToast.getTextOfLatestToast());
        assertFalse(account().getBooleanValue("certified"));

        // Only the ID is retyped; the name and the SMS code keep their values.
        type(auth, R.id.cdText, "110105199003071239");
        click(auth, R.id.nextStep);
        assertEquals("实名认证成功", dialogMessage());
        assertTrue(account().getBooleanValue("certified"));
        assertEquals("张三", account().getString("realName"));
        // OK on the success dialog must open the pay-password screen and finish the name screen.
        pressOk();
        OSetPayPwdActivity set = next(auth, OSetPayPwdActivity.class);
        assertTrue(auth.isFinishing());

        type(set, R.id.newLoginPwd, "123456");
        type(set, R.id.confirmPwdText, "123457");
        click(set, R.id.nextStepBtn);
        // Mismatched entries (123456 and 123457) are refused with a toast, and nothing is stored.
        assertEquals("请确认两次新支付密码输入一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.confirmPwdText, "123456");
        // Clears Robolectric's record of dialogs, so dialogMessage reads the dialog this click
        // opens.
        ShadowAlertDialog.reset();
        click(set, R.id.nextStepBtn);
        assertEquals("支付密码设置成功", dialogMessage());
        assertEquals("123456", account().getString("payPwd"));
        pressOk();
        assertTrue(set.isFinishing());
    }

    @Test
    public void topBarAndMoreOpenTheirScreens() {
        OMainActivity main = launch(OMainActivity.class);
        View home = home(main);
        // The two top-bar buttons open the help screen and the message screen.
        home.findViewById(R.id.messageBtn).performClick();
        next(main, OOscarHelpActivity.class);
        home.findViewById(R.id.messageBtn2).performClick();
        next(main, OMessageActivity.class);

        // openMoreRow goes through 更多 to the password row; back must then return main_container to
        // OOscarFragment.
        openMoreRow(main, R.id.passwd_rl, OModiPaswdActivity.class);
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof OOscarFragment);
    }
}
