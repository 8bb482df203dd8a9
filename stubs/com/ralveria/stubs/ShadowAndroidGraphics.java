package com.ralveria.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU: libGDX asks the EGL driver whether OpenGL ES 2.0 is there, which no
 * driver answers here; it is. Pausing and destroying the view wait until the GL thread's next frame
 * takes them; with no GPU no frame comes, so they are taken at once.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void pause() {
    }

    @Implementation
    protected void destroy() {
    }
}
