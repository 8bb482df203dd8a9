/*
 * While attached, a self-reposting runnable flips mBlink and redraws, swapping the colors of
 * alternate lights drawn round the edge. rotate locks new spins, sets the blink interval and,
 * after that delay, starts the first child, which must be a RotatePan. Nothing in this class
 * unlocks a spin again; a caller must call setStartBtnEnable(true). The end listener is stored
 * here and only handed out through its getter.
 */
package com.ralveria.cloudgameclient.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralveria.dangbei.angelo.R;

/**
 * The prize wheel's frame: holds the RotatePan, spins it on rotate() and blinks its lights, every
 * delayTime ms (fast while spinning, 500 ms at rest).
 */
public class LuckPanLayout extends FrameLayout {
    /**
     * 16 lights, one every 22.5 degrees.
     */
    private static final int LIGHTS = 16;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDelayTime = 500;
    private boolean mBlink;
    /**
     * While false, rotate returns at once, so calls made during a spin are dropped.
     */
    private boolean mStartBtnEnable = true;
    private AnimationEndListener mAnimationEndListener;

    private final Runnable mBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            mBlink = !mBlink;
            invalidate();
            // Reposts with the current mDelayTime, so setDelayTime takes effect from the next
            // blink.
            postDelayed(this, mDelayTime);
        }
    };

    public interface AnimationEndListener {
        void endAnimation(int pos);
    }

    public LuckPanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setAnimationEndListener(AnimationEndListener listener) {
        mAnimationEndListener = listener;
    }

    public AnimationEndListener getAnimationEndListener() {
        return mAnimationEndListener;
    }

    /** Whether a new spin may start; off while the wheel turns. */
    public void setStartBtnEnable(boolean enable) {
        mStartBtnEnable = enable;
    }

    public void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    /** After delayTime ms spins the wheel to sector pos, the lights blinking every delayTime ms. */
    public void rotate(final int pos, int delayTime) {
        if (!mStartBtnEnable) {
            return;
        }
        // Locked before posting, so repeated calls inside the delay are dropped.
        setStartBtnEnable(false);
        setDelayTime(delayTime);
        // Child 0 is cast to RotatePan and spun to pos once delayTime ms have passed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ((RotatePan) getChildAt(0)).startRotate(pos);
            }
        }, delayTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Blinking runs only while attached; the detach step removes the pending post.
        postDelayed(mBlinkRunnable, mDelayTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mBlinkRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by 8 px so the 6 px lights stay inside: a 400x300 view gives centre (200,150) and
        // radius 142.
        float radius = Math.min(cx, cy) - 8;
        for (int i = 0; i < LIGHTS; i++) {
            // Light i sits at i times 22.5 degrees, starting at the right and running clockwise
            // because screen y points down.
            double angle = 2 * Math.PI * i / LIGHTS;
            // Even lights take one color when mBlink is true and odd lights take it otherwise, so
            // each flip swaps them.
            mPaint.setColor(getResources().getColor((i % 2 == 0) == mBlink ? R.color.orange_ff : R.color.orange_light));
            canvas.drawCircle((float) (cx + radius * Math.cos(angle)), (float) (cy + radius * Math.sin(angle)), 6, mPaint);
        }
    }
}
