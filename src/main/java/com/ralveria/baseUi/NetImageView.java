package com.ralveria.baseUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralveria.common.Common;
import com.ralveria.module.utils.LogHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * An image that shows its default at once and the image at a URL once it has been loaded off the
 * UI thread.
 */
public class NetImageView extends ImageView {
    private static final String TAG = "xlh*NetImageView";
    /**
     * The latest URL asked for; loads of older URLs check it before showing.
     */
    private String mUrl;

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrc(String url) {
        // With 0 as default the view shows no image until the load arrives.
        setSrc(url, 0);
    }

    public void setSrc(final String url, int defaultRes) {
        mUrl = url;
        setImageResource(defaultRes);
        // Null or empty leaves the default showing and starts no load.
        if (url == null || url.isEmpty()) {
            return;
        }
        Common.startThread(new Runnable() {
            @Override
            public void run() {
                // Every call starts its own thread and download, and nothing cancels an earlier
                // one.
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // The view may only change on the UI thread, so the bitmap is posted back.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A later setSrc wins over a slower earlier load.
                            if (bitmap != null && url.equals(mUrl)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed load keeps the default; the failure is only logged.
                    LogHelper.debugLog(TAG, "load " + url + " failed: " + e);
                }
            }
        });
    }
}
