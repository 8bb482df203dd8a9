/*
 * Plays a startup video on a full-layout SurfaceView and then opens MainActivity. Control reaches
 * MainActivity either from the player's completion callback, which posts EXIT_STARTUP to mHandler,
 * or from any key press, which stops playback and navigates at once. Pausing the activity stops
 * playback and finishes it, so the splash never comes back after losing the foreground.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.ralveria.BaseActivity;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.utils.LogHelper;

public class StartUpActivity extends BaseActivity {
    /**
     * Message code posted by the playback completion callback; handleMessage acts only on this
     * value.
     */
    private static final int EXIT_STARTUP = 1;
    private String TAG = "xlh*HomeActivity";
    private String mVideoPath = "propaganda.mp4";

    private SurfaceView mSurfaceView;
    private SimpleMediaPlay mSimpleMediaPlay;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs the activity switch on the main thread whichever thread delivers the
     * completion callback.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage what=" + msg.what);
            switch (msg.what) {
                case EXIT_STARTUP:
                    Intent intent = new Intent();
                    intent.setClassName(StartUpActivity.this, MainActivity.class.getName());
                    startActivity(intent);
                    StartUpActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void dialogExit() {
        this.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogHelper.debugLog(TAG, "dispatchKeyEvent keyCode=" + event.getKeyCode());
        boolean bOk = false;

        // Every key-down, whatever its keyCode, skips the video: playback stops, MainActivity
        // opens, this activity finishes, and returning true consumes the key; key-up and other
        // actions go to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            mSimpleMediaPlay.stop();
            Intent intent = new Intent();
            intent.setClassName(this, MainActivity.class.getName());
            startActivity(intent);
            finish();
            return true;
        } else {
            bOk = super.dispatchKeyEvent(event);
        }

        return bOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup);

        StaticFunction.getCrashHelper().setUserSceneTag(getBaseContext(), 100);

        // Must follow setContentView, because initPlay looks up R.id.surfaceView in that layout.
        initPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Exceptions from stopping or finishing are swallowed so super.onPause() is still reached,
        // which Android requires of every onPause override.
        try {
            mSimpleMediaPlay.stop();
            finish();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initPlay() {
        Log.i(TAG, " start initPlay");
        mSurfaceView = findViewById(R.id.surfaceView);
        mSimpleMediaPlay = new SimpleMediaPlay();
        mSimpleMediaPlay.initPlay(this, mSurfaceView, mVideoPath, false);
        mSimpleMediaPlay.setISimpleMediaPlay(new SimpleMediaPlay.ISimpleMediaPlay() {
            @Override
            public void onCompletion() {
                Log.i(TAG, " onCompletion EXIT_STARTUP.");
                // Navigation is routed through mHandler rather than done here, so it runs on the
                // handler's thread.
                mHandler.sendEmptyMessage(EXIT_STARTUP);
            }
        });
    }

}
