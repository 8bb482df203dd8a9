package com.ralveria.module.function;

import com.ralveria.common.Common;
import com.ralveria.module.data.DataDefine;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Measures each game server's delay as the time a TCP connect to its address takes, on a worker
 * thread, then reports the list.
 */
public class NetDelayServers {
    /**
     * Connect timeout in ms. Servers are measured one after another, so 5 unreachable servers can
     * take about 10 s.
     */
    private static final int TIMEOUT = 2000;
    private ServersDelayCallBack mCallBack;

    public interface ServersDelayCallBack {
        void onServersDelayFinish(ArrayList<DataDefine.ItemDataListVer> list);
    }

    public NetDelayServers setServersDelayCallBack(ServersDelayCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    public void testDelayServers(final ArrayList<DataDefine.ItemDataListVer> list) {
        Common.startThread(new Runnable() {
            @Override
            public void run() {
                for (DataDefine.ItemDataListVer item : list) {
                    // Delays are written into the items in place, on the worker thread; the
                    // callback also runs on that thread, not the UI thread.
                    item.delay = measure(item.address);
                }
                if (mCallBack != null) {
                    mCallBack.onServersDelayFinish(list);
                }
            }
        });
    }

    /** The connect time in ms to host:port, or -1 when it can't be reached. */
    private static int measure(String address) {
        // Host is the part before the last colon, port the part after. With no colon, or a port
        // that is not a number, the exception is caught and the result is -1.
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            // The InetSocketAddress is built after start, so the time includes resolving the host
            // name.
            long start = System.nanoTime();
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), TIMEOUT);
            // Nanoseconds to ms: 23,400,000 ns gives 23.
            return (int) ((System.nanoTime() - start) / 1000000);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
