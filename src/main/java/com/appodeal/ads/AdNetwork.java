/*
 * Base class for an ad network adapter. The constructor copies the name, enabled flag, class
 * names, permissions, extras and activities from NetworkParams, and subclasses override the hooks
 * to create ads and react to lifecycle events. Unless overridden, every create method returns
 * null, every canShow method returns false, and getSdkVersion returns null.
 */
package com.appodeal.ads;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.appodeal.ads.utils.Log;

import java.util.List;

public abstract class AdNetwork {
    private final String name;
    private final boolean enabled;
    private final String[] classNames;
    private final String[] permissions;
    private final List<Pair<String, Pair<String, String>>> extras;
    private final String[] activities;

    public AdNetwork(NetworkParams params) {
        this.name = params.getName();
        this.enabled = params.isEnabled();

        this.classNames = params.getClassNames();
        this.permissions = params.getPermissions();
        this.extras = params.getExtras();
        this.activities = params.getActivities();
    }

    public String getSdkVersion() {
        return null;
    }

    public void onPreload(boolean mute) {
    }

    @Nullable
    public AdNetworkResult createBannerAd(boolean mute) {
        return null;
    }

    /**
     * Logs nothing unless a subclass returns a version from getSdkVersion.
     */
    void logSdkVersion() {
        String version = getSdkVersion();
        if (version != null) {
            Appodeal.log(String.format("%s sdk ver. %s", AppUtils.getDisplayName(getName()), version),
                    Log.LogLevel.verbose);
        }
    }

    @Nullable
    public InterstitialCallback createInterstitialAd(boolean mute) {
        return null;
    }

    /**
     * Returns the array taken from NetworkParams, not a copy; AdNetworkRegistry adds these names
     * to ClassRegistry on registration.
     */
    public final String[] getClassNames() {
        return classNames;
    }

    @Nullable
    public NativeAdCallback createNativeAd(boolean mute) {
        return null;
    }

    public final String[] getPermissions() {
        return permissions;
    }

    @Nullable
    public MrecCallback createMrecAd(boolean mute) {
        return null;
    }

    public final String[] getActivities() {
        return activities;
    }

    @Nullable
    public VideoCallback createVideoAd(boolean mute) {
        return null;
    }

    public final List<Pair<String, Pair<String, String>>> getExtras() {
        return extras;
    }

    @Nullable
    public VideoCallback createRewardedVideoAd(boolean mute) {
        return null;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public void onResume(boolean mute) {
    }

    public boolean canShowBanner() {
        return false;
    }

    public void onPause(boolean mute) {
    }

    public boolean canShowInterstitial() {
        return false;
    }

    public void onStop(boolean mute) {
    }

    public boolean canShowVideo() {
        return false;
    }

    public final String getName() {
        return name;
    }

    /**
     * When this returns false, AdUnitRequest.isAvailable accepts the network only if the
     * org.apache.http.HttpResponse class can be loaded.
     */
    public boolean isAvailableByDefault() {
        return true;
    }
}
