/*
 * Keeps a list of listeners for each MsgEvent in a concurrent map. bindListener adds a listener
 * once, unBindListener removes it, and raiseMsg calls each bound listener in bind order.
 */
package com.ralveria.module.msg;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's message bus: a message goes to every listener bound to its event, on the raising thread.
 */
public class MsgUtils {
    private static final Map<MsgEvent, List<IMsgListener>> mListeners = new ConcurrentHashMap<MsgEvent, List<IMsgListener>>();

    public static void bindListener(MsgEvent event, IMsgListener listener) {
        List<IMsgListener> listeners = mListeners.get(event);
        if (listeners == null) {
            // putIfAbsent makes two threads binding the first listener for an event share one
            // list; re-reading picks up whichever list won.
            mListeners.putIfAbsent(event, new CopyOnWriteArrayList<IMsgListener>());
            listeners = mListeners.get(event);
        }
        // A listener already bound is skipped, so it is called once per message however often it
        // is bound.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unBindListener(MsgEvent event, IMsgListener listener) {
        List<IMsgListener> listeners = mListeners.get(event);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static void raiseMsg(MsgPackage msg) {
        List<IMsgListener> listeners = mListeners.get(msg.event);
        if (listeners != null) {
            // Copy-on-write iteration runs over a snapshot, so listeners may unbind during
            // delivery. onRaised's result is ignored, so every listener gets the message even
            // after an earlier one used it.
            for (IMsgListener listener : listeners) {
                listener.onRaised(msg);
            }
        }
    }
}
