/*
 * Hosts the home screen. It builds DataManager and ContentManager around the layout's ContentView,
 * binds the socket service and passes key presses to the content view. Results come back through
 * onActivityResult: request 0 from payment, 1 from the QR code screen and 2 from the promotion
 * screen. They forward the payment outcome, start an order or login, or schedule a refresh. A
 * refresh is the Update_time message on mHandler, posted one second after each resume and after
 * the QR screen returns, and it runs DataManager.updateGame.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.ralveria.ContentView;
import com.ralveria.MychBaseActivity;
import com.ralveria.cloudgameclient.prize.PrizeActivity;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.joystick.SocketService;
import com.ralveria.module.utils.LogHelper;

public class MainActivity extends MychBaseActivity {
    private String TAG = "xlh*" + MainActivity.class.getSimpleName();

    private ContentView mContentView;

    private DataManager mDataManager;
    private ContentManager mContentManager;

    private static final int Update_time = 0x00001;

    /**
     * Built on the main thread during field setup, so updateGame runs on the main looper; the null
     * check skips a message that arrives before DataManager exists.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage what=" + msg.what);
            switch (msg.what) {
                case Update_time:
                    if (mDataManager != null) {
                        mDataManager.updateGame();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only binds with BIND_AUTO_CREATE, which creates the service if needed; the intent is kept so
     * that stopSocketService can tell whether a bind was made.
     */
    private void startSocketService() {
        if (mIntentSocketService == null)
            mIntentSocketService = new Intent(this, SocketService.class);
        LogHelper.debugLog(TAG, "start socketservice");
        // 启动 socket 服务
        bindService(mIntentSocketService, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Nulling the intent makes a second call do nothing. For example, dialogExit stops the
     * service, and a later onDestroy does not unbind again.
     */
    private void stopSocketService() {
        if (mIntentSocketService != null) {
            stopService(mIntentSocketService);
            unbindService(mConnection);
            mIntentSocketService = null;
        }
    }

    /**
     * Stops the service before finishing, because the process is then killed and no later
     * lifecycle callback can be counted on.
     */
    @Override
    public void dialogExit() {
        stopSocketService();
        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    Intent mIntentSocketService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * The superclass dispatch always runs first, but its result is ignored. Only key-down events
     * reach the content view, and the return value reflects only whether it handled them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        LogHelper.debugLog(TAG, "dispatchKeyEvent keyCode=" + event.getKeyCode());
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            KeyCode.getKeyCode(event);
            if (mContentView.dispatchKeyEvent(event))
                handled = true;
        }
        return handled;
    }

    public void jumpToPrize() {
        Intent intent = new Intent();
        intent.setClass(this, PrizeActivity.class);
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.debugLog(TAG, "onActivityResult requestCode=" + requestCode);

        // Reads the payment extras without a null check, so this branch relies on RESULT_OK coming
        // with data. back is 0 for cancel and 1 for success; any other value is reported as a
        // failure.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int back = bundle.getInt("back");
            bundle.getString("Out_trade_no");
            switch (back) {
                case 0:
                    // 支付取消
                    break;
                case 1:
                    // 支付成功
                    mDataManager.sendMessage(DataManager.MSG_PAY_SUCCESS);
                    // A raffle flag of 1 opens the prize screen after the success message is sent.
                    if (mDataManager.getRaffle() == 1) {
                        jumpToPrize();
                    }
                    break;
                default:
                    // 支付失败
                    mDataManager.sendMessage(DataManager.MSG_PAY_FAIL);
                    break;
            }
        } else if (requestCode == 1) {
            Log.i("onActivityResult:", "onActivityResult requestCode" + requestCode);
            mHandler.sendEmptyMessageDelayed(Update_time, 1000);
        } else if (requestCode == 2 && data != null) {
            Bundle bundle = data.getExtras();
            int flag = bundle.getInt("order");
            if (flag == 1) {
                if (mDataManager.isLogin()) {
                    new Thread() {
                        public void run() {
                            mDataManager.orderProduct(0);
                        }
                    }.start();
                } else {
                    mDataManager.auth();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StaticFunction.getCrashHelper().setUserSceneTag(getBaseContext(), 1);

        mContentView = findViewById(R.id.activity_home_content);

        // DataManager must exist before ContentManager, which takes it in its constructor.
        mDataManager = new DataManager(this, mContentView);
        mContentManager = new ContentManager(this, mContentView, mDataManager);

        startSocketService();
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors from destroySDK are swallowed so that the socket service is still stopped
            // below.
            mDataManager.destroySDK();
        } catch (Exception e) {

        }
        stopSocketService();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes game data one second after every resume, including the first one after
        // onCreate.
        mHandler.sendEmptyMessageDelayed(Update_time, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
