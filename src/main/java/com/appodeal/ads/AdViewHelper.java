/*
 * Static view helpers for the ad screens. They build the translucent full-screen layouts and
 * centered progress spinners of interstitial and video activities, and they add and hide tagged
 * spinners inside MRAID views. closeInterstitial and closeVideo finish the activity, hide its
 * layout, call the ad's onClosed and then notify the manager for that kind of ad. Errors in each
 * step are logged, so the later steps still run.
 */
package com.appodeal.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.nexage.sourcekit.mraid.MRAIDView;

public class AdViewHelper {
    /**
     * Views that are not an MRAIDView are ignored. The tag lets hideSpinnerViews find the spinner
     * among the view's children, so both methods must use the same tag string.
     */
    public static void addSpinnerView(View mraidView) {
        if (mraidView instanceof MRAIDView) {
            ProgressBar spinner = new ProgressBar(mraidView.getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            spinner.setLayoutParams(params);
            spinner.setBackgroundColor(Color.TRANSPARENT);
            spinner.setTag("Appodeal Spinner View");
            ((MRAIDView) mraidView).addView(spinner);
        }
    }

    /**
     * The layout is stored on the activity so that closeInterstitial can hide it later.
     */
    public static void setupInterstitialLayout(InterstitialActivity activity) {
        activity.layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.layout.setLayoutParams(params);
        activity.layout.setBackgroundColor(Color.parseColor("#7F000000"));
        activity.setContentView(activity.layout);
    }

    static void closeInterstitial(InterstitialActivity activity, InterstitialCallback callback, final int adObjectHash) {
        try {
            if (!activity.isFinishing()) {
                activity.finish();
                // Called right after finish with zero animations, so the activity closes without a
                // transition.
                activity.overridePendingTransition(0, 0);
            }
            if (activity.layout != null) {
                activity.layout.setVisibility(View.GONE);
            }
            if (callback != null) {
                // onClosed has its own try, so an exception it throws is logged without skipping
                // the rest of the method.
                try {
                    callback.onClosed();
                } catch (Exception e) {
                    Appodeal.logError(e);
                }
            }
        } catch (Exception e) {
            Appodeal.logError(e);
        }

        // This call is outside both try blocks, so AdManager is notified even when finishing or
        // hiding failed.
        AdManager.getInstance().onInterstitialClosed(adObjectHash, callback);
    }

    public static void setupVideoLayout(VideoActivity activity) {
        activity.layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        activity.layout.setLayoutParams(params);
        activity.layout.setBackgroundColor(Color.parseColor("#7F000000"));
        activity.setContentView(activity.layout);
    }

    static void closeVideo(VideoActivity activity, VideoAds.RewardType rewardType, final int adObjectHash, VideoCallback callback) {
        try {
            if (!activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }

            if (activity.layout != null) {
                activity.layout.setVisibility(View.GONE);
            }

            if (callback != null) {
                try {
                    callback.onClosed();
                } catch (Exception e) {
                    Appodeal.logError(e);
                }
            }
        } catch (Exception e) {
            Appodeal.logError(e);
        }

        // With a null reward type no manager is notified, although the activity and callback have
        // already been handled.
        if (rewardType != null) {
            switch (rewardType) {
                case NON_REWARDED:
                    InterstitialManager.getInstance().onVideoClosed(adObjectHash, callback);
                    break;
                case REWARDED:
                    RewardedManager.getInstance().onVideoClosed(adObjectHash, callback);
                    break;
                default:
                    break;
            }
        }
    }

    public static void hideSpinnerViews(final View mraidView) {
        if (mraidView instanceof MRAIDView) {
            // The child scan is posted through runOnMainThread instead of running on the caller's
            // thread.
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int childNum = ((MRAIDView) mraidView).getChildCount();
                        for (int i = 0; i < childNum; i++) {
                            View child = ((MRAIDView) mraidView).getChildAt(i);
                            Object tag = child.getTag();
                            if (tag != null && tag.equals("Appodeal Spinner View")) {
                                // Matching spinners are hidden with GONE but stay attached to the
                                // view.
                                child.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        Appodeal.logError(e);
                    }
                }
            });
        }
    }

    /**
     * addContentView layers the spinner over the content already set, centered by the FrameLayout
     * gravity. Keeping it in activity.spinner lets hideInterstitialSpinner find it.
     */
    public static void addInterstitialSpinner(InterstitialActivity activity) {
        activity.spinner = new ProgressBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        activity.spinner.setLayoutParams(params);
        activity.spinner.setBackgroundColor(Color.TRANSPARENT);
        activity.addContentView(activity.spinner, params);
    }

    /**
     * Mirrors addInterstitialSpinner for the video activity; hideVideoSpinner relies on
     * activity.spinner being set here.
     */
    public static void addVideoSpinner(VideoActivity activity) {
        activity.spinner = new ProgressBar(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        activity.spinner.setLayoutParams(params);
        activity.spinner.setBackgroundColor(Color.TRANSPARENT);
        activity.addContentView(activity.spinner, params);
    }

    public static void hideInterstitialSpinner(InterstitialActivity activity) {
        // Does nothing when the activity or its spinner is null, so it can run before any spinner
        // was added.
        if (activity != null && activity.spinner != null) {
            activity.spinner.setVisibility(View.GONE);
        }
    }

    public static void hideVideoSpinner(VideoActivity activity) {
        if (activity != null && activity.spinner != null) {
            activity.spinner.setVisibility(View.GONE);
        }
    }
}
