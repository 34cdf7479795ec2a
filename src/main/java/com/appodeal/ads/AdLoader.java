/*
 * Holds one ad type's loading state: the ads taken from an AdCache, the ids already shown, the
 * selected ad, and lifecycle flags that the show, refresh and load checks combine. loadFromCache
 * fills the lists and keeps snapshots of them, so countShownAds can still match shown ids after
 * selectAd has removed ads. getBestAd uses those counts and the per-network configs to offer a
 * higher-eCPM ad from another network.
 */
package com.appodeal.ads;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.appodeal.ads.loading.LoadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdLoader {
    @VisibleForTesting
    long loadTime;
    public boolean isLoading;
    public boolean isReady;
    public LoadStatus loadStatus;
    String requestId;
    JSONObject responseJson;
    public boolean keepAds;
    protected String adType;
    public JSONObject currentAd;
    public String currentNetwork;
    String sessionId;
    String currentKey;
    long lastLoadTime;
    String errorMessage;
    private String trackingUrl;
    public List<JSONObject> ads = new ArrayList<>();
    final ArrayList<String> shownIds = new ArrayList<>();
    public List<JSONObject> precacheAds = new ArrayList<>();
    final ArrayList<String> precacheShownIds = new ArrayList<>();
    private List<JSONObject> previousAds = new ArrayList<>();
    private List<JSONObject> previousPrecacheAds = new ArrayList<>();
    @VisibleForTesting
    Map<String, List<JSONObject>> adsByStatus = new HashMap<>();
    @VisibleForTesting
    Map<String, NetworkConfig> networkConfigs = new HashMap<>();
    boolean isPrepared = false;
    boolean isSkipped = false;
    boolean isRewarded = false;
    boolean isFailed = false;
    boolean isTimedOut = false;
    boolean isCached = false;
    boolean isAdShown = false;
    boolean isRequestNeeded = false;
    @VisibleForTesting
    protected boolean hasBestEcpm = false;
    boolean isShowPending = false;
    boolean isFailedToShow = false;
    int currentIndex = -1;
    boolean isNoAds = false;
    boolean isPaused = false;
    public Long expiryTime = null;
    public double minEcpm = 0;
    boolean isInvalidated = false;
    private String uuid = UUID.randomUUID().toString();

    /**
     * Counts ads, not shows. An ad matches when its status equals status and its id appears
     * anywhere in idList, so an id shown three times still adds one. Any null or empty argument
     * gives 0.
     */
    protected int countMatchingAds(
            @Nullable String status, @Nullable List<JSONObject> adList, @Nullable List<String> idList) {
        if (status == null || adList == null || adList.isEmpty() || idList == null || idList.isEmpty()) {
            return 0;
        }
        int result = 0;
        for (JSONObject jsonObject : adList) {
            String adStatus = jsonObject.optString("status", null);
            String id = jsonObject.optString("id", null);
            if (status.equals(adStatus) && idList.contains(id)) {
                result++;
            }
        }
        return result;
    }

    /**
     * Picks the highest-eCPM ad from the other networks' groups whose eCPM strictly exceeds ecpm
     * and whose id is not among the shown regular ids. A network is considered only while capLimit
     * plus frequencyLimit exceeds its shown count; for example, cap 2, frequency 1 and 3 shown
     * skips it. After a pick, hasBestEcpm stays true, reset() does not clear it, and later calls
     * return null. currentStatus must be non-null.
     */
    JSONObject getBestAd(String currentStatus, double ecpm) {
        JSONObject bestPickedAd = null;
        if (!hasBestEcpm && (adsByStatus != null || networkConfigs != null)) {
            List<JSONObject> filteredAds = new ArrayList<>();
            for (Map.Entry<String, List<JSONObject>> entry : adsByStatus.entrySet()) {
                if (entry.getKey() == null
                        || currentStatus.equals(entry.getKey())
                        || entry.getValue() == null) {
                    continue;
                }
                NetworkConfig config = networkConfigs.get(entry.getKey());
                if (config == null) {
                    continue;
                }
                int shownCount = countShownAds(entry.getKey());
                int capLimit = config.getCapLimit();
                int freqLimit = config.getFrequencyLimit();
                boolean shouldCheck = capLimit + freqLimit > shownCount;
                if (!shouldCheck) {
                    continue;
                }
                for (JSONObject jsonObject : entry.getValue()) {
                    String id = jsonObject.optString("id");
                    // optDouble gives NaN for a missing ecpm, and NaN > ecpm is false, so such ads
                    // never become candidates.
                    double adEcpm = jsonObject.optDouble("ecpm");
                    if (!shownIds.contains(id) && adEcpm > ecpm) {
                        filteredAds.add(jsonObject);
                    }
                }
            }
            if (!filteredAds.isEmpty()) {
                Collections.sort(
                        filteredAds,
                        new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject lhs, JSONObject rhs) {
                                double first = lhs.optDouble("ecpm");
                                double second = rhs.optDouble("ecpm");
                                // The arguments are reversed to sort in descending order, so index
                                // 0 holds the highest eCPM.
                                return Double.compare(second, first);
                            }
                        });
                bestPickedAd = filteredAds.get(0);
                hasBestEcpm = true;
            }
        }
        return bestPickedAd;
    }

    /**
     * Only the first occurrence of the id is removed.
     */
    public void removeCurrentAdId() {
        try {
            if (currentAd != null && currentAd.has("id")) {
                String currentId = currentAd.getString("id");
                shownIds.remove(currentId);
            }
        } catch (JSONException e) {
            Appodeal.logError(e);
        }
    }

    /**
     * index must be valid for the chosen list. Unless keepAds is set, the chosen ad leaves its
     * list, and isHighest also empties both lists, leaving nothing to pick afterwards.
     */
    void selectAd(int index, boolean isPrecache, boolean isHighest) {
        if (isPrecache) {
            currentAd = precacheAds.get(index);
            if (!keepAds) {
                precacheAds.remove(index);
            }
        } else {
            currentAd = ads.get(index);
            if (!keepAds) {
                ads.remove(index);
            }
        }
        if (isHighest && !keepAds) {
            precacheAds.clear();
            ads.clear();
        }
    }

    /**
     * The lists and the status map arrive as copies, but networkConfigs is the cache's own map.
     * The previous* snapshots are separate copies, so removals by selectAd do not change
     * countShownAds.
     */
    void loadFromCache(AdCache adCache) {
        ads = adCache.getRegularAds();
        precacheAds = adCache.getPrecachedAds();
        adsByStatus = adCache.getAdsByStatus();
        networkConfigs = adCache.getNetworkConfigs();
        previousAds = new ArrayList<>(ads);
        previousPrecacheAds = new ArrayList<>(precacheAds);
    }

    void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    /**
     * The id is rewritten only when its last occurrence is the final element. For example, [a, b,
     * a] with a→c becomes [a, b, c], while [a, b] with a→c stays unchanged.
     */
    public void replaceAdId(String adId, String newAdId) {
        if (newAdId == null) {
            return;
        }
        int index = shownIds.lastIndexOf(adId);
        if (index > -1 && index == shownIds.size() - 1) {
            shownIds.set(index, newAdId);
        }
    }

    boolean isCurrentAd(@Nullable AdUnitRequest adUnitRequest) {
        return adUnitRequest != null
                && trackingUrl != null
                && trackingUrl.equals(adUnitRequest.getTrackingUrl());
    }

    protected int countShownAds(String status) {
        return countMatchingAds(status, previousAds, shownIds)
                + countMatchingAds(status, previousPrecacheAds, precacheShownIds);
    }

    abstract boolean isValid();

    public boolean isCacheValid() {
        // The cache stays valid for 120,000 ms after lastLoadTime: a check at +120,000 passes, and
        // one at +120,001 fails.
        return isCached && System.currentTimeMillis() - lastLoadTime <= 1000 * 60 * 2;
    }

    boolean canShow() {
        return !isSkipped && (isAdShown || isRequestNeeded);
    }

    boolean needsRefresh() {
        return !isSkipped && !isAdShown && isRequestNeeded;
    }

    boolean isPaused() {
        return isPaused;
    }

    boolean needsLoad() {
        // && binds tighter than ||, so a load is needed when the ad is invalid and it was either
        // skipped, or nothing has been shown and the cache has expired.
        return !isValid() && (!isAdShown && !isCacheValid() || isSkipped);
    }

    int getAdCount() {
        return ads.size() + precacheAds.size();
    }

    long getLoadTime() {
        // The value is set in seconds on the first call, and later calls return that same value;
        // reset() does not clear it.
        if (loadTime == 0) {
            loadTime = System.currentTimeMillis() / 1000;
        }
        return loadTime;
    }

    /**
     * Clears per-show flags only. The ad lists, shown ids, isCached, isPaused, hasBestEcpm and the
     * load times keep their values.
     */
    void reset() {
        // Unskip ad state
        isSkipped = false;
        // Reset current ad index
        currentIndex = -1;
        isFailedToShow = false;
        isNoAds = false;
        isRequestNeeded = false;
        isAdShown = false;
        currentKey = null;
        isPrepared = false;
        isTimedOut = false;
        isRewarded = false;
        isFailed = false;
    }

    void invalidate() {
        isInvalidated = true;
    }

    public String getUuid() {
        return uuid;
    }
}
