/*
 * One instance per activity. At construction it creates the gamepad manager and binds a socket
 * listener, so phone pads are counted from then on. playGame packs the URL, the time, the decode
 * type and three tip strings into an Intent for GamePlayer. The event listener is kept in a static
 * field, which the player reads through getEventListener.
 */
package com.ralveria;

import android.app.Activity;
import android.content.Intent;

import com.ralveria.cloudgameclient.player.GamePadManager;
import com.ralveria.cloudgameclient.player.GamePlayer;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.joystick.IPv4Util;
import com.ralveria.module.msg.IMsgListener;
import com.ralveria.module.msg.MsgEvent;
import com.ralveria.module.msg.MsgPackage;
import com.ralveria.module.msg.MsgUtils;
import com.ralveria.module.msg.SocketPackage;

/**
 * Starts games in the player and counts the gamepads: joysticks found on the device and phone pads
 * connected to the socket service.
 */
public class MychGameClient {
    /**
     * Static, so every instance shares it and the last setEventListener call wins.
     */
    private static IMychGameClientListener mEventListener;
    private final Activity mActivity;
    private final GamePadManager mGamePadManager;

    /**
     * Sent as its ordinal, so the order of the constants gives 0, 1 and 2 to the player.
     */
    public enum DecodeType {
        DECODE_SOFTWARE,
        DECODE_HARDWARE,
        DECODE_HARDWARE2
    }

    public interface IMychGameClientListener {
        void onGameEvent(MychGameClientEvent mEvent);
    }

    public static class MychGameClientEvent {
        public String mInfo;

        public MychGameClientEvent(String info) {
            mInfo = info;
        }
    }

    /** Phone pads that connect or leave, also while no game runs. */
    private final IMsgListener mSocketListener = new IMsgListener() {
        @Override
        public boolean onRaised(MsgPackage msg) {
            // Bound only to the socket channel, so each message is read as a SocketPackage.
            SocketPackage socketMsg = (SocketPackage) msg;
            // Id 0 adds a pad and id 2 removes one, both keyed by the sender's address converted
            // to an int.
            if (socketMsg.mId == 0) {
                mGamePadManager.addGamePadHelper(IPv4Util.ipToInt((String) msg.sender));
            } else if (socketMsg.mId == 2) {
                mGamePadManager.deleteGamePadHelper(IPv4Util.ipToInt((String) msg.sender));
            }
            // Returns false only for id 1 and true for every other id.
            return socketMsg.mId != 1;
        }
    };

    public MychGameClient(Activity activity) {
        mActivity = activity;
        mGamePadManager = GamePadManager.CreateGamePadManager(activity);
        MsgUtils.bindListener(MsgEvent.MSG_MANAGER_SOCKET, mSocketListener);
    }

    /** The listener the player reports its events to. */
    public static IMychGameClientListener getEventListener() {
        return mEventListener;
    }

    public void setEventListener(IMychGameClientListener listener) {
        mEventListener = listener;
    }

    public void reSetGamepadManager() {
        mGamePadManager.reset();
    }

    public int getConnectedGamepadCount() {
        return mGamePadManager.getSearchGamePadCount();
    }

    public int getConnectedGamehelperCount() {
        return mGamePadManager.getGamePadHelperCount();
    }

    /** Opens the player on that launch URL for time seconds; its result comes under requestCode. */
    public void playGame(String url, int time, DecodeType decodeType, int requestCode) {
        Intent intent = new Intent(mActivity, GamePlayer.class);
        intent.putExtra("url", url);
        intent.putExtra("time", time);
        // DECODE_HARDWARE sends 1, so reordering the enum changes what the player receives.
        intent.putExtra("decodeType", decodeType.ordinal());
        intent.putExtra("tips", new String[]{
                mActivity.getString(R.string.tip_game_start_1),
                mActivity.getString(R.string.tip_game_start_2),
                mActivity.getString(R.string.tip_game_start_3)
        });
        // The player's result comes back to mActivity under requestCode.
        mActivity.startActivityForResult(intent, requestCode);
    }
}
