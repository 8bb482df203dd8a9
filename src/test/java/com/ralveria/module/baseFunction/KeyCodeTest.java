/*
 * Checks that KeyCode.getKeyCode turns escape, gamepad B and back into BACK, and enter, numpad
 * enter, gamepad A and centre into DPAD_CENTER. DPAD_LEFT and digit 1 are expected to pass through
 * unchanged.
 */
package com.ralveria.module.baseFunction;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyCodeTest {
    @Test
    public void backAndOkKeysMapTheRestStay() {
        // Each pair is the pressed key, then the expected result.
        int[][] map = {{KEYCODE_ESCAPE, KEYCODE_BACK}, {KEYCODE_BUTTON_B, KEYCODE_BACK}, {KEYCODE_BACK, KEYCODE_BACK},
                {KEYCODE_ENTER, KEYCODE_DPAD_CENTER}, {KEYCODE_NUMPAD_ENTER, KEYCODE_DPAD_CENTER}, {KEYCODE_BUTTON_A, KEYCODE_DPAD_CENTER},
                {KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER}, {KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT}, {KEYCODE_1, KEYCODE_1}};
        for (int[] m : map) {
            assertEquals(m[1], KeyCode.getKeyCode(new KeyEvent(ACTION_DOWN, m[0])));
        }
    }
}
