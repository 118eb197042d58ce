/*
 * Checks the shop screens reached from the home grid: the category list with its paging and
 * search, a shop's branch list with its dialer and map, and the mall web pages loaded with the
 * session token. Lists are counted with rows, which leaves out the load-more footer. category()
 * opens the first grid item and waits for a full first page, so the tests that use it start from
 * the same list.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.dialogMessage;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.pressOk;
import static com.example.eric.oscar.TestSupport.row;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.sessionSign;
import static com.example.eric.oscar.TestSupport.tapItem;
import static com.example.eric.oscar.TestSupport.text;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static com.example.eric.oscar.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;

import com.example.eric.oscar.activity.OBaiduMapActivity;
import com.example.eric.oscar.activity.OBranchShopActivity;
import com.example.eric.oscar.activity.OMainActivity;
import com.example.eric.oscar.activity.OShop365Activity;
import com.example.eric.oscar.activity.OShopActivity;
import com.example.eric.oscar.activity.OShopJDActivity;
import com.example.eric.oscar.activity.OscoreModuleActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Rule
    public final TestRule loggedIn = loggedInServer();

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.search_list);
    }

    /** Rows shown, the load-more footer left out. */
    private static int rows(Activity a) {
        ListView l = list(a);
        // getCount includes footer views, so they are subtracted; no adapter yet counts as 0.
        return l.getAdapter() == null ? 0 : l.getCount() - l.getFooterViewsCount();
    }

    private static List<String> rowTexts(Activity a, int i) {
        return texts(row(list(a), i));
    }

    private static String title(Activity a) {
        return text(a, R.id.toolbar_title_tv);
    }

    private static OShopActivity category() {
        OMainActivity main = launch(OMainActivity.class);
        // Grid item 0 is the shop category, titled 商场.
        tapItem(main.findViewById(R.id.oscar_gradview), 0);
        OShopActivity shop = next(main, OShopActivity.class);
        assertEquals("商场", title(shop));
        waitFor(() -> rows(shop) == 10);
        return shop;
    }

    @Test
    public void categoryPagesThenKeywordSearch() {
        OShopActivity shop = category();
        assertEquals(List.of("百汇购物中心", "12家", "021-51010000", "上海市人民路8号"), rowTexts(shop, 0));

        list(shop).setSelection(9); // scrolled to the last row: the next page is asked for
        // The second page makes 20; the third onLoadMore brings the last 3, making 23.
        waitFor(() -> rows(shop) == 20);
        shop.onLoadMore();
        waitFor(() -> rows(shop) == 23);
        // One more call finds nothing: the all-loaded toast shows and the count stays at 23.
        shop.onLoadMore();
        waitForToast("数据已加载完");
        assertEquals(23, rows(shop));

        type(shop, R.id.search_shop, "家乐");
        synchronized (server) { // the answer waits: until it comes, no old row stays to be tapped
            shop.findViewById(R.id.search_bt).performClick();
            assertEquals(0, rows(shop));
        }
        // Once the lock is released, the search answer arrives with 2 matches.
        waitFor(() -> rows(shop) == 2);
        assertTrue(rowTexts(shop, 0).contains("家乐超市"));
    }

    @Test
    public void branchOpensDialerAndMap() {
        OShopActivity shop = category();
        // Tapping the first shop opens its branches, titled with that shop's name.
        tapItem(list(shop), 0);
        OBranchShopActivity branches = next(shop, OBranchShopActivity.class);
        assertEquals("百汇购物中心", title(branches));
        waitFor(() -> rows(branches) == 10);
        // 10 branches, then 2 more from the next page.
        branches.onLoadMore();
        waitFor(() -> rows(branches) == 12);

        View first = row(list(branches), 0);
        assertEquals(List.of("百汇购物中心(人民路店)", "021-61010001", "上海市人民路100号"), texts(first));
        // The phone text starts a dial intent with a tel: URI built from the number shown.
        first.findViewById(R.id.shop_phone_tv).performClick();
        Intent dial = shadowOf(branches).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-61010001", dial.getDataString());

        // Tapping the row opens the map screen, which shows name, address and the coordinates to
        // six decimals.
        tapItem(list(branches), 0);
        OBaiduMapActivity map = next(branches, OBaiduMapActivity.class);
        assertEquals(List.of("百汇购物中心(人民路店)", "上海市人民路100号", "纬度：31.230000  经度：121.460000"),
                texts(map.getWindow().getDecorView()));

        // a search that finds nothing leaves no old row to tap
        type(branches, R.id.search_shop, "无此商家");
        // A search with no results shows a toast and clears the list.
        click(branches, R.id.search_bt);
        waitForToast("没有数据");
        assertEquals(0, rows(branches));
    }

    @Test
    public void mallPagesLoadShopAddressWithTokenAndShopId() {
        // The token is read before launch; the page URL must carry it together with the ShopId
        // extra.
        String token = sessionSign();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OShopJDActivity.class).putExtra("ShopId", "JD");
        OShopJDActivity jd = launch(OShopJDActivity.class, intent);
        // The screen warns by dialog on launch, and its page has already been asked to load the
        // shop address.
        assertEquals("此商城内产品不可使用奥斯卡支付,奥斯卡用户请到奥斯卡专区消费", dialogMessage());
        assertEquals("https://m.mall.example/app//os/getShopAddr?token=" + token + "&shopid=JD", url(jd));

        pressOk();
        // Accepting the warning opens the module grid; its first three items open mall pages for
        // shop ids 1, 72 and 76.
        OscoreModuleActivity module = next(jd, OscoreModuleActivity.class);
        String[] ids = {"1", "72", "76"};
        for (int i = 0; i < 3; i++) {
            tapItem(module.findViewById(R.id.oscar_gradview_top), i);
            OShop365Activity mall = next(module, OShop365Activity.class);
            assertEquals("https://m.mall.example/app//os/getShopAddr?token=" + token + "&shopid=" + ids[i], url(mall));
            // Each mall screen is closed with back before the next item is tapped.
            back(mall);
        }
        back(jd);
    }

    /** Back with no page history closes the mall screen, and only that screen. */
    private static void back(Activity mall) {
        // The screen must not be finishing before the key and must be finishing after it.
        assertFalse(mall.isFinishing());
        mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mall.isFinishing());
    }

    private static String url(Activity a) {
        // The last URL the shadow WebView was asked to load.
        return shadowOf((WebView) a.findViewById(R.id.shop_wb)).getLastLoadedUrl();
    }
}
