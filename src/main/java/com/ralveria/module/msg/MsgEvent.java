package com.ralveria.module.msg;

/**
 * Listeners bind per event, and raiseMsg picks listeners by this value alone.
 */
public enum MsgEvent {
    /** From the phone gamepad socket service: a SocketPackage. */
    MSG_MANAGER_SOCKET,
    /** A screen's state changed: an AppStatePackage. */
    APP_STATE
}
