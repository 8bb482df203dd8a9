/*
 * Plays the stream's H.264 video. onCreate fills the screen with a SurfaceView and calls the
 * inherited start(). startVideoDecode builds and starts a MediaCodec that renders onto that view's
 * surface, then publishes it in mDecoder. onVideoFrameReceived feeds each frame to that decoder
 * and renders every ready output buffer, and onDestroy clears mDecoder and releases the codec.
 * mDecoder is volatile, and each user reads it once into a local so the method works on a single
 * snapshot even if another method clears it.
 */
package com.ralveria.cloudgameclient.player;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.ralveria.MychGameClient;

import java.nio.ByteBuffer;

/**
 * The game player: the stream's H.264 video decoded onto a SurfaceView, with the decoder the
 * intent's decode type picks (0 software, 1 hardware, 2 hardware in low-latency mode).
 */
public class GamePlayer extends AbstractGamePlayer {
    private static final String TAG = "xlh*GamePlayer";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    private SurfaceView mSurfaceView;
    private volatile MediaCodec mDecoder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = MychGameClient.getEventListener();
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
        start();
    }

    @Override
    protected void startVideoDecode() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, OUTPUT_WIDTH, OUTPUT_HEIGHT);
            // Which codecs are software-only is known from Android 10 on; before that the default decoder plays.
            String software = mCodectype == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? findSoftwareDecoder() : null;
            // A software codec is used only when one was found; decode types 1 and 2, or no
            // software AVC codec, fall back to the platform's default AVC decoder.
            MediaCodec decoder = software != null ? MediaCodec.createByCodecName(software) : MediaCodec.createDecoderByType(MIME);
            if (mCodectype == 2) {
                // Set before configure, because configure reads the format; only decode type 2
                // asks for low latency.
                format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
            }
            // Output goes straight to the view's surface, with no crypto and flag 0 because this
            // is a decoder.
            decoder.configure(format, mSurfaceView.getHolder().getSurface(), null, 0);
            decoder.start();
            // Assigned only after start succeeds, so frames never see a half-configured codec; on
            // any failure mDecoder keeps its old value and frames skip decoding.
            mDecoder = decoder;
        } catch (Exception e) {
            Log.e(TAG, "startVideoDecode failed", e);
        }
    }

    /**
     * Returns the first regular decoder that is software-only and lists AVC, matched
     * case-insensitively, or null. isSoftwareOnly needs Android 10, which the caller checks.
     */
    private static String findSoftwareDecoder() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && info.isSoftwareOnly()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME)) {
                        return info.getName();
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onVideoFrameReceived(byte[] frameData, int offset, int length) {
        MediaCodec decoder = mDecoder;
        if (decoder != null && length > 0) {
            try {
                // Waits at most 10000 µs (10 ms) for a free input buffer; if none is free the
                // frame is dropped, but ready output is still drained below.
                int input = decoder.dequeueInputBuffer(10000);
                if (input >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(input);
                    buffer.clear();
                    buffer.put(frameData, offset, length);
                    // queueInputBuffer takes microseconds, so mFrameTimeStamp is scaled by 1000;
                    // for example 40 becomes 40000.
                    decoder.queueInputBuffer(input, 0, length, mFrameTimeStamp * 1000L, 0);
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int output;
                // A timeout of 0 never blocks, and any negative status (no buffer yet, format or
                // buffers changed) ends the loop.
                while ((output = decoder.dequeueOutputBuffer(info, 0)) >= 0) {
                    decoder.releaseOutputBuffer(output, true);
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "decode failed", e);
            }
        }
        // These run for every frame, even when there is no decoder or the frame is empty.
        calFPS();
        hideStartAni();
        sendAck();
    }

    @Override
    protected void onDestroy() {
        MediaCodec decoder = mDecoder;
        // Cleared before release, so a frame arriving meanwhile sees null and skips the codec.
        mDecoder = null;
        if (decoder != null) {
            decoder.release();
        }
        if (mListener != null) {
            mListener.onGameEvent(new MychGameClient.MychGameClientEvent("exit"));
        }
        super.onDestroy();
    }
}
