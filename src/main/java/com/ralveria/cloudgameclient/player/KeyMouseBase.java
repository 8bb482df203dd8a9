/*
 * Maps Android key codes to Windows virtual-key codes through one shared instance.
 * getWin32KeyState handles the contiguous ranges (letters, digits, numpad digits, F1 to F12) by
 * offset arithmetic and the other keys with a switch, returning NONE for any key it doesn't map.
 */
package com.ralveria.cloudgameclient.player;

import android.view.KeyEvent;

/**
 * Keyboard keys as the Windows virtual-key codes the game server plays them with.
 */
public class KeyMouseBase {
    /** No Windows key stands for it. */
    public static final int NONE = 65535;
    private static final KeyMouseBase mInstance = new KeyMouseBase();

    public static KeyMouseBase getInstance() {
        return mInstance;
    }

    public int getWin32KeyState(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // Android's A to Z codes are consecutive, so the offset carries over; KEYCODE_C is
            // KEYCODE_A + 2 and gives 0x43.
            return 0x41 + keyCode - KeyEvent.KEYCODE_A;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_7 gives 0x30 + 7 = 0x37.
            return 0x30 + keyCode - KeyEvent.KEYCODE_0;
        }
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            // KEYCODE_NUMPAD_3 gives 0x60 + 3 = 0x63.
            return 0x60 + keyCode - KeyEvent.KEYCODE_NUMPAD_0;
        }
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12) {
            // KEYCODE_F5 gives 0x70 + 4 = 0x74.
            return 0x70 + keyCode - KeyEvent.KEYCODE_F1;
        }
        switch (keyCode) {
            // Android's DEL is the backspace key, hence 0x08; FORWARD_DEL is the Delete key,
            // mapped further down to 0x2E.
            case KeyEvent.KEYCODE_DEL:
                return 0x08;
            case KeyEvent.KEYCODE_TAB:
                return 0x09;
            // Only numpad Enter is listed; KEYCODE_ENTER itself falls to the default and yields
            // NONE.
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return 0x0D;
            case KeyEvent.KEYCODE_ESCAPE:
                return 0x1B;
            case KeyEvent.KEYCODE_SPACE:
                return 0x20;
            case KeyEvent.KEYCODE_PAGE_UP:
                return 0x21;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return 0x22;
            case KeyEvent.KEYCODE_MOVE_END:
                return 0x23;
            case KeyEvent.KEYCODE_MOVE_HOME:
                return 0x24;
            case KeyEvent.KEYCODE_INSERT:
                return 0x2D;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return 0x2E;
            // Left and right Shift, Ctrl and Alt map to separate side-specific codes, 0xA0 through
            // 0xA5.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                return 0xA0;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                return 0xA1;
            case KeyEvent.KEYCODE_CTRL_LEFT:
                return 0xA2;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return 0xA3;
            case KeyEvent.KEYCODE_ALT_LEFT:
                return 0xA4;
            case KeyEvent.KEYCODE_ALT_RIGHT:
                return 0xA5;
            default:
                return NONE;
        }
    }
}
