/*
 * Holds the home screen's state. updateGame fetches the user, game and QR data on a worker thread
 * and then updates ContentView on the UI thread. The fields are volatile, and the lists are
 * replaced whole, so the UI reads either the old values or the new ones. Payment results arrive
 * through sendMessage and go to a main-looper Handler, which shows a toast and, on success,
 * refreshes. The server choice is saved as JSON in preferences, and the PlatformClient comes from
 * MainApplication.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralveria.ContentView;
import com.ralveria.client.PlatformClient;
import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.common.Common;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.data.DataDefine;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.widget.MychToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The home screen's data: the user and time left, the game, its servers and products, the saved
 * server choice, and the order and payment steps.
 */
public class DataManager {
    private static final String TAG = "xlh*DataManager";
    /**
     * The only what values handleMessage acts on.
     */
    static final int MSG_PAY_SUCCESS = 3;
    static final int MSG_PAY_FAIL = 4;
    /**
     * Key in the "game" preferences for the saved server's JSON.
     */
    private static final String KEY_SERVER = "saved_server";

    private final MainActivity mActivity;
    private final ContentView mContentView;
    private final PlatformClient mClient;
    private final SharedPreferences mPreferences;

    private volatile String mUser = "";
    private volatile boolean mHasAuth;
    private volatile int mTimeLeft;
    private volatile int mCodeType;
    private volatile int mRaffle;
    private volatile String mGameName = "";
    private volatile String mOrderImageUrl;
    private volatile ArrayList<DataDefine.ItemDataListVer> mServers = new ArrayList<DataDefine.ItemDataListVer>();
    private volatile ArrayList<DataDefine.ItemDataListHor> mProducts = new ArrayList<DataDefine.ItemDataListHor>();

