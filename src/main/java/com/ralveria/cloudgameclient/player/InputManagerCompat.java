/*
 * Wraps the platform InputManager behind a small interface. Factory.getInputManager looks up the
 * input service once and returns an anonymous implementation: its lookups pass straight through,
 * and its listener registration adapts the platform's listener type to InputDeviceListener.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

/**
 * The input devices of this machine and their coming and going, over the platform's InputManager.
 */
public interface InputManagerCompat {
    InputDevice getInputDevice(int id);

    int[] getInputDeviceIds();

    /**
     * The handler picks the thread the callbacks run on; the platform accepts null, meaning the
     * calling thread's looper.
     */
    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    interface InputDeviceListener {
        void onInputDeviceAdded(int deviceId);

        void onInputDeviceChanged(int deviceId);

        void onInputDeviceRemoved(int deviceId);
    }

    class Factory {
        public static InputManagerCompat getInputManager(Context context) {
            // Assumes INPUT_SERVICE yields an InputManager; the cast fails otherwise.
            final InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            return new InputManagerCompat() {
                @Override
                public InputDevice getInputDevice(int id) {
                    return inputManager.getInputDevice(id);
                }

                @Override
                public int[] getInputDeviceIds() {
                    return inputManager.getInputDeviceIds();
                }

                @Override
                public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
                    // Each call registers a new platform listener wrapping the given one, so
                    // registering the same listener twice delivers every event twice.
                    inputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
                        @Override
                        public void onInputDeviceAdded(int deviceId) {
                            listener.onInputDeviceAdded(deviceId);
                        }

                        @Override
                        public void onInputDeviceChanged(int deviceId) {
                            listener.onInputDeviceChanged(deviceId);
                        }

                        @Override
                        public void onInputDeviceRemoved(int deviceId) {
                            listener.onInputDeviceRemoved(deviceId);
                        }
                    }, handler);
                }
            };
        }
    }
}
