package com.ralveria.cloudgameclient.player.libgdx;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The intro drawn under the game until its first frame: the start tips, one at a time; a key
 * pressed shows the next. It takes no key from the game.
 */
public class GameUiEntry extends ApplicationAdapter {
    private String[] mTips = new String[0];
    /**
     * volatile because onKeyEvent and render may run on different threads.
     */
    private volatile int mTipIndex;
    private SpriteBatch mBatch;
    private BitmapFont mFont;

    public void setTitleData(String[] tips) {
        // A null array becomes an empty one so render draws nothing; a given array is kept as is,
        // not copied.
        mTips = tips == null ? new String[0] : tips;
        mTipIndex = 0;
    }

    /** Whether the intro used the key; it never does, it only turns to the next tip. */
    public boolean onKeyEvent(int keyCode, boolean down) {
        if (down && mTips.length > 0) {
            // The index wraps: with 3 tips, index 2 goes back to 0.
            mTipIndex = (mTipIndex + 1) % mTips.length;
        }
        return false;
    }

    @Override
    public void create() {
        mBatch = new SpriteBatch();
        mFont = new BitmapFont();
        mFont.getData().setScale(2);
    }

    @Override
    public void render() {
        // The whole screen is cleared each frame before the tip is drawn.
        Gdx.gl.glClearColor(0.1f, 0.16f, 0.22f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (mTips.length > 0) {
            mBatch.begin();
            mFont.draw(mBatch, mTips[mTipIndex], 60, 80);
            mBatch.end();
        }
    }

    @Override
    public void dispose() {
        // The batch and font are both made in create, so a non-null batch means both exist.
        if (mBatch != null) {
            mBatch.dispose();
            mFont.dispose();
        }
    }
}
