/*
 * Inflates an image-and-text layout into itself and tracks focus through setMFocus instead of
 * Android view focus. That flag picks which image shows and decides whether dispatchKeyEvent
 * treats an OK key as a click.
 */
package com.ralveria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveria.baseUi.IView;
import com.ralveria.baseUi.Util;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.InterfaceDefine;
import com.ralveria.module.baseFunction.KeyCode;

/**
 * An image button with a text; images 0-1 show it unfocused, 2-3 focused. OK while focused clicks it.
 */
public class CustomButton extends FrameLayout implements IView {
    private ImageView mImage;
    private TextView mText;
    /**
     * Only indexes 0 and 2 are read here, so the array needs at least three entries before
     * setMFocus(true) runs.
     */
    private int[] mImageSource;
    private boolean mFocus;
    private InterfaceDefine.IClickListener mClickListener;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_btn_custom, this, true);
        mImage = findViewById(R.id.view_btn_custom_button_img);
        mText = findViewById(R.id.view_btn_custom_button_text);
    }

    public void setImageSource(int[] imageSource) {
        mImageSource = imageSource;
        // Re-applies the current focus so the new images show at once.
        setMFocus(mFocus);
    }

    public void setButtonText(String text) {
        mText.setText(text);
    }

    public void setButtonTextSize(int size) {
        // The size is converted through Util.convertIn and applied as raw pixels.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.convertIn(size));
    }

    public void setButtonClickListener(InterfaceDefine.IClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void setMFocus(boolean focus) {
        mFocus = focus;
        if (mImageSource != null) {
            mImage.setImageResource(mImageSource[focus ? 2 : 0]);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // KeyCode.getKeyCode folds Enter, numpad Enter and gamepad A into DPAD_CENTER, so any of
        // them clicks; only the key-down event counts.
        if (mFocus && event.getAction() == KeyEvent.ACTION_DOWN
                && KeyCode.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (mClickListener != null) {
                mClickListener.onViewClick(this);
            }
            // Consumed even with no listener, so the OK key goes no further.
            return true;
        }
        // Every other key returns false without calling super, so this dispatch never passes keys
        // on to child views.
        return false;
    }
}
