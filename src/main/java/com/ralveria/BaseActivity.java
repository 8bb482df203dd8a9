package com.ralveria;

import android.app.Activity;

/**
 * Base of the app's screens: each says what leaving through the exit dialog does.
 */
public abstract class BaseActivity extends Activity {
    /**
     * Runs when the user confirms the exit dialog that MychBaseActivity shows.
     */
    public abstract void dialogExit();
}
