package com.ralveria.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server, on loopback. It speaks the player's protocol, packets of a
 * little-endian int length and then version, type and body: it reads the client info, sends the
 * audio, video and game formats, a few video frames, an audio packet and a vibration of pad 0, and
 * records every packet it receives (whole, length included). It renders no game: the frames are
 * placeholders. For a try it can also keep streaming and print each input packet it receives. A
 * frame's or audio packet's body starts with delay, timestamp and 8 reserved bytes, so its payload
 * begins 18 bytes after the version.
 */
public class GameServer {
    public static final int FRAMES = 3;
    public final List<byte[]> mReceived = new CopyOnWriteArrayList<byte[]>();
    /** The game format's mouse and pad-to-keyboard flags, sent to the next player that connects. */
    public volatile byte mEnableMouse = 0;
    public volatile byte mGamepadToKeyBoard = 0;
    /** For a try: keep sending frames, about ten a second, while a player is connected, and print its input. */
    public volatile boolean mLive = false;
    private static final String[] EVENTS = {"", "", "", "key down", "key up", "mouse down", "mouse up", "mouse move",
            "pad down", "pad up", "stick", "", "scroll"};
    private final ServerSocket mServerSocket;
    private volatile OutputStream mOut;

    public GameServer() throws IOException {
        mServerSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = mServerSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** Sends count more frames to the player that connected last. */
    public void frames(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            mOut.write(frame(i));
        }
    }

    public void stop() throws IOException {
        mServerSocket.close();
    }

    /** The packets of that type received so far. */
    public List<byte[]> received(int type) {
        List<byte[]> list = new CopyOnWriteArrayList<byte[]>();
        for (byte[] packet : mReceived) {
            if (packet[5] == type) {
                list.add(packet);
            }
        }
        return list;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            // A latency probe connects and closes before any packet.
            if (read(in)[5] != 50) {
                return;
            }
            mOut = out;
            out.write(packet(10, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(22050).putShort((short) 1).putShort((short) 16)));
            out.write(packet(30, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1280).putShort((short) 720)));
            out.write(packet(40, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put(mEnableMouse).put(mGamepadToKeyBoard)
                    .putShort((short) 1280).putShort((short) 720)));
            for (int i = 0; i < FRAMES; i++) {
                out.write(frame(i));
            }
            out.write(packet(2, media(0, new byte[64])));
            out.write(packet(60, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0).putInt(0)
                    .putShort((short) 30000).putShort((short) 30000)));
            out.flush();
            if (mLive) {
                stream(out);
            }
            while (true) {
                read(in);
            }
        } catch (IOException e) {
            // the player left
        }
    }

    /** Reads one packet and records it. */
    private byte[] read(DataInputStream in) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] packet = new byte[4 + length];
        System.arraycopy(head, 0, packet, 0, 4);
        in.readFully(packet, 4, length);
        mReceived.add(packet);
        if (mLive && packet[5] == 4) {
            System.out.println(input(packet));
        }
        return packet;
    }

    /** Sends placeholder frames about ten a second until the player leaves. */
    private static void stream(final OutputStream out) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = FRAMES; ; i++) {
                        Thread.sleep(100);
                        out.write(frame(i));
                    }
                } catch (IOException | InterruptedException e) {
                    // the player left
                }
            }
        }).start();
    }

    /** An input packet as a line: its event, then the pad (0 for the mouse) and the key or values. */
    private static String input(byte[] packet) {
        ByteBuffer bb = ByteBuffer.wrap(packet, 7, packet.length - 7).order(ByteOrder.LITTLE_ENDIAN);
        int event = packet[6];
        StringBuilder sb = new StringBuilder("game server got input: type 4, event ").append(event)
                .append(event >= 0 && event < EVENTS.length ? " " + EVENTS[event] : "").append(", pad ").append(bb.getInt()).append(", values");
        for (int i = 0; packet.length == 21 && i < 4; i++) {
            sb.append(' ').append(bb.getShort()); // a stick packet: x, y, z, rz, then the triggers
        }
        while (bb.remaining() >= 4) {
            sb.append(' ').append(bb.getInt());
        }
        while (bb.hasRemaining()) {
            sb.append(' ').append(bb.get() & 255);
        }
        return sb.toString();
    }

    private static byte[] frame(int i) {
        return packet(1, media(i, new byte[]{0, 0, 0, 1, 0x65, (byte) i, 0x10, 0x20}));
    }

    private static ByteBuffer media(int timestamp, byte[] payload) {
        return ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0).putInt(timestamp).putLong(0).put(payload);
    }

    private static byte[] packet(int type, ByteBuffer body) {
        byte[] bytes = body.array();
        return ByteBuffer.allocate(6 + bytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(2 + bytes.length).put((byte) 1).put((byte) type).put(bytes).array();
    }
}
