package com.ralveria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.stubs.GameServer;
import com.ralveria.stubs.PayActivity;
import com.ralveria.stubs.PlatformServer;
import com.ralveria.stubs.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Starts the stand-ins around each test and drives the app as the host does. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected GameServer game;
    protected PlatformServer platform;
    private SignInServer signIn;

    @Before
    public void startStandIns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        game = new GameServer();
        platform = new PlatformServer(MainApplication.getSetting(app, "platform_url"), game.getPort());
        signIn = new SignInServer(MainApplication.getSetting(app, "signin_url"));
        // Static fields outlive a test, so they are reset each time.
        PayActivity.sPlatform = platform;
        PayActivity.sBack = 0;
    }

    @After
    public void stopStandIns() throws Exception {
        // Stopped in reverse order of start.
        signIn.stop();
        platform.stop();
        game.stop();
    }

    /** Binds this device to user by a scan of a fresh QR code, and gives the user seconds. */
    protected void bindUser(String user, int seconds) {
        // qrCode() must succeed, since its nonce is what the scan binds.
        assertTrue(MainApplication.mychClient.qrCode());
        platform.scan(MainApplication.mychClient.mQrCodeResult.nonce, user);
        // 0 gives no credit at all. The tests pass -1 for unlimited time, which the home screen
        // shows as 不限时.
        if (seconds != 0) {
            platform.credit(user, seconds);
        }
    }

    /** Runs the main looper, letting real threads work, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms each: about 10 seconds.
        for (int i = 0; i < 500; i++) {
            // Idle first, so work posted to the main thread runs before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The dialog showing, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts; a closed one is reported as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Presses and releases a key on the dialog showing, else on the activity. */
    public static void press(Activity activity, int keyCode) {
        // The target is fixed before the press, so the release goes to the same place even if the
        // press closed the dialog.
        Dialog dialog = dialog();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, keyCode, 0);
            if (dialog != null) {
                // Sent straight to the dialog's dispatchKeyEvent, as its window would.
                dialog.dispatchKeyEvent(event);
            } else {
                activity.dispatchKeyEvent(event);
            }
        }
        // Runs whatever the keys posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in a view tree, joined by "|". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            // Each text is followed by "|", depth first, so two labels give "a|b|".
            sb.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    public static String dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }
}
