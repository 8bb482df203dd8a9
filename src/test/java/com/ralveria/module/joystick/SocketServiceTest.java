package com.ralveria.module.joystick;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralveria.TestSupport;
import com.ralveria.cloudgameclient.main.activity.MainActivity;
import com.ralveria.cloudgameclient.player.GamePadManager;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.stubs.PadApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class SocketServiceTest extends TestSupport {
    private MainActivity home;

    @After
    public void unbind() {
        // Calls the private stopSocketService and idles the looper so the unbind is processed. The
        // property is then cleared so later tests do not bind real services.
        ReflectionHelpers.callInstanceMethod(home, "stopSocketService");
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void startWithOnlyAPhonePadSkipsTheNoGamepadTip() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        bindUser("alice", 600);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("alice"));
        GamePadManager pads = GamePadManager.CreateGamePadManager(home);
        PadApp pad = new PadApp("127.0.0.1", 18082);
        // The helper count must reach 1 once the phone pad connects.
        waitFor(() -> pads.getGamePadHelperCount() == 1);
        press(home, KEYCODE_DPAD_CENTER);
        waitFor(() -> dialog() != null && dialogTexts().startsWith("选择服务器"));
        // The dialog is closed before the pad disconnects, so the next centre press checks the
        // no-pad path.
        press(home, KEYCODE_BACK);
        pad.close();
        waitFor(() -> pads.getGamePadHelperCount() == 0);
        press(home, KEYCODE_DPAD_CENTER);
        assertEquals("提示|" + home.getString(R.string.show_joystic_content) + "|我知道了|", dialogTexts());
    }
}
