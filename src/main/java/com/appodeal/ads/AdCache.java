/*
 * Builds and filters the candidate ad list for one load. The constructor tags precache ads with an
 * is_precache flag, puts them ahead of regular ads, and hands the merged list, the cap and the
 * per-network limits parsed from the networks array to a private CapFilter. updateShownCounts
 * feeds shown ad ids into that filter, and sortAds runs it and splits the surviving ads back into
 * precache and regular lists. groupAdsByStatus separately indexes another ad array by network
 * name. The list getters return empty lists until sortAds has run.
 */
package com.appodeal.ads;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.appodeal.ads.filter.FilterManager;
import com.appodeal.ads.utils.request.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache object for ads and their orderings
 */
class AdCache {
    private List<JSONObject> precachedAds = new ArrayList<>();
    private List<JSONObject> regularAds = new ArrayList<>();
    private Map<String, List<JSONObject>> adsByStatus = new HashMap<>();
    /**
     * Keyed by network name. getNetworkConfigs returns this map itself, so callers share it rather
     * than getting a copy.
     */
    private final Map<String, NetworkConfig> networkConfigs;
    private final CapFilter filter;

    public AdCache(
            @Nullable List<JSONObject> ads,
            @Nullable List<JSONObject> precacheAds,
            int cap,
            @Nullable JSONArray networksJson) {
        networkConfigs = parseNetworkConfigs(networksJson);

        List<JSONObject> addedAds = new ArrayList<>();
        if (precacheAds != null) {
            for (JSONObject jsonObject : precacheAds) {
                try {
                    // This changes the caller's own JSON object, so the flag survives filtering
                    // and lets sortAds route the ad back to the precache list. If the put fails,
                    // the error is only logged and sortAds files that ad as regular.
                    jsonObject.put("is_precache", true);
                } catch (JSONException e) {
                    Appodeal.logError(e);
                }
            }
            addedAds.addAll(precacheAds);
        }
        if (ads != null) {
            addedAds.addAll(ads);
        }
        filter = new CapFilter(addedAds, cap, networkConfigs);
    }


    /**
     * Both lists are rebuilt from scratch from the filter's current output, so counts passed
     * through updateShownCounts beforehand decide which ads survive.
     */
    void sortAds() {
        precachedAds.clear();
        regularAds.clear();

        for (JSONObject ad : filter.filterAds()) {
            if (ad.optBoolean("is_precache")) {
                precachedAds.add(ad);
            } else {
                regularAds.add(ad);
            }
        }
    }

    /**
     * For each configured network name, this collects the ads whose status equals that name.
     * Entries that are not objects, ads without a status and statuses that name no config are
     * dropped. A new group replaces an earlier group stored under the same name, but names with no
     * match keep whatever an earlier call stored. Example: statuses [a, b, a] with configs a and c
     * store {a: two ads}.
     */
    void groupAdsByStatus(@Nullable JSONArray ads) {
        if (ads == null || ads.length() == 0 || networkConfigs == null) {
            return;
        }
        for (Map.Entry<String, NetworkConfig> config : networkConfigs.entrySet()) {
            List<JSONObject> statusedAds = new ArrayList<>();

            for (int i = 0; i < ads.length(); i++) {
                JSONObject jsonObject = ads.optJSONObject(i);
                if (jsonObject != null) {
                    String status = jsonObject.optString("status", null);
                    if (status != null && config.getKey().equals(status)) {
                        statusedAds.add(jsonObject);
                    }
                }
            }

            if (!statusedAds.isEmpty()) {
                adsByStatus.put(config.getKey(), statusedAds);
            }
        }
    }

    /**
     * ignoreLast and ignoreLastPrecache make countIds skip the final id of the matching array and
     * then delete that id's count entirely.
     */
    void updateShownCounts(
            JSONArray shownIds,
            boolean ignoreLast,
            JSONArray precacheShownIds,
            boolean ignoreLastPrecache) {
        if (filter != null) {
            filter.updateCounts(shownIds, ignoreLast, precacheShownIds, ignoreLastPrecache);
        }
    }

    /**
     * Each call returns a new list, so callers may change it, but the JSON objects inside are the
     * cached ones.
     */
    List<JSONObject> getRegularAds() {
        return new ArrayList<>(regularAds);
    }

