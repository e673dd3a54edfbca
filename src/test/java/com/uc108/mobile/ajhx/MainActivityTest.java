/*
 * Robolectric tests that launch MainActivity through start() and then check its effects. They look
 * at log tags, the screenshots directory, the exit dialog and a loopback HTTP server that records
 * reward requests.
 */
package com.uc108.mobile.ajhx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Suffix that the tests expect after either the internal files dir or the external storage
     * root.
     */
    private static final String DIR = "/tcy/ScreenShots/com.uc108.mobile.ajhx/";

    private MainActivity start() throws Exception {
        // Clearing the static first makes the wait below see the value set by this launch rather
        // than one left by an earlier test.
        MainActivity.SCREEN_SHOTS_DIR = null;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 500 times 10 ms, about five seconds, and returns even if the dir is still
        // null, in which case later assertions fail.
        for (int i = 0; i < 500 && MainActivity.getSreenShotsDir() == null; i++) Thread.sleep(10);
        return a;
    }

    private List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        // Keeps only message text, in logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) msgs.add(item.msg);
        return msgs;
    }

    @Test
    public void startKeepsScreenOnPreparesShareAndMakesScreenShotsDir() throws Exception {
        MainActivity a = start();
        // A nonzero AND result means the keep-screen-on bit is set.
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(Arrays.asList("prepared"), logs("ShareSDKUtils"));
        assertTrue(new File(MainActivity.getSreenShotsDir()).isDirectory());
    }

    @Test
    public void screenShotsDirIsUnderExternalStorageOnlyWhenMounted() throws Exception {
        // Before any storage state is set here, the test expects the dir under getFilesDir.
        assertEquals(start().getFilesDir() + DIR, MainActivity.getSreenShotsDir());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        assertEquals(Environment.getExternalStorageDirectory() + DIR, MainActivity.getSreenShotsDir());
        assertTrue(new File(MainActivity.getSreenShotsDir()).isDirectory());
    }

    @Test
    public void isAppInstalledTellsInstalledFromAbsent() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Registers the package with the shadow package manager; the second name is never
        // registered, so it must read as absent.
        shadowOf(start().getPackageManager()).installPackage(info);
        assertTrue(MainActivity.isAppInstalled("com.tencent.mm"));
        assertFalse(MainActivity.isAppInstalled("com.absent.app"));
    }

    @Test
    public void backAsksBeforeExitAndOnlyOkFinishes() throws Exception {
        MainActivity a = start();
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.exit_tip), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void signupRewardIsAskedOnlyForItsRecommender() throws Exception {
        List<String> queries = new Vector<String>();
        // Each request to the reward path has its raw query recorded into a synchronized Vector,
        // because the handler runs on the server's own thread.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/index.php/awardaction/actionaward", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            // Length 4 matches the four bytes of "0|ok".
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("0|ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            MainActivity a = start();
            shadowOf(a.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
            Bundle meta = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData;
            // Copy of the original meta-data, so the values can be written back after the first
            // call.
            Bundle manifest = new Bundle(meta);
            meta.putInt("RECOMMENDER_ID", 1);
            a.notifyWhenSignup();
            // putAll writes back every snapshot key, so a manifest RECOMMENDER_ID overwrites the 1
            // before the second call; only one request is expected across both calls.
            meta.putAll(manifest);
            a.notifyWhenSignup();
            // Waits up to about five seconds for the server's reply to be logged under tag M.
            for (int i = 0; i < 500 && logs("M").isEmpty(); i++) Thread.sleep(10);
            assertEquals(Arrays.asList("0|ok"), logs("M"));
            // The expected query carries the device id set above.
            assertEquals(Arrays.asList("id=1487&app_key=YOUR_APP_KEY&imei=861234567890123&amount=70&action_id=27&award_type=2&os=4&sign=b6a03ea3444dc369df85795a3616a0e6"), queries);
        } finally {
            // Runs even when an assertion fails, freeing port 80 for later runs.
            server.stop(0);
        }
    }

    @Test
    public void payResultIsHandedToUppay() throws Exception {
        MainActivity a = start();
        for (String result : new String[] {"success", "fail", "cancel"}) a.onActivityResult(0, 0, new Intent().putExtra("pay_result", result));
        // A null intent must log nothing, since only three entries are expected.
        a.onActivityResult(0, 0, null);
        // Codes expected in order: success 0, fail 1, cancel 2.
        assertEquals(Arrays.asList("0 支付成功！", "1 支付失败！", "2 用户取消了支付"), logs("IAPUppay"));
    }
}
