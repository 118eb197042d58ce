/*
 * Covers mobile and landline phone top-ups paid from CARD: the form's checks, the summary screen,
 * payment with an SMS code, and the records list. fill types a number, optionally taps an amount
 * and submits, so one form can be tried several times. payWithSmsCode completes the summary screen
 * with a given pay password. Server effects are read from server.db under the server's lock, and
 * lastRecharge returns the newest entry of recharges.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.CARD;
import static com.example.eric.oscar.TestSupport.balance;
import static com.example.eric.oscar.TestSupport.certifyAccount;
import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.isVisible;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.payWithSmsCode;
import static com.example.eric.oscar.TestSupport.pickCard;
import static com.example.eric.oscar.TestSupport.row;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.text;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static com.example.eric.oscar.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OMobileReDetailActivity;
import com.example.eric.oscar.activity.ORechargeActivity;
import com.example.eric.oscar.activity.ORechargeRedActivity;
import com.example.eric.oscar.activity.ORechargeReferActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Rule
    public final TestRule loggedIn = loggedInServer();

    @Before
    public void setUp() {
        // 246810 is the pay password the successful payments use; the 111111 in the last test is
        // expected to fail.
        certifyAccount("246810");
    }

    @Test
    public void mobileRechargeTakesAmountAndFeeAndWritesARecord() {
        ORechargeActivity form = launch(ORechargeActivity.class);
        pickCard(form, CARD);
        assertEquals(CARD, text(form, R.id.cardNumText_et));
        // A 100 top-up carries a 2.0 fee (2%), so the summary lists 100元, 2.0元 and their sum
        // 102.0元 next to the card and the number.
        fill(form, "13912345678", R.id.money100_bt);
        OMobileReDetailActivity detail = next(form, OMobileReDetailActivity.class);
        List<String> shown = texts(detail.findViewById(R.id.payDetail_ll));
        // containsAll ignores order and any extra labels; the message prints the whole list on
        // failure.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(CARD, "13912345678", "100元", "2.0元", "102.0元")));

        payWithSmsCode(detail, "246810");
        waitFor(() -> isVisible(detail, R.id.paySus_rl));
        assertEquals(View.GONE, detail.findViewById(R.id.payDetail_ll).getVisibility());
        synchronized (server) {
            // 1000.00 less 102.0 leaves 898.00; the record keeps amount and fee apart, with the
            // fee written as 2.00.
            assertEquals("898.00", balance(CARD));
            JSONObject last = lastRecharge();
            assertEquals("13912345678 100 2.00", last.getString("phoneNum") + " " + last.getString("tranAmt")
                    + " " + last.getString("feeAmt"));
        }
    }

    @Test
    public void recordsListPagesOnLoadMoreAndShowsNoneForANewNumber() {
        ORechargeActivity form = launch(ORechargeActivity.class);
        // The records link opens the query screen, which needs a card and a number.
        click(form, R.id.recharge_detial);
        ORechargeReferActivity refer = next(form, ORechargeReferActivity.class);
        pickCard(refer, CARD);
        assertEquals(CARD, text(refer, R.id.cardNumText_et));
        type(refer, R.id.mobileNum_et, "13912345678");
        click(refer, R.id.referBtn);
        ORechargeRedActivity records = next(refer, ORechargeRedActivity.class);
        ListView list = (ListView) records.findViewById(R.id.oscarList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        List<String> first = texts(row(list, 0));
        // The first seeded record is a 50.0 top-up with a 1.00 fee, again 2%.
        assertTrue(first.toString(), first.containsAll(Arrays.asList("T00000001", "13912345678", "50.0元", "1.00元")));
        // Selecting the last of the 10 rows asks for the next page; 2 more arrive, making 12, and
        // the footer is removed.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12 && list.getFooterViewsCount() == 0);
        // Reaching the end again brings only the all-loaded toast, and the count stays at 12.
        list.setSelection(11);
        waitForToast("数据已加载完");
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());

        // The query screen is still alive, so a second query with an unseen number opens a new
        // records screen that shows the no-data label.
        type(refer, R.id.mobileNum_et, "13912345679");
        click(refer, R.id.referBtn);
        ORechargeRedActivity none = next(refer, ORechargeRedActivity.class);
        waitFor(() -> isVisible(none, R.id.noneData_tv));
    }

    @Test
    public void landlineSendsTheCarrierAndShowsItsLabel() {
        // phoneType 1 in the intent puts the form in landline mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ORechargeActivity.class);
        intent.putExtra("phoneType", 1);
        ORechargeActivity form = launch(ORechargeActivity.class, intent);
        pickCard(form, CARD);
        assertEquals(CARD, text(form, R.id.cardNumText_et));
        // The carrier is chosen first; a mobile number then fails the landline format check.
        click(form, R.id.fixphone_liantong);
        fill(form, "13912345678", R.id.money50_bt);
        assertEquals("请输入正确的固话号码", ShadowToast.getTextOfLatestToast());
        // An area-coded landline passes, the summary names the chosen carrier, and the stored
        // chargeType is 3.
        fill(form, "010-88886666", R.id.money50_bt);
        OMobileReDetailActivity detail = next(form, OMobileReDetailActivity.class);
        assertTrue(texts(detail.findViewById(R.id.payDetail_ll)).contains("固话（联通）"));
        payWithSmsCode(detail, "246810");
        waitFor(() -> isVisible(detail, R.id.paySus_rl));
        synchronized (server) {
            assertEquals(3, lastRecharge().getIntValue("chargeType"));
        }
    }

    @Test
    public void firstScreenChecksAndAWrongPayPasswordEndOnTheirMessages() {
        ORechargeActivity form = launch(ORechargeActivity.class);
        // Amount 0 means no amount button is tapped; with no card chosen, the card toast comes
        // first, leading spaces included.
        fill(form, "13912345678", 0);
        assertEquals("  请选择奥斯卡号", ShadowToast.getTextOfLatestToast());
        pickCard(form, CARD);
        assertEquals(CARD, text(form, R.id.cardNumText_et));
        // With a card and a valid number but no amount, the amount toast follows.
        fill(form, "13012345678", 0);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        fill(form, "1391234567", R.id.money100_bt);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // This carrier's number with 500 is refused by a dialog naming the amounts it lacks; 50 is
        // then accepted.
        fill(form, "13012345678", R.id.money500_bt);
        assertTrue(dialogMessage().startsWith("联通没有200、500元充值"));

        fill(form, "13012345678", R.id.money50_bt);
        OMobileReDetailActivity detail = next(form, OMobileReDetailActivity.class);
        // 111111 is not the 246810 set in setUp, so payment fails and the balance stays at
        // 1000.00.
        payWithSmsCode(detail, "111111");
        waitFor(() -> isVisible(detail, R.id.payfial_rl));
        synchronized (server) {
            assertEquals("1000.00", balance(CARD));
        }
    }

    /**
     * Returns the newest recharge record, so the array must be non-empty; callers hold the
     * server's lock.
     */
    private static JSONObject lastRecharge() {
        JSONArray recharges = server.db.getJSONArray("recharges");
        return recharges.getJSONObject(recharges.size() - 1);
    }

    /**
     * 0 for amountButton skips the amount tap so that the missing-amount check can be reached; the
     * submit tap always happens.
     */
    private static void fill(Activity form, String number, int amountButton) {
        type(form, R.id.mobileNum_et, number);
        if (amountButton != 0) {
            click(form, amountButton);
        }
        click(form, R.id.loginBtn);
    }
}