    @VisibleForTesting
    protected Map<String, NetworkConfig> parseNetworkConfigs(@Nullable JSONArray networks) {
        Map<String, NetworkConfig> result = new HashMap<>();
        if (networks == null) {
            return result;
        }
        for (int i = 0; i < networks.length(); i++) {
            NetworkConfig config = NetworkConfig.parse(networks.optJSONObject(i));
            if (config != null) {
                result.put(config.getName(), config);
            }
        }
        return result;
    }

    List<JSONObject> getPrecachedAds() {
        return new ArrayList<>(precachedAds);
    }

    Map<String, List<JSONObject>> getAdsByStatus() {
        return new HashMap<>(adsByStatus);
    }

    Map<String, NetworkConfig> getNetworkConfigs() {
        return networkConfigs;
    }

    /**
     * The three limit maps share the same network-name keys. shownCounts holds a running count per
     * ad id that persists across filterAds calls; it grows through updateCounts and loses entries
     * only in applyCaps and countIds.
     */
    private static class CapFilter {
        private Map<String, Integer> capLimits = new HashMap<>();
        private Map<String, Integer> frequencyLimits = new HashMap<>();
        private Map<String, Integer> shownLimits = new HashMap<>();
        private Map<String, Integer> shownCounts = new HashMap<>();
        private final List<JSONObject> ads;
        private final int cap;

        CapFilter(List<JSONObject> ads, int cap, Map<String, NetworkConfig> networkConfigs) {
            this.ads = ads;
            this.cap = cap;
            if (networkConfigs == null || networkConfigs.isEmpty()) {
                return;
            }
            for (Map.Entry<String, NetworkConfig> entry : networkConfigs.entrySet()) {
                NetworkConfig config = entry.getValue();
                capLimits.put(config.getName(), config.getCapLimit());
                frequencyLimits.put(config.getName(), config.getFrequencyLimit());
                shownLimits.put(config.getName(), config.getShownLimit());
            }
        }

        /**
         * Revives cap ads once a network has no usable ones left. For each network it tallies the
         * cap ads still under the shown limit. If that tally is zero and some cap ads reached the
         * limit, their ids are removed from shownCounts, so filterAds treats them as never shown.
         * Example: with limit 2 and cap ads a and b each shown twice, both counts are erased and
         * both ads can pass again.
         */
        private void applyCaps(List<JSONObject> adList) {
            if (shownCounts.isEmpty()) {
                return;
            }
            Map<String, Integer> capCountMap = new HashMap<>();
            Map<String, Integer> frequencyCountMap = new HashMap<>();

            Map<String, List<String>> capIdsMap = new HashMap<>();
            Map<String, List<String>> frequencyIdsMap = new HashMap<>();
            for (Map.Entry<String, Integer> entry : shownLimits.entrySet()) {
                capCountMap.put(entry.getKey(), 0);
                frequencyCountMap.put(entry.getKey(), 0);
                capIdsMap.put(entry.getKey(), new ArrayList<String>());
                frequencyIdsMap.put(entry.getKey(), new ArrayList<String>());
            }

            for (JSONObject adObject : adList) {
                String status = adObject.optString("status");
                String id = adObject.optString("id");
                boolean isCap = adObject.optBoolean("cap", false);
                if (status == null || status.isEmpty() || id == null || id.isEmpty()) {
                    continue;
                }
                if (!shownLimits.containsKey(status)) {
                    continue;
                }
                int limit = shownLimits.get(status);
                int count = shownCounts.containsKey(id) ? shownCounts.get(id) : 0;
                if (count >= limit) {
                    if (isCap) {
                        capIdsMap.get(status).add(id);
                    } else {
                        frequencyIdsMap.get(status).add(id);
                    }
                } else {
                    if (isCap) {
                        int c = capCountMap.get(status);
                        capCountMap.put(status, c + 1);
                    } else {
                        int f = frequencyCountMap.get(status);
                        frequencyCountMap.put(status, f + 1);
                    }
                }
            }

            for (Map.Entry<String, Integer> capCountEntry : capCountMap.entrySet()) {
                if (capCountEntry.getValue() == 0
                        && !capIdsMap.get(capCountEntry.getKey()).isEmpty()) {
                    shownCounts.keySet().removeAll(capIdsMap.get(capCountEntry.getKey()));
                }
            }

        }

