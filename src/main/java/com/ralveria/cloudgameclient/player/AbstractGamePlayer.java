/*
 * Runs a cloud game-streaming session on top of a libGDX Android application. run() fetches a JSON
 * launch reply over HTTP and opens a TCP socket to the host and port it names. TcpRun() then reads
 * length-prefixed packets, passing video to onVideoFrameReceived, audio to mAudioPlayer and format
 * packets to their parsers. Local keys, gamepad axes, hover and scroll events, and key messages
 * relayed through MsgUtils are encoded as little-endian CONTROL_PACKET messages and queued to
 * SocketSendThread, the only place that writes the socket. The shared doStop flag ends the worker
 * loops, and mHandler drives quitting, the play-time countdown and the test overlay.
 */
package com.ralveria.cloudgameclient.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.ralveria.MychGameClient;
import com.ralveria.cloudgameclient.decoder.AudioPlayer;
import com.ralveria.cloudgameclient.player.libgdx.GameUiEntry;
import com.ralveria.module.baseFunction.BaseTimer;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.joystick.IPv4Util;
import com.ralveria.module.msg.IMsgListener;
import com.ralveria.module.msg.MsgEvent;
import com.ralveria.module.msg.MsgPackage;
import com.ralveria.module.msg.MsgUtils;
import com.ralveria.module.msg.SocketPackage;
import com.ralveria.module.msg.pack.AppStatePackage;
import com.ralveria.module.utils.DeviceHelper;
import com.ralveria.module.utils.R;
import com.ralveria.widget.MychToast;
import com.ralveria.widget.dialog.callback.DialogKeyListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the player view through setContentView and decoding through the empty
 * startVideoDecode and onVideoFrameReceived hooks; calling start() runs run() on its own thread,
 * so all network setup stays off the UI thread.
 */
@SuppressLint("NewApi")
public abstract class AbstractGamePlayer extends AndroidApplication implements Runnable{

	/**
	 * Stream size from the latest VIDEO_FORMAT_PACKET; being static, these are shared by every
	 * instance and keep their values after the activity ends.
	 */
	public static int OUTPUT_WIDTH = 0;
	public static int OUTPUT_HEIGHT = 0;
	/**
	 * Remote game screen size from GAME_FORMAT_PACKET; the mouse worker clamps the emulated cursor
	 * to 0..GAME_WIDTH and 0..GAME_HEIGHT.
	 */
	public static int GAME_WIDTH = 0;
	public static int GAME_HEIGHT = 0;
	//解码类型
	public static int mCodectype= 1;
	/**
	 * True from setContentView until the first hideStartAni call, so the intro teardown is
	 * scheduled only once.
	 */
	private boolean gameViewShow;

	/**
	 * Written as the fifth byte of every outgoing packet; incoming packets with another version
	 * are logged but still parsed.
	 */
	private static final byte PROTOCOL_VESION = 1;
	/**
	 * 524288 bytes: the size of the TCP receive buffer and the UDP frame assembly buffer, and so
	 * the largest body recvData accepts.
	 */
	private static final int MAX_PACKET_SIZE = 512 *1024;
	/**
	 * Packet type codes, carried in the byte right after the version byte.
	 */
	private static final byte AUTH_PACKET = 0;
	private static final byte VIDEO_PACKET = 1;
	private static final byte AUDIO_PACKET = 2;
	private static final byte CONTROL_PACKET = 4;
	private static final byte VIDEO_ACK_PACKET = 20;
	private static final byte VIDEO_FORMAT_PACKET = 30;
	private static final byte GAME_FORMAT_PACKET = 40;
	private static final byte AUDIO_FORMAT_PACKET = 10;
	private static final byte CLIENT_INFO_PACKET = 50;
	private static final byte GAMEPAD_VIBRATION_PACKET = 60;

	/**
	 * Control subtypes, written as the byte that follows CONTROL_PACKET.
	 */
	private static final byte INPUT_KEY_DOWN = 0x03;
	private static final byte INPUT_KEY_UP = 0x04;
	private static final byte INPUT_MOUSE_DOWN = 0x05;
	private static final byte INPUT_MOUSE_UP = 0x06;
	private static final byte INPUT_MOUSE_MOVE = 0x07;
	private static final byte INPUT_GAMEPAD_DOWN = 0x08;
	private static final byte INPUT_GAMEPAD_UP = 0x09;
	private static final byte INPUT_GAMEPAD_STICK  = 0x0A;
	private static final byte INPUT_MOUSE_SCROLL = 0x0C;
	
	/**
	 * Column indexes into a lastStick row; STICK_CROSS is also the stick index that
	 * emulateArrowKeys shifts into the upper 16 bits of a key code.
	 */
	private static final byte STICK_CROSS = 0x00;
	private static final byte STICK_LEFT = 0x01;
	private static final byte STICK_RIGHT = 0x02;
	private static final byte STICK_TRIGGER = 0x03;
	private static final byte GAME_BATTLE_STAUSINFO = 70;

	/**
	 * 180000 ms, three minutes, used both as the idle timer interval and as the idle threshold, so
	 * the idle dialog appears after between three and just under six minutes without input.
	 */
	public static final int DURATION = 180000;

	/**
	 * Both flags come from GAME_FORMAT_PACKET, and 1 enables them: right-stick cursor emulation
	 * and hat-to-arrow-key emulation.
	 */
	private byte mEnableMouse = 0;
	private byte mGamepadToKeyBoard = 0;
	/**
	 * Emulated cursor in game pixels, starting at (500, 500); only the mouse worker moves it.
	 */
	private float mMouseX = 500.0f;
	private float mMouseY = 500.0f;
	/**
	 * Right-stick deflection saved by processJoystickInput in mouse mode; the mouse worker reads
	 * it every 40 ms as a velocity.
	 */
	private float mMouseXf = 0.0f;
	private float mMouseYf = 0.0f;
	/**
	 * Last axis values per gamepad index; the four slots mean GamePad.getIndex() has to stay in
	 * 0..3.
	 */
	private float[] fAXIS_X_old = new float[4];
	private float[] fAXIS_Y_old = new float[4];
	private float[] fAXIS_HAT_X_old = new float[4];
	private float[] fAXIS_HAT_Y_old = new float[4];
	private float[] fAXIS_Z_old = new float[4];
	private float[] fAXIS_RZ_old = new float[4];
	private float[] fAXIS_LTRIGGER_old = new float[4];
	private float[] fAXIS_RTRIGGER_old = new float[4];

	private final int LASTSTICK_COUNT = 4;
	/**
	 * Per gamepad index, one flag per stick group: 1 if that group changed in the latest
	 * processJoystickInput sample, otherwise -1.
	 */
	private byte [][]lastStick = {{-1,-1,-1,-1},{-1,-1,-1,-1},{-1,-1,-1,-1},{-1,-1,-1,-1}};

	/**
	 * mode selects which of the three second counts startTimer reads; onCreate always picks
	 * MODE_TIME and fills time from the intent, and the countdown handler lowers time by 60 on
	 * each tick.
	 */
	public static class Game_Timer implements Serializable{
		private static final long serialVersionUID = -7060210544600464481L;
		public TYPE_GAMEMODE mode;
		public int mTime;
		public int time;
		public int tryTime;
	}
	/**
	 * Stamped by key, motion and relayed input; the idle timer compares it against DURATION.
	 */
	private long mLastKeyTimeMillis = 0;//游戏最后一个操作键时间
	/**
	 * Filled by launchGameJosn from the launch reply; run() connects to mGameIP:mGamePort, and
	 * UdpRun binds that same port locally.
	 */
	protected int mGamePort;
	protected String mGameIP;
	protected String mGameSession;
	protected MychGameClient.IMychGameClientListener mListener;

	public enum TYPE_GAMEMODE{
		MODE_AUTO,
		MODE_TIME,
		MODE_TRY
	}

	private Game_Timer mGameTimer = new Game_Timer();

	/**
	 * Two ints read from the header of each nonzero-version video packet; each packet overwrites
	 * them.
	 */
	protected int mFrameDelayed = 0;
	protected int mFrameTimeStamp = 0;

	/**
	 * The same two header ints for audio packets.
	 */
	protected int mAudioDelayed = 0;
	protected int mAudioTimeStamp = 0;
	
	/**
	 * Intent "tips" array, passed to GameUiEntry as its title data.
	 */
	private String[] starttTitleStr;
	
	/**
	 * Frames counted in the last full second by calFPS and shown in the test overlay; it stays 30
	 * until the first measurement.
	 */
	protected int mCurFrameRate = 30;
	
	protected long mLastGameFrameTime = 0;

	protected int mFpsCount = 0;
	
	/**
	 * Text delivered by the NetWorkSpeedUtils callback, which starts only once the test sequence
	 * is entered.
	 */
	private String mNetStaus;

	private boolean mTestEnable = false;