    /**
     * Uses the main looper, so toasts and refreshes run on the UI thread whichever thread sends.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_SUCCESS:
                    MychToast.showTextOnRightTop(mActivity, mActivity.getString(R.string.pay_success), 3000);
                    // A paid order refreshes the data so the new time left shows.
                    updateGame();
                    break;
                case MSG_PAY_FAIL:
                    MychToast.showTextOnRightTop(mActivity, mActivity.getString(R.string.pay_fail), 3000);
                    break;
                default:
                    break;
            }
        }
    };

    public DataManager(MainActivity activity, ContentView contentView) {
        mActivity = activity;
        mContentView = contentView;
        // Needs MainApplication.onCreate to have run first.
        mClient = MainApplication.mychClient;
        mPreferences = activity.getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    /** Fetches user, game and QR data off the UI thread, then shows the user and time left. */
    public void updateGame() {
        Common.startThread(new Runnable() {
            @Override
            public void run() {
                JSONObject user = mClient.userInfo();
                // A failed fetch keeps the previous values: empty user, no auth and 0 seconds
                // before any success.
                if (user != null) {
                    mUser = user.optString("user");
                    mHasAuth = user.optBoolean("auth");
                    mTimeLeft = user.optInt("timeLeft");
                }
                JSONObject game = mClient.gameInfo();
                if (game != null) {
                    mGameName = game.optString("gameName");
                    mOrderImageUrl = game.optString("orderImageUrl");
                    mCodeType = game.optInt("codeType");
                    mRaffle = game.optInt("raffle");
                    // Built in a local list and swapped in whole, so readers never see a
                    // half-filled list.
                    ArrayList<DataDefine.ItemDataListVer> servers = new ArrayList<DataDefine.ItemDataListVer>();
                    JSONArray array = game.optJSONArray("servers");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        servers.add(toServer(array.optJSONObject(i)));
                    }
                    mServers = servers;
                    ArrayList<DataDefine.ItemDataListHor> products = new ArrayList<DataDefine.ItemDataListHor>();
                    array = game.optJSONArray("products");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        DataDefine.ItemDataListHor product = new DataDefine.ItemDataListHor();
                        product.time = array.optJSONObject(i).optInt("time");
                        product.price = array.optJSONObject(i).optString("price");
                        products.add(product);
                    }
                    mProducts = products;
                }
                // Its result is ignored; after a failure the previous QR code, or null, stays.
                mClient.qrCode();
                // Runs even when every fetch failed, so it shows whatever values are current.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContentView.setUserInfo(mUser, mTimeLeft);
                    }
                });
            }
        });
    }

    /** Seconds of play left; -1 is unlimited. */
    public int getTimeLeft() {
        // 0 until a user fetch has succeeded.
        return mTimeLeft;
    }

    /** Whether the platform knows this device's user, that is a QR scan bound it. */
    public boolean getHasAuth() {
        return mHasAuth;
    }

    /** Whether the store account that pays is signed in. */
    public boolean isLogin() {
        return mClient.isLogin();
    }

    /** Signs in to the store account off the UI thread, then refreshes. */
    public void auth() {
        Common.startThread(new Runnable() {
            @Override
            public void run() {
                // Refreshes only when a token was obtained.
                if (mClient.login()) {
                    updateGame();
                }
            }
        });
    }

    /** How this device decodes video: 0 software, 1 hardware, 2 the second hardware way; over 99 it can't. */
    public int getCodeType() {
        return mCodeType;
    }

    public String getGameName() {
        return mGameName;
    }

    public String getOrderImageUrl() {
        return mOrderImageUrl;
    }

    public String getQrCodeUrl() {
        // Null until the first successful QR fetch.
        return mClient.mQrCodeResult == null ? null : mClient.mQrCodeResult.qrCodeUrl;
    }

    public String getQrNonce() {
        return mClient.mQrCodeResult == null ? null : mClient.mQrCodeResult.nonce;
    }

    /** 1 while the platform's prize draw is on: a paid order then opens the prize screen. */
    public int getRaffle() {
        return mRaffle;
    }

    public ArrayList<DataDefine.ItemDataListVer> getServerList() {
        return mServers;
    }

    public String getPlayUrl(String gameSrc) {
        return mClient.launchUrl(gameSrc);
    }

    public boolean isSaveServer() {
        // True once any value is stored, whatever it contains.
        return mPreferences.contains(KEY_SERVER);
    }

    public DataDefine.ItemDataListVer getSavedServer() {
        try {
            // A missing key parses "{}" into a server with empty strings, delay -1 and state 0;
            // only malformed saved text gives null.
            return toServer(new JSONObject(mPreferences.getString(KEY_SERVER, "{}")));
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveServerSelected(DataDefine.ItemDataListVer server) {
        try {
            // Saves the same five fields toServer reads, so saving and loading round-trip.
            JSONObject json = new JSONObject().put("area", server.area).put("address", server.address)
                    .put("gameSrc", server.gameSrc).put("delay", server.delay).put("state", server.state);
            mPreferences.edit().putString(KEY_SERVER, json.toString()).apply();
        } catch (JSONException e) {
            LogHelper.debugLog(TAG, "saveServerSelected " + e);
        }
    }

    public void clearSavedServer() {
        mPreferences.edit().remove(KEY_SERVER).apply();
    }

    public ArrayList<DataDefine.ItemDataListHor> getProductList() {
        return mProducts;
    }

    /**
     * Creates the order on the platform, then opens the payment screen; it answers under request
     * code 0. Blocks, so it runs off the UI thread.
     */
    public void orderProduct(int index) {
        JSONObject order = mClient.order(index);
        // A failed call or an answer with no outTradeNo counts as a failed payment and posts
        // MSG_PAY_FAIL.
        if (order == null || !order.has("outTradeNo")) {
            LogHelper.debugLog(TAG, "orderProduct index=" + index + " failed");
            sendMessage(MSG_PAY_FAIL);
            return;
        }
        final Intent intent = new Intent();
        // The payment activity's class name comes from the manifest's pay_activity meta-data.
        intent.setClassName(mActivity, MainApplication.getSetting(mActivity, "pay_activity"));
        intent.putExtra("Out_trade_no", order.optString("outTradeNo"));
        intent.putExtra("price", order.optString("price"));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Started from the UI thread; its result returns to mActivity under code 0.
                mActivity.startActivityForResult(intent, 0);
            }
        });
    }

    /** MSG_PAY_SUCCESS: paid, toasts and refreshes; MSG_PAY_FAIL: payment failed, toasts. */
    public void sendMessage(int what) {
        // Any other what is ignored by the handler.
        mHandler.sendEmptyMessage(what);
    }

    /** Drops the messages still queued for the home screen. */
    public void destroySDK() {
        // A null token removes every queued message and callback, so no pay toast fires
        // afterwards.
        mHandler.removeCallbacksAndMessages(null);
    }

    private static DataDefine.ItemDataListVer toServer(JSONObject json) {
        DataDefine.ItemDataListVer server = new DataDefine.ItemDataListVer();
        server.area = json.optString("area");
        server.address = json.optString("address");
        server.gameSrc = json.optString("gameSrc");
        // A missing delay becomes -1, while missing text becomes "" and a missing state 0.
        server.delay = json.optInt("delay", -1);
        server.state = json.optInt("state");
        return server;
    }
}
