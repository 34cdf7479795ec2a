/*
 * Full-screen video host built like InterstitialActivity. On back press it passes the static
 * reward type, hash and callback to AdViewHelper.closeVideo. The tests show that the reward type
 * picks which manager's loader is reset and that a null type resets neither.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The video screen. The code showing the ad sets callback, rewardType and adObjectHash before
 * starting it.
 */
public class VideoActivity extends Activity {
    static VideoCallback callback;
    static VideoAds.RewardType rewardType;
    static int adObjectHash;
    RelativeLayout layout;
    ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdViewHelper.setupVideoLayout(this);
        AdViewHelper.addVideoSpinner(this);
    }

    @Override
    public void onBackPressed() {
        AdViewHelper.closeVideo(this, rewardType, adObjectHash, callback);
    }
}
