/*
 * Close hook for video screens; the screen tests show that an exception thrown here is logged and
 * the close still completes.
 */
package com.appodeal.ads;

public interface VideoCallback {
    void onClosed();
}
