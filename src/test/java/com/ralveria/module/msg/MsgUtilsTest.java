package com.ralveria.module.msg;

import static com.ralveria.module.msg.MsgEvent.APP_STATE;
import static com.ralveria.module.msg.MsgEvent.MSG_MANAGER_SOCKET;
import static org.junit.Assert.assertEquals;

import com.ralveria.module.msg.pack.AppStatePackage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MsgUtilsTest {
    @Test
    public void raisesToTheListenersOfItsEventUntilUnbound() {
        List<String> got = new ArrayList<>();
        IMsgListener a = msg -> got.add("a" + msg.sender);
        IMsgListener b = msg -> got.add("b" + msg.sender);
        IMsgListener socket = msg -> got.add("s" + msg.sender);
        MsgUtils.bindListener(APP_STATE, a);
        MsgUtils.bindListener(APP_STATE, a);
        MsgUtils.bindListener(APP_STATE, b);
        MsgUtils.bindListener(MSG_MANAGER_SOCKET, socket);
        MsgUtils.raiseMsg(new AppStatePackage(APP_STATE, 1, AppStatePackage.AppStateID.STOP));
        MsgUtils.raiseMsg(new SocketPackage(1, "x"));
        MsgUtils.unBindListener(APP_STATE, a);
        MsgUtils.unBindListener(MSG_MANAGER_SOCKET, socket);
        MsgUtils.raiseMsg(new AppStatePackage(APP_STATE, 2, AppStatePackage.AppStateID.STOP));
        MsgUtils.unBindListener(APP_STATE, b);
        MsgUtils.raiseMsg(new AppStatePackage(APP_STATE, 3, AppStatePackage.AppStateID.STOP));
        assertEquals("[a1, b1, sx, b2]", got.toString());
    }
}
