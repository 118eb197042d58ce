/*
 * Drives the card-change screens under Robolectric and checks both what they show and the records
 * left in server.db. apply waits for the list screen's first load, then types a card number and
 * applies, which leads to the fill-in screen. photo feeds one image slot through its chooser
 * dialog, the picker or camera intent and the crop intent, and receiver types the delivery
 * details. The fill-in screen then opens the detail screen, whose own submit sends the
 * application. Tests hold the server lock while reading or changing server.db, and one test seeds
 * an earlier application by posting straight to the server's endpoints.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.next;
import static com.example.eric.oscar.TestSupport.post;
import static com.example.eric.oscar.TestSupport.row;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.sessionSign;
import static com.example.eric.oscar.TestSupport.text;
import static com.example.eric.oscar.TestSupport.texts;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static com.example.eric.oscar.TestSupport.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OChaneCardFillDetailActivity;
import com.example.eric.oscar.activity.OChangeCardFillInfoActivity;
import com.example.eric.oscar.activity.OChangeCard_activity;
import com.example.eric.oscar.utils.PicUtils;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeCardTest {

    /**
     * The rule from TestSupport.loggedInServer wraps every test here, which expects a session that
     * sessionSign can sign for and at least one record in the changes array.
     */
    @Rule
    public final TestRule loggedIn = loggedInServer();

    @Before
    public void setUp() {
        // Both permissions are granted to the shadow application before each test, so the screens'
        // permission checks find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // External storage reports as mounted for the photo steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Looks the list up again on each call, so conditions passed to waitFor always see the current
     * adapter.
     */
    private static ListView list(OChangeCard_activity center) {
        return (ListView) center.findViewById(R.id.changeCard_list);
    }

    /** The list screen, loaded; the card number typed and 申请换卡 tapped: the fill-in screen. */
    private static OChangeCardFillInfoActivity apply(OChangeCard_activity center, String cardNo) {
        // A non-null adapter marks the first page as bound; the card number is typed only after
        // that.
        waitFor(() -> list(center).getAdapter() != null);
        type(center, R.id.allscore_et, cardNo);
        click(center, R.id.chageCard_Btn);
        // next returns the screen that the click started, cast to the class given.
        return next(center, OChangeCardFillInfoActivity.class);
    }

    /** Taps a photo slot, picks 从相册选择 (0) or 拍照 (1), answers the picker and the crop screen. */
    private static void photo(OChangeCardFillInfoActivity fill, int viewId, int item) {
        // The ImageView is kept so the final wait can watch the drawable it ends up showing.
        ImageView slot = (ImageView) fill.findViewById(viewId);
        slot.performClick();
        // item picks a row in the dialog the slot click opened: 0 is the gallery and 1 is the
        // camera.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
        ShadowActivity sa = shadowOf(fill);
        ShadowActivity.IntentForResult asked = sa.getNextStartedActivityForResult();
        // The first result request must match the row picked: ACTION_PICK for the gallery,
        // ACTION_IMAGE_CAPTURE for the camera.
        assertEquals(item == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // A gallery answer carries a content URI, while a camera answer carries no data Intent at
        // all (null).
        sa.receiveResult(asked.intent, Activity.RESULT_OK,
                item == 0 ? new Intent().setData(Uri.parse("content://media/external/images/media/7")) : null);
        // Whichever source was picked, the screen must then ask for a crop.
        ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop answer returns a 250 by 250 ARGB bitmap in the "data" extra.
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Returns only once the slot shows a drawable, so the next call starts from a settled
        // screen.
        waitFor(() -> slot.getDrawable() != null);
    }

    private static void receiver(Activity fill, String name, String tel, String address) {
        type(fill, R.id.shouhuo_name, name);
        type(fill, R.id.shouhuo_phone, tel);
        type(fill, R.id.shouhuo_address, address);
    }

    @Test
    public void newApplicationWithFourUploadsIsSubmittedAndListed() {
        OChangeCard_activity center = launch(OChangeCard_activity.class);
        OChangeCardFillInfoActivity fill = apply(center, "8880160000000000011");
        // Slots 1, 3 and 4 take the gallery path and slot 2 the camera path, so both branches of
        // photo run in one application.
        photo(fill, R.id.oldPhone_iv, 0);
        photo(fill, R.id.oldPhone_iv2, 1);
        photo(fill, R.id.oldPhone_iv3, 0);
        photo(fill, R.id.oldPhone_iv4, 0);
        receiver(fill, "张三", "13912345678", "上海市人民路1号");
        click(fill, R.id.subInfo_bt);
        // The fill-in screen's submit only opens the detail screen; the request goes out when the
        // detail screen's button is clicked, after which the test waits for it to finish.
        OChaneCardFillDetailActivity detail = next(fill, OChaneCardFillDetailActivity.class);
        click(detail, R.id.subInfo_bt);
        waitFor(detail::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // onRefresh is called directly to reload the list. The new row is recognised by its card
        // number, and it must also show the receiver's details, 未审核 and 查看进度.
        center.onRefresh();
        waitFor(() -> texts(list(center)).contains("8880160000000000011"));
        assertTrue(texts(list(center)).toString(), texts(list(center)).containsAll(
                Arrays.asList("张三", "13912345678", "上海市人民路1号", "未审核", "查看进度")));
    }

    @Test
    public void confirmingAShippedApplication() {
        OChangeCard_activity center = launch(OChangeCard_activity.class);
        waitFor(() -> list(center).getAdapter() != null);
        // A 已发卡 row must be on screen before comfirm_bt is clicked.
        assertTrue(texts(list(center)).contains("已发卡"));
        click(center, R.id.comfirm_bt);
        waitFor(() -> texts(list(center)).contains("已收货"));
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        // The confirmation has to reach the server too: the first changes record must now hold
        // status "4".
        JSONObject shipped = server.db.getJSONArray("changes").getJSONObject(0);
        assertEquals("4", shipped.getString("status"));
    }

    @Test
    public void refreshWhileTheNextPageLoadsShowsPageOne() {
        // Adds ten copies of the first record, with ids 3000 to 3009 and group_ids ending 100 to
        // 109. For example, i = 9 gives "888016000000000010" + 9 = "8880160000000000109".
        synchronized (server) {
            JSONArray changes = server.db.getJSONArray("changes");
            for (int i = 0; i < 10; i++) {
                changes.add(new JSONObject(changes.getJSONObject(0)).fluentPut("id", "300" + i)
                        .fluentPut("group_id", "888016000000000010" + i));
            }
        }
        OChangeCard_activity center = launch(OChangeCard_activity.class);
        // With eleven records the list settles at 10 rows, which makes a second page available to
        // load.
        waitFor(() -> list(center).getCount() == 10);
        // No wait between the two calls, so the refresh starts while the second page is still
        // being fetched.
        center.onLoadMore();
        center.onRefresh();
        waitForRequests();
        assertEquals(10, list(center).getCount()); // page 1's rows, the loading footer gone
        // Row 0 must be card 8880160000000000109, the copy added last (i = 9).
        assertEquals("8880160000000000109", text(row(list(center), 0), R.id.shouhuo_card));
    }

    @Test
    public void aRejectedApplicationIsPrefilledWithItsUploadedPhotosAndGoesOn() throws Exception {
        String card = "8880160000000000037";
        // Form suffix shared by every post below: the card as groupId and the session sign.
        String form = "&groupId=" + card + "&sign=" + sessionSign();
        // A 20 by 20 bitmap is turned into bytes by PicUtils, Base64-encoded without line breaks
        // and URL-encoded, because '+', '/' and '=' would otherwise be misread in the form body.
        String jpg = URLEncoder.encode(Base64.encodeToString(PicUtils.bitmap2Bytes(
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)), Base64.NO_WRAP), "UTF-8");
        String id = null;
        // Uploads the same picture to slots 1 to 4. id keeps only the foreignId of the last reply,
        // and that value is sent as submitId.
        for (int slot = 1; slot <= 4; slot++) {
            id = post("/app/image/upiamge.htm", "imgId=" + slot + "&imgeBase64=" + jpg + form)
                    .getJSONObject("data").getString("foreignId");
        }
        post("/app/image/submit", "submitId=" + id + "&name=李四&tel=13912345678&address=北京市" + form);
        // Index 1 is the record the submit above added after the existing one. The test expects a
        // record with status "2" to be reopened prefilled.
        synchronized (server) {
            server.db.getJSONArray("changes").getJSONObject(1).put("status", "2");
        }

        // Applying with the same card must refill the form, starting with 李四 in the name field.
        OChangeCardFillInfoActivity fill = apply(launch(OChangeCard_activity.class), card);
        assertTrue(texts(fill.findViewById(R.id.shouhuo_name)).contains("李四"));
        ImageView slot4 = (ImageView) fill.findViewById(R.id.oldPhone_iv4);
        // Waits until slot 4 holds a drawable that is not a BitmapDrawable, the condition this
        // test takes as the uploaded photo having loaded.
        waitFor(() -> slot4.getDrawable() != null && !(slot4.getDrawable() instanceof BitmapDrawable));
        click(fill, R.id.subInfo_bt);
        OChaneCardFillDetailActivity detail = next(fill, OChaneCardFillDetailActivity.class);
        ImageView photo = (ImageView) detail.findViewById(R.id.oldPhone_iv);
        waitFor(() -> photo.getDrawable() != null && !(photo.getDrawable() instanceof BitmapDrawable));
        click(detail, R.id.oldPhone_iv); // the loaded photo, shown large
        // The enlarged photo opens as a dialog, and its dialog_iv must have a drawable.
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_iv)).getDrawable());
    }
}
