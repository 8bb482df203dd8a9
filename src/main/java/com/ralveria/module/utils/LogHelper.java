/*
 * Writes debug-level messages to the Android log under the given tag.
 */
package com.ralveria.module.utils;

import android.util.Log;

public class LogHelper {
    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
