/*
 * Tests for GamePadManager. The first checks how the static getPartition sorts stick positions
 * into sectors. The second checks how pad indices are assigned as devices are plugged into and
 * removed from the shadow InputManager, and as unknown devices appear through key events. Slots
 * keep their owners, and a new pad takes the lowest free index.
 */
package com.ralveria.cloudgameclient.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GamePadManagerTest {
    @Test
    public void partitionsGoClockwiseFromUpRightAroundADeadZone() {
        // Pairs are x, y, and y is negative upward on Android axes. (0,0) and (0.5,-0.5) stay in
        // the dead zone (0), while (0.6,-0.6) gives 1. Sectors then run clockwise: right 2,
        // down-right 3, down 4, down-left 5, left 6, up-left 7, up 8.
        float[] xy = {0, 0, 0.5f, -0.5f, 0.6f, -0.6f, 1, 0.2f, 1, 1, 0.2f, 1, -0.6f, 0.6f, -1, 0, -1, -1, 0, -0.6f};
        StringBuilder partitions = new StringBuilder();
        for (int i = 0; i < xy.length; i += 2) {
            partitions.append(GamePadManager.getPartition(xy[i], xy[i + 1]));
        }
        assertEquals("0012345678", partitions.toString());
    }

    private static ShadowInputManager input() {
        return shadowOf((InputManager) getApplication().getSystemService(InputManager.class));
    }

    private static void plug(int id, String name) {
        input().addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(InputDevice.SOURCE_JOYSTICK).build());
    }

    private static String names(GamePadManager pads) {
        // Names of slots 0 and 1 joined by "|"; an empty side means that slot has no pad.
        return pads.getSearchGamePadName(0) + "|" + pads.getSearchGamePadName(1);
    }

    @Test
    public void eachPadKeepsAnIndexOfItsOwnAsPadsComeAndGo() throws Exception {
        // mManager is a static singleton. Clearing it makes CreateGamePadManager build a fresh
        // instance, so state from other tests cannot leak in.
        Field manager = GamePadManager.class.getDeclaredField("mManager");
        manager.setAccessible(true);
        manager.set(null, null);
        GamePadManager pads = GamePadManager.CreateGamePadManager(getApplication());
        plug(31, "one");
        plug(32, "two");
        // reset() indexes the already registered devices in order: 31 gets slot 0 and 32 gets slot
        // 1.
        pads.reset();
        assertEquals("one|two", names(pads));
        input().removeInputDevice(31);
        pads.onInputDeviceRemoved(31);
        // Removing 31 empties slot 0 without shifting "two" down from slot 1.
        assertEquals("|two", names(pads));
        plug(33, "three");
        pads.onInputDeviceAdded(33);
        // The new pad 33 takes the free slot 0.
        assertEquals("three|two", names(pads));
        for (int id = 32; id <= 33; id++) {
            input().removeInputDevice(id);
            pads.onInputDeviceRemoved(id);
        }
        assertEquals(0, pads.getSearchGamePadCount());

        // Devices 41 to 43 are never registered, so a BUTTON_A press from each is how they are
        // found. 41 takes slot 0 and 42 takes slot 1. 41 is then removed, so 43 reuses slot 0.
        for (int id = 41; id <= 43; id++) {
            pads.processKeyEvent(id, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN);
            if (id == 42) {
                pads.onInputDeviceRemoved(41);
            }
        }
        assertEquals(0, pads.getIndexByDeviceID(43));
        assertEquals(43, pads.getDeviceIDByIndex(0));
        assertEquals(42, pads.getDeviceIDByIndex(1));
    }
}
