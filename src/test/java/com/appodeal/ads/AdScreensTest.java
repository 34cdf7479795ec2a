/*
 * Drives InterstitialActivity and VideoActivity through Robolectric to check what AdViewHelper
 * does to them: the layout and spinner built in onCreate, closing on back press with callbacks and
 * loader resets, hiding spinners, and adding spinners to MRAIDView instances. The static callback,
 * reward type and manager flags are set before each activity is built, because the activities read
 * them on back press.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private int closes;

    /**
     * Counts each close and then throws, so the tests can check that a failing callback is logged
     * and the close still completes.
     */
    private final VideoCallback videoCallback = new VideoCallback() {
        @Override
        public void onClosed() {
            closes++;
            throw new IllegalStateException("callback failed");
        }
    };

    private VideoActivity closeVideo(VideoAds.RewardType rewardType) {
        VideoActivity.callback = videoCallback;
        VideoActivity.rewardType = rewardType;
        // Both video loaders are marked shown first, so whichever flag gets cleared shows which
        // manager handled the close.
        InterstitialManager.getInstance().loader.isAdShown = true;
        RewardedManager.getInstance().loader.isAdShown = true;
        // setup runs the lifecycle through resume, so onCreate has built the layout and spinner
        // before back is pressed.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        activity.onBackPressed();
        return activity;
    }

    @Test
    public void showsInterstitialAndClosesItOnBack() {
        InterstitialActivity.callback = new InterstitialCallback() {
            @Override
            public void onClosed() {
                closes++;
            }
        };
        // Marked shown so the test can see the close reset AdManager's interstitial loader.
        AdManager.getInstance().loader.isAdShown = true;
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();

        // The background colour and the centred, visible spinner are the expected result of the
        // layout and spinner setup in onCreate.
        assertEquals(Color.parseColor("#7F000000"), ((ColorDrawable) activity.layout.getBackground()).getColor());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) activity.spinner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, activity.spinner.getVisibility());

        activity.onBackPressed();

        // Closing finishes the activity, hides its layout, calls the callback exactly once and
        // clears the shown flag.
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.layout.getVisibility());
        assertEquals(1, closes);
        assertFalse(AdManager.getInstance().loader.isAdShown);
    }

    @Test
    public void videoCloseTellsTheManagerOfItsRewardTypeDespiteCallbackError() {
        VideoActivity activity = closeVideo(VideoAds.RewardType.REWARDED);
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.layout.getVisibility());
        // The callback's exception message is the first entry under the Appodeal tag, so the throw
        // was caught and logged.
        assertEquals("callback failed", ShadowLog.getLogsForTag("Appodeal").get(0).msg);
        assertFalse(RewardedManager.getInstance().loader.isAdShown);
        assertTrue(InterstitialManager.getInstance().loader.isAdShown);

        // NON_REWARDED resets only InterstitialManager's loader and REWARDED only
        // RewardedManager's, because the two are separate singletons.
        closeVideo(VideoAds.RewardType.NON_REWARDED);
        assertFalse(InterstitialManager.getInstance().loader.isAdShown);
        assertTrue(RewardedManager.getInstance().loader.isAdShown);

        // A null reward type still calls the callback, making three closes in all, but resets
        // neither loader.
        closeVideo(null);
        assertEquals(3, closes);
        assertTrue(InterstitialManager.getInstance().loader.isAdShown);
        assertTrue(RewardedManager.getInstance().loader.isAdShown);
    }

    @Test
    public void hidesScreenSpinnersOnlyOnceTheyExist() {
        // Null activities, and an activity whose onCreate has not run, must not throw, since no
        // spinner exists yet.
        AdViewHelper.hideInterstitialSpinner(null);
        AdViewHelper.hideVideoSpinner(null);
        AdViewHelper.hideVideoSpinner(Robolectric.buildActivity(VideoActivity.class).get());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        AdViewHelper.hideVideoSpinner(video);
        AdViewHelper.hideInterstitialSpinner(interstitial);

        assertEquals(View.GONE, video.spinner.getVisibility());
        assertEquals(View.GONE, interstitial.spinner.getVisibility());
    }

    @Test
    public void spinnerViewsGoOnMraidViewsOnly() {
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        MRAIDView mraidView = new MRAIDView(activity);
        FrameLayout other = new FrameLayout(activity);

        // Only the MRAIDView gets a child spinner, centred in its parent; the plain FrameLayout is
        // left with no children.
        AdViewHelper.addSpinnerView(mraidView);
        AdViewHelper.addSpinnerView(other);

        assertEquals(0, other.getChildCount());
        View spinner = mraidView.getChildAt(0);
        assertEquals(RelativeLayout.TRUE,
                ((RelativeLayout.LayoutParams) spinner.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
        // hideSpinnerViews finds that spinner under the MRAIDView and sets it to GONE.
        AdViewHelper.hideSpinnerViews(mraidView);
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
