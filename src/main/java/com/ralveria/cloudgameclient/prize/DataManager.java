package com.ralveria.cloudgameclient.prize;

import com.ralveria.client.PlatformClient;
import com.ralveria.common.Common;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.widget.MychToast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The prize screen's data: the wheel's names and the draw on the platform.
 */
public class DataManager {
    /** How long the wheel waits, and its lights blink, before it spins to the drawn prize. */
    private static final int SPIN_DELAY = 100;

    private final PrizeActivity mActivity;
    private final PlatformClient mClient;
    /**
     * Stays "" until a draw succeeds; it is written on the UI thread.
     */
    private volatile String mRaffleInfo = "";

    public DataManager(PrizeActivity activity, PlatformClient client) {
        mActivity = activity;
        mClient = client;
    }

    /** The names the platform gave with the game info, else the wheel's default ones. */
    public ArrayList<String> getRaffleNames() {
        if (!mClient.mRaffleNames.isEmpty()) {
            // A copy, so callers can change the list without touching the client's.
            return new ArrayList<String>(mClient.mRaffleNames);
        }
        // Used only when the platform gave no names.
        return new ArrayList<String>(Arrays.asList(mActivity.getResources().getStringArray(R.array.names)));
    }

    /** Draws for that phone number off the UI thread, then spins the wheel to the prize. */
    public void luck_draw(final String phone) {
        Common.startThread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = mClient.luckDraw(phone);
                // Back on the UI thread, because the toast and the wheel are views.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result, or one without "index", counts as a failed draw.
                        if (result == null || !result.has("index")) {
                            MychToast.showTextOnCenterBottom(mActivity, "抽奖失败，请稍后再试！", 3000);
                            return;
                        }
                        // Stored before the wheel starts, so anything reading it after the spin
                        // sees this draw; optString gives "" when "info" is absent.
                        mRaffleInfo = result.optString("info");
                        mActivity.rotation(result.optInt("index"), SPIN_DELAY);
                    }
                });
            }
        });
    }

    public String getRaffleInfo() {
        return mRaffleInfo;
    }
}
