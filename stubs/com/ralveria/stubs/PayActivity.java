package com.ralveria.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment screen. It answers at once, with back 0 (cancelled) unless a test set
 * {@link #sBack}: 1 pays the order (the platform stand-in is told, as a payment provider would),
 * any other value fails.
 */
public class PayActivity extends Activity {
    public static int sBack = 0;
    public static PlatformServer sPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String outTradeNo = getIntent().getStringExtra("Out_trade_no");
        if (sBack == 1 && sPlatform != null) {
            sPlatform.paid(outTradeNo);
        }
        setResult(RESULT_OK, new Intent().putExtra("back", sBack).putExtra("Out_trade_no", outTradeNo));
        finish();
    }
}
