package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.login;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.startServer;
import static com.example.eric.oscar.TestSupport.stopServer;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OCardListActivity;
import com.example.eric.oscar.activity.OMobileReDetailActivity;
import com.example.eric.oscar.activity.ORechargeActivity;
import com.example.eric.oscar.activity.ORechargeRedActivity;
import com.example.eric.oscar.activity.ORechargeReferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.OscarServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private static final String ACCT = "13800138000";
    private static final String CARD = "8880160000000000011";
    private OscarServer server;

    @Before
    public void setUp() {
        server = startServer();
        login(ACCT, "123456");
        synchronized (server) {
            server.db.getJSONObject("accounts").getJSONObject(ACCT).fluentPut("certified", true)
                    .fluentPut("realName", "张三").fluentPut("idCard", "110105199003071239").fluentPut("payPwd", "246810");
        }
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void mobileRechargeTakesAmountAndFeeAndWritesARecord() {
        ORechargeActivity form = launch(ORechargeActivity.class);
        pickCard(form, CARD);
        fill(form, "13912345678", R.id.money100_bt);
        OMobileReDetailActivity detail = next(form, OMobileReDetailActivity.class);
        List<String> shown = texts(detail.findViewById(R.id.payDetail_ll));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(CARD, "13912345678", "100元", "2.0元", "102.0元")));

        pay(detail, "246810");
        waitFor(() -> detail.findViewById(R.id.paySus_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.payDetail_ll).getVisibility());
        synchronized (server) {
            assertEquals("898.00", card(CARD).getBigDecimal("balance").toPlainString());
            JSONObject last = lastRecharge();
            assertEquals("13912345678 100 2.00", last.getString("phoneNum") + " " + last.getString("tranAmt")
                    + " " + last.getString("feeAmt"));
        }
    }

    @Test
    public void recordsListPagesOnLoadMoreAndShowsNoneForANewNumber() {
        ORechargeActivity form = launch(ORechargeActivity.class);
        form.findViewById(R.id.recharge_detial).performClick();
        ORechargeReferActivity refer = next(form, ORechargeReferActivity.class);
        pickCard(refer, CARD);
        ((EditText) refer.findViewById(R.id.mobileNum_et)).setText("13912345678");
        refer.findViewById(R.id.referBtn).performClick();
        ORechargeRedActivity records = next(refer, ORechargeRedActivity.class);
        ListView list = (ListView) records.findViewById(R.id.oscarList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        List<String> first = texts(list.getAdapter().getView(0, null, list));
        assertTrue(first.toString(), first.containsAll(Arrays.asList("T00000001", "13912345678", "50.0元", "1.00元")));
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12 && list.getFooterViewsCount() == 0);
        list.setSelection(11);
        waitFor(() -> "数据已加载完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());

        ((EditText) refer.findViewById(R.id.mobileNum_et)).setText("13912345679");
        refer.findViewById(R.id.referBtn).performClick();
        ORechargeRedActivity none = next(refer, ORechargeRedActivity.class);
        waitFor(() -> none.findViewById(R.id.noneData_tv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void landlineSendsTheCarrierAndShowsItsLabel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ORechargeActivity.class);
        intent.putExtra("phoneType", 1);
        ORechargeActivity form = launch(ORechargeActivity.class, intent);
        pickCard(form, CARD);
        form.findViewById(R.id.fixphone_liantong).performClick();
        fill(form, "13912345678", R.id.money50_bt);
        assertEquals("请输入正确的固话号码", ShadowToast.getTextOfLatestToast());
        fill(form, "010-88886666", R.id.money50_bt);
        OMobileReDetailActivity detail = next(form, OMobileReDetailActivity.class);
        assertTrue(texts(detail.findViewById(R.id.payDetail_ll)).contains("固话（联通）"));
        pay(detail, "246810");
        waitFor(() -> detail.findViewById(R.id.paySus_rl).getVisibility() == View.VISIBLE);
        synchronized (server) {
            assertEquals(3, lastRecharge().getIntValue("chargeType"));
        }
    }

    @Test
    public void firstScreenChecksAndAWrongPayPasswordEndOnTheirMessages() {
        ORechargeActivity form = launch(ORechargeActivity.class);
        fill(form, "13912345678", 0);
        assertEquals("  请选择奥斯卡号", ShadowToast.getTextOfLatestToast());
        pickCard(form, CARD);
        fill(form, "13012345678", 0);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        fill(form, "1391234567", R.id.money100_bt);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        fill(form, "13012345678", R.id.money500_bt);
        assertTrue(dialogMessage().startsWith("联通没有200、500元充值"));

        fill(form, "13012345678", R.id.money50_bt);
        OMobileReDetailActivity detail = next(form, OMobileReDetailActivity.class);
        pay(detail, "111111");
        waitFor(() -> detail.findViewById(R.id.payfial_rl).getVisibility() == View.VISIBLE);
        synchronized (server) {
            assertEquals("1000.00", card(CARD).getBigDecimal("balance").toPlainString());
        }
    }

    private JSONObject lastRecharge() {
        JSONArray recharges = server.db.getJSONArray("recharges");
        return recharges.getJSONObject(recharges.size() - 1);
    }

    private JSONObject card(String no) {
        return server.db.getJSONObject("cards").getJSONObject(no);
    }

    /** Taps the card field, picks the card in OCardListActivity and hands its result back. */
    private void pickCard(Activity from, String cardNo) {
        from.findViewById(R.id.cardNumText_et).performClick();
        OCardListActivity cards = next(from, OCardListActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.card_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int pos = 0;
        while (!texts(list.getAdapter().getView(pos, null, list)).contains(cardNo)) {
            pos++;
        }
        list.performItemClick(null, pos, pos);
        waitFor(cards::isFinishing);
        shadowOf(from).receiveResult(cards.getIntent(), shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals(cardNo, ((TextView) from.findViewById(R.id.cardNumText_et)).getText().toString());
    }

    private void fill(Activity form, String number, int amountButton) {
        ((EditText) form.findViewById(R.id.mobileNum_et)).setText(number);
        if (amountButton != 0) {
            form.findViewById(amountButton).performClick();
        }
        form.findViewById(R.id.loginBtn).performClick();
    }

    /** Asks for the SMS code, then confirms with the pay password and that code. */
    private void pay(OMobileReDetailActivity detail, String payPwd) {
        detail.findViewById(R.id.captchaBtn).performClick();
        waitFor(() -> server.smsCode(ACCT) != null);
        ((EditText) detail.findViewById(R.id.payPwd_tv)).setText(payPwd);
        ((EditText) detail.findViewById(R.id.captchaText)).setText(server.smsCode(ACCT));
        detail.findViewById(R.id.rechargeBtn).performClick();
    }
}
