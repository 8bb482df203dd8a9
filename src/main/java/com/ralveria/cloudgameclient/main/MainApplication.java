package com.ralveria.cloudgameclient.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralveria.client.PlatformClient;

/**
 * Creates the platform client at start, from the settings in the manifest's meta-data.
 */
public class MainApplication extends Application {
    /**
     * Set in onCreate, which runs before any activity, so screens can read it without waiting.
     */
    public static PlatformClient mychClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mychClient = new PlatformClient(this, getSetting(this, "platform_url"), getSetting(this, "signin_url"));
    }

    /** A setting of the manifest's application meta-data, as text. */
    public static String getSetting(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives the text "null" instead of an exception, and non-text values
            // come back as their text.
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package always exists, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
