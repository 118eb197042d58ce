/*
 * Checks two flows. The first is a card recharge order that the server records as unpaid. The
 * second is the about screen's update check, which downloads and opens a newer package. The
 * recharge test walks the screen's toasts from a missing card to a posted order, twice. The update
 * test prepares a leftover download file and a download-provider package, then raises the server's
 * version record so the second check offers an upgrade; completing the download through
 * ShadowDownloadManager ends in an install intent.
 */
package com.example.eric.oscar;

import static com.example.eric.oscar.TestSupport.click;
import static com.example.eric.oscar.TestSupport.launch;
import static com.example.eric.oscar.TestSupport.loggedInServer;
import static com.example.eric.oscar.TestSupport.pickCard;
import static com.example.eric.oscar.TestSupport.pressOk;
import static com.example.eric.oscar.TestSupport.server;
import static com.example.eric.oscar.TestSupport.type;
import static com.example.eric.oscar.TestSupport.waitFor;
import static com.example.eric.oscar.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.example.eric.oscar.activity.OAboutActivity;
import com.example.eric.oscar.activity.OOscarRechargeActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeUpdateTest {

    @Rule
    public final TestRule loggedIn = loggedInServer();

    @Test
    public void rechargeOrderReachesThePaymentStandIn() {
        OOscarRechargeActivity recharge = launch(OOscarRechargeActivity.class);
        // With no card picked, the first toast asks for one.
        click(recharge, R.id.recharge_Btn);
        waitForToast("请选择奥斯卡卡号");

        pickCard(recharge, "8880160000000000029");
        click(recharge, R.id.recharge_Btn);
        // A card with an empty amount gets the amount toast.
        waitForToast("请输入正确的金额");

        type(recharge, R.id.rechargeMoney_et, "100");
        click(recharge, R.id.recharge_Btn);
        waitForToast("支付成功"); // the screen's Handler got the stand-in's "unpaid"
        // a second try on the same screen queues the same request again and is answered too
        ShadowToast.reset();
        click(recharge, R.id.recharge_Btn);
        waitForToast("支付成功");
        synchronized (server) {
            // Two clicks made two orders; index 1 is the second, with its amount formatted to two
            // decimals and its status still unpaid.
            assertEquals(2, server.db.getJSONArray("rechargeOrders").size());
            JSONObject order = server.db.getJSONArray("rechargeOrders").getJSONObject(1);
            assertEquals("8880160000000000029", order.getString("cardNo"));
            assertEquals("100.00", order.getString("transAmt"));
            assertEquals("unpaid", order.getString("status"));
        }
    }

    @Test
    public void updateCheckCurrentThenNewerEnqueuesTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A leftover package in the app's downloads folder; launching the about screen deletes it,
        // as the check after launch confirms.
        File old = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "shopservice.apk");
        old.getParentFile().mkdirs();
        old.createNewFile();
        // Registers a package under the download provider's name with the shadow package manager
        // before the screen is launched.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);

        OAboutActivity about = launch(OAboutActivity.class);
        assertFalse(old.exists());
        click(about, R.id.updata_bt);
        // The server's version matches the app's, so there is no dialog, only the up-to-date
        // toast.
        waitForToast("这已经是最新版本");

        String url = "https://m.oscar.example/app/download/oscar_1.3.18.apk";
        // Changing the server's version name and URL under its lock makes the next check see a
        // newer release.
        synchronized (server) {
            server.db.getJSONObject("version").put("name", "1.3.18");
            server.db.getJSONObject("version").put("url", url);
        }
        click(about, R.id.updata_bt);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        // Accepting the dialog enqueues one download for the server's URL.
        pressOk();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        waitFor(() -> shadowDm.getRequestCount() == 1);
        DownloadManager.Request request = shadowDm.getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());

        // Marks the request done and broadcasts completion for download id 0, the id getRequest(0)
        // looked up; the install intent follows.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // A one-element array lets the lambda keep the started intent, because a lambda cannot
        // assign a local variable.
        final Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The install intent views the file with the Android package MIME type.
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
