/*
 * Checks KeyMouseBase's mapping from Android key codes to Windows virtual-key codes, including
 * keys that have no mapping.
 */
package com.ralveria.cloudgameclient.player;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyMouseBaseTest {
    @Test
    public void keyboardKeysMapToWin32VirtualKeys() {
        int[] keys = {KEYCODE_Z, KEYCODE_9, KEYCODE_NUMPAD_0, KEYCODE_F1, KEYCODE_DEL, KEYCODE_TAB, KEYCODE_NUMPAD_ENTER,
                KEYCODE_ESCAPE, KEYCODE_SPACE, KEYCODE_PAGE_UP, KEYCODE_PAGE_DOWN, KEYCODE_MOVE_END, KEYCODE_MOVE_HOME,
                KEYCODE_INSERT, KEYCODE_FORWARD_DEL, KEYCODE_SHIFT_LEFT, KEYCODE_SHIFT_RIGHT, KEYCODE_CTRL_LEFT,
                KEYCODE_CTRL_RIGHT, KEYCODE_ALT_LEFT, KEYCODE_ALT_RIGHT, KEYCODE_BUTTON_A, KEYCODE_DPAD_UP};
        // Letters and digits keep their character codes (Z 0x5A, 9 0x39), numpad 0 is 0x60 and F1
        // is 0x70. Left and right modifiers stay distinct, from 0xA0 to 0xA5. BUTTON_A and DPAD_UP
        // have no mapping and give 65535.
        int[] win32 = {0x5A, 0x39, 0x60, 0x70, 0x08, 0x09, 0x0D, 0x1B, 0x20, 0x21, 0x22, 0x23, 0x24, 0x2D, 0x2E,
                0xA0, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5, 65535, 65535};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(win32[i], KeyMouseBase.getInstance().getWin32KeyState(keys[i]));
        }
    }
}
