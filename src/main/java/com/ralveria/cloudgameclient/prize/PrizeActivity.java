/*
 * Runs a prize draw screen: the user types a phone number and presses the draw button. A valid
 * number is passed to DataManager.luck_draw, and an invalid one brings up a toast. rotation
 * forwards a target position and delay to the LuckPanLayout. When the spin ends, mAnimEndListener,
 * registered on that layout in onCreate, shows a one-button dialog with the raffle result. The
 * back key is intercepted to ask for confirmation before leaving, and a focus listener moves a
 * highlight image between the phone field and the button.
 */
package com.ralveria.cloudgameclient.prize;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import com.ralveria.BaseActivity;
import com.ralveria.baseUi.MImageView;
import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.cloudgameclient.main.view.LuckPanLayout;
import com.ralveria.cloudgameclient.main.view.RotatePan;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.module.utils.ValidateUtil;
import com.ralveria.widget.MychToast;
import com.ralveria.widget.dialog.callback.DialogKeyListener;

public class PrizeActivity extends BaseActivity {
    private String              TAG = "xlh*"+PrizeActivity.class.getSimpleName();
    private Button              mButtonPrize;
    private EditText            mEditText;
    private RotatePan           mRotatePan;
    private LuckPanLayout       mLayoutLuckPan;

    private MImageView          mImgViewFocused;
    /**
     * Updated on every text change; it stays null until the user first edits the field.
     */
    private String              mPhoneNumber;

    /**
     * Built in onCreate; it supplies the wheel labels, the draw request and the result text.
     */
    private DataManager         mDataManager;

    //转盘动画结束后，显示的提示框
    private LuckPanLayout.AnimationEndListener mAnimEndListener = new LuckPanLayout.AnimationEndListener() {
        @Override
        public void endAnimation(int pos) {
            // 设置上下文
            StaticFunction.getDialogHelper().setContext(PrizeActivity.this);
            // 设置回调事件，任何操作都关闭页面
            StaticFunction.getDialogHelper().setDialogItemClickListener(null);
            StaticFunction.getDialogHelper().setDialogKeyListener(new DialogKeyListener() {
                @Override
                public void operation() {
                    finish();
                }

                @Override
                public void cancle() {
                    finish();
                }

                @Override
                public void backDismiss() {
                    finish();
                }
            });
            // 显示提示框
            StaticFunction.getDialogHelper().showDialogOneButton("提示！",
                    mDataManager.getRaffleInfo(),
                    "确定");
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validates the text captured by mTextWatcher rather than reading mEditText directly.
            if (ValidateUtil.validatePhoneNumber(mPhoneNumber)){
                mDataManager.luck_draw(mPhoneNumber);
            }else {
                MychToast.showTextOnCenterBottom(getBaseContext(), "您输入的手机号有误，请重新输入！", 3000);
            }
        }
    };

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus moves the highlight, and the cast requires the image's parent to
            // be an AbsoluteLayout.
            if (hasFocus){
                AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)mImgViewFocused.getLayoutParams();
                if (v.getId() == R.id.activity_prize_edit_phone){
                    params.y = 325;
                    mImgViewFocused.setLayoutParams(params);
                }else {
                    // Any other focused view, here the prize button, puts the highlight at 547.
                    params.y = 547;
                    mImgViewFocused.setLayoutParams(params);
                }
                LogHelper.debugLog(TAG, "onFocusChange hasFocus="+hasFocus+"/y="+params.y);
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogHelper.debugLog(TAG, "beforeTextChanged s="+s+"/start="+start+"/after="+after+"/count="+count);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogHelper.debugLog(TAG, "onTextChanged s="+s+"/start="+start+"/before="+before+"/count="+count);
            // Keeps mPhoneNumber in step with the field, so the click handler sees the latest
            // text.
            mPhoneNumber = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogHelper.debugLog(TAG, "afterTextChanged s="+s.length());
        }
    };

    @Override
    public void dialogExit() {
        finish();
    }

    /**
     * Only confirming finishes the activity. The listener is attached after the dialog has been
     * shown.
     */
    public void dialogBack() {
        StaticFunction.getDialogHelper().setContext(this);
        StaticFunction.getDialogHelper().showDialogTwoButtonMini("提示！", "是否要放弃抽奖资格？");
        StaticFunction.getDialogHelper().setDialogKeyListener(new DialogKeyListener() {
            @Override
            public void operation() { // 确认
                finish();
            }

            @Override
            public void cancle() { // 取消
            }

            @Override
            public void backDismiss() { // 返回键  只消失
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        LogHelper.debugLog(TAG, "dispatchKeyEvent keyCode="+keyEvent.getKeyCode());
        boolean ret = false;
        // Only the down event of the back key is consumed. Every other event, including the up
        // event of back, reaches super through the check below.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (KeyCode.getKeyCode(keyEvent)) {
                case KeyEvent.KEYCODE_BACK:// 返回键
                    dialogBack();
                    ret = true;
                    break;
            }
        }
        if (!ret){// 不处理的按键如点击事件就由父类处理
            ret = super.dispatchKeyEvent(keyEvent);
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize);

        mButtonPrize = findViewById(R.id.activity_prize_button_prize);
        mButtonPrize.setOnClickListener(mClickListener);
        mButtonPrize.setOnFocusChangeListener(mFocusChangeListener);

        mEditText = findViewById(R.id.activity_prize_edit_phone);
        mEditText.setOnFocusChangeListener(mFocusChangeListener);
        mEditText.addTextChangedListener(mTextWatcher);

        mLayoutLuckPan = findViewById(R.id.activity_prize_layout_luckpan);
        mLayoutLuckPan.setAnimationEndListener(mAnimEndListener);

        mRotatePan = findViewById(R.id.activity_prize_rotatePan);

        mImgViewFocused = findViewById(R.id.activity_prize_focused);



        // Created after the views are wired and before setData, which needs the raffle names it
        // provides.
        mDataManager = new DataManager(this, MainApplication.mychClient);

        mRotatePan.setData(mDataManager.getRaffleNames());

    }

    /**
     * This and the lifecycle overrides below only delegate to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Forwards to the wheel layout. The result dialog comes from mAnimEndListener, which onCreate
     * sets on the same layout.
     */
    public void rotation(int pos, int delayTime){
        LogHelper.debugLog(TAG, "rotation pos="+pos+"/delayTime="+delayTime);
        mLayoutLuckPan.rotate(pos, delayTime);
    }
}
