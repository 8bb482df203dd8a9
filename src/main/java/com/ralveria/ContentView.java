/*
 * Builds the home screen body from a layout, pairs each of the three buttons with its label and
 * images, and keeps one of them marked as focused. Focus is tracked here rather than by Android:
 * dispatchKeyEvent moves mFocusIndex on LEFT and RIGHT and forwards OK to the marked button. The
 * getters and setButtonClickListener give the screen access to those buttons, and setUserInfo
 * fills the two text lines.
 */
package com.ralveria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralveria.baseUi.IView;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.InterfaceDefine;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.widget.CustomButton;

/**
 * The home screen's body: the user, the time left and the Start, Gamepad and Time buttons. LEFT
 * and RIGHT move the focus along the buttons, OK clicks the focused one.
 */
public class ContentView extends FrameLayout {
    /**
     * Order is start, gamepad, time; the getters and mFocusIndex rely on these indexes.
     */
    private CustomButton[] mButtons;
    /**
     * Stays within 0..mButtons.length-1 because dispatchKeyEvent clamps it.
     */
    private int mFocusIndex = 0;
    private TextView mTextUser;
    private TextView mTextTime;

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_content, this, true);
        mTextUser = findViewById(R.id.view_content_text_user);
        mTextTime = findViewById(R.id.view_content_text_remaining_time);
        mButtons = new CustomButton[]{
                findViewById(R.id.view_content_btn_start),
                findViewById(R.id.view_content_btn_gamepad),
                findViewById(R.id.view_content_btn_time)
        };
        // Labels match the buttons by index.
        String[] texts = {"开始游戏", "购买手柄", "充值时长"};
        for (int i = 0; i < mButtons.length; i++) {
            // Four drawables per button, the first two normal and the last two focused;
            // CustomButton decides which slot it shows.
            mButtons[i].setImageSource(new int[]{
                    R.drawable.bg_button_normal,
                    R.drawable.bg_button_normal,
                    R.drawable.bg_button_focused,
                    R.drawable.bg_button_focused
            });
            mButtons[i].setButtonText(texts[i]);
        }
        // Marks the first button at start so exactly one button shows focus.
        mButtons[mFocusIndex].setMFocus(true);
    }

    public IView getButtonStart() {
        return mButtons[0];
    }

    public IView getButtonGamepad() {
        return mButtons[1];
    }

    public IView getButtonTime() {
        return mButtons[2];
    }

    public void setButtonClickListener(InterfaceDefine.IClickListener listener) {
        for (CustomButton button : mButtons) {
            button.setButtonClickListener(listener);
        }
    }

    /** Shows the user, or that nobody is bound yet, and the time left in seconds (-1 unlimited). */
    public void setUserInfo(String user, int timeLeft) {
        // Null and empty both count as no bound user.
        mTextUser.setText(user == null || user.isEmpty() ? "未登录，请扫码绑定" : "用户：" + user);
        // Seconds become whole minutes by integer division, so 150 shows 2 and anything under 60
        // shows 0; -1 shows the unlimited text instead.
        mTextTime.setText(getResources().getString(R.string.time_left,
                timeLeft == -1 ? "不限时" : (timeLeft / 60) + "分钟"));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-downs move focus or click; key-ups are not consumed.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int next = mFocusIndex;
        switch (KeyCode.getKeyCode(event)) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At either end the index stays put, yet the key is still consumed.
                next = Math.max(0, mFocusIndex - 1);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                next = Math.min(mButtons.length - 1, mFocusIndex + 1);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // OK hands the key-down to the focused button, and its answer becomes the return
                // value.
                return mButtons[mFocusIndex].dispatchKeyEvent(event);
            default:
                // Keys other than LEFT, RIGHT and OK are not consumed.
                return false;
        }
        // Clears the old mark before setting the new one, so only one button shows focus.
        mButtons[mFocusIndex].setMFocus(false);
        mFocusIndex = next;
        mButtons[mFocusIndex].setMFocus(true);
        return true;
    }
}
