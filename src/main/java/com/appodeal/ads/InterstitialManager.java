/*
 * Singleton holding one loader whose ad type comes from the constructor: getInstance builds the
 * "video" one, and RewardedManager reuses the constructor for "rewarded_video". Closing a video
 * resets whichever loader this instance holds.
 */
package com.appodeal.ads;

/**
 * Holds the loader of non-rewarded video.
 */
public class InterstitialManager {
    private static InterstitialManager instance;
    final AdLoader loader;

    InterstitialManager(String adType) {
        loader = new DefaultAdLoader(adType);
    }

    public static synchronized InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager("video");
        }
        return instance;
    }

    /**
     * Readies the loader for the next ad.
     */
    void onVideoClosed(int adObjectHash, VideoCallback callback) {
        loader.reset();
    }
}
