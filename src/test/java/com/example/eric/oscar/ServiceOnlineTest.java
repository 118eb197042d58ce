/*
 * Checks the online service screen. Questions load ten at a time, a tap opens one question's
 * answer, and a left message shows first after a refresh. The helpers read the list from the
 * screen and compare what it shows with the questions array in server.db, whose order the list
 * follows.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.openMoreRow;
import static com.example.eric.oscar.TestSupport.row;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.text;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static com.example.eric.oscar.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.activity.OServiceLeaveMsgActivity;
import com.example.eric.oscar.activity.OServiceMsgContentActivity;
import com.example.eric.oscar.activity.OServiceOnlineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceOnlineTest {

    @Rule
    public final TestRule loggedIn = loggedInServer();

    /** 更多 on the home grid, then the 在线客服 row. */
    private static OServiceOnlineActivity serviceScreen() {
        return openMoreRow(launch(OMainActivity.class), R.id.serviceOnline_rl, OServiceOnlineActivity.class);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.changeCard_list);
    }

    private static int rows(Activity a) {
        // Returns 0 until the adapter is set, so the count can be polled from the first moment.
        return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
    }

    /** The title the list shows in row i. */
    private static String shownTitle(Activity a, int i) {
        return text(row(list(a), i), R.id.title_tv);
    }

    private static JSONObject question(int i) {
        // The i-th entry of the server's questions, the source of row i.
        return server.db.getJSONArray("questions").getJSONObject(i);
    }

    @Test
    public void questionsPageByTenAndATapShowsTheAnswer() {
        OServiceOnlineActivity online = serviceScreen();
        waitFor(() -> rows(online) == 10);
        assertEquals(question(0).getString("title"), shownTitle(online, 0));

        // Scrolling to the last of 10 rows loads the rest: 12 in all, and the twelfth matches
        // question 11.
        list(online).setSelection(9);
        waitFor(() -> rows(online) == 12);
        assertEquals(question(11).getString("title"), shownTitle(online, 11));

        // At the end, another scroll only brings the all-loaded toast.
        list(online).setSelection(11);
        waitForToast("数据已加载完");
        assertEquals(12, rows(online));

        // Refresh goes back to a first page of 10.
        online.onRefresh();
        waitFor(() -> rows(online) == 10);

        // Clicking position 2 opens the question and answer stored on the server for that row.
        list(online).performItemClick(null, 2, 0);
        OServiceMsgContentActivity content = next(online, OServiceMsgContentActivity.class);
        assertEquals(question(2).getString("question"), text(content, R.id.title_tv));
        assertEquals(question(2).getString("answer"), text(content, R.id.content_tv));
    }

    @Test
    public void aLeftQuestionIsListedAfterARefresh() {
        OServiceOnlineActivity online = serviceScreen();
        waitFor(() -> rows(online) == 10);
        // Title and content are typed; submit closes the screen and shows the success toast.
        click(online, R.id.service_Btn);
        OServiceLeaveMsgActivity leave = next(online, OServiceLeaveMsgActivity.class);
        type(leave, R.id.leaveTitil_et, "卡片挂失");
        type(leave, R.id.leaveContent_et, "卡丢了怎么挂失？");
        click(leave, R.id.submit_Btn);
        waitFor(leave::isFinishing);
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());

        // After refresh the new title is row 0 while the page still holds 10, so one older
        // question drops off this page.
        online.onRefresh();
        waitFor(() -> "卡片挂失".equals(shownTitle(online, 0)));
        assertEquals(10, rows(online));
    }
}
