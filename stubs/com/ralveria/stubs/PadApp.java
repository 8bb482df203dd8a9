package com.ralveria.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Stand-in for the phone gamepad app: connects to the TV's socket service and sends input lines
 * "kind&type&keycode&deviceid[&x&y&stick]" (kind 0 a key, 1 a stick; type 0 down, 1 up).
 * Run alone, it sends the lines typed on standard input: PadApp [host] [port].
 */
public class PadApp {
    private final Socket mSocket;
    private final PrintWriter mWriter;

    public PadApp(String host, int port) throws IOException {
        mSocket = new Socket(host, port);
        mWriter = new PrintWriter(new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8"), true);
    }

    public void send(String line) {
        mWriter.println(line);
    }

    public void close() throws IOException {
        mSocket.close();
    }

    public static void main(String[] args) throws IOException {
        PadApp pad = new PadApp(args.length > 0 ? args[0] : "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 18082);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            pad.send(line.trim());
        }
        pad.close();
    }
}
