package com.ralveria.baseUi;

import android.content.res.Resources;

public class Util {
    /** A size in the 1920-pixel-wide design, scaled to this screen's width. */
    public static int convertIn(int size) {
        // Multiplies before dividing to keep integer precision: 100 on a 1280-wide screen gives
        // 66.
        return size * Resources.getSystem().getDisplayMetrics().widthPixels / 1920;
    }
}
