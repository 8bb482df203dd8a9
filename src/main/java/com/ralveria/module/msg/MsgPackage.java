package com.ralveria.module.msg;

/**
 * A message on the app's bus: its event and what it carries.
 */
public class MsgPackage {
    public MsgEvent event;
    /**
     * The payload, not necessarily the sender: a SocketPackage carries an address or a line.
     */
    public Object sender;

    public MsgPackage(MsgEvent event, Object sender) {
        this.event = event;
        this.sender = sender;
    }
}
