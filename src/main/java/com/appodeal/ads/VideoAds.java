/*
 * Holds the reward type that the video close path uses to choose between the rewarded and
 * non-rewarded managers.
 */
package com.appodeal.ads;

public class VideoAds {
    public enum RewardType {
        NON_REWARDED,
        REWARDED
    }
}
