package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.login;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.activity.OServiceLeaveMsgActivity;
import com.example.eric.oscar.activity.OServiceMsgContentActivity;
import com.example.eric.oscar.activity.OServiceOnlineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceOnlineTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** 更多 on the home grid, then the 在线客服 row. */
    private OServiceOnlineActivity serviceScreen() {
        OMainActivity main = launch(OMainActivity.class);
        GridView grid = main.findViewById(R.id.oscar_gradview);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        waitFor(() -> main.findViewById(R.id.serviceOnline_rl) != null);
        main.findViewById(R.id.serviceOnline_rl).performClick();
        return next(main, OServiceOnlineActivity.class);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.changeCard_list);
    }

    private static int rows(Activity a) {
        return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
    }

    /** The title the list shows in row i. */
    private static String shownTitle(Activity a, int i) {
        ListView list = list(a);
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_tv)).getText().toString();
    }

    private static JSONObject question(int i) {
        return server.db.getJSONArray("questions").getJSONObject(i);
    }

    @Test
    public void questionsPageByTenAndATapShowsTheAnswer() {
        OServiceOnlineActivity online = serviceScreen();
        waitFor(() -> rows(online) == 10);
        assertEquals(question(0).getString("title"), shownTitle(online, 0));

        list(online).setSelection(9);
        waitFor(() -> rows(online) == 12);
        assertEquals(question(11).getString("title"), shownTitle(online, 11));

        list(online).setSelection(11);
        waitFor(() -> "数据已加载完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, rows(online));

        online.onRefresh();
        waitFor(() -> rows(online) == 10);

        list(online).performItemClick(null, 2, 0);
        OServiceMsgContentActivity content = next(online, OServiceMsgContentActivity.class);
        assertEquals(question(2).getString("question"), ((TextView) content.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(question(2).getString("answer"), ((TextView) content.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void aLeftQuestionIsListedAfterARefresh() {
        OServiceOnlineActivity online = serviceScreen();
        waitFor(() -> rows(online) == 10);
        online.findViewById(R.id.service_Btn).performClick();
        OServiceLeaveMsgActivity leave = next(online, OServiceLeaveMsgActivity.class);
        ((EditText) leave.findViewById(R.id.leaveTitil_et)).setText("卡片挂失");
        ((EditText) leave.findViewById(R.id.leaveContent_et)).setText("卡丢了怎么挂失？");
        leave.findViewById(R.id.submit_Btn).performClick();
        waitFor(leave::isFinishing);
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());

        online.onRefresh();
        waitFor(() -> "卡片挂失".equals(shownTitle(online, 0)));
        assertEquals(10, rows(online));
    }
}
