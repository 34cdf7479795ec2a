/*
 * Tests how AdCache turns server ads and precache ads into a capped, sorted regular list that
 * respects per-network limits, how shown counts change that list, and how ads are grouped by
 * status. Every cache is built over NETWORKS, so the two configured networks set the budgets, and
 * AdLoaderTest reuses the ad, ids and cache helpers.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
    /** admob: cap_limit 1, frequency_limit 2, shown_limit 2; mopub: 2, 1, 1. */
    static final String NETWORKS = "[{\"name\":\"admob\",\"cap_limit\":1,\"frequency_limit\":2,\"shown_limit\":2},"
            + "{\"name\":\"mopub\",\"cap_limit\":2,\"frequency_limit\":1,\"shown_limit\":1}]";

    /**
     * "status" names the network an ad belongs to and is matched against the configured names;
     * "cap" decides whether the ad spends cap_limit or frequency_limit.
     */
    static JSONObject ad(String id, String status, double ecpm, boolean cap) throws JSONException {
        return new JSONObject().put("id", id).put("status", status).put("ecpm", ecpm).put("cap", cap);
    }

    static List<String> ids(List<JSONObject> ads) {
        List<String> ids = new ArrayList<>();
        for (JSONObject ad : ads) {
            ids.add(ad.optString("id"));
        }
        return ids;
    }

    /**
     * Each call parses NETWORKS into a new JSONArray, so no test shares a config array with
     * another.
     */
    static AdCache cache(List<JSONObject> ads, List<JSONObject> precacheAds, int cap) throws JSONException {
        return new AdCache(ads, precacheAds, cap, new JSONArray(NETWORKS));
    }

    @Test
    public void cachesResponseSortedAndSplitWithinBudgets() throws Exception {
        // The ecpm values 1, 2 and 3 are given out of order, so the expected a2 then m1 shows a
        // descending sort.
        AdCache cache = cache(
                Arrays.asList(ad("a1", "admob", 1, false), ad("m1", "mopub", 2, false), ad("a2", "admob", 3, false)),
                Collections.singletonList(ad("p1", "admob", 5, false)), 10);

        cache.sortAds();

        assertEquals(Arrays.asList("p1"), ids(cache.getPrecachedAds()));
        // admob's frequency_limit of 2 leaves no room for a1.
        assertEquals(Arrays.asList("a2", "m1"), ids(cache.getRegularAds()));
    }

    @Test
    public void capTakesFirstAdsBeforeSorting() throws Exception {
        // With cap 2, two regular ads and a precache ad all from one network, only a1, which is
        // both first and highest, stays regular, and p1 stays precached.
        AdCache cache = cache(Arrays.asList(ad("a1", "admob", 9, false), ad("a2", "admob", 8, false)),
                Collections.singletonList(ad("p1", "admob", 1, false)), 2);

        cache.sortAds();

        assertEquals(Arrays.asList("a1"), ids(cache.getRegularAds()));
        assertEquals(Arrays.asList("p1"), ids(cache.getPrecachedAds()));
    }

    @Test
    public void capFlaggedAdsSpendCapLimitAndOthersFrequencyLimit() throws Exception {
        // cap_limit 1 admits c1 but not c2, and frequency_limit 2 admits n1 and n2 but not n3; a
        // null precache list is accepted.
        AdCache cache = cache(Arrays.asList(ad("c1", "admob", 5, true), ad("c2", "admob", 4, true),
                ad("n1", "admob", 3, false), ad("n2", "admob", 2, false), ad("n3", "admob", 1, false)), null, 10);

        cache.sortAds();

        assertEquals(Arrays.asList("c1", "n1", "n2"), ids(cache.getRegularAds()));
    }

    @Test
    public void shownLimitDropsCapAdsUntilAllOfTheNetworkReachIt() throws Exception {
        AdCache cache = cache(Arrays.asList(ad("k1", "mopub", 3, true), ad("k2", "mopub", 2, true),
                ad("n1", "mopub", 1, false)), null, 10);

        // k1 reaches shown_limit 1 and drops out; n1 is shown too but is not cap-flagged, so it
        // stays.
        cache.updateShownCounts(new JSONArray("[\"k1\",\"n1\"]"), false, null, false);
        cache.sortAds();
        assertEquals(Arrays.asList("k2", "n1"), ids(cache.getRegularAds()));

        // Once k2 is counted as well, every cap-flagged ad of the network has reached its limit,
        // so both come back in ecpm order.
        cache.updateShownCounts(null, false, new JSONArray("[\"k2\"]"), false);
        cache.sortAds();
        assertEquals(Arrays.asList("k1", "k2", "n1"), ids(cache.getRegularAds()));

        // ignoreLast forgets the last id's count altogether.
        cache.updateShownCounts(new JSONArray("[\"k2\",\"k1\"]"), false, null, false);
        // Afterwards only k2 is over the limit, so the list is k1 then n1.
        cache.updateShownCounts(new JSONArray("[\"k1\"]"), true, null, false);
        cache.sortAds();
        assertEquals(Arrays.asList("k1", "n1"), ids(cache.getRegularAds()));
    }

    @Test
    public void groupsAdsByConfiguredStatusOnly() throws Exception {
        AdCache cache = cache(null, null, 10);

        // Ads whose status is not a configured network name, or that have no status at all, are
        // left out of the map.
        cache.groupAdsByStatus(new JSONArray(Arrays.asList(ad("a1", "admob", 1, false), ad("m1", "mopub", 1, false),
                ad("u1", "unity", 1, false), new JSONObject().put("id", "z1"))));

        assertEquals(new HashSet<>(Arrays.asList("admob", "mopub")), cache.getAdsByStatus().keySet());
        assertEquals(Arrays.asList("a1"), ids(cache.getAdsByStatus().get("admob")));
    }
}
