/*
 * Intercepts a BACK key-down before normal dispatch and asks for confirmation through the shared
 * dialog helper. Every other event goes to the Activity's usual dispatch.
 */
package com.ralveria;

import android.view.KeyEvent;

import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

/**
 * A BACK key-down handed to this class asks whether to leave the app; confirming calls dialogExit().
 */
public abstract class MychBaseActivity extends BaseActivity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyCode.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            // The helper is shared, so its context and listeners are set again each time and an
            // earlier screen's item listener is cleared.
            StaticFunction.getDialogHelper().setContext(this);
            StaticFunction.getDialogHelper().setDialogItemClickListener(null);
            StaticFunction.getDialogHelper().setDialogKeyListener(new DialogKeyListener() {
                @Override
                public void cancle() {
                }

                @Override
                public void backDismiss() {
                }

                @Override
                public void operation() {
                    // Only confirming acts; cancelling or dismissing leaves the screen as it is.
                    dialogExit();
                }
            });
            StaticFunction.getDialogHelper().showDialogTwoButtonMini("提示！", "确定要退出吗？");
            // The BACK key-down is consumed here and never reaches super.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
