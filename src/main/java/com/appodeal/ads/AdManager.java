/*
 * Process-wide singleton that owns one network registry and one loader for the "interstitial" ad
 * type. Closing an interstitial resets that loader, so the next ad starts from a reset state.
 */
package com.appodeal.ads;

/**
 * Holds the network registry and the interstitial loader.
 */
public class AdManager {
    private static AdManager instance;
    final AdNetworkRegistry registry = new DefaultNetworkRegistry();
    final AdLoader loader = new DefaultAdLoader("interstitial");

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Readies the loader for the next ad.
     */
    void onInterstitialClosed(int adObjectHash, InterstitialCallback callback) {
        loader.reset();
    }
}
