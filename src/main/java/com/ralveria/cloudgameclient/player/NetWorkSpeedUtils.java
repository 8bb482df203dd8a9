/*
 * Samples this app's received-byte counter from TrafficStats once a second on a BaseTimer. It
 * passes the difference since the previous sample to the callback as a KB/s string, on the main
 * thread where BaseTimer runs its ticks.
 */
package com.ralveria.cloudgameclient.player;

import android.content.Context;
import android.net.TrafficStats;

import com.ralveria.module.baseFunction.BaseTimer;

/**
 * Reports each second how many bytes this app received in that second.
 */
public class NetWorkSpeedUtils {
    private final Context mContext;
    private final iNetWorkSpeedCallBack mCallBack;
    private final BaseTimer mTimer = new BaseTimer();
    private long mLastBytes;

    public interface iNetWorkSpeedCallBack {
        void UpdateUI(String netSpeed);
    }

    public NetWorkSpeedUtils(Context context, iNetWorkSpeedCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    public void startShowNetSpeed() {
        final int uid = mContext.getApplicationInfo().uid;
        // The baseline is read before the timer starts, so the first report covers only the first
        // second.
        mLastBytes = TrafficStats.getUidRxBytes(uid);
        mTimer.startInterval(1000, new BaseTimer.TimerCallBack() {
            @Override
            public void callback() {
                long bytes = TrafficStats.getUidRxBytes(uid);
                // Integer division truncates; 3000 bytes in a second reports "2 KB/s".
                mCallBack.UpdateUI((bytes - mLastBytes) / 1024 + " KB/s");
                mLastBytes = bytes;
            }
        });
    }
}
