/*
 * A singleton separate from InterstitialManager's, with its own "rewarded_video" loader; it
 * inherits the reset on video close.
 */
package com.appodeal.ads;

/**
 * Holds the loader of rewarded video.
 */
public class RewardedManager extends InterstitialManager {
    private static RewardedManager instance;

    private RewardedManager() {
        super("rewarded_video");
    }

    public static synchronized RewardedManager getInstance() {
        if (instance == null) {
            instance = new RewardedManager();
        }
        return instance;
    }
}
