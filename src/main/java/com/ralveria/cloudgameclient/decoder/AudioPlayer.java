/*
 * parseFormat may set the format. start then builds a streaming AudioTrack from it, or from the
 * 44100 Hz stereo 16-bit defaults. feed writes PCM and stop releases the track. start, feed and
 * stop are synchronized, so a feed cannot interleave with a restart.
 */
package com.ralveria.cloudgameclient.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

/**
 * Plays the game's PCM audio. The format packet gives sample rate (int), channels (short) and
 * bits per sample (short), little-endian.
 */
public class AudioPlayer {
    private int mSampleRate = 44100;
    private int mChannels = 2;
    private int mBits = 16;
    private AudioTrack mAudioTrack;

    /**
     * Reads 8 bytes from the buffer's position. ByteBuffer is big-endian by default, so the caller
     * must set little-endian order.
     */
    public void parseFormat(ByteBuffer bb) {
        mSampleRate = bb.getInt();
        mChannels = bb.getShort();
        mBits = bb.getShort();
    }

    public synchronized void start() {
        stop();
        // Any channel count other than 1 plays as stereo, and any bit depth other than 8 plays as
        // 16-bit.
        int channelConfig = mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int encoding = mBits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, encoding);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig, encoding,
                Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    public synchronized void feed(byte[] data, int offset, int length) {
        // Data fed before start or after stop is dropped.
        if (mAudioTrack != null) {
            mAudioTrack.write(data, offset, length);
        }
    }

    public synchronized void stop() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
}
