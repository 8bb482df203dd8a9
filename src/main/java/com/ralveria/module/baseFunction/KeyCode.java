package com.ralveria.module.baseFunction;

import android.view.KeyEvent;

/**
 * Remote controls and gamepads send several keys for "back" and "OK"; this maps them to
 * KEYCODE_BACK and KEYCODE_DPAD_CENTER and leaves every other key as it is.
 */
public class KeyCode {
    public static int getKeyCode(KeyEvent event) {
        // Only the key code is mapped; callers still check the event's action themselves.
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:
                return KeyEvent.KEYCODE_BACK;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                return KeyEvent.KEYCODE_DPAD_CENTER;
            default:
                return keyCode;
        }
    }
}
