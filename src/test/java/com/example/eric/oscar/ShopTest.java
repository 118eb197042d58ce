package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.login;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.eric.oscar.activity.OBaiduMapActivity;
import com.example.eric.oscar.activity.OBranchShopActivity;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.activity.OShop365Activity;
import com.example.eric.oscar.activity.OShopActivity;
import com.example.eric.oscar.activity.OShopJDActivity;
import com.example.eric.oscar.activity.OscoreModuleActivity;
import com.example.eric.oscar.common.SPUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.search_list);
    }

    /** Rows shown, the load-more footer left out. */
    private static int rows(Activity a) {
        ListView l = list(a);
        return l.getAdapter() == null ? 0 : l.getCount() - l.getFooterViewsCount();
    }

    private static List<String> row(Activity a, int i) {
        return texts(list(a).getAdapter().getView(i, null, list(a)));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title_tv)).getText().toString();
    }

    private static void tap(AdapterView<?> v, int i) {
        v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
    }

    private static OShopActivity category() {
        OMainActivity main = launch(OMainActivity.class);
        tap((AdapterView<?>) main.findViewById(R.id.oscar_gradview), 0);
        OShopActivity shop = next(main, OShopActivity.class);
        assertEquals("商场", title(shop));
        waitFor(() -> rows(shop) == 10);
        return shop;
    }

    @Test
    public void categoryPagesThenKeywordSearch() {
        OShopActivity shop = category();
        assertEquals(List.of("百汇购物中心", "12家", "021-51010000", "上海市人民路8号"), row(shop, 0));

        list(shop).setSelection(9); // scrolled to the last row: the next page is asked for
        waitFor(() -> rows(shop) == 20);
        shop.onLoadMore();
        waitFor(() -> rows(shop) == 23);
        shop.onLoadMore();
        waitFor(() -> "数据已加载完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(23, rows(shop));

        ((EditText) shop.findViewById(R.id.search_shop)).setText("家乐");
        shop.findViewById(R.id.search_bt).performClick();
        waitFor(() -> rows(shop) == 2);
        assertTrue(row(shop, 0).contains("家乐超市"));
    }

    @Test
    public void branchOpensDialerAndMap() {
        OShopActivity shop = category();
        tap(list(shop), 0);
        OBranchShopActivity branches = next(shop, OBranchShopActivity.class);
        assertEquals("百汇购物中心", title(branches));
        waitFor(() -> rows(branches) == 10);
        branches.onLoadMore();
        waitFor(() -> rows(branches) == 12);

        View first = list(branches).getAdapter().getView(0, null, list(branches));
        assertEquals(List.of("百汇购物中心(人民路店)", "021-61010001", "上海市人民路100号"), texts(first));
        first.findViewById(R.id.shop_phone_tv).performClick();
        Intent dial = shadowOf(branches).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-61010001", dial.getDataString());

        tap(list(branches), 0);
        OBaiduMapActivity map = next(branches, OBaiduMapActivity.class);
        assertEquals(List.of("百汇购物中心(人民路店)", "上海市人民路100号", "纬度：31.230000  经度：121.460000"),
                texts(map.getWindow().getDecorView()));
    }

    @Test
    public void mallPagesLoadShopAddressWithTokenAndShopId() {
        String token = SPUtils.getString(RuntimeEnvironment.getApplication(), "sign");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OShopJDActivity.class).putExtra("ShopId", "JD");
        OShopJDActivity jd = launch(OShopJDActivity.class, intent);
        assertEquals("此商城内产品不可使用奥斯卡支付,奥斯卡用户请到奥斯卡专区消费", dialogMessage());
        assertEquals("https://m.mall.example/app//os/getShopAddr?token=" + token + "&shopid=JD", url(jd));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OscoreModuleActivity module = next(jd, OscoreModuleActivity.class);
        String[] ids = {"1", "72", "76"};
        for (int i = 0; i < 3; i++) {
            tap((AdapterView<?>) module.findViewById(R.id.oscar_gradview_top), i);
            OShop365Activity mall = next(module, OShop365Activity.class);
            assertEquals("https://m.mall.example/app//os/getShopAddr?token=" + token + "&shopid=" + ids[i], url(mall));
        }
    }

    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.shop_wb)).getLastLoadedUrl();
    }
}
