/*
 * BACK on the home screen opens a confirm-or-cancel question; choosing cancel, or pressing BACK
 * again, closes it without finishing the activity.
 */
package com.ralveria;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import com.ralveria.cloudgameclient.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MychBaseActivityTest extends TestSupport {
    @Test
    public void backAsksWhetherToLeave() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(a, KEYCODE_BACK);
        assertEquals("提示！|确定要退出吗？|确定|取消|", dialogTexts());
        // RIGHT moves from 确定 to 取消, so the following OK picks cancel.
        press(a, KEYCODE_DPAD_RIGHT);
        press(a, KEYCODE_DPAD_CENTER);
        assertNull(dialog());
        press(a, KEYCODE_BACK);
        press(a, KEYCODE_BACK);
        assertNull(dialog());
        assertFalse(a.isFinishing());
    }
}
