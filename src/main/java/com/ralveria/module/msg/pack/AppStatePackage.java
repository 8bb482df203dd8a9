/*
 * A bus message carrying an AppStateID, whose only value is STOP, with its event and sender chosen
 * by the caller.
 */
package com.ralveria.module.msg.pack;

import com.ralveria.module.msg.MsgEvent;
import com.ralveria.module.msg.MsgPackage;

public class AppStatePackage extends MsgPackage {
    public enum AppStateID {
        STOP
    }

    public AppStateID mStateId;

    public AppStatePackage(MsgEvent event, Object sender, AppStateID stateId) {
        super(event, sender);
        mStateId = stateId;
    }
}
