package com.ralveria.cloudgameclient.player;

import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;

/**
 * One gamepad: its player index, which of its keys are down, and the arrow keys each of its sticks
 * (cross, left, right, trigger) presses.
 */
public class GamePad {
    private final int mDeviceId;
    private final int mIndex;
    /**
     * One slot per Android key code, 0 to getMaxKeyCode(), so any key code the platform defines
     * can index it directly.
     */
    private final boolean[] mKeys = new boolean[KeyEvent.getMaxKeyCode() + 1];
    /**
     * There are four sticks; getStick gives null for any index outside 0-3.
     */
    private final Stick[] mSticks = {new Stick(), new Stick(), new Stick(), new Stick()};
    public InputDevice mInputDevice;

    public static class Stick {
        public boolean keyLeft;
        public boolean keyRight;
        public boolean keyUp;
        public boolean keyDown;
    }

    public GamePad(int deviceId, int index) {
        mDeviceId = deviceId;
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setInputDevice(InputDevice device) {
        mInputDevice = device;
    }

    /** Whether keyCode is an Android key code this pad keeps state for. */
    public boolean hasKey(int keyCode) {
        return keyCode >= 0 && keyCode < mKeys.length;
    }

    public boolean isDown(int keyCode) {
        return hasKey(keyCode) && mKeys[keyCode];
    }

    /**
     * keyCode must pass hasKey, else the array access throws ArrayIndexOutOfBoundsException; keyUp
     * and keyMultiple have the same rule.
     */
    public void keyDown(int keyCode) {
        mKeys[keyCode] = true;
    }

    public void keyUp(int keyCode) {
        mKeys[keyCode] = false;
    }

    /** A repeated key stays down. */
    public void keyMultiple(int keyCode) {
        mKeys[keyCode] = true;
    }

    public Stick getStick(byte stickIdx) {
        return stickIdx >= 0 && stickIdx < mSticks.length ? mSticks[stickIdx] : null;
    }

    /** Runs the pad's motor for ms, if the pad has one. */
    public void vibrateController(int ms) {
        // A device set through setInputDevice is used first; otherwise the id is looked up again,
        // which gives null once the pad is gone.
        InputDevice device = mInputDevice != null ? mInputDevice : InputDevice.getDevice(mDeviceId);
        if (device != null) {
            Vibrator vibrator = device.getVibrator();
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(ms);
            }
        }
    }
}
