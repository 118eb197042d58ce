/*
 * Covers the card list screen OAllscoreBill and the bill queries. The first test unbinds a card
 * from the list, then binds another after a name check and sees it from OAddOscoreActivity. The
 * other two tests run the bill query screen with the quarter button and with two date pickers,
 * leading to the bill detail screen with its paging. Changes to the account go through server.db
 * under the server lock or through posts signed with sessionSign. pick drives one DatePickerDialog
 * and idles the main looper so its result is applied before the caller reads it.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.CARD;
import static com.example.eric.oscar.TestSupport.account;
import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.isVisible;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.post;
import static com.example.eric.oscar.TestSupport.pressOk;
import static com.example.eric.oscar.TestSupport.row;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.sessionSign;
import static com.example.eric.oscar.TestSupport.text;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static com.example.eric.oscar.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.eric.oscar.activity.OAddOscoreActivity;
import com.example.eric.oscar.activity.OAllscoreBill;
import com.example.eric.oscar.activity.OAllscoreBillDetialActivity;
import com.example.eric.oscar.activity.OBillListActivity;
import com.example.eric.oscar.activity.OBindOscarActivity;
import com.example.eric.oscar.activity.ONameAuthenActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {

    @Rule
    public final TestRule loggedIn = loggedInServer();

    @Test
    public void unbindTheLastCardThenBindAnother() {
        // the two other cards are unbound elsewhere, so the screen unbinds the last one
        post("/app/os/del", "card=8880160000000000029&sign=" + sessionSign());
        // After both posts only CARD remains bound, shown with 1000.00 and an unbind label.
        post("/app/os/del", "card=8880160000000000052&sign=" + sessionSign());
        OAllscoreBill bills = launch(OAllscoreBill.class);
        ListView list = bills.findViewById(R.id.oscarList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        List<String> shown = texts(row(list, 0));
        assertTrue(shown.toString(), shown.contains(CARD) && shown.contains("1000.00") && shown.contains("点击解绑"));

        // Unbinding takes two dialogs: a confirmation, then a result naming the card.
        row(list, 0).findViewById(R.id.deleteTv).performClick();
        assertEquals("您要解绑奥斯卡吗？", dialogMessage());
        pressOk();
        assertEquals("卡号为:" + CARD + " 解绑成功", dialogMessage());
        pressOk();
        // With no card left, the empty panel must be shown and the list GONE.
        waitFor(() -> isVisible(bills, R.id.nullCard_rl));
        assertEquals(View.GONE, list.getVisibility());

        // no name check yet: the bind button asks for it first
        click(bills, R.id.bindCard_bt);
        next(bills, ONameAuthenActivity.class);
        // Once certified, the same button must open the bind screen.
        synchronized (server) {
            account().put("certified", true);
        }
        click(bills, R.id.bindCard_bt);
        OBindOscarActivity bind = next(bills, OBindOscarActivity.class);
        type(bind, R.id.cardNum_et, "8880160000000000037");
        type(bind, R.id.cardPwd_et, "000000");
        click(bind, R.id.bind_Btn);
        // A wrong card password (000000) is refused with a dialog; 333333 is accepted and the bind
        // screen finishes.
        assertEquals("卡密码错误", dialogMessage());
        pressOk();
        type(bind, R.id.cardPwd_et, "333333");
        click(bind, R.id.bind_Btn);
        assertEquals("绑定成功", dialogMessage());
        pressOk();
        waitFor(bind::isFinishing);

        // The list is reached again from OAddOscoreActivity and must hold only the newly bound
        // card.
        OAddOscoreActivity add = launch(OAddOscoreActivity.class);
        click(add, R.id.oscareList_tv);
        OAllscoreBill again = next(add, OAllscoreBill.class);
        ListView list2 = again.findViewById(R.id.oscarList);
        waitFor(() -> list2.getAdapter().getCount() == 1);
        assertTrue(texts(row(list2, 0)).contains("8880160000000000037"));
    }

    @Test
    public void quarterRangeLoadsASecondPage() {
        OAllscoreBill bills = launch(OAllscoreBill.class);
        ListView list = bills.findViewById(R.id.oscarList);
        // All three seeded cards are listed; row 0's refresh_tv opens the bill query for that
        // card.
        waitFor(() -> list.getAdapter().getCount() == 3);
        row(list, 0).findViewById(R.id.refresh_tv).performClick();
        OBillListActivity query = next(bills, OBillListActivity.class);
        // month_bt3 picks the quarter range, and the query opens the detail screen with a first
        // page of 10 rows.
        click(query, R.id.month_bt3);
        click(query, R.id.refreshbill_Btn);
        OAllscoreBillDetialActivity detail = next(query, OAllscoreBillDetialActivity.class);
        ListView rows = detail.findViewById(R.id.oscarBill_List);
        assertEquals(10, rows.getAdapter().getCount());
        List<String> first = texts(row(rows, 0));
        assertTrue(first.toString(), first.contains(CARD) && first.contains("58.00") && first.contains("百汇购物中心"));
        // Loading more must add 5 rows, for 15 in all.
        detail.onLoadMore();
        waitFor(() -> rows.getAdapter().getCount() == 15);
    }

    @Test
    public void customRangeFromThePickers() {
        // Launched directly, with the card passed in the CardNo extra.
        OBillListActivity query = launch(OBillListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OBillListActivity.class).putExtra("CardNo", CARD));
        pick(query, R.id.startdate_et, 2000, 0, 1); // the date texts open the pickers as their rows do
        pick(query, R.id.enddate_et, 2000, 11, 31);
        // Calendar months start at 0, so 2000, 0, 1 is 1 January 2000, shown as 20000101.
        assertEquals("20000101", text(query, R.id.startdate_et));
        click(query, R.id.refreshbill_Btn);
        // All of 2000 returns no bills, so the query only toasts 没有数据.
        waitForToast("没有数据");

        pick(query, R.id.startRl, 2000, 0, 1);
        Calendar today = Calendar.getInstance();
        // From 2000 to today must return bills, and the detail screen opens with 10 rows.
        pick(query, R.id.endRl, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        click(query, R.id.refreshbill_Btn);
        OAllscoreBillDetialActivity detail = next(query, OAllscoreBillDetialActivity.class);
        assertEquals(10, ((ListView) detail.findViewById(R.id.oscarBill_List)).getAdapter().getCount());
    }

    /**
     * Clicking row opens a date picker, and the date goes through updateDate and the positive
     * button. Idling the main looper runs whatever that click posted before the caller reads the
     * text.
     */
    private static void pick(OBillListActivity query, int row, int y, int m, int d) {
        click(query, row);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
