package com.ralveria.module.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class R {
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
