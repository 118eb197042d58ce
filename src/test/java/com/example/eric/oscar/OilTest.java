/*
 * Drives the oil top-up screens as the logged-in account. It checks the form's input toasts, the
 * summary figures, a refused payment and an accepted one, and the paged order records with a
 * retry. Every test starts from the pay password set in setUp. Orders made outside the UI go
 * through oilOnServer, which requests an SMS code before posting so that server.smsCode has one to
 * return. Balance and order checks read server.db while holding the server's lock.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.CARD;
import static com.example.eric.oscar.TestSupport.SEEDED_PHONE;
import static com.example.eric.oscar.TestSupport.balance;
import static com.example.eric.oscar.TestSupport.certifyAccount;
import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.isVisible;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.pickCard;
import static com.example.eric.oscar.TestSupport.post;
import static com.example.eric.oscar.TestSupport.row;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.sessionSign;
import static com.example.eric.oscar.TestSupport.text;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static com.example.eric.oscar.TestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.example.eric.oscar.activity.OOileInfoActivity;
import com.example.eric.oscar.activity.OOileReferActivity;
import com.example.eric.oscar.activity.OOileReferInfoActivity;
import com.example.eric.oscar.activity.OOileTransActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OilTest {

    /**
     * Each test runs against the server with the seeded account already logged in.
     */
    @Rule
    public final TestRule loggedIn = loggedInServer();

    @Before
    public void setUp() {
        // Sets pay password 123123, which the successful payment and oilOnServer both use; the
        // refused payment relies on 654321 being different from it.
        certifyAccount("123123");
    }

    @Test
    public void anOilRecharge() {
        // A separate screen shows that an amount button can be selected before any card is picked;
        // the flow below runs on a fresh launch, so this selection plays no part in its checks.
        OOileTransActivity early = launch(OOileTransActivity.class);
        click(early, R.id.money500_bt); // before a card is chosen
        assertTrue(early.findViewById(R.id.money500_bt).isSelected());

        OOileTransActivity trans = launch(OOileTransActivity.class);
        // With nothing filled in, the card check comes first and its toast asks for a card number.
        click(trans, R.id.loginBtn);
        assertEquals("请选择奥斯卡卡号", ShadowToast.getTextOfLatestToast());

        pickCard(trans, CARD);
        assertEquals(CARD, text(trans, R.id.cardNumText_et));
        // Ten digits fail the phone-number check; the eleven-digit number typed next passes, which
        // leaves only the missing amount to report.
        type(trans, R.id.mobileNum_et, "1391234567");
        click(trans, R.id.loginBtn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(trans, R.id.mobileNum_et, "13912345678");
        click(trans, R.id.loginBtn);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        click(trans, R.id.money500_bt);
        // A 500 top-up carries a 5.0 fee (1%), so the title announces 500 + 5.0 = 505.0 to be
        // deducted; the message argument prints the whole title if the check fails.
        assertTrue(text(trans, R.id.maxTitle), text(trans, R.id.maxTitle).contains("您将扣除505.0元"));

        // a wrong pay password ends on the failure panel and takes nothing
        click(trans, R.id.loginBtn);
        OOileInfoActivity info = next(trans, OOileInfoActivity.class);
        assertEquals("5.0元", text(info, R.id.pdMoney_tv));
        assertEquals("505.0元", text(info, R.id.dataTv));
        // The send button turns into its countdown text, and the code is read from the server only
        // after that.
        click(info, R.id.captchaBtn);
        waitFor(() -> text(info, R.id.captchaBtn).endsWith("秒后重发"));
        // 654321 is not the pay password set in setUp, so the server refuses this payment.
        pay(info, "654321", server.smsCode(SEEDED_PHONE));
        waitFor(() -> isVisible(info, R.id.payfial_rl));
        // Only the failure panel shows; the success panel stays gone.
        assertEquals(View.GONE, info.findViewById(R.id.paySus_rl).getVisibility());

        // The same form, still filled in, opens a new summary screen for the second attempt.
        click(trans, R.id.loginBtn);
        OOileInfoActivity again = next(trans, OOileInfoActivity.class);
        pay(again, "123123", server.smsCode(SEEDED_PHONE));
        waitFor(() -> isVisible(again, R.id.paySus_rl));
        assertEquals(View.GONE, again.findViewById(R.id.payDetail_ll).getVisibility());
        // 495.00 is 1000.00 less the single 505.0 deduction, so the refused attempt took nothing.
        synchronized (server) {
            assertEquals("495.00", balance(CARD));
        }
    }

    @Test
    public void theRecordsWithTheRetryOfARefusedOrder() {
        // Ten orders for one number fill exactly one page of records.
        for (int i = 0; i < 10; i++) {
            oilOnServer("13912345678");
        }
        // the provider refuses this number's first top-up: the newest order, status 8
        oilOnServer("13900000008");

        // The records are reached through the query screen: pick the card, then query.
        OOileTransActivity trans = launch(OOileTransActivity.class);
        click(trans, R.id.recharge_detial);
        OOileReferActivity refer = next(trans, OOileReferActivity.class);
        pickCard(refer, CARD);
        click(refer, R.id.referBtn);
        OOileReferInfoActivity records = next(refer, OOileReferInfoActivity.class);
        ListView list = (ListView) records.findViewById(R.id.oscarList);
        // The adapter is set after the answer arrives, so null is checked before counting; 10 is
        // one full page of the 11 orders.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        records.onLoadMore();
        // the loading footer counts as a row until page 2 is in: wait for the answer itself
        waitForRequests();
        // 10 rows from page one plus the single order on page two gives 11.
        assertEquals(11, list.getAdapter().getCount());

        // Row 0 is the newest order, the refused one, so its button offers a retry while the row
        // below it shows completed.
        View refused = row(list, 0);
        // Entries 2 to 9 of the row's texts are the label and value pairs for number, amount, fee
        // and status; the fee 0.50 is 1% of 50.00.
        assertEquals(Arrays.asList("手机号", "13900000008", "充值金额", "50.00", "手续费", "0.50", "订单状态", "充值失败"),
                texts(refused).subList(2, 10));
        assertEquals("重新充值", text(refused, R.id.statusNone_Bt));
        assertEquals("已完成", text(row(list, 1), R.id.statusNone_Bt));
        // The retry button resends the refused order; index 10 in oilOrders is that eleventh and
        // newest order, and its status goes from 8 to 1.
        refused.findViewById(R.id.status_Bt).performClick();
        waitForRequests();
        synchronized (server) {
            assertEquals(1, server.db.getJSONArray("oilOrders").getJSONObject(10).getIntValue("orderStatus"));
        }

        // Refresh drops back to one page of 10, and the retried order, still first, now reads as
        // completed and successful.
        records.onRefresh();
        waitForRequests();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("已完成", text(row(list, 0), R.id.statusNone_Bt));
        assertEquals("充值成功", text(row(list, 0), R.id.exchange_tv));
    }

    /**
     * Fills the pay password and the SMS code, then taps pay; the caller reads the outcome from
     * the panels.
     */
    private static void pay(OOileInfoActivity info, String pwd, String sms) {
        type(info, R.id.payPwd_tv, pwd);
        type(info, R.id.captchaText, sms);
        click(info, R.id.payBtn);
    }

    /** A 50-yuan oil top-up of the card made on the server directly, as a second device would. */
    private static void oilOnServer(String mobile) {
        // The SMS request comes first so that server.smsCode has a fresh code to put in vstr; the
        // order is signed with the current session's sign and uses the pay password from setUp.
        post("/app/ac/sms", "phone=" + SEEDED_PHONE);
        post("/app/os/oil", "card=" + CARD + "&tranAmt=50&pwd=123123&sign=" + sessionSign()
                + "&mobile=" + mobile + "&vstr=" + server.smsCode(SEEDED_PHONE));
    }
}
