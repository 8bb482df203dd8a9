/*
 * Drives MainActivity through its start, top-up and order flows against the test's platform and
 * game servers, checking texts on the home content, dialogs, toasts and the activities started for
 * result. Helpers build the home and wait on its text, confirm the class and request code of the
 * next started activity, read private MainActivity fields by reflection, and feed results from
 * PromotionActivity, QrCodeActivity and PayActivity back through receiveResult.
 */
package com.ralveria.cloudgameclient.main.activity;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.ralveria.TestSupport;
import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.cloudgameclient.player.GamePlayer;
import com.ralveria.cloudgameclient.prize.PrizeActivity;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.stubs.PayActivity;
import com.ralveria.stubs.PlatformServer;
import com.ralveria.widget.dialog.CustomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

public class MainActivityTest extends TestSupport {
    private MainActivity a;

    private void home(String shows) throws Exception {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper one second of clock time so delayed home work can run before
        // the text is awaited.
        idleFor(1000);
        shows(shows);
    }

    private void shows(String text) throws Exception {
        waitFor(() -> texts(a.findViewById(R.id.activity_home_content)).contains(text));
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private IntentForResult started(Class<?> c, int requestCode) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(c.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    private String shown() {
        return dialog() == null ? "" : dialogTexts();
    }

    /**
     * OK on the home; if a CustomDialog tip appears, a second OK confirms it.
     */
    private void start() {
        press(a, KEYCODE_DPAD_CENTER);
        if (dialog() instanceof CustomDialog) {
            press(a, KEYCODE_DPAD_CENTER);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(a);
    }

    /**
     * Returns the JSON status field of the game's launch URL, fetched directly.
     */
    private static int launch() throws Exception {
        try (InputStream in = new URL(MainApplication.mychClient.launchUrl(PlatformServer.GAME_SRC)).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("status");
        }
    }

    /**
     * back is the outcome PayActivity will report: the tests use 0 (no toast), 2 (支付失败) and 1
     * (支付成功); its result is delivered to MainActivity as the answer to intent.
     */
    private void pay(Intent intent, int back) {
        PayActivity.sBack = back;
        Activity p = Robolectric.buildActivity(PayActivity.class, intent).create().get();
        shadowOf(a).receiveResult(intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsUserAndTimeAndRefreshesAfterQr() throws Exception {
        bindUser("alice", 3600);
        home("用户：alice|剩余时长：60分钟|");
        // After this credit of -1 the refreshed home shows 不限时.
        platform.credit("alice", -1);
        // Two RIGHT presses reach the third button, which opens the QR screen with request code 1
        // and the current nonce.
        press(a, KEYCODE_DPAD_RIGHT);
        press(a, KEYCODE_DPAD_RIGHT);
        press(a, KEYCODE_DPAD_CENTER);
        IntentForResult qr = started(QrCodeActivity.class, 1);
        assertEquals(MainApplication.mychClient.mQrCodeResult.nonce, qr.intent.getStringExtra("nonce"));
        shadowOf(a).receiveResult(qr.intent, Activity.RESULT_OK, null);
        idleFor(1000);
        shows("剩余时长：不限时|");
    }

    @Test
    public void startWithoutUserAsksToSignIn() throws Exception {
        home("未登录");
        press(a, KEYCODE_DPAD_CENTER);
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void startWithoutTimeOpensPromotionWhoseOrderSignsInThenOrders() throws Exception {
        bindUser("alice", 0);
        home("用户：alice");
        // Status 1 for a user bound with no seconds.
        assertEquals(1, launch());
        press(a, KEYCODE_DPAD_CENTER);
        IntentForResult p = started(PromotionActivity.class, 2);
        assertEquals(MainApplication.getSetting(a, "platform_url") + "order.png", p.intent.getStringExtra("url"));
        PromotionActivity promo = Robolectric.buildActivity(PromotionActivity.class, p.intent).setup().get();
        press(promo, KEYCODE_DPAD_CENTER);
        assertTrue(promo.isFinishing());
        Intent order = shadowOf(promo).getResultIntent();
        // The promotion's own result only leads to sign-in; nothing is started.
        shadowOf(a).receiveResult(p.intent, shadowOf(promo).getResultCode(), order);
        waitFor(MainApplication.mychClient::isLogin);
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        // Result code 2 with the same order intent starts payment with request code 0 and an order
        // number beginning with T.
        shadowOf(a).receiveResult(p.intent, 2, order);
        assertTrue(started(PayActivity.class, 0).intent.getStringExtra("Out_trade_no").startsWith("T"));
    }

    @Test
    public void startWithTimeTestsServersPlaysAndKeepsOrClearsTheChoice() throws Exception {
        bindUser("alice", -1);
        home("不限时");
        start();
        waitFor(() -> shown().contains("选择服务器|游戏：云游戏演示|"));
        // An earlier dialog showing no text at all was among those shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).isEmpty()));
        assertTrue(shown(), shown().matches(".*\\|本机\\|\\d+ms\\|.*"));
        // Both rounds launch with time -1 and decodeType 1; after each, start() offers the last
        // chosen server, 本机, first.
        for (int i = 0; i < 2; i++) {
            press(a, KEYCODE_DPAD_CENTER);
            Intent g = started(GamePlayer.class, 1).intent;
            assertEquals(MainApplication.mychClient.launchUrl(PlatformServer.GAME_SRC), g.getStringExtra("url"));
            assertEquals(-1, g.getIntExtra("time", 0));
            assertEquals(1, g.getIntExtra("decodeType", 0));
            start();
            assertTrue(shown().startsWith("上次选择的服务器|本机|"));
        }
        assertEquals(0, launch());
        // DOWN then OK picks the second choice of the remembered-server dialog, which opens the
        // list with the game line again; after BACK, start() again shows that list.
        press(a, KEYCODE_DPAD_DOWN);
        press(a, KEYCODE_DPAD_CENTER);
        waitFor(() -> shown().contains("游戏："));
        press(a, KEYCODE_BACK);
        start();
        waitFor(() -> shown().contains("游戏："));
    }

    @Test
    public void decodeTypeMapsAndOver99IsUnsupported() throws Exception {
        bindUser("alice", 60);
        home("1分钟");
        DataManager dm = field("mDataManager");
        // Pairs of the code type set on the platform for this model and the decodeType expected in
        // the launch: 0, 1 and 2 map to themselves, 3, -1 and 99 map to 1, and 100 starts nothing
        // (-1).
        for (int[] c : new int[][]{{0, 0}, {1, 1}, {2, 2}, {3, 1}, {-1, 1}, {99, 1}, {100, -1}}) {
            platform.setCodeType(Build.MODEL, c[0]);
            dm.updateGame();
            waitFor(() -> dm.getCodeType() == c[0]);
            start();
            waitFor(() -> shown().contains("|本机|"));
            press(a, KEYCODE_DPAD_CENTER);
            IntentForResult g = shadowOf(a).getNextStartedActivityForResult();
            // g is null when no activity was started, which counts as -1.
            assertEquals(c[1], g == null ? -1 : g.intent.getIntExtra("decodeType", -2));
        }
        // The last round, code type 100, leaves the unsupported-machine dialog showing.
        assertEquals("该机器不支持云游戏！|", shown());
    }

    @Test
    public void dialogOrderOrdersOnceSignedInAndPaymentResultsAct() throws Exception {
        bindUser("alice", 0);
        home("用户：alice");
        ContentManager cm = field("mContentManager");
        for (int i = 0; i < 2; i++) {
            // The first round runs before sign-in: choosing the second plan fails with a toast and
            // starts nothing, and auth() signs in for the second round.
            cm.dialogOrder();
            assertTrue(shown(), shown().matches("订购游戏\\|游戏：云游戏演示\\|60分钟\\|￥10.00\\|600分钟\\|￥88.00\\|"));
            // RIGHT moves to the second plan, 600分钟 for ￥88.00.
            press(a, KEYCODE_DPAD_RIGHT);
            press(a, KEYCODE_DPAD_CENTER);
            if (i == 0) {
                waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(a).peekNextStartedActivityForResult());
                ((DataManager) field("mDataManager")).auth();
                waitFor(MainApplication.mychClient::isLogin);
            }
        }
        Intent order = started(PayActivity.class, 0).intent;
        // Cleared so that pay(order, 0) can be checked for showing no toast.
        ShadowToast.reset();
        pay(order, 0);
        assertEquals(0, ShadowToast.shownToastCount());
        pay(order, 2);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        pay(order, 1);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A successful payment also starts PrizeActivity, and the home then shows the 600 minutes
        // bought.
        assertEquals(PrizeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shows("600分钟");
    }
}
