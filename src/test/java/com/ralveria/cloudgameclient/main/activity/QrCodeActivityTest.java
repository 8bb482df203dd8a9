/*
 * Robolectric tests for the QR login screen, run against the platform stub `platform`. The current
 * code is held in MainApplication.mychClient.mQrCodeResult, which the screen and the tests share.
 * The tests read its nonce to simulate a scan and compare it by reference to detect a renewal.
 * Each test advances looper time, then waits until the screen finishes and shows the success
 * toast.
 */
package com.ralveria.cloudgameclient.main.activity;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static com.ralveria.cloudgameclient.main.activity.MainActivityTest.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.ralveria.TestSupport;
import com.ralveria.client.QrCodeResult;
import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.dangbei.angelo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class QrCodeActivityTest extends TestSupport {
    @Test
    public void showsTheCodeRenewsItAndClosesOnceScanned() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
        // Home must first reach its not-logged-in text. Only then do two right presses and a
        // centre press reach the entry that opens the QR screen for a result.
        waitFor(() -> texts(a.findViewById(R.id.activity_home_content)).contains("未登录"));
        press(a, KEYCODE_DPAD_RIGHT);
        press(a, KEYCODE_DPAD_RIGHT);
        press(a, KEYCODE_DPAD_CENTER);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Captured before the screen opens, so a renewed code shows up as a different object.
        QrCodeResult first = MainApplication.mychClient.mQrCodeResult;
        QrCodeActivity q = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
        ImageView image = q.findViewById(R.id.activity_qrcode_img);
        waitFor(() -> image.getDrawable() != null);
        // Advances 300000 ms, five minutes of looper time, after which a new code is expected; the
        // renewal must not close the screen.
        idleFor(5 * 60 * 1000);
        waitFor(() -> MainApplication.mychClient.mQrCodeResult != first);
        assertFalse(q.isFinishing());
        platform.scan(MainApplication.mychClient.mQrCodeResult.nonce, "bob");
        idleFor(4000);
        waitFor(q::isFinishing);
        assertEquals(q.getString(R.string.wechat_scan_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pollsForTheScanOfACodeFetchedAfterItOpened() throws Exception {
        // Opened with no intent, so no code exists yet; the screen is expected to fetch one itself
        // and then poll for that code's scan.
        QrCodeActivity q = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
        idleFor(5 * 60 * 1000);
        waitFor(() -> MainApplication.mychClient.mQrCodeResult != null);
        platform.scan(MainApplication.mychClient.mQrCodeResult.nonce, "bob");
        idleFor(4000);
        waitFor(q::isFinishing);
    }

    @Test
    public void aScanSeenAsTheScreenClosesStillEndsWell() throws Exception {
        assertTrue(MainApplication.mychClient.qrCode());
        ActivityController<QrCodeActivity> q = Robolectric.buildActivity(QrCodeActivity.class).setup();
        platform.scan(MainApplication.mychClient.mQrCodeResult.nonce, "bob");
        // The test holds the platform object's monitor through the poll interval and the teardown.
        // Anything synchronized on that object waits until the screen is destroyed, so the scan
        // lands as the screen closes, and the success toast must still appear.
        synchronized (platform) {
            idleFor(4000);
            q.pause().stop().destroy();
        }
        waitFor(() -> q.get().getString(R.string.wechat_scan_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
