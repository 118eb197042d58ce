package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.dialogMessage;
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

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.eric.oscar.activity.OAllscoreBill;
import com.example.eric.oscar.activity.OAllscoreBillDetialActivity;
import com.example.eric.oscar.activity.OBillListActivity;
import com.example.eric.oscar.activity.OBindOscarActivity;
import com.example.eric.oscar.activity.ONameAuthenActivity;
import com.example.eric.oscar.common.BaseApplication;
import com.example.eric.oscar.common.SPUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {

    private static final String CARD = "8880160000000000011";

    @Before
    public void setUp() {
        TestSupport.startServer();
        login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Row i of a list, as its adapter makes it. */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static void ok() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    @Test
    public void unbindTheLastCardThenBindAnother() {
        // the two other cards are unbound elsewhere, so the screen unbinds the last one
        post("/app/os/del", "card=8880160000000000029&sign=" + sign());
        post("/app/os/del", "card=8880160000000000052&sign=" + sign());
        OAllscoreBill bills = launch(OAllscoreBill.class);
        ListView list = bills.findViewById(R.id.oscarList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        List<String> shown = texts(row(list, 0));
        assertTrue(shown.toString(), shown.contains(CARD) && shown.contains("1000.00") && shown.contains("点击解绑"));

        row(list, 0).findViewById(R.id.deleteTv).performClick();
        assertEquals("您要解绑奥斯卡吗？", dialogMessage());
        ok();
        assertEquals("卡号为:" + CARD + " 解绑成功", dialogMessage());
        ok();
        waitFor(() -> bills.findViewById(R.id.nullCard_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // no name check yet: the bind button asks for it first
        bills.findViewById(R.id.bindCard_bt).performClick();
        next(bills, ONameAuthenActivity.class);
        synchronized (server) {
            server.db.getJSONObject("accounts").getJSONObject("13800138000").put("certified", true);
        }
        bills.findViewById(R.id.bindCard_bt).performClick();
        OBindOscarActivity bind = next(bills, OBindOscarActivity.class);
        ((EditText) bind.findViewById(R.id.cardNum_et)).setText("8880160000000000037");
        ((EditText) bind.findViewById(R.id.cardPwd_et)).setText("000000");
        bind.findViewById(R.id.bind_Btn).performClick();
        assertEquals("卡密码错误", dialogMessage());
        ok();
        ((EditText) bind.findViewById(R.id.cardPwd_et)).setText("333333");
        bind.findViewById(R.id.bind_Btn).performClick();
        assertEquals("绑定成功", dialogMessage());
        ok();
        waitFor(bind::isFinishing);

        OAllscoreBill again = launch(OAllscoreBill.class);
        ListView list2 = again.findViewById(R.id.oscarList);
        waitFor(() -> list2.getAdapter().getCount() == 1);
        assertTrue(texts(row(list2, 0)).contains("8880160000000000037"));
    }

    @Test
    public void quarterRangeLoadsASecondPage() {
        OAllscoreBill bills = launch(OAllscoreBill.class);
        ListView list = bills.findViewById(R.id.oscarList);
        waitFor(() -> list.getAdapter().getCount() == 3);
        row(list, 0).findViewById(R.id.refresh_tv).performClick();
        OBillListActivity query = next(bills, OBillListActivity.class);
        query.findViewById(R.id.month_bt3).performClick();
        query.findViewById(R.id.refreshbill_Btn).performClick();
        OAllscoreBillDetialActivity detail = next(query, OAllscoreBillDetialActivity.class);
        ListView rows = detail.findViewById(R.id.oscarBill_List);
        assertEquals(10, rows.getAdapter().getCount());
        List<String> first = texts(row(rows, 0));
        assertTrue(first.toString(), first.contains(CARD) && first.contains("58.00") && first.contains("百汇购物中心"));
        detail.onLoadMore();
        waitFor(() -> rows.getAdapter().getCount() == 15);
    }

    @Test
    public void customRangeFromThePickers() {
        OBillListActivity query = launch(OBillListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OBillListActivity.class).putExtra("CardNo", CARD));
        pick(query, R.id.startRl, 2000, 0, 1);
        pick(query, R.id.endRl, 2000, 11, 31);
        assertEquals("20000101", ((TextView) query.findViewById(R.id.startdate_et)).getText().toString());
        query.findViewById(R.id.refreshbill_Btn).performClick();
        waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));

        pick(query, R.id.startRl, 2000, 0, 1);
        Calendar today = Calendar.getInstance();
        pick(query, R.id.endRl, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        query.findViewById(R.id.refreshbill_Btn).performClick();
        OAllscoreBillDetialActivity detail = next(query, OAllscoreBillDetialActivity.class);
        assertEquals(10, ((ListView) detail.findViewById(R.id.oscarBill_List)).getAdapter().getCount());
    }

    private static void pick(OBillListActivity query, int row, int y, int m, int d) {
        query.findViewById(row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sign() {
        return SPUtils.getString(BaseApplication.getInstance(), "sign");
    }
}
