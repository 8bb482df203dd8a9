/*
 * Binding starts a ServerSocket and one accept thread; each accepted client gets its own reader
 * thread. Unbinding or destruction closes the server socket and every client socket, which makes
 * the blocked accept and readLine calls throw so their threads finish. startServer and stopServer
 * synchronize on the service. Clients live in a copy-on-write list because reader threads remove
 * themselves while stopServer may be iterating it.
 */
package com.ralveria.module.joystick;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.module.msg.MsgUtils;
import com.ralveria.module.msg.SocketPackage;
import com.ralveria.module.utils.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TCP server phone gamepads connect to, on the port of the joystick_port setting. A pad's
 * connect, each line it sends and its leaving are raised on the message bus as SocketPackage 0, 1
 * and 2. It serves while bound.
 */
public class SocketService extends Service {
    private static final String TAG = "xlh*SocketService";
    private ServerSocket mServerSocket;
    private final List<Socket> mClients = new CopyOnWriteArrayList<Socket>();

    @Override
    public IBinder onBind(Intent intent) {
        // startServer returns early while a server is open, so repeated binds share one server.
        startServer();
        // The returned Binder exposes no methods; binding serves only to start the server.
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopServer();
        return false;
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    private synchronized void startServer() {
        if (mServerSocket != null) {
            return;
        }
        try {
            // The port is parsed from the joystick_port setting each time the server starts.
            final ServerSocket server = new ServerSocket(Integer.parseInt(MainApplication.getSetting(this, "joystick_port")));
            mServerSocket = server;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loop ends only when accept throws, which closing the server socket
                        // in stopServer causes; the catch below then logs and the thread ends.
                        while (true) {
                            serve(server.accept());
                        }
                    } catch (IOException e) {
                        LogHelper.debugLog(TAG, "server closed");
                    }
                }
            }).start();
        } catch (IOException e) {
            LogHelper.debugLog(TAG, "startServer failed: " + e);
        }
    }

    private synchronized void stopServer() {
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
            // Closing a client socket makes its reader's readLine throw, so that thread removes
            // the client and raises its leave message.
            for (Socket client : mClients) {
                client.close();
            }
        } catch (IOException e) {
            LogHelper.debugLog(TAG, "stopServer " + e);
        }
        // Nulled even if a close threw, so a later bind can start a new server.
        mServerSocket = null;
    }

    private void serve(final Socket client) {
        // Added before its reader thread starts, so stopServer can close it before it has sent
        // anything.
        mClients.add(client);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once, so the leave message carries the same address as the connect message.
                String address = client.getInetAddress().getHostAddress();
                MsgUtils.raiseMsg(new SocketPackage(0, address));
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                    String line;
                    // readLine strips the line terminator and returns null when the pad closes the
                    // stream. Each message is raised on this reader thread, so listeners run on
                    // it.
                    while ((line = reader.readLine()) != null) {
                        MsgUtils.raiseMsg(new SocketPackage(1, line));
                    }
                } catch (IOException e) {
                    LogHelper.debugLog(TAG, "pad " + address + " " + e);
                }
                // Reached on a clean close and after a read error alike.
                mClients.remove(client);
                MsgUtils.raiseMsg(new SocketPackage(2, address));
            }
        }).start();
    }
}
