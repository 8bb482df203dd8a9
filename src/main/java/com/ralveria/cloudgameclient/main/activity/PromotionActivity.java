/*
 * Shows a promotion screen. It loads a background image from the "url" extra, with a drawable as
 * fallback, plays the video named by mVideoPath on a surface and shows one order button. The
 * button sends result code 2 with order=1, and Back sends order=0; MainActivity reads that extra
 * for request 2. onPause stops the video and finishes, so leaving the screen in any way closes it.
 */
package com.ralveria.cloudgameclient.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.ralveria.MychBaseActivity;
import com.ralveria.baseUi.IView;
import com.ralveria.baseUi.NetImageView;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.InterfaceDefine;
import com.ralveria.module.baseFunction.KeyCode;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.module.utils.LogHelper;
import com.ralveria.widget.CustomButton;

public class PromotionActivity extends MychBaseActivity {
	private String TAG = PromotionActivity.class.getSimpleName();
	private IView mCurrentView;
	private SurfaceView mSurfaceView;
	private SimpleMediaPlay mSimpleMediaPlay;
	private String mVideoPath = "propaganda.mp4";
	private String mImageUrl;
	private CustomButton mButtonStart;
	/**
	 * The order button is the only view checked; other views do nothing.
	 */
	private InterfaceDefine.IClickListener mClickProxy =
			new InterfaceDefine.IClickListener() {
				@Override
				public void onViewClick(IView mView) {
					Log.i(TAG, "onViewClick ......");
					if (mView == mButtonStart) {// 点击立即订购
						Intent intent = new Intent();
						intent.putExtra("order", 1);
						PromotionActivity.this.setResult(2, intent);
						PromotionActivity.this.finish();
					}
				}
			};

	private void initPlay() {
		mSurfaceView = findViewById(R.id.surfaceView);
		mSimpleMediaPlay = new SimpleMediaPlay();
		mSimpleMediaPlay.initPlay(this, mSurfaceView, mVideoPath, true);
	}

	/**
	 * The button is the only key target (mCurrentView) and gets focus at once, so key presses
	 * reach it without navigation.
	 */
	private void initView() {
		mButtonStart = findViewById(R.id.view_content_btn_order);
		mButtonStart.setImageSource(new int[] {
				R.drawable.order_btn,
				R.drawable.order_btn,
				R.drawable.order_bt_select,
				R.drawable.order_bt_select
		});
		mButtonStart.setButtonText(getResources().getString(R.string.order_immediately));
		mButtonStart.setButtonTextSize(54);
		mButtonStart.setButtonClickListener(mClickProxy);

		mCurrentView = mButtonStart;
		mCurrentView.setMFocus(true);

		initPlay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);
		NetImageView view = findViewById(R.id.probackground);
		Intent intent = getIntent();
		mImageUrl = intent.getStringExtra("url");
		Log.i(TAG, "mImageUrl ===" + mImageUrl);
		// If the URL extra is missing or the image fails, the view is given the local background
		// drawable as fallback.
		view.setSrc(mImageUrl, R.drawable.order_background);
		initView();
		StaticFunction.getCrashHelper().setUserSceneTag(getBaseContext(), 10);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Any exception from stopping playback is swallowed so that the superclass onPause still runs.
	 */
	@Override
	protected void onPause() {
		try {
			mSimpleMediaPlay.stop();
			this.finish();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back stops playback and returns order=0. Every other event goes to the focused button first,
	 * and only an unhandled one reaches the superclass, whose result is then returned.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		LogHelper.debugLog(TAG, "dispatchKeyEvent keyCode=" + event.getKeyCode());
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyCode.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
			mSimpleMediaPlay.stop();
			Intent intent = new Intent();
			intent.putExtra("order", 0);
			PromotionActivity.this.setResult(2, intent);
			finish();
		} else if (!mCurrentView.dispatchKeyEvent(event)) {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public void dialogExit() {
		finish();
	}
}
