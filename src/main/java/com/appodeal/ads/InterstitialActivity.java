/*
 * Full-screen interstitial host. onCreate has AdViewHelper fill layout and spinner, and back press
 * hands the static callback and hash to AdViewHelper, which closes the screen.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * The interstitial screen. The code showing the ad sets callback and adObjectHash before starting it.
 */
public class InterstitialActivity extends Activity {
    /**
     * Static, so a value set for one screen stays in place for the next one unless it is replaced.
     */
    static InterstitialCallback callback;
    static int adObjectHash;
    RelativeLayout layout;
    ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdViewHelper.setupInterstitialLayout(this);
        AdViewHelper.addInterstitialSpinner(this);
    }

    @Override
    public void onBackPressed() {
        AdViewHelper.closeInterstitial(this, callback, adObjectHash);
    }
}
