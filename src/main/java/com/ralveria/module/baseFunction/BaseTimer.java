/*
 * Repeats a callback by re-posting a single Runnable to a main-looper Handler after each run.
 * mKilled is checked before and after the callback, so a kill from inside the callback or from
 * another thread ends the chain.
 */
package com.ralveria.module.baseFunction;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back every interval on the main thread until killTimer(), which any thread may call.
 */
public class BaseTimer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mKilled;
    private Runnable mTick;

    public interface TimerCallBack {
        void callback();
    }

    public void startInterval(final long ms, final TimerCallBack callBack) {
        // Restarting cancels the old chain first, so one timer never runs two; the first callback
        // comes after ms, not at once.
        killTimer();
        mKilled = false;
        mTick = new Runnable() {
            @Override
            public void run() {
                if (mKilled) {
                    return;
                }
                callBack.callback();
                if (!mKilled) {
                    mHandler.postDelayed(this, ms);
                }
            }
        };
        mHandler.postDelayed(mTick, ms);
    }

    public void killTimer() {
        mKilled = true;
        if (mTick != null) {
            mHandler.removeCallbacks(mTick);
        }
    }
}
