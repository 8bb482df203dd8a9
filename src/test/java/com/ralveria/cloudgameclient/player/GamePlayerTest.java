/*
 * Robolectric tests of GamePlayer against the game server stub `game`, which groups the packets it
 * receives by type number. They cover stream start, decoder choice, video and audio output, key,
 * stick, hat and mouse translation, the time-left warnings, the idle quit, the close when there is
 * no time, the quit dialog, the test overlay and phone-pad input through SocketService. control()
 * and key() build expected packets, and sent() reads actual ones, both as byte-list strings so
 * they compare directly. Decoder and audio shadows write what they receive into log.
 */
package com.ralveria.cloudgameclient.player;

import static android.view.KeyEvent.*;
import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.MotionEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.input.InputManager;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ralveria.TestSupport;
import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.module.joystick.SocketService;
import com.ralveria.stubs.PadApp;
import com.ralveria.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GamePlayerTest extends TestSupport {
    /**
     * Title, message and two buttons, each ending in "|", as dialogTexts joins them.
     */
    private static final String QUIT = "提示!|确定要退出游戏吗?|确定|取消|";
    /**
     * A copy-on-write list, so assertions can iterate it while shadow callbacks keep adding
     * entries.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private ActivityController<GamePlayer> player;

    @Before
    public void media() {
        // One hour, 3600000 ms, so no clip ends during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void quit() {
        // Also called between plays in decodeTypePicksTheDecoder; nulling player keeps @After from
        // destroying the same activity twice.
        if (player != null) {
            player.pause().stop().destroy();
        }
        player = null;
    }

    /** Opens the player as home does for a user with that time, after the first frames if it may play. */
    private GamePlayer play(int seconds, int decodeType) throws Exception {
        bindUser("alice", seconds);
        // Resetting the pad manager indexes devices that the test registered before play.
        GamePadManager.CreateGamePadManager(getApplication()).reset();
        // The expected count of type-20 packets grows by 3 for a user with time, matching the
        // three frames seen in playsTheStream. With 0 seconds, no new ones are awaited.
        int acks = game.received(20).size() + (seconds > 0 ? 3 : 0);
        player = Robolectric.buildActivity(GamePlayer.class, new Intent(getApplication(), GamePlayer.class)
                .putExtra("url", MainApplication.mychClient.launchUrl(PlatformServer.GAME_SRC)).putExtra("time", seconds)
                .putExtra("decodeType", decodeType).putExtra("tips", new String[]{"tip"})).setup();
        waitFor(() -> game.received(20).size() == acks);
        return player.get();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void decoder(String name) {
        // 64-byte input and output buffers. process logs every input buffer's bytes, and
        // onConfigured logs name, width x height, and " low latency" when the format asks for it.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                byte[] b = new byte[in.remaining()];
                in.get(b);
                log.add(Arrays.toString(b));
            }

            @Override
            public void onConfigured(MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                log.add(name + " " + f.getInteger(MediaFormat.KEY_WIDTH) + "x" + f.getInteger(MediaFormat.KEY_HEIGHT)
                        + (f.containsKey(MediaFormat.KEY_LOW_LATENCY) ? " low latency" : ""));
            }
        }));
    }

    /** A control packet: length, version 1, type 4, event, pad index, then ints (or the shorts of a stick). */
    private static String control(int length, int event, int index, int... values) {
        // The first int is length minus 4, so the length field is not counted. A key packet is 15
        // bytes: 4+1+1+1+4 header plus one int. Stick packets are 21 bytes: 11 header plus five
        // shorts.
        ByteBuffer bb = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putInt(length - 4).put((byte) 1)
                .put((byte) 4).put((byte) event).putInt(index);
        for (int v : values) {
            if (length == 21) bb.putShort((short) v); else bb.putInt(v);
        }
        return Arrays.toString(bb.array());
    }

    private static String key(int event, int index, int code) {
        return control(15, event, index, code);
    }

    /**
     * Waits for at least count packets of the type and returns all of them, which may be more than
     * count.
     */
    private List<String> sent(int type, int count) throws Exception {
        waitFor(() -> game.received(type).size() >= count);
        List<String> list = new ArrayList<>();
        for (byte[] p : game.received(type)) list.add(Arrays.toString(p));
        return list;
    }

    private void pad(int device, int code, int action) {
        // The constructor arguments give the device id and SOURCE_GAMEPAD, so the player sees the
        // key as coming from that pad.
        player.get().dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    private void move(int source, int action, float... axes) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // Axes come as (axis id, value) pairs on one pointer, and the event is tied to device 5
        // whatever the source.
        for (int i = 0; i < axes.length; i += 2) coords.setAxisValue((int) axes[i], axes[i + 1]);
        MotionEvent e = MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 5, 0, source, 0);
        shadowOf(e).setDevice(InputDevice.getDevice(5));
        player.get().dispatchGenericMotionEvent(e);
    }

    private static void addDevice(InputDeviceBuilder device) {
        shadowOf((InputManager) getApplication().getSystemService(InputManager.class)).addInputDevice(device.build());
    }

    @Test
    public void playsTheStream() throws Exception {
        decoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        // Encoding 2 is 16-bit PCM, and play state 3 is playing.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> log.add(format.getSampleRate() + " Hz "
                + format.getChannelCount() + " ch " + format.getEncoding() + " " + data.length + " " + track.getPlayState()));
        GamePlayer p = play(600, 1);
        // One type-50 packet and three type-20 packets are expected; each is 6 bytes, with length
        // field 2.
        assertEquals(Arrays.asList("[2, 0, 0, 0, 1, 50]"), sent(50, 1));
        assertEquals(Arrays.asList("[2, 0, 0, 0, 1, 20]", "[2, 0, 0, 0, 1, 20]", "[2, 0, 0, 0, 1, 20]"), sent(20, 3));
        // Five log entries: the configure call, three frames and one 64-byte audio write.
        waitFor(() -> log.size() == 5);
        assertEquals(Arrays.asList("video/avc 1280x720", "[0, 0, 0, 1, 101, 0, 16, 32]", "[0, 0, 0, 1, 101, 1, 16, 32]",
                "[0, 0, 0, 1, 101, 2, 16, 32]", "22050 Hz 1 ch 2 64 3"), log);
        // The view is visible at start, invisible after 4 s, and gone after 30 s.
        assertEquals(View.VISIBLE, p.gameView.getVisibility());
        idle(4);
        assertEquals(View.INVISIBLE, p.gameView.getVisibility());
        idle(26);
        assertEquals(View.GONE, p.gameView.getVisibility());
    }

    @Test
    public void decodeTypePicksTheDecoder() throws Exception {
        // A software-only AVC codec named "sw.avc" is registered next to the MIME-named decoder.
        // Type 0 is expected to pick it, type 1 the MIME decoder, and type 2 the MIME decoder with
        // low latency.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("sw.avc").setIsSoftwareOnly(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setProfileLevels(new CodecProfileLevel[0])
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[0]).build()).build());
        decoder("sw.avc");
        decoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        for (int type = 0; type < 3; type++) {
            play(600, type);
            quit();
        }
        // Frame byte entries begin with "[" and are dropped, leaving only configure lines.
        log.removeIf(s -> s.startsWith("["));
        assertEquals(Arrays.asList("sw.avc 1280x720", "video/avc 1280x720", "video/avc 1280x720 low latency"), log);
    }

    @Test
    public void sendsKeysAsWin32OrPadKeys() throws Exception {
        // Registered before play so reset() sees this pad with those vendor and product ids.
        addDevice(InputDeviceBuilder.newBuilder().setId(9).setVendorId(1356).setProductId(1476).setSources(InputDevice.SOURCE_GAMEPAD));
        GamePlayer p = play(600, 1);
        press(p, KEYCODE_A);
        press(p, KEYCODE_F12);
        press(p, KEYCODE_DPAD_UP);
        press(p, KEYCODE_ENTER);
        pad(5, KEYCODE_BUTTON_B, ACTION_DOWN);
        pad(9, KEYCODE_BUTTON_B, ACTION_DOWN);
        pad(9, KEYCODE_BUTTON_B, ACTION_UP);
        // Keyboard keys go out as events 3 and 4 with Win32 codes (0x41 for A, 0x7B for F12).
        // DPAD_UP and ENTER go out as pad events 8 and 9, with ENTER sent as BUTTON_A. Device 5
        // sends B at index 0, while device 9 sends B as BUTTON_A at index 1.
        assertEquals(Arrays.asList(key(3, 0, 0x41), key(4, 0, 0x41), key(3, 0, 0x7B), key(4, 0, 0x7B),
                key(8, 0, KEYCODE_DPAD_UP), key(9, 0, KEYCODE_DPAD_UP), key(8, 0, KEYCODE_BUTTON_A), key(9, 0, KEYCODE_BUTTON_A),
                key(8, 0, KEYCODE_BUTTON_B), key(8, 1, KEYCODE_BUTTON_A), key(9, 1, KEYCODE_BUTTON_A)), sent(4, 11));
    }

    @Test
    public void sendsSticksHatArrowsAndMouse() throws Exception {
        int source = InputDevice.SOURCE_GAMEPAD;
        InputDeviceBuilder device = InputDeviceBuilder.newBuilder().setId(5).setSources(source);
        // Each axis ranges from -1 to 1 with a flat zone of 0.1.
        for (int axis : new int[]{AXIS_X, AXIS_Y, AXIS_Z, AXIS_HAT_X, AXIS_HAT_Y}) {
            device.addMotionRange(axis, source, -1, 1, 0.1f, 0, 0);
        }
        addDevice(device);
        // Set on the stub before play, so the session starts with the mouse enabled.
        game.mEnableMouse = 1;
        play(600, 1);
        move(source, ACTION_MOVE, AXIS_HAT_X, 1);
        move(source, ACTION_MOVE, AXIS_HAT_X, 1, AXIS_HAT_Y, 1);
        move(source, ACTION_MOVE, AXIS_X, 0.5f, AXIS_Y, -0.5f);
        move(InputDevice.SOURCE_MOUSE, ACTION_HOVER_MOVE, AXIS_X, 80);
        move(InputDevice.SOURCE_MOUSE, ACTION_HOVER_MOVE, AXIS_X, 80);
        move(source, ACTION_MOVE, AXIS_Z, 1);
        // Hat right, then hat down, press the two arrows. The stick move leaves the hat at 0, so
        // down and then right are released. Stick (0.5,-0.5) becomes shorts 16383 and -16383,
        // since 0.5*32767 is truncated, and Z=1 becomes 32767 in the third short. The mouse
        // packets are 23 and 19 bytes, and the 19-byte one is expected last.
        assertEquals(Arrays.asList(key(8, 0, KEYCODE_DPAD_RIGHT), key(8, 0, KEYCODE_DPAD_DOWN), key(9, 0, KEYCODE_DPAD_DOWN),
                key(9, 0, KEYCODE_DPAD_RIGHT), control(21, 10, 0, 16383, -16383, 0, 0, 0), control(23, 7, 0, 0, 320, 0),
                control(21, 10, 0, 0, 0, 32767, 0, 0), control(19, 7, 0, 520, 500)), sent(4, 8).subList(0, 8));
    }

    @Test
    public void warnsEachOfTheLastFiveMinutesThenQuits() throws Exception {
        // 420 s is seven minutes.
        GamePlayer p = play(420, 1);
        List<String> expected = new ArrayList<>(Arrays.asList(null, null));
        for (int m = 5; m > 1; m--) expected.add("当前剩余时间还剩" + m + "分钟，请及时存档以防记录丢失");
        expected.add("游戏时间不足");
        List<String> toasts = new ArrayList<>();
        // Each step idles 60 s and then presses A, which keeps the three-minute idle quit from
        // firing. The expected toasts are two with nothing, then warnings counting 5 down to 2,
        // then the out-of-time toast, after which the player finishes.
        for (int i = 0; i < 7; i++) {
            assertFalse(p.isFinishing());
            idle(60);
            press(p, KEYCODE_BUTTON_A);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(expected, toasts);
        assertTrue(p.isFinishing());
    }

    @Test
    public void quitsAfterThreeIdleMinutes() throws Exception {
        GamePlayer p = play(3600, 1);
        // No dialog at 179 s. The dialog with a 30 s countdown appears at 180 s, and the player
        // finishes between 208 s and 211 s.
        idle(179);
        assertEquals(null, dialog());
        idle(1);
        assertEquals("提示|您长时间没有操作，游戏即将退出|30|", dialogTexts());
        idle(28);
        assertFalse(p.isFinishing());
        idle(3);
        assertTrue(p.isFinishing());
    }

    @Test
    public void backOrSelectWithR1AsksToQuit() throws Exception {
        GamePlayer p = play(600, 1);
        press(p, KEYCODE_BACK);
        assertEquals(QUIT, dialogTexts());
        press(p, KEYCODE_BACK);
        assertEquals(null, dialog());
        // R1 released before SELECT does nothing. R1 held while SELECT goes down opens the quit
        // dialog.
        pad(5, KEYCODE_BUTTON_R1, ACTION_DOWN);
        pad(5, KEYCODE_BUTTON_R1, ACTION_UP);
        pad(5, KEYCODE_BUTTON_SELECT, ACTION_DOWN);
        assertEquals(null, dialog());
        pad(5, KEYCODE_BUTTON_R1, ACTION_DOWN);
        pad(5, KEYCODE_BUTTON_SELECT, ACTION_DOWN);
        assertEquals(QUIT, dialogTexts());
        // Confirming does not finish at once; the player finishes one looper second later.
        press(p, KEYCODE_DPAD_CENTER);
        assertFalse(p.isFinishing());
        idle(1);
        assertTrue(p.isFinishing());
    }

    @Test
    public void closesWithoutConnection() throws Exception {
        // With 0 seconds of time, play() awaits no acks, and the player must close at exactly 60
        // s, not at 59 s.
        GamePlayer p = play(0, 1);
        idle(59);
        assertFalse(p.isFinishing());
        idle(1);
        assertTrue(p.isFinishing());
    }

    @Test
    public void showsTheTestOverlayAfterL2R2L2R2L2R2() throws Exception {
        GamePlayer p = play(600, 1);
        // L2, R2 three times.
        for (int i = 0; i < 6; i++) {
            press(p, i % 2 == 0 ? KEYCODE_BUTTON_L2 : KEYCODE_BUTTON_R2);
        }
        idle(1);
        game.frames(1);
        // Three type-20 packets come from play and this frame adds the fourth.
        waitFor(() -> game.received(20).size() == 4);
        // A real-time pause, since idle only moves the looper. The overlay is then expected to
        // show a rate of 1 and decode type 1.
        Thread.sleep(1000);
        game.frames(1);
        waitFor(() -> texts(p.getWindow().getDecorView()).startsWith("帧率：1 解码类型：1 网速：0 KB/s 操作系统版本="));
    }

    @Test
    public void phonePadPlays() throws Exception {
        GamePlayer p = play(600, 1);
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        service.get().onBind(new Intent());
        PadApp pad = new PadApp("127.0.0.1", 18082);
        waitFor(() -> "手柄连接成功".equals(ShadowToast.getTextOfLatestToast()));
        // Fields are separated by "&". Code 96 is BUTTON_A: the first two lines press and release
        // it, and the third moves the stick to (0.5,-0.5).
        pad.send("0&0&96&1");
        pad.send("0&1&96&1");
        pad.send("1&0&0&1&0.5&-0.5&0");
        assertEquals(Arrays.asList(key(8, 0, 96), key(9, 0, 96), control(21, 10, 0, 16383, -16383, 0, 0, 0)), sent(4, 3));
        // Code 4 is BACK and opens the quit dialog. That dialog is dismissed before the pad
        // closes, which should bring the disconnect toast.
        pad.send("0&0&4&1");
        waitFor(() -> dialog() != null);
        assertEquals(QUIT, dialogTexts());
        press(p, KEYCODE_BACK);
        pad.close();
        waitFor(() -> "手柄已经断开".equals(ShadowToast.getTextOfLatestToast()));
        service.destroy();
    }
}
