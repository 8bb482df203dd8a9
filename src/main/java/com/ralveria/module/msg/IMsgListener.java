package com.ralveria.module.msg;

/**
 * raiseMsg ignores the result; every bound listener gets the message.
 */
public interface IMsgListener {
    /** True when the listener used the message. */
    boolean onRaised(MsgPackage msg);
}
