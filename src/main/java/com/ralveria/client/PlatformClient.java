package com.ralveria.client;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ralveria.module.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The cloud-gaming platform's HTTP+JSON calls for this device, and the store account sign-in.
 * Every call blocks, so none runs on the UI thread.
 */
public class PlatformClient {
    private static final String TAG = "xlh*PlatformClient";

    /**
     * Replaced whole by qrCode() and never edited, so readers see a matching url and nonce.
     */
    public volatile QrCodeResult mQrCodeResult;
    /** The prize wheel's names, as the last game info gave them. */
    public volatile ArrayList<String> mRaffleNames = new ArrayList<String>();

    private final String mUrl;
    private final String mSignInUrl;
    private final String mDeviceId;
    /**
     * Null until login() gets a token; nothing here clears it once set.
     */
    private volatile String mToken;

    public PlatformClient(Context context, String url, String signInUrl) {
        mUrl = url;
        mSignInUrl = signInUrl;
        // String.valueOf turns a missing ANDROID_ID into the text "null" rather than a null id.
        mDeviceId = String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /** Fetches a new QR code into mQrCodeResult. */
    public boolean qrCode() {
        // A failed call keeps the previous code in mQrCodeResult.
        JSONObject result = get(url(mUrl, "qrcode"));
        if (result == null) {
            return false;
        }
        QrCodeResult qr = new QrCodeResult();
        qr.qrCodeUrl = result.optString("qrCodeUrl");
        qr.nonce = result.optString("nonce");
        mQrCodeResult = qr;
        return true;
    }

    /** Whether the code of that nonce has been scanned and bound to a device, null for this one. */
    public boolean qrBind(String nonce, String deviceId) {
        // Any failed call counts as not bound.
        JSONObject result = get(url(mUrl, "qrbind", "nonce", nonce, "bind", deviceId == null ? mDeviceId : deviceId));
        return result != null && result.optBoolean("bound");
    }

    /** This device's user: {user, auth, timeLeft}. */
    public JSONObject userInfo() {
        return get(url(mUrl, "user"));
    }

    /** The game, its servers and products for this device's model; keeps the wheel's names. */
    public JSONObject gameInfo() {
        JSONObject result = get(url(mUrl, "game", "model", Build.MODEL));
        if (result != null) {
            ArrayList<String> names = new ArrayList<String>();
            // A missing or non-array field gives an empty list, which still replaces the old
            // names.
            JSONArray array = result.optJSONArray("raffleNames");
            for (int i = 0; array != null && i < array.length(); i++) {
                names.add(array.optString(i));
            }
            // Only a successful call replaces the names.
            mRaffleNames = names;
        }
        return result;
    }

    /** Signs in to the store account that pays. */
    public boolean login() {
        JSONObject result = get(url(mSignInUrl, "login"));
        // Without a token in the answer, an earlier token stays.
        if (result != null && result.has("token")) {
            mToken = result.optString("token");
        }
        return isLogin();
    }

    public boolean isLogin() {
        return mToken != null;
    }

    /** Creates an order of the product at that index: {outTradeNo, price}. */
    public JSONObject order(int product) {
        return get(url(mUrl, "order", "product", String.valueOf(product), "token", mToken));
    }

    /** Draws a prize for that phone number: {index, info}. */
    public JSONObject luckDraw(String phone) {
        return get(url(mUrl, "draw", "phone", phone));
    }

    /** The URL the player fetches to launch that game. */
    public String launchUrl(String gameSrc) {
        // Only builds the URL and makes no call, so this may run on the UI thread.
        return url(mUrl, "launch", "game", gameSrc);
    }

    private String url(String base, String path, String... params) {
        // base is joined to path with nothing between, so base must already end in its separator.
        // The device id always comes first.
        StringBuilder sb = new StringBuilder(base).append(path).append("?device=").append(encode(mDeviceId));
        // params come in name, value pairs, and an odd trailing name is dropped. Values are
        // encoded; names are not.
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a required charset in Java, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /** GETs a JSON object; null when the call or the answer fails. */
    private static JSONObject get(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Bounded waits of 5 s to connect and 10 s per read, so a dead server fails instead of
            // holding the worker thread.
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            // An error status (400 and up) throws here, so the call returns null.
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // An answer that is not a JSON object throws and also yields null.
                return new JSONObject(out.toString("UTF-8"));
            } finally {
                con.disconnect();
            }
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "GET " + url + " failed: " + e);
            return null;
        }
    }
}
