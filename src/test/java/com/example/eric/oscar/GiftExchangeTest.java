/*
 * Exercises the gift card exchange: the class list, the face list with its increase and decrease
 * buttons and running totals, and the payment screen. After a payment it reads stock and card
 * balances from server.db. openFaces opens the first class and waits for its two face rows. tap
 * presses one row's button a set number of times, fill types the phone number and pays, and face
 * finds a face record by gifttype. setUp calls certifyAccount with 654321, the password the
 * successful payment uses, while 111111 is refused.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.balance;
import static com.example.eric.oscar.TestSupport.certifyAccount;
import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.isVisible;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.payWithSmsCode;
import static com.example.eric.oscar.TestSupport.pickCard;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.text;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OExchangeCardActivity2;
import com.example.eric.oscar.activity.OExchangeCardInfo;
import com.example.eric.oscar.activity.OExchangeGiftCardActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftExchangeTest {

    @Rule
    public final TestRule loggedIn = loggedInServer();

    @Before
    public void setUp() {
        certifyAccount("654321");
    }

    @Test
    public void exchangeOfTwoFacesTakesStockAndBalance() {
        OExchangeCardActivity2 faces = openFaces();
        // Two up and one down on face 1 leave one card, so the basket holds two of face 0 and one
        // of face 1.
        tap(faces, 0, R.id.btnIncrease, 2);
        tap(faces, 1, R.id.btnIncrease, 2);
        tap(faces, 1, R.id.btnDecrease, 1);
        // Face 1 is priced at 100.0, as the other test's five cards making 500.0 shows, so 200.0 =
        // 2 × 50.0 + 1 × 100.0. The 4.0 extra is 2% of that.
        assertEquals("200.0", text(faces, R.id.totalNum_tv));
        assertEquals("4.0", text(faces, R.id.extraMoney_tv));
        click(faces, R.id.pay_bt);
        OExchangeCardInfo info = next(faces, OExchangeCardInfo.class);
        assertEquals("商城礼品卡", text(info, R.id.shangpin_detail_tv));
        assertEquals("200.0", text(info, R.id.totalPay_tv));

        // The extra shown must stay 4.0 after card 8880160000000000011 is picked.
        pickCard(info, "8880160000000000011");
        assertEquals("8880160000000000011", text(info, R.id.cardNumText_et));
        assertEquals("4.0", text(info, R.id.extraPay_tv));
        fill(info, "654321");
        waitFor(() -> isVisible(info, R.id.paySus_rl));
        assertEquals(View.GONE, info.findViewById(R.id.payfial_rl).getVisibility());
        synchronized (server) {
            // Stock fell by the counts bought, from the 10 and 5 the other test reads off the
            // rows: 10 − 2 = 8 and 5 − 1 = 4. The server lock is held while reading.
            assertEquals(8, face("SN", 0).getIntValue("cardCount"));
            assertEquals(4, face("SN", 1).getIntValue("cardCount"));
            assertEquals("796.00", balance("8880160000000000011"));
        }
    }

    @Test
    public void countsStayWithinStockAndRefusalsChangeNothing() {
        OExchangeCardActivity2 faces = openFaces();
        assertEquals("10", text(row(faces, 0), R.id.num_tv));
        assertEquals("5", text(row(faces, 1), R.id.num_tv));
        click(faces, R.id.pay_bt);
        // Paying with nothing chosen only shows a toast.
        assertEquals("您还没有选择哦！", ShadowToast.getTextOfLatestToast());
        // A decrease at zero leaves 0, and a sixth increase on a face with stock 5 leaves 5.
        tap(faces, 0, R.id.btnDecrease, 1);
        assertEquals("0", text(row(faces, 0), R.id.etAmount));
        tap(faces, 1, R.id.btnIncrease, 6);
        assertEquals("5", text(row(faces, 1), R.id.etAmount));
        assertEquals("500.0", text(faces, R.id.totalNum_tv));
        // One face-0 card on top of five face-1 cards makes six, over the five-card limit, so pay
        // only toasts and starts no screen.
        tap(faces, 0, R.id.btnIncrease, 1);
        click(faces, R.id.pay_bt);
        assertEquals("您最多可选择5张哦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(faces).getNextStartedActivity());
        // Dropping one face-1 card leaves five cards: 1 × 50.0 + 4 × 100.0 = 450.0.
        tap(faces, 1, R.id.btnDecrease, 1);
        click(faces, R.id.pay_bt);
        OExchangeCardInfo info = next(faces, OExchangeCardInfo.class);
        assertEquals("450.0", text(info, R.id.totalPay_tv));

        pickCard(info, "8880160000000000029");
        // With card 8880160000000000029 the extra is 13.5, which is 3% of 450.0 (the other card
        // gave 2%).
        assertEquals("13.5", text(info, R.id.extraPay_tv));
        fill(info, "111111");
        // The wrong password shows the failure panel, and stock, balance and giftOrders must be as
        // before.
        waitFor(() -> isVisible(info, R.id.payfial_rl));
        assertEquals(View.GONE, info.findViewById(R.id.paySus_rl).getVisibility());
        synchronized (server) {
            assertEquals(5, face("SN", 1).getIntValue("cardCount"));
            assertEquals("300.00", balance("8880160000000000029"));
            assertEquals(0, server.db.getJSONArray("giftOrders").size());
        }
    }

    /** Opens the class list and taps the first class (商城礼品卡, SN), as the user does. */
    private static OExchangeCardActivity2 openFaces() {
        OExchangeGiftCardActivity classes = launch(OExchangeGiftCardActivity.class);
        ListView list = (ListView) classes.findViewById(R.id.exchange_card_List);
        // Waits for both the adapter and two laid-out children, because performItemClick is handed
        // the row view.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        OExchangeCardActivity2 faces = next(classes, OExchangeCardActivity2.class);
        ListView rows = (ListView) faces.findViewById(R.id.exchange_card_List);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
        return faces;
    }

    private static View row(OExchangeCardActivity2 faces, int position) {
        // getChildAt indexes the rows currently laid out, which covers every row here since the
        // list holds only two.
        return ((ListView) faces.findViewById(R.id.exchange_card_List)).getChildAt(position);
    }

    /**
     * Looks the row up again for each press instead of keeping the view. After each press it calls
     * waitFor with an always-true condition, so one pass of waiting comes between presses.
     */
    private static void tap(OExchangeCardActivity2 faces, int position, int button, int times) {
        for (int i = 0; i < times; i++) {
            row(faces, position).findViewById(button).performClick();
            waitFor(() -> true);
        }
    }

    /** Types the mobile number, then pays with the SMS code and the pay password. */
    private static void fill(OExchangeCardInfo info, String payPwd) {
        type(info, R.id.mobileNum_et, "13912345678");
        payWithSmsCode(info, payPwd);
    }

    /**
     * Linear scan of giftClasses by gifttype; returns null if no class matches, and otherwise the
     * face at index within that class. Callers hold the server lock.
     */
    private static JSONObject face(String type, int index) {
        for (Object o : server.db.getJSONArray("giftClasses")) {
            if (((JSONObject) o).getString("gifttype").equals(type)) {
                return ((JSONObject) o).getJSONArray("faces").getJSONObject(index);
            }
        }
        return null;
    }
}