	/**
	 * player_sw is the subclass's view, stacked above gameView, the libGDX intro surface.
	 */
	protected View player_sw;
	protected View gameView;

	/**
	 * Only when true does a VIDEO_FORMAT_PACKET start the UDP receiver thread.
	 */
	private boolean udpSign = false;
	private Socket mSocket = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;

	/**
	 * Set by exitPlayer and onStop; the TCP, UDP and mouse loops test it only between iterations,
	 * and the idle timer checks it on each tick.
	 */
	protected boolean doStop = false;

	/**
	 * Set once TcpRun begins; until then input falls through to the superclass, and the 60-second
	 * check in setContentView finishes the activity.
	 */
	private boolean bConnectSuccess = false;
	/**
	 * Built in setContentView, so key events from the remapped device must not arrive before the
	 * view is set.
	 */
	private Map<Integer, Integer> mapKeyCodePS = null;

	protected String mGameUrl;

	private Thread mGameWorker_TCP;
	private Thread mGameWorker_UDP;
	private Thread mMouseWorker;

	private DatagramSocket udpSocket;

	/**
	 * Created in the constructor, so it is bound to the looper of the thread that constructs the
	 * activity.
	 */
	protected Handler mHandler;

	/**
	 * The one message code SocketSendThread handles.
	 */
	static final int HANDLER_SCOKETSEND = 1;

	/**
	 * libGDX listener for the intro view; it is offered every key first and may consume it.
	 */
	private GameUiEntry mGameUiEntry;

	/**
	 * 1280 and 720 divided by the display size, set in setContentView; both stay zero until then,
	 * so every scaled coordinate is 0 before that call.
	 */
	private float mGameScaleX = 0.0f;
	private float mGameScaleY = 0.0f;
	/**
	 * Last hover position sent, starting at -1 so the first move is always sent; the scroll pair
	 * below works the same way.
	 */
	private int mMoveLastX = -1;
	private int mMoveLastY = -1;
	private int mScrollLastX = -1;
	private int mScrollLastY = -1;
	private GamePadManager mGamePadManager;
	/**
	 * Progress through the L2/R2 test-view unlock sequence.
	 */
	private int mMatchingKeyCount = 0;
	/**
	 * Idle check timer started in onCreate and killed and nulled in onStop.
	 */
	private BaseTimer mBaseTimer;

	private TextView mTestView;

	private SocketSendThread mSocketSendThread;

	private Runnable udpRunable = new Runnable() {

		@Override
		public void run() {
			UdpRun();
		}
	};

