/*
 * Checks that the promotion screen and the QR screen first show their placeholders and then the
 * images served by the platform server.
 */
package com.ralveria.baseUi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.ralveria.TestSupport;
import com.ralveria.client.PlatformClient;
import com.ralveria.cloudgameclient.main.MainApplication;
import com.ralveria.cloudgameclient.main.activity.PromotionActivity;
import com.ralveria.cloudgameclient.main.activity.QrCodeActivity;
import com.ralveria.dangbei.angelo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NetImageViewTest extends TestSupport {
    /**
     * Waits until the view holds a decoded bitmap of the expected width: 16 for the promotion
     * image, 240 for the QR code.
     */
    static void loads(NetImageView v, int width) throws Exception {
        waitFor(() -> v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width);
    }

    @Test
    public void promotionAndQrShowTheirImages() throws Exception {
        PlatformClient c = MainApplication.mychClient;
        Intent i = new Intent().putExtra("url", c.gameInfo().getString("orderImageUrl"));
        // qrCode() must succeed before the QR screen is built.
        assertTrue(c.qrCode());
        NetImageView v, q;
        // The placeholder checks run while this thread holds the platform object's monitor: the
        // promotion shows its local order background and the QR view nothing yet.
        synchronized (platform) {
            v = Robolectric.buildActivity(PromotionActivity.class, i).setup().get().findViewById(R.id.probackground);
            q = Robolectric.buildActivity(QrCodeActivity.class).setup().get().findViewById(R.id.activity_qrcode_img);
            assertEquals(R.drawable.order_background, shadowOf(v.getDrawable()).getCreatedFromResId());
            assertNull(q.getDrawable());
        }
        loads(v, 16);
        loads(q, 240);
    }
}
