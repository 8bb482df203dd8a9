/*
 * Returns platform Build fields: the Android release string, the device name and the manufacturer.
 * getInstance lazily creates one shared instance and ignores its Context argument.
 */
package com.ralveria.module.utils;

import android.content.Context;
import android.os.Build;

/**
 * What the test overlay shows about this device.
 */
public class DeviceHelper {
    private static DeviceHelper mInstance;

    public static synchronized DeviceHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceHelper();
        }
        return mInstance;
    }

    public String getOSVersionName() {
        return Build.VERSION.RELEASE;
    }

    public String getProductdevice() {
        return Build.DEVICE;
    }

    public String getVendor() {
        return Build.MANUFACTURER;
    }
}
