/*
 * Single hook that the interstitial close path calls once per back-press close.
 */
package com.appodeal.ads;

public interface InterstitialCallback {
    void onClosed();
}
