/*
 * Callbacks for an ad request; onShown and onClosed carry the ad's hash code, and the others carry
 * no data.
 */
package com.appodeal.ads.utils;

public interface AdRequestListener {
    void onShown(int hashCode);

    void onClosed(int hashCode);

    void onFinished();

    void onFailed();

    void onDismissed();
}
