package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.login;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.post;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OCardListActivity;
import com.example.eric.oscar.activity.OOileInfoActivity;
import com.example.eric.oscar.activity.OOileReferActivity;
import com.example.eric.oscar.activity.OOileReferInfoActivity;
import com.example.eric.oscar.activity.OOileTransActivity;
import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.SPUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OilTest {

    private static final String PHONE = "13800138000";
    private static final String CARD = "8880160000000000011";

    @Before
    public void setUp() {
        TestSupport.startServer();
        login(PHONE, "123456");
        synchronized (server) {
            JSONObject a = server.db.getJSONObject("accounts").getJSONObject(PHONE);
            a.put("certified", true);
            a.put("realName", "张三");
            a.put("idCard", "110105199003071239");
            a.put("payPwd", "123123");
        }
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void anOilRecharge() {
        OOileTransActivity trans = launch(OOileTransActivity.class);
        click(trans, R.id.loginBtn);
        assertEquals("请选择奥斯卡卡号", ShadowToast.getTextOfLatestToast());

        pickCard(trans, CARD);
        assertEquals(CARD, text(trans, R.id.cardNumText_et));
        ((EditText) trans.findViewById(R.id.mobileNum_et)).setText("1391234567");
        click(trans, R.id.loginBtn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) trans.findViewById(R.id.mobileNum_et)).setText("13912345678");
        click(trans, R.id.loginBtn);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());

        click(trans, R.id.money500_bt);
        assertTrue(text(trans, R.id.maxTitle), text(trans, R.id.maxTitle).contains("您将扣除505.0元"));

        // a wrong pay password ends on the failure panel and takes nothing
        click(trans, R.id.loginBtn);
        OOileInfoActivity info = next(trans, OOileInfoActivity.class);
        assertEquals("5.0元", text(info, R.id.pdMoney_tv));
        assertEquals("505.0元", text(info, R.id.dataTv));
        click(info, R.id.captchaBtn);
        waitFor(() -> text(info, R.id.captchaBtn).endsWith("秒后重发"));
        pay(info, "654321", server.smsCode(PHONE));
        waitFor(() -> info.findViewById(R.id.payfial_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.paySus_rl).getVisibility());

        click(trans, R.id.loginBtn);
        OOileInfoActivity again = next(trans, OOileInfoActivity.class);
        pay(again, "123123", server.smsCode(PHONE));
        waitFor(() -> again.findViewById(R.id.paySus_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.payDetail_ll).getVisibility());
        synchronized (server) {
            assertEquals("495.00", server.db.getJSONObject("cards").getJSONObject(CARD).getBigDecimal("balance").toPlainString());
        }
    }

    @Test
    public void theRecordsWithTheRetryOfARefusedOrder() {
        for (int i = 0; i < 10; i++) {
            oilOnServer("13912345678");
        }
        // the provider refuses this number's first top-up: the newest order, status 8
        oilOnServer("13900000008");

        OOileTransActivity trans = launch(OOileTransActivity.class);
        click(trans, R.id.recharge_detial);
        OOileReferActivity refer = next(trans, OOileReferActivity.class);
        pickCard(refer, CARD);
        click(refer, R.id.referBtn);
        OOileReferInfoActivity records = next(refer, OOileReferInfoActivity.class);
        ListView list = (ListView) records.findViewById(R.id.oscarList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        records.onLoadMore();
        waitFor(() -> rows(list).getCount() == 11);

        View refused = rows(list).getView(0, null, list);
        assertEquals(Arrays.asList("手机号", "13900000008", "充值金额", "50.00", "手续费", "0.50", "订单状态", "充值失败"),
                texts(refused).subList(2, 10));
        assertEquals("重新充值", text(refused, R.id.statusNone_Bt));
        assertEquals("已完成", text(rows(list).getView(1, null, list), R.id.statusNone_Bt));
        refused.findViewById(R.id.status_Bt).performClick();
        // the answer is in once the loading dialog closes
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        synchronized (server) {
            assertEquals(1, server.db.getJSONArray("oilOrders").getJSONObject(10).getIntValue("orderStatus"));
        }

        records.onRefresh();
        waitFor(() -> rows(list).getCount() == 10
                && "已完成".equals(text(rows(list).getView(0, null, list), R.id.statusNone_Bt)));
        assertEquals("充值成功", text(rows(list).getView(0, null, list), R.id.exchange_tv));
    }

    private static ListAdapter rows(ListView list) {
        return list.getAdapter();
    }

    /** Opens the card list from the screen, picks the card and hands the result back as Android would. */
    private static void pickCard(Activity from, String cardNo) {
        click(from, R.id.cardNumText_et);
        OCardListActivity cards = next(from, OCardListActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.card_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        int pos = 0;
        while (!text(list.getAdapter().getView(pos, null, list), R.id.allscore_num).equals(cardNo)) {
            pos++;
        }
        list.performItemClick(null, pos, pos);
        waitFor(cards::isFinishing);
        shadowOf(from).receiveResult(cards.getIntent(), shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
    }

    private static void pay(OOileInfoActivity info, String pwd, String sms) {
        ((EditText) info.findViewById(R.id.payPwd_tv)).setText(pwd);
        ((EditText) info.findViewById(R.id.captchaText)).setText(sms);
        click(info, R.id.payBtn);
    }

    /** A 50-yuan oil top-up of the card made on the server directly, as a second device would. */
    private static void oilOnServer(String mobile) {
        String sign = SPUtils.getString(BaseApplication.getInstance(), "sign");
        post("/app/ac/sms", "phone=" + PHONE);
        post("/app/os/oil", "card=" + CARD + "&tranAmt=50&pwd=123123&sign=" + sign
                + "&mobile=" + mobile + "&vstr=" + server.smsCode(PHONE));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
