/*
 * Checks that the home content's three buttons answer the arrow keys and OK: focus clamps at both
 * ends, OK on the second opens a picture dialog, and closing that dialog leaves focus where it
 * was.
 */
package com.ralveria;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.ralveria.cloudgameclient.main.activity.MainActivity;
import com.ralveria.dangbei.angelo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContentViewTest extends TestSupport {
    static int img(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * One digit per button in screen order, 1 where the button's image was made from the focused
     * background; "010" means the second is focused.
     */
    String focus(ContentView v) {
        String s = "";
        for (Object b : new Object[]{v.getButtonStart(), v.getButtonGamepad(), v.getButtonTime()}) {
            s += img((View) b, R.id.view_btn_custom_button_img) == R.drawable.bg_button_focused ? 1 : 0;
        }
        return s;
    }

    @Test
    public void keysMoveTheFocusAndOkClicks() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentView v = a.findViewById(R.id.activity_home_content);
        assertTrue(texts(v).endsWith("|开始游戏|购买手柄|充值时长|"));
        assertEquals("100", focus(v));
        press(a, KEYCODE_DPAD_LEFT);
        assertEquals("100", focus(v));
        // Three RIGHT presses from the first button end on the last, not past it.
        for (int i = 0; i < 3; i++) {
            press(a, KEYCODE_DPAD_RIGHT);
        }
        assertEquals("001", focus(v));
        press(a, KEYCODE_DPAD_LEFT);
        assertEquals("010", focus(v));
        press(a, KEYCODE_DPAD_CENTER);
        assertEquals(R.drawable.img_gamepad_buy, img(dialog().getWindow().getDecorView(), R.id.view_dialog_img_img));
        press(a, KEYCODE_DPAD_CENTER);
        assertNull(dialog());
        assertEquals("010", focus(v));
    }
}
