package com.ralveria.widget.dialog;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ralveria.TestSupport;
import com.ralveria.cloudgameclient.main.activity.MainActivity;
import com.ralveria.dangbei.angelo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

public class CustomDialogTest extends TestSupport {
    @Test
    public void noGamepadTipLeadsToTheServerChoice() throws Exception {
        bindUser("alice", 3600);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> texts(a.findViewById(R.id.activity_home_content)).contains("alice"));
        press(a, KEYCODE_DPAD_CENTER);
        Dialog tip = dialog();
        assertTrue(tip instanceof CustomDialog);
        assertEquals("提示|" + a.getString(R.string.show_joystic_content) + "|我知道了|", dialogTexts());
        press(a, KEYCODE_DPAD_CENTER);
        waitFor(() -> dialog() != null && dialogTexts().startsWith("选择服务器|"));
        assertTrue(dialogTexts().matches("选择服务器\\|游戏：云游戏演示\\|本机\\|\\d+ms\\|畅通\\|"));
        List<Dialog> d = ShadowDialog.getShownDialogs();
        assertSame(tip, d.get(d.size() - 3));
        assertFalse(tip.isShowing());
        assertEquals("", texts(d.get(d.size() - 2).getWindow().getDecorView()));
    }
}
