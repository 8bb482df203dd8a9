/*
 * Lazily creates one DialogHelper, one CrashHelper and one main-looper Handler, each on first
 * request. The getters synchronize on the class, so concurrent first calls still create a single
 * instance. CrashHelper forwards scene tags to the Bugly crash reporter.
 */
package com.ralveria.module.baseFunction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralveria.widget.dialog.DialogHelper;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The app-wide helpers: one dialog helper, the crash reporter and a main-thread handler.
 */
public class StaticFunction {
    private static DialogHelper mDialogHelper;
    private static CrashHelper mCrashHelper;
    private static Handler mHandler;

    public static synchronized DialogHelper getDialogHelper() {
        if (mDialogHelper == null) {
            mDialogHelper = new DialogHelper();
        }
        return mDialogHelper;
    }

    public static synchronized CrashHelper getCrashHelper() {
        if (mCrashHelper == null) {
            mCrashHelper = new CrashHelper();
        }
        return mCrashHelper;
    }

    public static synchronized Handler getHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so posted work runs on the UI thread whichever thread
            // asked first.
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static class CrashHelper {
        /** Tags crash reports with the screen they come from. */
        public void setUserSceneTag(Context context, int tag) {
            CrashReport.setUserSceneTag(context, tag);
        }
    }
}
