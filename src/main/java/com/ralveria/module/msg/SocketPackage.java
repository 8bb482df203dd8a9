package com.ralveria.module.msg;

/**
 * From the socket service: mId 0 a pad connected and 2 it left (sender: its address), 1 an input
 * line "kind&type&keycode&deviceid[&x&y&stick]" (sender: the line).
 */
public class SocketPackage extends MsgPackage {
    public int mId;

    public SocketPackage(int id, Object sender) {
        // Always on MSG_MANAGER_SOCKET, so a listener bound to that event gets all three ids.
        super(MsgEvent.MSG_MANAGER_SOCKET, sender);
        mId = id;
    }
}
