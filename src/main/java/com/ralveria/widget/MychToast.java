package com.ralveria.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts placed where the TV screens want them; ms over two seconds shows the long toast.
 */
public class MychToast {
    public static void showTextOnRightTop(Context context, String text, int ms) {
        show(context, text, ms, Gravity.TOP | Gravity.RIGHT);
    }

    public static void showTextOnCenterBottom(Context context, String text, int ms) {
        show(context, text, ms, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private static void show(Context context, String text, int ms, int gravity) {
        // Toast has only two lengths, so ms only picks one: 2000 gives the short toast, 2001 the
        // long.
        Toast toast = Toast.makeText(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Both offsets are 40 pixels, counted from the edges the gravity names.
        toast.setGravity(gravity, 40, 40);
        toast.show();
    }
}
