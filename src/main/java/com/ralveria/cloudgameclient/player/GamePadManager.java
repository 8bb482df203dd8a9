/*
 * Tracks game controllers in three maps keyed by input device ID and routes key events to a
 * GamePad object for each device. Pads in mGamePads are created lazily, the first time a device
 * sends a key or is looked up. Joystick devices found by a scan or reported by the device listener
 * go into mSearchGamePads, whose indexes are assigned separately. Helper pads are added and
 * removed only through the public helper methods. The single shared instance registers itself as
 * the device listener in its constructor, so a removed device loses its entries in both the
 * key-event and search maps.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamePadManager
        implements InputManagerCompat.InputDeviceListener {
    private static final String TAG = "GamePadManager";
    /**
     * The one shared instance; once it is set, later CreateGamePadManager calls return it and
     * ignore their context argument.
     */
    private static GamePadManager mManager = null;

    /**
     * Pads that have sent key events or been looked up, keyed by device ID, with player indexes
     * kept distinct by freeIndex.
     */
    private final Map<Integer, GamePad> mGamePads;
    private Map<Integer, GamePad> mGamePadHelpers;
    /**
     * Joystick devices seen by a scan or by the add callback, keyed by device ID; this map
     * survives reset, which clears only mGamePads.
     */
    private final Map<Integer, GamePad> mSearchGamePads;
    private final InputManagerCompat mInputManager;

    private Context mContext = null;

    private GamePadManager(Context context) {
        mContext = context;
        mGamePads = new HashMap<Integer, GamePad>();
        mGamePadHelpers = new HashMap<Integer, GamePad>();
        mSearchGamePads = new HashMap<Integer, GamePad>();
        mInputManager = InputManagerCompat.Factory.getInputManager(context);
        mInputManager.registerInputDeviceListener(this, null);
        // Runs last because reset needs all three maps and the input manager to be in place
        // already.
        reset();
    }

    /**
     * Returns the shared instance and builds it on the first call.
     */
    public static GamePadManager CreateGamePadManager(Context context) {
        if (mManager == null) {
            mManager = new GamePadManager(context);
        }
        return mManager;
    }

    private void addGamePad(int deviceID) {
        Log.d(TAG, "addGamePad deviceID = " + deviceID);
        // The player index is the lowest one free, so the first pad gets 0, the next 1, and so on;
        // a removed pad's index goes to the next pad added.
        GamePad gamePad = new GamePad(deviceID, freeIndex(mGamePads));
        mGamePads.put(deviceID, gamePad);
    }

    /** The lowest player index that no pad in pads holds. */
    private static int freeIndex(Map<Integer, GamePad> pads) {
        // Example: pads holding indexes 0, 2 and 3 give 1, and an empty map gives 0.
        Set<Integer> used = new HashSet<Integer>();
        for (GamePad gamePad : pads.values()) {
            used.add(gamePad.getIndex());
        }
        int index = 0;
        while (used.contains(index)) {
            index++;
        }
        return index;
    }

    private void findControllersAndAttachGamePads() {
        int[] deviceIds = mInputManager.getInputDeviceIds();

        for (int deviceId : deviceIds) {
            InputDevice device = mInputManager.getInputDevice(deviceId);

            int sources = device.getSources();
            // A device qualifies only if it reports every bit of SOURCE_JOYSTICK, and names
            // containing Mouse or Keyboard are then skipped.
            if ((sources & InputDevice.SOURCE_JOYSTICK)
                    == InputDevice.SOURCE_JOYSTICK) {
                if (device.getName().contains("Mouse")) {
                    continue;
                }
                if (device.getName().contains("Keyboard")) {
                    continue;
                }
                // The return value is discarded; the call only registers the device in
                // mSearchGamePads and leaves a known ID as it is, so a rescan adds no duplicates.
                this.getSearchGamePadForId(deviceId);
            }
        }
    }

    /**
     * Maps a stick position to a sector. It returns 0 when both |x| and |y| are at most 0.5, and
     * otherwise 1 to 8 in order around the center: 1 at positive x with negative y, 2 at positive
     * x, 4 at positive y, 6 at negative x and 8 at negative y. For example, (0.7, -0.8) gives 1,
     * (0.2, 0.9) gives 4, and (0.5, 0.5) gives 0 because the dead-zone test runs first.
     */
    public static int getPartition(float x, float y) {
        int direction = 0;
        if ((Math.abs(x) <= 0.5) && (Math.abs(y) <= 0.5)) {
            direction = 0;
        } else if (x >= 0.5) {
            if (y <= -0.5) {
                direction = 1;
            } else if ((Math.abs(y) < 0.5)) {
                direction = 2;
            } else if (y >= 0.5) {
                direction = 3;
            }
        } else if ((Math.abs(x) < 0.5)) {
            if (y < 0) {
                direction = 8;
            } else if (y > 0) {
                direction = 4;
            }
        } else if (x <= -0.5) {
            if (y <= -0.5) {
                direction = 7;
            } else if ((Math.abs(y) < 0.5)) {
                direction = 6;
            } else if (y >= 0.5) {
                direction = 5;
            }
        }
        return direction;
    }

    private GamePad getSearchGamePadForId(int deviceID) {
        GamePad gamePad = mSearchGamePads.get(deviceID);
        if (gamePad == null) {
            InputDevice device = InputDevice.getDevice(deviceID);
            // The index comes from the search map only, so it may equal an index already used in
            // mGamePads.
            gamePad = new GamePad(deviceID, freeIndex(mSearchGamePads));
            gamePad.setInputDevice(device);
            mSearchGamePads.put(deviceID, gamePad);
        }
        return gamePad;
    }

    /**
     * Each freed index becomes available to freeIndex for the next pad added to that map.
     */
    private void removeGamePadForID(int deviceID) {
        // The helper map is keyed by phone address, not by input device, so it stays.
        mGamePads.remove(deviceID);
        mSearchGamePads.remove(deviceID);
    }

    public void addGamePadHelper(int deviceID) {
        if (!mGamePadHelpers.containsKey(deviceID)
                ) {
            Log.d(TAG, "addGamePadHelper deviceID = " + deviceID);
            // The helper's index is the current number of key-event pads, not a freeIndex result.
            GamePad gamePad = new GamePad(deviceID, mGamePads.size());
            mGamePadHelpers.put(deviceID, gamePad);
        }
    }

    public void deleteGamePadHelper(int deviceID) {
        if (mGamePadHelpers.containsKey(deviceID)
                ) {
            Log.d(TAG, "deleteGamePadHelper deviceID = " + deviceID);
            mGamePadHelpers.remove(deviceID);
        }
    }

    /**
     * @param playerIndex of the GamePad to look up
     * @return device ID of the GamePad with the given player index, or -1 if none
     */
    public int getDeviceIDByIndex(int playerIndex) {

        // HashMap order is arbitrary, but freeIndex keeps indexes unique in this map, so at most
        // one entry can match.
        for (Map.Entry<Integer, GamePad> entry : this.mGamePads.entrySet()) {
            if (entry.getValue().getIndex() == playerIndex) {
                return entry.getKey();
            }
        }

        return -1;
    }

    public GamePad getGamePad(int deviceId) {
        if (!mGamePads.containsKey(deviceId)) {
            // Creates the pad on first lookup, so this never returns null, and an unknown ID is
            // assigned the lowest free index.
            addGamePad(deviceId);
        }
        return mGamePads.get(deviceId);
    }

    /**
     * Returns null when no pad holds playerIndex; unlike getGamePad, it never creates one.
     */
    public GamePad getGamePadByIndex(int playerIndex) {
        for (Map.Entry<Integer, GamePad> entry : this.mGamePads.entrySet()) {
            GamePad gamePad = entry.getValue();
            if (gamePad.getIndex() == playerIndex) {
                return gamePad;
            }
        }

        return null;
    }

    public int getGamePadHelperCount() {
        return mGamePadHelpers.size();
    }

    public int getIndexByDeviceID(int deviceID) {
        if (!mGamePads.containsKey(deviceID)) {
            return -1;
        }
        return mGamePads.get(deviceID).getIndex();
    }

    public int getSearchGamePadCount() {
        return mSearchGamePads.size();
    }

    /**
     * Returns "" when no search pad has that index or its InputDevice is null.
     */
    public String getSearchGamePadName(int playerIndex) {
        // Here playerIndex is a search-map index, numbered apart from mGamePads.
        for (GamePad g : mSearchGamePads.values()) {
            if ((playerIndex == g.getIndex()) && (g.mInputDevice != null)) {
                return g.mInputDevice.getName();
            }
        }
        return "";
    }

    /**
     * An unknown device reports false without creating a pad, unlike processKeyEvent and
     * getGamePad.
     */
    public boolean isDown(int keyCode, int deviceId) {
        if (!mGamePads.containsKey(deviceId)) {
            return false;
        }
        return mGamePads.get(deviceId).isDown(keyCode);
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        Log.d(TAG, "an Input Device Added deviceId=" + deviceId);
        // Applies the same joystick and name filter as the startup scan. An accepted device enters
        // only mSearchGamePads, and its key-event pad appears on its first input.
        InputDevice device = mInputManager.getInputDevice(deviceId);

        int sources = device.getSources();
        if ((sources & InputDevice.SOURCE_JOYSTICK)
                == InputDevice.SOURCE_JOYSTICK) {
            if (device.getName().contains("Mouse")) {
                return;
            }
            if (device.getName().contains("Keyboard")) {
                return;
            }
            this.getSearchGamePadForId(deviceId);
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        Log.d(TAG, "an Input Device Changed");
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        Log.d(TAG, "an Input Device Removed");
        removeGamePadForID(deviceId);
    }

    /**
     * Returns 0 when the event was applied, and -1 when the pad lacks the key or the action is not
     * down, up or multiple. The pad is created before the key check, so even a rejected event
     * registers the device and takes a player index.
     */
    public int processKeyEvent(int deviceId, int keycode, int action) {
        int ret = 0;
        if (!mGamePads.containsKey(deviceId)) {
            addGamePad(deviceId);
        }
        GamePad gamePad = mGamePads.get(deviceId);

        if (!gamePad.hasKey(keycode)) {
            return -1;
        }

        if (action == KeyEvent.ACTION_DOWN) {
            gamePad.keyDown(keycode);
        } else if (action == KeyEvent.ACTION_UP) {
            gamePad.keyUp(keycode);
        } else if (action == KeyEvent.ACTION_MULTIPLE) {
            gamePad.keyMultiple(keycode);
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Helpers and search pads persist through reset, and the rescan adds any joystick not yet in
     * the search map. Later events recreate key-event pads, each with the lowest free index.
     */
    public void reset() {
        mGamePads.clear();
        findControllersAndAttachGamePads();
    }
}
