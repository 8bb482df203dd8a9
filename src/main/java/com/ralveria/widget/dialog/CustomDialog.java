/*
 * A one-button tip dialog with no title bar, whose texts are set after construction and whose
 * single listener handles both OK and every dismissal. The listener field is read when the event
 * happens, so it may be set or replaced after the dialog is built; with none set, OK is swallowed
 * and closing does nothing more.
 */
package com.ralveria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.KeyCode;

/**
 * A tip with one button. OK presses the button; however the dialog closes, backDismiss() follows.
 */
public class CustomDialog extends Dialog {
    private TextView mTitle;
    private TextView mContent;
    private TextView mButton;
    private OnPositiveListener mListener;

    public interface OnPositiveListener {
        void backDismiss();

        void onClick(CustomDialog dialog);
    }

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_customdialog);
        mTitle = findViewById(R.id.custom_title);
        mContent = findViewById(R.id.custom_content);
        mButton = findViewById(R.id.custom_btn);
        // Fires however the dialog closes: a dismiss() made by the listener, or the Dialog's own
        // handling of BACK.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.backDismiss();
                }
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setmContentText(int res) {
        mContent.setText(res);
    }

    public void setPositiveText(String text) {
        mButton.setText(text);
    }

    public void setPositiveListener(OnPositiveListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press of OK is consumed; its release and every other key, BACK included, reach
        // the Dialog's default handling, and onClick leaves closing to the listener.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyCode.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (mListener != null) {
                mListener.onClick(this);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