        /**
         * Each non-empty id adds one to its entry, so an id listed twice gains two. With
         * ignoreLastElement the last position is not counted, and afterwards the last id's entry
         * is removed altogether, which also erases counts from earlier positions and earlier
         * calls. Example: [a, b, a] with ignore counts a:1 and b:1, then removes a, leaving b:1.
         * An empty array with ignore counts nothing.
         */
        private void countIds(Map<String, Integer> countMap, JSONArray shownIds, boolean ignoreLastElement) {
            if (shownIds == null) {
                return;
            }

            int count = shownIds.length();

            if (ignoreLastElement) {
                count--;
            }
            for (int i = 0; i < count; i++) {
                String id = shownIds.optString(i);
                if (id != null && !id.isEmpty()) {
                    int c;
                    if (countMap.containsKey(id)) {
                        c = countMap.get(id);
                    } else {
                        c = 0;
                    }
                    countMap.put(id, c + 1);
                }
            }

            if (ignoreLastElement) {
                String lastId = shownIds.optString(shownIds.length() - 1);
                if (lastId != null && !lastId.isEmpty() && countMap.containsKey(lastId)) {
                    countMap.remove(lastId);
                }
            }
        }

        /**
         * Regular ids are counted before precache ids into the same map, so ignoring the last
         * precache id can also erase a count that came from the regular array.
         */
        private void updateCounts(
                JSONArray shownIds,
                boolean ignoreLast,
                JSONArray precacheShownIds,
                boolean ignoreLastPrecache) {
            countIds(shownCounts, shownIds, ignoreLast);
            countIds(shownCounts, precacheShownIds, ignoreLastPrecache);
        }

        /**
         * The global ad filter first trims the list to the cap, and then the copy is sorted. Next,
         * applyCaps may revive exhausted cap ads. Finally, per-network budgets are spent in sorted
         * order: cap ads use capLimit slots and non-cap ads use frequencyLimit slots, and once a
         * budget reaches zero, further ads of that network are removed. Example: with capLimit 1
         * and two eligible cap ads for one network, the first is kept and the second is dropped.
         */
        List<JSONObject> filterAds() {
            ArrayList<JSONObject> adsCopy = new ArrayList<>();
            adsCopy.addAll(FilterManager.getInstance().getAdFilter().filter(ads, cap));

            AdRequest.sortList(adsCopy);

            applyCaps(adsCopy);

            Iterator<JSONObject> it = adsCopy.iterator();

            Map<String, Integer> capCounts = new HashMap<>();
            // The budgets are copied fresh on each call, so the configured limits themselves are
            // never decremented.
            capCounts.putAll(capLimits);

            Map<String, Integer> frequencyCounts = new HashMap<>();
            frequencyCounts.putAll(frequencyLimits);

            while (it.hasNext()) {
                JSONObject adObject = it.next();
                String status = adObject.optString("status");
                String id = adObject.optString("id");
                boolean isCap = adObject.optBoolean("cap", false);
                // Ads without a status or id, or whose network has no config, are kept without
                // spending any budget.
                if (status == null || status.isEmpty() || id == null || id.isEmpty()) {
                    continue;
                }
                if (!shownLimits.containsKey(status)) {
                    continue;
                }
                int limit = shownLimits.get(status);
                int shownCount;
                if (shownCounts.containsKey(id)) {
                    shownCount = shownCounts.get(id);
                } else {
                    shownCount = 0;
                }

                // Only cap ads are dropped for reaching the shown limit; non-cap ads are bounded
                // only by the frequency budget below.
                if (isCap && shownCount >= limit) {
                    //ad was shown more times than limit
                    it.remove();
                    continue;
                }

                if (isCap) {
                    if (!capCounts.containsKey(status)) {
                        continue;
                    }
                    int count = capCounts.get(status);
                    if (count > 0) {
                        count--;
                        capCounts.put(status, count);
                    } else {
                        it.remove();
                        continue;
                    }
                } else {
                    if (!frequencyCounts.containsKey(status)) {
                        continue;
                    }
                    int count = frequencyCounts.get(status);
                    if (count > 0) {
                        count--;
                        frequencyCounts.put(status, count);
                    } else {
                        it.remove();
                        continue;
                    }
                }
            }
            return adsCopy;
        }
    }
}
