package com.ralveria.cloudgameclient.main.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralveria.baseUi.NetImageView;
import com.ralveria.client.QrCodeResult;
import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.common.Common;
import com.ralveria.dangbei.angelo.R;
import com.ralveria.module.baseFunction.BaseTimer;
import com.ralveria.module.baseFunction.StaticFunction;
import com.ralveria.widget.MychToast;

// 二维码界面，轮询查询是否绑定
public class QrCodeActivity extends Activity {
	private QrCodeResult mQrCodeResult;
	private String TAG = "xlh*" + QrCodeActivity.class.getSimpleName();
	private NetImageView mNetImagView;
	private BaseTimer mTimerBind;
	private BaseTimer mTimerOut;
	private long mCurrentTimeMills;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);

		mNetImagView = findViewById(R.id.activity_qrcode_img);
		mQrCodeResult = MainApplication.mychClient.mQrCodeResult;

		if (mQrCodeResult != null) {
			mNetImagView.setSrc(mQrCodeResult.qrCodeUrl);
			mCurrentTimeMills = System.currentTimeMillis();
		}
		mTimerBind = new BaseTimer();
		// Checks every 4 s, once a QR code is there, whether its nonce has been bound; the check
		// runs off the UI thread, and the toast and finish are posted back to the main thread.
		mTimerBind.startInterval(4000, new BaseTimer.TimerCallBack() {
			@Override
			public void callback() {
				final BaseTimer timer = mTimerBind;
				Common.startThread(new Runnable() {
					@Override
					public void run() {
						if (mQrCodeResult != null && MainApplication.mychClient.qrBind(mQrCodeResult.nonce, null)) {
							// The timer is stopped before finishing so no further bind checks
							// are queued.
							timer.killTimer();
							StaticFunction.getHandler().post(new Runnable() {
								@Override
								public void run() {
									MychToast.showTextOnCenterBottom(getBaseContext(), getResources().getString(R.string.wechat_scan_success), 3000);
									QrCodeActivity.this.finish();
								}
							});
						}
					}
				});
			}
		});

		mTimerOut = new BaseTimer();
		// Every 5 minutes (300000 ms) a new QR code is fetched and shown; this timer starts even
		// when no first code was available.
		mTimerOut.startInterval(5 * 60 * 1000, new BaseTimer.TimerCallBack() {
			@Override
			public void callback() {
				Common.startThread(new Runnable() {
					@Override
					public void run() {
						if (MainApplication.mychClient.qrCode()) {
							// The bind check reads mQrCodeResult, so after a refresh it polls
							// with the new nonce.
							mQrCodeResult = MainApplication.mychClient.mQrCodeResult;
							StaticFunction.getHandler().post(new Runnable() {
								@Override
								public void run() {
									mNetImagView.setSrc(mQrCodeResult.qrCodeUrl);
								}
							});
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Kills both timers so that no further check or refresh starts once the screen is gone.
		mTimerBind.killTimer();
        mTimerBind = null;
        mTimerOut.killTimer();
		mTimerOut = null;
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
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