	/**
	 * Packets are handed to the send thread as Message objects, which keeps socket writes off the
	 * caller's thread; it relies on that thread having created its handler, which happens after
	 * start() in onCreate.
	 */
	private void SocketSend(byte[] data) {
		Message msg = Message.obtain();
		msg.what = HANDLER_SCOKETSEND;
		msg.obj = data;
		mSocketSendThread.handler.sendMessage(msg);
	}
	
	
	/**
	 * Acts on the first call only: after 4 s the intro surface is hidden and its music released,
	 * and after 30 s the GL surface is paused and the view removed from layout.
	 */
	protected void hideStartAni(){
		
		if(gameViewShow){
			gameViewShow = false;
			player_sw.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gameView.setVisibility(View.INVISIBLE);
					if(sound!=null)
						sound.dispose();
				}
			}, 4000);
			gameView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gamePause();
					gameView.setVisibility(View.GONE);
				}
			}, 30000);
		}
	}

	/** Pauses the libGDX intro view once it is no longer shown. */
	protected void gamePause(){
		graphics.onPauseGLSurfaceView();
	}

	public static class KEY_MSG_PLAYER{
		/**提示文字**/
		public static final int MSG_SHOWTOAST = 1;
		/**退出游戏界面**/
		public static final int MSG_QUIT = 2;
		public static final int MSG_NETDELAY = 3;
		/**时长结束，退出界面**/
		public static final int MSG_TIMEQUIT = 4;
		public static final int MSG_CONTROLLER = 5;
		/**不操作游戏页面，退出界面**/
		public static final int MSG_NO_OPERATION = 6;
		/**退出游戏页面之前的剩余时间**/
		public static final int MSG_COUNTDOWN = 7;
		/**更新测试信息显示**/
		public static final int MSG_UPDATE_TESTVIEW = 8;
		
		public static final int MSG_UPDATE_NETSTAUS = 9;
	}

	/**
	 * doStop is set before finish() so the worker loops stop at their next check without waiting
	 * for onStop.
	 */
	private void exitPlayer(){
		Log.d(TAG, "exitPlayer");
		doStop = true;
		AbstractGamePlayer.this.finish();
	}


	/**
	 * Handles SocketPackage messages from MsgUtils while bound, from onResume to onStop. mId 0
	 * adds a gamepad and mId 2 removes one, both keyed by the IP in sender; mId 1 carries an input
	 * string split on "&".
	 */
	private IMsgListener mMsgListener = new IMsgListener() {

		@Override
		public boolean onRaised(MsgPackage msg) {
			// While a dialog is open, relayed input is refused and not counted as activity.
			if(StaticFunction.getDialogHelper().isShowing()){
				Log.d(TAG, "mMsgListener isShowing false .");
				return false;
			}
			try {
				SocketPackage socketMsg = ((SocketPackage)msg);
				Log.d(TAG, "onRaised event="+socketMsg.event+"/msg="+msg.sender + "socketMsg.mId=" + socketMsg.mId);
				String res = (String)msg.sender;
				String[] values = res.split("&");

				// Fields are kind, action type, key code and device id, then x, y and stick index
				// for kind 1; for example "0&1&96&2" is a key-up of key code 96 from device 2.
				if(socketMsg.mId == 1){

					if(values.length<4)
						return false;
					int kind = Integer.parseInt(values[0]);
					int type = Integer.parseInt(values[1]);
					int keycode = Integer.parseInt(values[2]);
					int deviceid = Integer.parseInt(values[3]);
					// Back, or Select while R1 is held on the same device, opens the exit dialog
					// on key-down; the key-up continues on to the pad manager.
					if (keycode== KeyEvent.KEYCODE_BACK || (keycode==KeyEvent.KEYCODE_BUTTON_SELECT && mGamePadManager.isDown(KeyEvent.KEYCODE_BUTTON_R1, deviceid))) {
						if (type== KeyEvent.ACTION_DOWN) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dialog();
								}
							});
							Log.d(TAG, "mMsgListener exit true .");
							return true;
						}
					}
					int ret =mGamePadManager.processKeyEvent(deviceid, keycode, type);
					// The pad manager sees the original type, but a type of 2 is then sent as a
					// press, because only 0 counts as down below.
					if(type == 2)
						type=0;
					// -1 from the pad manager drops the event, and so does a missing output
					// stream.
					if(ret == -1)
						return false;

					if (getOutputStream() == null)
						return false;

					// Analog values are scaled to 16-bit signed range: x = 0.5 gives (short)
					// 16383.5 = 16383. Stick index 0 fills the left-stick fields and 1 the right,
					// with the other stick and both triggers sent as zero.
					if(kind==1){
						if(values.length>=7)
						{
							float x =Float.parseFloat(values[4]);
							float y =Float.parseFloat(values[5]);
							int stickindex =Integer.parseInt(values[6]);

							Log.d(TAG, "mMsgListener onReciver x="+x+"/y="+y+" deviceId="+deviceid);
							if(stickindex==0)
							{

								sendAnalogValues(deviceid,
										(short) (32767 * x),
										(short) (32767 * y),
										(short)0,
										(short)0, (byte)0, (byte) 0);
							}else if(stickindex==1){
								sendAnalogValues(deviceid,
										(short)0,
										(short)0,
										(short) (32767 * x),
										(short) (32767 * y),
										(byte)0, (byte) 0);
							}
						}
					}
					else
					{
						Log.d(TAG, "mMsgListener sendKeyEvent keyCode="+keycode+"/action="+type+" deviceId="+deviceid);
						sendKeyEvent(deviceid, keycode, type == KeyEvent.ACTION_DOWN, true);
					}
				}
				else if (socketMsg.mId == 2) {
					// The sender string is an IP address, turned into an int that keys the pad
					// manager's entries.
					mGamePadManager.deleteGamePadHelper(IPv4Util.ipToInt(res));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getContext(), "手柄已经断开", Toast.LENGTH_SHORT).show();
						}
					});

				}
				else if (socketMsg.mId == 0) {
					mGamePadManager.addGamePadHelper(IPv4Util.ipToInt(res));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getContext(), "手柄连接成功", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLastKeyTimeMillis = System.currentTimeMillis();
			return true;
		}
	};

	/**
	 * These are null until connectServer succeeds; the send and dispatch paths check the output
	 * stream before writing.
	 */
	protected InputStream getInputStream(){
		return mInputStream;
	}

	protected OutputStream getOutputStream(){
		return mOutputStream;
	}

	protected Socket getSocket(){
		return mSocket;
	}

	/**
	 * Schedules the first MSG_COUNTDOWN from the remaining seconds of the current mode. Counts at
	 * or below zero, or of 12 hours and more, start no countdown. With 900 s left the first tick
	 * fires after (900 - 300) * 1000 = 600000 ms; with 200 s left it fires after 1 s.
	 */
	private void startTimer(){
		int time;
		String tipStr ;
		if(mGameTimer.mode == TYPE_GAMEMODE.MODE_AUTO){
			time = mGameTimer.mTime;
			tipStr = "play_time_less_balance";
		}
		else if(mGameTimer.mode == TYPE_GAMEMODE.MODE_TIME){
			time =  mGameTimer.time ;
			tipStr = "play_time_less_time";
		} else {
			time =  mGameTimer.tryTime;
			tipStr = "play_time_end_try";
		}

		if(time > 0 && time < 12*60*60) {
			Message msg = new Message();
			msg.what = KEY_MSG_PLAYER.MSG_COUNTDOWN;
			msg.obj = R.getStringRes(this, tipStr);
			long delay = 0;
			if(time <=300)
				delay = 1000;
			else
				delay = (time - 300)*1000;
			mHandler.sendMessageDelayed(msg, delay);
		}
	}
	
	/**
	 * The code advances on L2, L2, R2, R2, L2, L2, R2, R2, L2, L2, R2; since dispatchKeyEvent
	 * calls it for both down and up, that means pressing L2, R2, L2, R2, L2, then pressing R2. Any
	 * other key resets the count to 0 without counting itself as a first step.
	 */
	private void testViewEnable(int keyCode){
		switch (mMatchingKeyCount) {
		case 0:
		case 1:
			if(keyCode == KeyEvent.KEYCODE_BUTTON_L2)
				mMatchingKeyCount++;
			else
				mMatchingKeyCount = 0;
			break;
		case 2:
		case 3:
			if(keyCode == KeyEvent.KEYCODE_BUTTON_R2)
				mMatchingKeyCount++;
			else
				mMatchingKeyCount = 0;
			break;
		case 4:
		case 5:
			if(keyCode == KeyEvent.KEYCODE_BUTTON_L2)
				mMatchingKeyCount++;
			else
				mMatchingKeyCount = 0;
			break;
		case 6:
		case 7:
			if(keyCode == KeyEvent.KEYCODE_BUTTON_R2)
				mMatchingKeyCount++;
			else
				mMatchingKeyCount = 0;
			break;
		case 8:
		case 9:
			if(keyCode == KeyEvent.KEYCODE_BUTTON_L2)
				mMatchingKeyCount++;
			else
				mMatchingKeyCount = 0;
			break;
		case 10:
		case 11:
			if(keyCode == KeyEvent.KEYCODE_BUTTON_R2)
				mMatchingKeyCount++;
			else
				mMatchingKeyCount = 0;
			break;
		default:
			mMatchingKeyCount = 0;
			break;
		}
		// dispatchKeyEvent stops calling this once mTestEnable is set, so the speed monitor starts
		// only once; the overlay appears on the next one-second tick of calFPS.
		if(mMatchingKeyCount == 11){
			mTestEnable = true;
			NetWorkSpeedUtils netWorkSpeedUtils = new NetWorkSpeedUtils(this, new NetWorkSpeedUtils.iNetWorkSpeedCallBack() {
				
				@Override
				public void UpdateUI(String netSpeed) {
					mNetStaus = netSpeed;
				}
			});
			netWorkSpeedUtils.startShowNetSpeed();
		}
	}

	/**
	 * Builds a 23-byte packet: int length 19, version, CONTROL_PACKET, event type, an int 0, then
	 * wheel, x and y as little-endian ints.
	 */
	public void SendMouseEvent(byte eventtype,int wheel, int x, int y){
		int packetSize = 4 + 1 + 1 + 1 + 4 +4+4+4;
		// byte MouseEventType, int 0, int wheel, int x, int y
		ByteBuffer bb = ByteBuffer.allocate(packetSize);//create a new byte buffer
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(packetSize-4);
		bb.put(PROTOCOL_VESION);
		bb.put(CONTROL_PACKET);

		bb.put(eventtype);//MouseEventType

		bb.putInt(0);
		bb.putInt(wheel);

		bb.putInt(x);
		bb.putInt(y);

		synchronized(this){

			SocketSend(bb.array());
		}

	}

	/**
	 * Like SendMouseEvent but without the wheel field: 19 bytes with length 15, carrying the
	 * cursor truncated to ints.
	 */
	private void sendMouseMove(){

		int packetSize = 4 + 1 + 1 + 1 + 4 +4+4;
		// byte MouseEventType, int 0, int x, int y
		ByteBuffer bb = ByteBuffer.allocate(packetSize);//create a new byte buffer
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(packetSize-4);
		bb.put(PROTOCOL_VESION);
		bb.put(CONTROL_PACKET);

		bb.put(INPUT_MOUSE_MOVE);//MouseEventType

		bb.putInt(0);
		bb.putInt((int)mMouseX);
		bb.putInt((int)mMouseY);

		synchronized(this){

			SocketSend(bb.array());

		}

	}
	
	/**
	 * Maps view coordinates into a 1280x720 space: on a 1920x1080 display the scale is 0.6667, so
	 * x = 960 is sent as 640. Repeated positions are skipped. Hover enter sends a mouse-up plus a
	 * key-up of code 1, and hover exit sends the matching downs.
	 */
	private void onMoveEvent(MotionEvent motionEvent) {

		switch (motionEvent.getAction())
		{
		case MotionEvent.ACTION_HOVER_MOVE:
			int MoveX = (int)(motionEvent.getX()*mGameScaleX);
			int MoveY = (int)(motionEvent.getY()*mGameScaleY);
			if (MoveX == mMoveLastX && MoveY == mMoveLastY)
				return;
			mMoveLastX = MoveX;
			mMoveLastY = MoveY;
			SendMouseEvent(INPUT_MOUSE_MOVE, 0, MoveX, MoveY);
			break;
		case MotionEvent.ACTION_SCROLL://滚动
			int ScrollX = (int)(motionEvent.getX()*mGameScaleX);
			int ScrollY = (int)(motionEvent.getY()*mGameScaleY);
			if (ScrollX == mScrollLastX && ScrollY == mScrollLastY)
				return;
			mScrollLastX = ScrollX;
			mScrollLastY = ScrollY;
			SendMouseEvent(INPUT_MOUSE_SCROLL, 0, ScrollX, ScrollY);
			break;
		case MotionEvent.ACTION_HOVER_ENTER:
			SendMouseEvent(INPUT_MOUSE_UP, 0,
					(int)(motionEvent.getX()*mGameScaleX),
					(int)(motionEvent.getY()*mGameScaleY));
			sendKeyEvent(-1, 1, false, false);
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			SendMouseEvent(INPUT_MOUSE_DOWN, 0,
					(int)(motionEvent.getX()*mGameScaleX),
					(int)(motionEvent.getY()*mGameScaleY));
			sendKeyEvent(-1, 1, true, false);
			break;
		}
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		int source = ev.getSource();
		// Every generic motion counts as activity, even before the connection is up.
		mLastKeyTimeMillis = System.currentTimeMillis();

		if (!bConnectSuccess) {
			return super.dispatchGenericMotionEvent(ev);
		}
		// Runs for every event; its switch has no case for ACTION_MOVE, so joystick moves pass
		// through it and are handled below.
		onMoveEvent(ev);
		if (((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)
				&& ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Batched samples are replayed oldest first, with -1 selecting the current values
			// last, so the server sees axis changes in order.
			int historySize = ev.getHistorySize();
			if(-1 == ev.getDeviceId()){
				return super.dispatchGenericMotionEvent(ev);
			}
			for (int j = 0; j < historySize; j++) {
				processJoystickInput(ev, j);
			}
			processJoystickInput(ev, -1);
			return true;
		} else {
			return super.dispatchGenericMotionEvent(ev);
		}
	}

	
	/**
	 * Meant to run once per rendered frame; it counts only in test mode. Each window of at least
	 * 1000 ms publishes its count and posts an overlay update, and the frame that closes a window
	 * is counted in the next one.
	 */
	protected void calFPS(){
		if(mTestEnable){
			if(mLastGameFrameTime == 0)
				mLastGameFrameTime = System.currentTimeMillis();
			if(System.currentTimeMillis() - mLastGameFrameTime >= 1000){
				mCurFrameRate = mFpsCount;
				mFpsCount = 0;
				mLastGameFrameTime = System.currentTimeMillis();
				mHandler.sendEmptyMessage(KEY_MSG_PLAYER.MSG_UPDATE_TESTVIEW);
			}
			mFpsCount++;
		}
	}

	/**
	 * Reads eight axes for one sample and compares each group with the values stored for this pad
	 * index. It marks changed groups in lastStick, saves the new values, then sends hat arrows, a
	 * full analog packet or cursor velocity as the changes call for. It returns whether any group
	 * changed, and false for an unknown pad.
	 */
	private boolean processJoystickInput(MotionEvent event,
			int historyPos) {
		InputDevice device = event.getDevice();
		GamePad gamePad = mGamePadManager.getGamePad(event.getDeviceId());
		if(gamePad == null){
			Log.e(TAG, "gamePad == null");
			return false;
		}
		int index = gamePad.getIndex();
		float AXIS_X = getCenteredAxis(event, device,MotionEvent.AXIS_X, historyPos);
		float AXIS_Y = getCenteredAxis(event, device,MotionEvent.AXIS_Y, historyPos);
		float AXIS_HAT_X = getCenteredAxis(event, device,MotionEvent.AXIS_HAT_X, historyPos);
		float AXIS_HAT_Y = getCenteredAxis(event, device,MotionEvent.AXIS_HAT_Y, historyPos);
		float AXIS_Z = getCenteredAxis(event, device,MotionEvent.AXIS_Z, historyPos);
		float AXIS_RZ = getCenteredAxis(event, device,MotionEvent.AXIS_RZ, historyPos);
		float AXIS_LTRIGGER = getCenteredAxis(event, device,MotionEvent.AXIS_LTRIGGER, historyPos);
		float AXIS_RTRIGGER = getCenteredAxis(event, device,MotionEvent.AXIS_RTRIGGER, historyPos);
		boolean ret = false;

		// The flags are cleared first so they describe only this sample.
		for (int i = 0; i < LASTSTICK_COUNT; i++) {
			lastStick[index][i] = -1;
		}
		if (fAXIS_X_old[index] != AXIS_X
				|| fAXIS_Y_old[index] != AXIS_Y)
		{
			ret = true;
			lastStick[index][STICK_LEFT] = 1;
		}
		if (fAXIS_HAT_X_old[index] != AXIS_HAT_X ||
				fAXIS_HAT_Y_old[index] != AXIS_HAT_Y) {
			ret = true;
			lastStick[index][STICK_CROSS] = 1;
		}
		if (fAXIS_Z_old[index] != AXIS_Z
				|| fAXIS_RZ_old[index] != AXIS_RZ)
		{
			ret = true;
			lastStick[index][STICK_RIGHT] = 1;
		}

		if (fAXIS_LTRIGGER_old[index] != AXIS_LTRIGGER ||
				fAXIS_RTRIGGER_old[index] != AXIS_RTRIGGER  ) {
			ret = true;
			lastStick[index][STICK_TRIGGER] = 1;
		}

		fAXIS_X_old[index] = AXIS_X;
		fAXIS_Y_old[index] = AXIS_Y;
		fAXIS_HAT_X_old[index] = AXIS_HAT_X;
		fAXIS_HAT_Y_old[index] = AXIS_HAT_Y;
		fAXIS_Z_old[index] = AXIS_Z;
		fAXIS_RZ_old[index] = AXIS_RZ;
		fAXIS_LTRIGGER_old[index] = AXIS_LTRIGGER;
		fAXIS_RTRIGGER_old[index] = AXIS_RTRIGGER;

		// In keyboard mode the hat partition is checked on every sample; emulateArrowKeys sends
		// only transitions, so an unchanged hat sends nothing.
		if (mGamepadToKeyBoard == 1 || findLastStickByIndex(index,STICK_CROSS)) {
			int partition = GamePadManager.getPartition(AXIS_HAT_X,AXIS_HAT_Y);
			emulateArrowKeys(event.getDeviceId(), STICK_CROSS, event.getAction(), partition);
		}

		if (findLastStickByIndex(index,STICK_LEFT)
				|| findLastStickByIndex(index,STICK_RIGHT)
				|| findLastStickByIndex(index,STICK_TRIGGER)
				) {
			// One packet carries all sticks and triggers whenever any of them changed: AXIS_X =
			// -1.0 becomes -32767, and a trigger at 1.0 becomes (byte) 255, which is 0xFF on the
			// wire.
			sendAnalogValues(event.getDeviceId(),
					(short) (32767*AXIS_X),
					(short) (32767*AXIS_Y),
					(short) (32767*AXIS_Z),
					(short) (32767*AXIS_RZ),
					(byte) (255*AXIS_LTRIGGER),
					(byte) (255*AXIS_RTRIGGER));
		}
		// The right stick drives the cursor only when it changed; a centered stick reads 0, so the
		// cursor then stops.
		if (mEnableMouse == 1 && findLastStickByIndex(index,STICK_RIGHT)) {
			mMouseXf = AXIS_Z;
			mMouseYf = AXIS_RZ;
		}
		return ret;
	}

	/**
	 * Returns the raw axis value when its magnitude is beyond the device's flat zone, otherwise 0:
	 * with flat 0.1, a value of 0.05 gives 0 and -0.3 gives -0.3. It also gives 0 when the device
	 * has no such axis or the pad is unknown.
	 */
	private float getCenteredAxis(MotionEvent event, InputDevice device, int axis, int historyPos) {
		InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());

		if (range != null) {
			int deviceId = event.getDeviceId();
			GamePad gamePad = mGamePadManager.getGamePad(deviceId);
			if(gamePad == null){
				Log.e(TAG, "gamePad == null");
				return 0;
			}
			final float flat = range.getFlat();
			final float value =
					historyPos < 0 ? event.getAxisValue(axis):
						event.getHistoricalAxisValue(axis, historyPos);

					if (Math.abs(value) > flat) {
						return value;
					}

		}
		return 0;
	}


	private boolean findLastStickByIndex(int index, int stick)
	{
		if(lastStick[index][stick]==1)
		{
			return true;
		}
		return false;
	}


	/**
	 * Turns a hat or stick direction into arrow-key presses. The Stick object holds which
	 * directions are down; the method works out the new set and sends a press or release only for
	 * directions that changed. Each key code is stickIdx << 16 | DPAD code, which for STICK_CROSS
	 * (0) leaves the plain DPAD code.
	 */
	private void emulateArrowKeys(int deviceId, byte stickIdx , int eventAction, int partition) {
		GamePad gamePad = mGamePadManager.getGamePad(deviceId);
		if(gamePad == null){
			Log.e(TAG, "gamePad == null");
			return;
		}
		GamePad.Stick stick = gamePad.getStick(stickIdx);
		if(stick == null){
			Log.e(TAG, "stick == null");
			return;
		}

		boolean left = stick.keyLeft;
		boolean right = stick.keyRight;
		boolean up = stick.keyUp;
		boolean down = stick.keyDown;

		switch (eventAction) {
		// On an up action every held direction is reported as released.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if(stick.keyLeft){
				sendKeyEvent(deviceId,stickIdx << 16 | KeyEvent.KEYCODE_DPAD_LEFT, false, true);
				left = false;
			}
			if(stick.keyRight){
				sendKeyEvent(deviceId,stickIdx << 16 | KeyEvent.KEYCODE_DPAD_RIGHT, false, true);
				right = false;
			}
			if(stick.keyUp){
				sendKeyEvent(deviceId,stickIdx << 16 | KeyEvent.KEYCODE_DPAD_UP, false, true);
				up = false;
			}
			if(stick.keyDown){
				sendKeyEvent(deviceId,stickIdx << 16 | KeyEvent.KEYCODE_DPAD_DOWN, false, true);
				down = false;
			}
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Partitions go clockwise from 1 = up-right to 8 = up, with 0 meaning centered; any
			// other value keeps the held state. Going from 2 (right) to 3 (down-right) leaves
			// right held and sends only a Down press.
			switch (partition) {
			case 0:
				left = false;
				up = false;
				down = false;
				right = false;
				break;
			case 1:
				left = false;
				up = true;
				right = true;
				down = false;
				break;
			case 2:
				right = true;
				up = false;
				left = false;
				down = false;
				break;
			case 3:
				right = true;
				up = false;
				left = false;
				down = true;
				break;
			case 4:
				right = false;
				up = false;
				left = false;
				down = true;
				break;
			case 5:
				left = true;
				up = false;
				right = false;
				down = true;
				break;
			case 6:
				left = true;
				up = false;
				right = false;
				down = false;
				break;
			case 7:
				left = true;
				up = true;
				right = false;
				down = false;
				break;
			case 8:
				left = false;
				up = true;
				right = false;
				down = false;
				break;
			default:
				break;
			}
		}

		if(up != stick.keyUp){
			sendKeyEvent(deviceId,stickIdx << 16 | KeyEvent.KEYCODE_DPAD_UP, up, true);
		}

		if(down != stick.keyDown){
			sendKeyEvent(deviceId,stickIdx << 16 | KeyEvent.KEYCODE_DPAD_DOWN, down, true);
		}

		if(left != stick.keyLeft){
			sendKeyEvent(deviceId,stickIdx << 16 | KeyEvent.KEYCODE_DPAD_LEFT, left, true);
		}

		if(right != stick.keyRight){
			sendKeyEvent(deviceId,stickIdx << 16 | KeyEvent.KEYCODE_DPAD_RIGHT, right, true);
		}

		// Stored on the shared Stick so the next sample compares against these values.
		stick.keyUp = up;
		stick.keyDown = down;
		stick.keyLeft = left;
		stick.keyRight = right;

	}

	/**
	 * Order matters. The key is remapped, offered to the intro UI, fed to the test sequence and
	 * stamped as activity; then come the exit combo, the connection check, remote arrows and
	 * Enter, the keyboard table, then source and pad-manager checks before the gamepad packet is
	 * sent.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {


		int keyCode = compatiblePS(event);

		Log.d(TAG, "dispatchKeyEvent keyCode="+keyCode+"/action="+event.getAction());

		// A key the intro UI consumes returns here, before the activity stamp, so it does not hold
		// off the idle timeout.
		if(mGameUiEntry.onKeyEvent(keyCode, event.getAction() == KeyEvent.ACTION_DOWN)){
			return true;
		}
		if(!mTestEnable){
			testViewEnable(keyCode);
		}
		
		mLastKeyTimeMillis = System.currentTimeMillis();
		if (keyCode == KeyEvent.KEYCODE_BACK ||
				(keyCode==KeyEvent.KEYCODE_BUTTON_SELECT && mGamePadManager.isDown(KeyEvent.KEYCODE_BUTTON_R1, event.getDeviceId()))) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				dialog();
				return true;
			}
		}

		if (!bConnectSuccess) {
			return super.dispatchKeyEvent(event);
		}

		// Arrows and Enter are taken as gamepad keys for pad 0 before the keyboard table, so they
		// never reach KeyMouseBase.
		if (TeleControllerEvent(keyCode, event.getAction())) {
			return true;
		}

		// Keys known to KeyMouseBase are sent as keyboard events from pad 0, whatever their
		// source.
		int keyEvent = KeyMouseBase.getInstance().getWin32KeyState(keyCode);

		if (keyEvent != KeyMouseBase.NONE) {
			sendKeyEvent(-1, keyEvent, event.getAction() == KeyEvent.ACTION_DOWN, false);
			return true;
		}

		int source = event.getSource();
		if (!((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				 || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK))
		{
			return super.dispatchKeyEvent(event);
		}
		if(mGamePadManager.processKeyEvent(event.getDeviceId(), keyCode, event.getAction())==-1){
			return super.dispatchKeyEvent(event);
		}
		if (getOutputStream() == null)
		{
			return super.dispatchKeyEvent(event);
		}

		sendKeyEvent(event.getDeviceId(), keyCode, event.getAction() == KeyEvent.ACTION_DOWN, true);

		return true;
	}

	protected void sendKeyEvent(int deviceId, int key, boolean down, boolean gamepad) {
		// The intro UI is offered the key again here, so relayed and emulated keys pass through it
		// as well and are not sent if it consumes them.
		if (!mGameUiEntry.onKeyEvent(key, down)) {
			
			int packetSize = 4 + 1 + 1 + 1 + 4 +4;
//			0~3 4 整个包的长度
//			4    PROTOCOL_VESION
//			5    CONTROL_PACKET
//			6    按键的类型
//			7~10 4个字节的手柄序号
//			11~14 4个字节的键值
			ByteBuffer bb = ByteBuffer.allocate(packetSize);//create a new byte buffer
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putInt(packetSize-4);
			bb.put( PROTOCOL_VESION);
			bb.put (CONTROL_PACKET);
			if (gamepad) {
				bb.put((down)?INPUT_GAMEPAD_DOWN : INPUT_GAMEPAD_UP);
			}
			else {
				bb.put((down)?INPUT_KEY_DOWN : INPUT_KEY_UP);
			}
			// Device -1 means pad 0; otherwise the pad manager maps the Android device id to the
			// pad index.
			bb.putInt(deviceId == -1 ? 0 : mGamePadManager.getIndexByDeviceID(deviceId));
			bb.putInt(key);

			synchronized(this){
				SocketSend(bb.array());
			}
		}
	}
	
	/**
	 * Owns a Looper, so packets are written in the order they were queued and never on the UI
	 * thread. A failed write is logged and that packet is lost.
	 */
	class SocketSendThread extends Thread {  
	    public Handler handler;  
	    @Override  
	    public void run() {  
	        Looper.prepare();  
	  
	        handler = new Handler() { 
	            public void handleMessage(android.os.Message msg) { 
	            	switch (msg.what) {
					case HANDLER_SCOKETSEND:
						try {
			        		if (getOutputStream() != null) {
			        			getOutputStream().write((byte[])msg.obj);//发送key event请求
			        		}
			        	} catch (IOException e) {
			        		Log.e(TAG, "send input fail e=" + e.getMessage());
			        	}
						break;

					default:
						break;
					}
	            } 
	        };  
	  
	        Looper.loop();  
	    }  
	}  

	/**
	 * From API 19 the device's product and vendor ids are available; for the one device matching
	 * both constants, button codes are replaced from mapKeyCodePS, so its B arrives as A.
	 */
	private int compatiblePS(KeyEvent keyEvent){
		int keyCode = keyEvent.getKeyCode();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			InputDevice device = InputDevice.getDevice(keyEvent.getDeviceId());
			if(device == null)
				return keyCode;
			int pid =  device.getProductId();
			int vid =  device.getVendorId();
			if(pid == 1476 && vid == 1356){
				if(mapKeyCodePS.containsKey(keyCode))	
					keyCode = mapKeyCodePS.get(keyCode);
			}
		}
		return keyCode;
	}

	/**
	 * Returns true when the key was consumed: the four arrows pass through unchanged, and Enter or
	 * DPAD center becomes gamepad button A, all on pad 0.
	 */
	private boolean TeleControllerEvent(int keycode, int action) {
		boolean ret = true;
		switch (keycode) {
		case KeyEvent.KEYCODE_DPAD_UP://方向键“上”
		case KeyEvent.KEYCODE_DPAD_DOWN://方向键“下”
		case KeyEvent.KEYCODE_DPAD_LEFT://方向键“左”
		case KeyEvent.KEYCODE_DPAD_RIGHT://方向键“右”
			sendKeyEvent(-1, keycode, action == KeyEvent.ACTION_DOWN, true);
			break;
		case KeyEvent.KEYCODE_ENTER://ENTER确认键
		case KeyEvent.KEYCODE_DPAD_CENTER://摇杆确认键
			sendKeyEvent(-1, KeyEvent.KEYCODE_BUTTON_A, action == KeyEvent.ACTION_DOWN, true);
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * A 6-byte header-only packet with length 2; TcpRun sends it first, before any packet is read.
	 */
	protected void sendVersion() {
		int packetSize = 6;
		ByteBuffer bb = ByteBuffer.allocate(packetSize);//create a new byte buffer
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(packetSize-4);
		bb.put( PROTOCOL_VESION);
		bb.put (CLIENT_INFO_PACKET);
		synchronized(this){
			SocketSend(bb.array());
		}
	}

	/**
	 * Same 6-byte shape with VIDEO_ACK_PACKET; the UDP receiver sends it for short or mismatched
	 * datagrams and for each skipped sequence number.
	 */
	protected  void sendAck()
	{
		synchronized(this){
			int packetSize = 6;
			ByteBuffer bb = ByteBuffer.allocate(packetSize);//create a new byte buffer
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putInt(packetSize-4);
			bb.put( PROTOCOL_VESION);
			bb.put (VIDEO_ACK_PACKET);
			SocketSend(bb.array());
		}
	}

	/**
	 * data is a receive buffer that is reused for the next packet, so an override must use or copy
	 * the bytes from offset to offset + length before it returns.
	 */
	protected void onVideoFrameReceived(byte[] frameData, int offset, int length) {
	}

	/**
	 * 21-byte packet with length 17: pad index, four little-endian shorts, then the two trigger
	 * bytes. Unlike sendKeyEvent, device -1 gets no special case here.
	 */
	protected void sendAnalogValues(int deviceId, short x,short y,short z,short rz, byte ltrigger, byte rtrigger) {
		int packetSize = 4 + 1 + 1 + 1 + 4 + 2 + 2 + 2 + 2 + 1 + 1;
		// int GamePadIndex, short x, short y, short z, short rz, byte ltrigger, byte rtrigger

		ByteBuffer bb = ByteBuffer.allocate(packetSize);// create a new byte buffer
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(packetSize - 4);
		bb.put(PROTOCOL_VESION);
		bb.put(CONTROL_PACKET);
		bb.put(INPUT_GAMEPAD_STICK);

		bb.putInt(mGamePadManager.getIndexByDeviceID(deviceId));//手柄序号
		bb.putShort(x);
		bb.putShort(y);
		bb.putShort(z);
		bb.putShort(rz);

		bb.put(ltrigger);
		bb.put(rtrigger);

		synchronized (this) {
			SocketSend(bb.array());
		}
	}

	protected boolean launchGame(String url){
		return launchGame(url,false);
	}
	/**
	 * @param post true 为post方式获取字符串 false 为get方式获取字符串
	 */
	protected boolean launchGame(String url,boolean post){

		// Reads the whole reply body, joining lines without separators, and parses it with
		// launchGameJosn. It returns false for a null or empty URL or on any I/O error; the POST
		// variant sends no body.
		Log.d(TAG, "launchGame gameUrl = " + url);
		if(url == null || url.isEmpty()){
			return false;
		}

		URL uri = null;
		HttpURLConnection con = null;
		InputStreamReader isr = null;
		InputStream is = null;
		BufferedReader buffer = null;
		StringBuffer sb = new StringBuffer();

		try {
			try {
				uri = new URL(url);
				con = (HttpURLConnection) uri.openConnection();
				if(post){
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setRequestProperty("Content-Type", "text/html");
				}
				else{
					con.setRequestMethod("GET");
				}
				con.setRequestProperty("Connection", "close");

				con.setUseCaches(false);
				con.connect();
				is = con.getInputStream();
				isr = new InputStreamReader(is);
				buffer = new BufferedReader(isr);
				String line = null;
				while ((line = buffer.readLine()) != null) {
					sb.append(line);
				}

			} catch (IOException ex) {
				ex.printStackTrace();
				return false;
			}
		} finally {

			// The finally block also runs on the early return false, so the connection and stream
			// are released on both paths.
			if (con != null) {
				con.disconnect();
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return launchGameJosn(sb.toString());
	}

	protected boolean launchGameJosn(String json){
		Log.d(TAG, "launchGameJosn json = " + json);
		try {
			JSONObject object = new JSONObject(json);
			if(object.getInt("status") == 0) {
				mGameIP = object.getJSONObject("result").getString("ip");
				mGamePort = object.getJSONObject("result").getInt("port");
				mGameSession = object.getJSONObject("result").getString("sessionId");
				try{
					CrashReport.setUserId(this,mGameIP);
				}catch (Exception e){

				}
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("launchGameJosn", "the status is not OK");
		return false;
	}

	/**
	 * Blocks until connected and throws to run(), which retries; TCP_NODELAY lets the small input
	 * packets go out without coalescing delay.
	 */
	protected void connectServer(String s_Streamserver,int port) throws IOException{
		Log.d(TAG, "game host: " + s_Streamserver + ":" + port);
		mSocket = new Socket(InetAddress.getByName(s_Streamserver), port);
		mSocket.setTcpNoDelay(true);
		mInputStream =  mSocket.getInputStream() ;
		mOutputStream = mSocket.getOutputStream() ;

		Log.d(TAG, "connectServer Succ: mInputStream=[" + mInputStream + "] mOutputStream=["
				+mOutputStream +"]");
	}

	/**
	 * Fills buffer from index 0 until exactly size bytes have arrived, e.g. size 10 read as 6 then
	 * 4. It returns false for a size outside 0..buffer.length, an I/O error, or a read of 0 or -1
	 * bytes, and each of these ends TcpRun's loop.
	 */
	boolean recvData(InputStream in, byte[] buffer, int size)
	{
		if (size < 0 || size > buffer.length) {
			Log.e(TAG, "网络包长度超出缓冲区大小，size:" + size);
			return false;
		}
		int offset = 0;
		int delt_size;
		while (offset < size)
		{
			try {
				delt_size = in.read(buffer, offset, size - offset);
			} catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
			if (delt_size > 0)
			{
				offset += delt_size;
			}else
			{
				Log.d(TAG, "connection closed.");
				return false;
			}
		}
		return true;
	}

	private final static String TAG = "xlh*AbstractGamePlayer";

	private void TcpRun(){

		sendVersion();

		// Set before the first packet arrives, so input starts being forwarded as soon as the TCP
		// loop runs.
		bConnectSuccess = true;

		byte[] data = new byte[MAX_PACKET_SIZE];
		ByteBuffer bb = ByteBuffer.wrap(data);
		int packetSize;
		byte packetVersion;
		byte packetType;

		// With no stream, because every connect attempt failed, the loop is skipped and run()
		// still schedules the quit.
		InputStream inStream = getInputStream();
		if (inStream != null) {
			bb.order(ByteOrder.LITTLE_ENDIAN);
			((Buffer) bb).mark();

			while (!doStop) {
				((Buffer) bb).reset();

				if (!recvData(inStream, data, 4))
					break;

				// Both reads fill from index 0, so the body overwrites the length bytes and
				// parsing restarts at the mark, position 0.
				packetSize = bb.getInt(); // packet length is the text that follows

				if (!recvData(inStream, data, packetSize))
					break;
				((Buffer) bb).reset();

				// 读取包头

				packetVersion = bb.get();
				if (packetVersion != PROTOCOL_VESION) {
					Log.w(TAG, "version != PROTOCOL_VESION [" + packetVersion
							+ "]");
				}

				packetType = bb.get();

				if (packetSize > MAX_PACKET_SIZE) {
					Log.w(TAG, "收到大尺寸包：type=" + packetType + ", size=" + packetSize);
				}

				switch (packetType)
				{
					// With a nonzero version, the two ints after the type byte are stored and the
					// frame runs from offset 18 to packetSize: a 1018-byte body gives a 1000-byte
					// frame. Version 0 frames start at offset 2.
					case VIDEO_PACKET:
						if (packetVersion > 0)
						{
							mFrameDelayed = bb.getInt();
							mFrameTimeStamp = bb.getInt();
							if (packetSize >= 18)
								onVideoFrameReceived(data, 18, packetSize -18);
						}
						else if (packetSize >= 2)
							onVideoFrameReceived(data, 2, packetSize -2);
						break;

					case AUDIO_PACKET:
						if (packetVersion > 0)
						{
							mAudioDelayed = bb.getInt();
							mAudioTimeStamp = bb.getInt();
							if (packetSize >= 18)
								mAudioPlayer.feed(data, 18, packetSize -18);
						}
						else if (packetSize >= 2)
							mAudioPlayer.feed(data, 2, packetSize -2);
						break;

					// The audio format is read from just after the type byte, then playback
					// starts.
					case AUDIO_FORMAT_PACKET:
						mAudioPlayer.parseFormat(bb);
						mAudioPlayer.start();
						break;

					case VIDEO_FORMAT_PACKET:
						parseVideoFormat(bb);

						// Each VIDEO_FORMAT_PACKET starts a new UDP thread while the flag is set.
						if (udpSign)
						{
							mGameWorker_UDP = new Thread(udpRunable);
							mGameWorker_UDP.start();
						}
						break;
					case GAME_FORMAT_PACKET:
						parseGameFormat(bb);
						break;
					// Reads one skipped byte, the pad index and two motor shorts; the motors are
					// only logged, and the pad vibrates with a fixed argument of 100.
					case GAMEPAD_VIBRATION_PACKET:
					{
						@SuppressWarnings("unused")
						byte byteUnknown = bb.get();
						int controllerId = bb.getInt();
						short sLargeMotor = bb.getShort();
						short sSmallMotor = bb.getShort();
						GamePad gamePad = mGamePadManager.getGamePadByIndex(controllerId);
						if(gamePad != null){
							Log.d(TAG, "接收到一个震动： deviceIndex=" + controllerId + ", leftMotor=" + sLargeMotor+ ", rightMotor=" + sSmallMotor);
							gamePad.vibrateController(100);
						}
						break;
					}

					default:
						break;
				}

			}
			Log.d(TAG, "receive run break");
			// Runs after the loop ends for any reason; shutting input down first also ends any
			// read still pending on the socket.
			try {
				if (mSocket != null) {
					if (!mSocket.isInputShutdown()) {
						mSocket.shutdownInput();
					}
					mSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "inStream == null");
		}
	}
	
	/**
	 * Both sizes are signed shorts, so values above 32767 read as negative; the decode hook starts
	 * on the TCP thread.
	 */
	private void parseVideoFormat(ByteBuffer bb) {
		OUTPUT_WIDTH = bb.getShort();
		OUTPUT_HEIGHT = bb.getShort();
		Log.d(TAG,"OUTPUT_WIDTH=["+OUTPUT_WIDTH+"], OUTPUT_HEIGHT=["+OUTPUT_HEIGHT+"]");
		startVideoDecode();
	}

	/**
	 * Byte order: mouse flag, keyboard flag, width short, height short. A new mouse worker starts
	 * for each such packet that enables the mouse with a positive size.
	 */
	private void parseGameFormat(ByteBuffer bb){
		mEnableMouse = bb.get();
		mGamepadToKeyBoard = bb.get();
		GAME_WIDTH = bb.getShort();// game screen width
		GAME_HEIGHT = bb.getShort();//game screen height
		Log.d(TAG,"mEnableMouse=["+mEnableMouse+"],"
				+"GAME_WIDTH=["+GAME_WIDTH+"]"
				+", GAME_HEIGHT=["+GAME_HEIGHT+"]");

		if (mEnableMouse == 1 && (GAME_WIDTH > 0) && (GAME_HEIGHT > 0))
		{
			// Every 40 ms the cursor moves 20 pixels per unit of deflection and is clamped to the
			// game screen: AXIS_Z = 0.5 moves 10 px per tick, 250 px per second.
			mMouseWorker = new Thread(new Runnable() {

				@Override
				public void run() {
					while (!doStop) {

						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (mMouseXf != 0 || mMouseYf != 0)
						{
							mMouseX += mMouseXf * 20;
							mMouseY += mMouseYf * 20;

							if (mMouseX < 0)
								mMouseX = 0;
							if (mMouseY < 0)
								mMouseY = 0;
							if (mMouseX > GAME_WIDTH)
								mMouseX = GAME_WIDTH;
							if (mMouseY > GAME_HEIGHT)
								mMouseY = GAME_HEIGHT;
							sendMouseMove();
						}
					}
				}
			});
			mMouseWorker.start();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Binds the local port equal to mGamePort and sends a 4-byte hello to the server. Each
	 * datagram holds a 10-byte header: int size, version, type, int sequence. Video payloads are
	 * collected into frameData by sequence number, and a full frame is passed on when the sequence
	 * changes.
	 */
	private void UdpRun()
	{
		try {
			udpSocket = new DatagramSocket(mGamePort);
			byte[] Hello = {0,0,0,1};
			DatagramPacket HelloPacket = new DatagramPacket(Hello,Hello.length,InetAddress.getByName(mGameIP),mGamePort);
			udpSocket.send(HelloPacket);

			byte[] frameData = new byte[MAX_PACKET_SIZE];
			byte[] data = new byte[2048];
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			((Buffer) bb).mark();
			DatagramPacket pack_r =new DatagramPacket(data,data.length,InetAddress.getByName(mGameIP),mGamePort);

			if (udpSocket != null && !udpSocket.isClosed() && pack_r != null)
			{
				int packetSize = 0;
				int packetVersion = 0;
				int packetType=0;// video:1 audio:2
				int frameSize = 0;
				int lastSequence=-1;
				int gap;

				Log.i(TAG, "UdpRun  in mGameIP."+mGameIP);
				Log.i(TAG, "UdpRun  in mGamePort."+mGamePort);
				while (!doStop ) {
					((Buffer) bb).reset();
					udpSocket.receive(pack_r);
					// Datagrams too short to hold the header are answered with an ack and skipped.
					if(pack_r.getLength() < 10) {
						sendAck();
						continue;
					}
					packetSize = bb.getInt();

					packetVersion = bb.get();
					if (packetVersion != PROTOCOL_VESION) {
						Log.w(TAG, "version != PROTOCOL_VESION [" + packetVersion + "]");
					}

					packetType = bb.get();
					if (packetSize > MAX_PACKET_SIZE)
					{
						Log.w(TAG,"收到大尺寸包：type=" + packetType + ", size=" + packetSize);
					}

					int sequence = bb.getInt();
					// A datagram is used only when size is -1 or size + 4 equals the datagram
					// length; otherwise it is acked and dropped.
					if(packetSize == -1 || (packetSize + 4 == pack_r.getLength()))
					{
						switch (packetType) {
							case VIDEO_PACKET:
								// A change in sequence number flushes the previous frame. On the
								// very first packet lastSequence is -1, so an empty frame of length
								// 0 is flushed.
								gap = Math.abs(sequence - lastSequence);
								if(gap > 0)
								{
									onVideoFrameReceived(frameData, 0, frameSize);
									frameSize = 0;
									lastSequence = sequence;

									// One ack per skipped sequence number: going from 5 to 8
									// flushes frame 5 and sends two acks.
									for(int i = 1; i < gap; i++)
									{
										sendAck();
									}
								}
								// The copy must fit both the 2048-byte datagram buffer after its
								// header and the frame buffer; a size of -1 fails the first test,
								// so such a datagram adds no bytes.
								if (packetSize >= 6 && packetSize - 6 <= data.length - 10
										&& frameSize+packetSize-6 <= MAX_PACKET_SIZE) {
									System.arraycopy (data,10, frameData, frameSize, packetSize-6);
									frameSize += packetSize-6;
								}
								break;
						}
					}
					else
					{
						sendAck();
					}
				}
				if (udpSocket != null) {
					udpSocket.close();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the TCP thread once the output size is known.
	 */
	protected void startVideoDecode() {
	}

	protected AudioPlayer mAudioPlayer = new AudioPlayer();

	/**
	 * Reads the url, time, decodeType (default 1) and tips extras; the timer mode is fixed to
	 * MODE_TIME.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		Intent intent = getIntent();

		mGameUrl = intent.getStringExtra("url");

		mGameTimer.mode = TYPE_GAMEMODE.MODE_TIME;
		mGameTimer.time = intent.getIntExtra("time", 0);

		mCodectype = intent.getIntExtra("decodeType", 1);
		Log.i(TAG, "onCreate mCodectype=" + mCodectype);
		
		starttTitleStr =  intent.getStringArrayExtra("tips");

		mGamePadManager = GamePadManager.CreateGamePadManager(this);
		mBaseTimer = new BaseTimer();
		// Every DURATION the timer checks for three idle minutes and, unless a dialog is already
		// open, shows a timeout dialog with the argument 30 whose operation callback ends the
		// session through MSG_NO_OPERATION.
		mBaseTimer.startInterval(DURATION, new BaseTimer.TimerCallBack() {
			@Override
			public void callback() {
				if(doStop)
					return;
				long now = System.currentTimeMillis();
				if (now - mLastKeyTimeMillis >= DURATION)
				{
					if(StaticFunction.getDialogHelper().isShowing()){
						return;
					}

					Log.d(TAG, "BaseTimer");
					StaticFunction.getDialogHelper().setContext(AbstractGamePlayer.this);//为dialog设置context
					StaticFunction.getDialogHelper().showDialogTimeOut(getResources().getString(R.getStringRes(AbstractGamePlayer.this, "dialog_game_title")),
							getResources().getString(R.getStringRes(AbstractGamePlayer.this, "dialog_game_no_operate")),30);
					StaticFunction.getDialogHelper().setDialogKeyListener(new DialogKeyListener() {

						@Override
						public void cancle() {
						}

						@Override
						public void operation() {
							mHandler.sendEmptyMessage(KEY_MSG_PLAYER.MSG_NO_OPERATION);
						}

						@Override
						public void backDismiss() {

						}
					});
				}
			}
		});

		// Started here so its handler exists before any packet is queued.
		mSocketSendThread = new SocketSendThread(); 
		mSocketSendThread.start(); 
	}

	/**
	 * The relay listener is bound while started and unbound in onStop.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		Log.d(TAG, "onResume");
		MsgUtils.bindListener(MsgEvent.MSG_MANAGER_SOCKET, mMsgListener);
	}
	
	@Override
	public void onStop()
	{
		Log.d(TAG, "onStop");
		
		// Stopping the activity ends the TCP, UDP and mouse loops; it doesn't pause them, and they
		// aren't restarted on resume. A TCP read still waiting ends when onDestroy shuts its input
		// down.
		doStop = true;

		try {
			mAudioPlayer.stop();
		} catch (Exception e) {
		}

		Log.d(TAG, "onStop sound=" + sound);
		try {
			if (sound != null) {
				sound.stop();
				sound.dispose();
			}
		} catch (Exception e) {
		}

		super.onStop();
		// The timer is killed and nulled so no idle dialog appears after the activity stops.
		if(mBaseTimer!=null){
			mBaseTimer.killTimer();
			mBaseTimer = null;
		}
		MsgUtils.raiseMsg(new AppStatePackage(MsgEvent.APP_STATE, this, AppStatePackage.AppStateID.STOP));
		MsgUtils.unBindListener(MsgEvent.MSG_MANAGER_SOCKET, mMsgListener);
	}

	@Override
	protected void onDestroy() {
		// Shutting input down makes a blocked TCP read return, so TcpRun leaves its loop; errors
		// here are ignored.
		try {
			if (mSocket != null) {
				mSocket.shutdownInput();
			}
		} catch (IOException e) {
		}
		super.onDestroy();
	}

	/**
	 * Runs on mGameWorker_TCP. A failed launch ends here with no quit message, leaving the
	 * 60-second check to finish the activity.
	 */
	@Override
	public void run() {
		//3次重连
		if (launchGame(mGameUrl, false)) {
			// Up to three connect attempts, 1 s apart, stopping early if doStop is set.
			for (int i = 0; i < 3; i++) {
				if (doStop)
					break;
				try {
					connectServer(mGameIP, mGamePort);
					break;
				} catch (Exception e) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					Log.e(TAG, "run connect failed!");
					e.printStackTrace();
				}
			}
			// A time of -1 turns the countdown off.
			if (mGameTimer.time != -1) {
				startTimer();
			}
			TcpRun();
			// Whatever ended TcpRun, the activity quits one second later.
			mHandler.sendEmptyMessageDelayed(KEY_MSG_PLAYER.MSG_QUIT, 1000);
		}
		else {
			Log.e(TAG, "launch game failed.");
		}
	}

	/**
	 * Subclasses call this to begin the session.
	 */
	protected void start()
	{
		mGameWorker_TCP = new Thread(this);
		mGameWorker_TCP.start();
	}
	private Music sound;
	/**
	 * Inflates with no parent and delegates, so both overloads build the same layered layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		//加载设置的View
		player_sw = LayoutInflater.from(this).inflate(layoutResID, null);
		//调用设置MainView
		setContentView(player_sw);
	}

	/**
	 * Stacks the translucent RGBA8888 libGDX surface, the player view and the hidden test overlay,
	 * then starts looping intro music from an internal asset. It also builds the key remap table
	 * and the coordinate scales; key dispatch uses mGameUiEntry, so this has to run before keys
	 * arrive.
	 */
	@Override
	public void setContentView(View view) {
		player_sw = view;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RelativeLayout rl_out = new RelativeLayout(this);

		AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
		configuration.a = 8;
		configuration.b = 8;
		configuration.g = 8;
		configuration.r = 8;
		configuration.useImmersiveMode = true;

		mGameUiEntry = new GameUiEntry();
		mGameUiEntry.setTitleData(starttTitleStr);
		gameView = initializeForView(mGameUiEntry, configuration);

		//设置透明
		((SurfaceView)gameView).getHolder().setFormat(PixelFormat.TRANSLUCENT);
		gameViewShow = true;
		rl_out.addView(gameView);
		rl_out.addView(player_sw);
		initTestView(rl_out);
		sound = Gdx.audio.newMusic(Gdx.files.internal("spineboy/startAni.mp3"));
		sound.setLooping(true);
		sound.play();
		// Finishes the activity if no connection has been made within 60 s.
		player_sw.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!bConnectSuccess){
					//未连接成功
					AbstractGamePlayer.this.finish();
				}
			}
		}, 60000);
		
		initPSKey();

		Log.i(TAG, "udpSign=" + udpSign);

		WindowManager wm = this.getWindowManager();
		// A 1920x1080 display gives 1280/1920 = 720/1080 = 0.6667 on both axes.
		mGameScaleX = 1280*1.0f/(wm.getDefaultDisplay().getWidth()*1.0f);
		mGameScaleY = 720*1.0f/(wm.getDefaultDisplay().getHeight()*1.0f);
		
		Log.i("hqqtest:","mGameScaleX="+mGameScaleX+"mGameScaleY="+mGameScaleY);

		super.setContentView(rl_out);
	}
	
	/**
	 * The overlay stays invisible until MSG_UPDATE_TESTVIEW first arrives; mTestEnable is reset so
	 * test mode always starts off.
	 */
	private void initTestView(ViewGroup parentView){
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mTestView = new TextView(this);
		mTestView.setText("帧率：" + mCurFrameRate + " 解码类型：" + mCodectype +" 网速：" + mNetStaus
				+ " 操作系统版本="+ DeviceHelper.getInstance(this).getOSVersionName()
				+ " Productdevice="+ DeviceHelper.getInstance(this).getProductdevice()
				+ " Vendor="+DeviceHelper.getInstance(this).getVendor());
		mTestView.setTextSize(20f);
		mTestView.setPadding(50, -1, -1, -1);
		mTestView.setVisibility(View.INVISIBLE);
		vlp.gravity = Gravity.LEFT | Gravity.TOP;
		parentView.addView(mTestView,vlp);
		mTestEnable = false;
	}

	/**
	 * Remap table for the matched device: each key is the code it reports and each value the code
	 * sent, e.g. BUTTON_Y becomes L1.
	 */
	private void initPSKey(){
		mapKeyCodePS  = new HashMap<Integer, Integer>();
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_X);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_A);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_C, KeyEvent.KEYCODE_BUTTON_B);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_L1);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_Z, KeyEvent.KEYCODE_BUTTON_R1);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L2);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_R2);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_SELECT);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_START);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_THUMBL);
		mapKeyCodePS.put(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_THUMBR);
	}

	/**
	 * setup runs in the constructor so mHandler exists before onCreate.
	 */
	protected AbstractGamePlayer() {
		setup();
	}

	private void setup() {

		mHandler = new Handler() {

			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				Log.d(TAG, "handleMessage what=" + msg.what);
				switch (msg.what) {
				case KEY_MSG_PLAYER.MSG_SHOWTOAST:
					showToast((String)msg.obj, 3000);
					break;
				case KEY_MSG_PLAYER.MSG_QUIT:
					exitPlayer();
					break;
				case KEY_MSG_PLAYER.MSG_TIMEQUIT:
					showToast("游戏时间不足", 3000);
					exitPlayer();
					break;
				case KEY_MSG_PLAYER.MSG_NO_OPERATION:
					exitPlayer();
					break;
				// Each tick lowers time by 60 and caps it at 300. From 900 s the first tick gives
				// 840, capped to 300 with no toast; the next gives 240 and a toast of 240/60 + 1 =
				// 5 minutes.
				case KEY_MSG_PLAYER.MSG_COUNTDOWN:
					mGameTimer.time -= 60;
					if(mGameTimer.time > 5*60){
						mGameTimer.time= 5*60;
					}

					if(!doStop)// 游戏不结束才做弹窗处理
					{
						Log.d(TAG, "remainder time is " + mGameTimer.time + " seconds");

						// Once time reaches zero or below, MSG_TIMEQUIT shows a toast and exits;
						// no further tick is scheduled.
						if(mGameTimer.time <= 0){//游戏时间到退出
							msg = Message.obtain();
							msg.what = KEY_MSG_PLAYER.MSG_TIMEQUIT;
							mHandler.sendMessage(msg);
						} else {
							// 5分钟以内每一分钟提示一次
							if(mGameTimer.time < 300){

								Log.d(TAG, "remainder time is " + mGameTimer.time + " seconds");
								showToast("当前剩余时间还剩"+(mGameTimer.time/60+1)+"分钟，请及时存档以防记录丢失", 60000);
							}
							// A new tick is scheduled one minute later for as long as time stays
							// positive and doStop is false.
							Message mes = Message.obtain();
							mes.what = KEY_MSG_PLAYER.MSG_COUNTDOWN;
							// 一分钟之后
							mHandler.sendMessageDelayed(mes, 1*60*1000);
						}
					}

					break;
					
				// Posted by calFPS once a second in test mode; shows the overlay and refreshes its
				// frame rate, decode type, speed and device text.
				case KEY_MSG_PLAYER.MSG_UPDATE_TESTVIEW:
					if(mTestView.getVisibility() != View.VISIBLE)
						mTestView.setVisibility(View.VISIBLE);
					mTestView.setText("帧率：" + mCurFrameRate + " 解码类型：" + mCodectype + " 网速：" + mNetStaus
							+ " 操作系统版本="+ DeviceHelper.getInstance(AbstractGamePlayer.this).getOSVersionName()
							+ " Productdevice="+ DeviceHelper.getInstance(AbstractGamePlayer.this).getProductdevice()
							+ " Vendor="+DeviceHelper.getInstance(AbstractGamePlayer.this).getVendor());
					break;
				

				}
			}
		};

	}

	private void showToast(String text, int duration) {
		MychToast.showTextOnRightTop(getContext(), text, duration);
	}
	/**
	 * Confirming the exit dialog quits one second later through MSG_QUIT.
	 */
	protected void dialog() {
		StaticFunction.getDialogHelper().setContext(this);//为dialog设置context
		StaticFunction.getDialogHelper().setDialogKeyListener(new DialogKeyListener() {

			@Override
			public void cancle() {
			}

			@Override
			public void operation() {
				mHandler.sendEmptyMessageDelayed(KEY_MSG_PLAYER.MSG_QUIT,1000);
			}

			@Override
			public void backDismiss() {

			}
		});
		StaticFunction.getDialogHelper().showDialogTwoButtonMini("提示!","确定要退出游戏吗?");
	}
}
