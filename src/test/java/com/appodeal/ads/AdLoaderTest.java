/*
 * Exercises AdLoader through DefaultAdLoader: loading a prepared AdCache, picking the current ad,
 * finding the best ad under network limits, tracking shown ids, and the flags behind validity,
 * loading, showing and reset. setUp rebuilds the same cache for every test. Most tests use the
 * loader field; picksAdsFromCache uses AdManager's singleton loader instead.
 */
package com.appodeal.ads;

import static com.appodeal.ads.AdCacheTest.ad;
import static com.appodeal.ads.AdCacheTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final AdLoader loader = new DefaultAdLoader("interstitial");
    private AdCache cache;

    /** Sorted and within budgets, the regular ads are a1, m1, a2; m2 is only grouped. */
    @Before
    public void setUp() throws Exception {
        List<JSONObject> ads = Arrays.asList(ad("a1", "admob", 5, false), ad("m1", "mopub", 4, false),
                ad("a2", "admob", 3, false), ad("m2", "mopub", 2, false));
        cache = AdCacheTest.cache(ads, null, 10);
        cache.sortAds();
        // Grouping uses the full list, so m2 can be reached through adsByStatus although sortAds
        // left it out of the regular ads.
        cache.groupAdsByStatus(new JSONArray(ads));
    }

    @Test
    public void picksAdsFromCache() {
        AdLoader interstitialLoader = AdManager.getInstance().loader;
        interstitialLoader.loadFromCache(cache);

        // Taking index 0 removes a1 from the regular list, leaving m1 and a2.
        interstitialLoader.selectAd(0, false, false);
        // Adding the id here is what makes countShownAds see one shown ad for a1's network.
        interstitialLoader.shownIds.add(interstitialLoader.currentAd.optString("id"));

        assertEquals("a1", interstitialLoader.currentAd.optString("id"));
        assertEquals(Arrays.asList("m1", "a2"), ids(interstitialLoader.ads));
        assertEquals(1, interstitialLoader.countShownAds("admob"));
        // m1 has ecpm 4, above the second argument of 1, and has not been shown.
        assertEquals("m1", interstitialLoader.getBestAd("admob", 1).optString("id"));
    }

    @Test
    public void bestAdSkipsShownCheaperAndCappedNetworksAndIsPickedOnce() throws Exception {
        loader.loadFromCache(cache);
        // u1 has the highest ecpm, 9, so the null results show it is passed over rather than
        // outranked.
        loader.adsByStatus.put("unity", Collections.singletonList(ad("u1", "unity", 9, false)));
        loader.shownIds.add("m1");
        // The original config is saved so it can be put back after the stricter one is tried.
        NetworkConfig mopub = loader.networkConfigs.get("mopub");
        loader.networkConfigs.put("mopub", NetworkConfig.parse(new JSONObject("{\"name\":\"mopub\",\"cap_limit\":1}")));

        // One mopub ad shown reaches cap_limit 1 + frequency_limit 0; unity is not configured.
        assertNull(loader.getBestAd("admob", 0));
        loader.networkConfigs.put("mopub", mopub);
        // m2 has ecpm 2; the test expects it to be rejected at 2 and accepted at 1, so only ads
        // priced above the second argument qualify.
        assertNull(loader.getBestAd("admob", 2));
        assertEquals("m2", loader.getBestAd("admob", 1).optString("id"));
        // Once m2 has been returned, it is not offered again even with no price floor.
        assertNull(loader.getBestAd("admob", 0));
    }

    @Test
    public void selectAdRemovesUnlessKeptAndHighestEmptiesBothLists() throws Exception {
        JSONObject first = ad("x", "admob", 2, false);
        JSONObject second = ad("y", "admob", 1, false);
        JSONObject precache = ad("p", "admob", 1, false);
        loader.ads = new ArrayList<>(Arrays.asList(first, second));
        loader.precacheAds = new ArrayList<>(Collections.singletonList(precache));

        // A second argument of true draws from precacheAds, and the chosen ad is removed from that
        // list.
        loader.selectAd(0, true, false);
        assertSame(precache, loader.currentAd);
        assertTrue(loader.precacheAds.isEmpty());

        // With keepAds set, the chosen ad stays in place, so both regular ads are still counted.
        loader.keepAds = true;
        loader.selectAd(1, false, true);
        assertSame(second, loader.currentAd);
        assertEquals(2, loader.getAdCount());

        // With keepAds off, a last argument of true empties the regular and precache lists
        // together, so the count drops to 0 although two ads were present.
        loader.keepAds = false;
        loader.precacheAds.add(precache);
        loader.selectAd(0, false, true);
        assertSame(first, loader.currentAd);
        assertEquals(0, loader.getAdCount());
    }

    @Test
    public void shownIdsReplaceOnlyTheLastShowAndDropTheCurrentAd() throws Exception {
        loader.shownIds.addAll(Arrays.asList("a", "b"));

        // Only the last entry can be replaced, so "a" is left alone while it sits first, and a
        // null replacement leaves "b" unchanged.
        loader.replaceAdId("a", "z");
        loader.replaceAdId("b", null);
        assertEquals(Arrays.asList("a", "b"), loader.shownIds);
        loader.replaceAdId("b", "z");
        assertEquals(Arrays.asList("a", "z"), loader.shownIds);

        // removeCurrentAdId finds the current ad's id anywhere in the list, here at the front.
        loader.currentAd = new JSONObject().put("id", "a");
        loader.removeCurrentAdId();
        assertEquals(Arrays.asList("z"), loader.shownIds);
    }

    @Test
    public void validityExpiryAndCacheDecideLoading() {
        // A new loader is not ready, so it is invalid and asks for a load.
        assertFalse(loader.isValid());
        assertTrue(loader.needsLoad());

        loader.isReady = true;
        loader.expiryTime = System.currentTimeMillis() + 60000;
        assertTrue(loader.isValid());
        assertFalse(loader.needsLoad());
        // One millisecond in the past already fails the strict comparison with the current time.
        loader.expiryTime = System.currentTimeMillis() - 1;
        assertFalse(loader.isValid());
        loader.expiryTime = null;
        // Without an expiry, the invalidated flag alone makes the ready loader invalid.
        loader.invalidate();
        assertFalse(loader.isValid());

        // A cache loaded 60 seconds ago is still valid and holds off a new load even though the ad
        // is invalid; a skipped ad forces a load anyway.
        loader.isCached = true;
        loader.lastLoadTime = System.currentTimeMillis() - 60000;
        assertTrue(loader.isCacheValid());
        assertFalse(loader.needsLoad());
        loader.isSkipped = true;
        assertTrue(loader.needsLoad());
        // At 121 seconds the cache has expired, so its lifetime lies between those two ages.
        loader.lastLoadTime = System.currentTimeMillis() - 121000;
        assertFalse(loader.isCacheValid());
    }

    @Test
    public void showStateDecidesShowRefreshAndReset() {
        loader.isRequestNeeded = true;
        // A pending request alone allows showing and asks for a refresh.
        assertTrue(loader.canShow());
        assertTrue(loader.needsRefresh());

        // After a show, no refresh is wanted but showing stays allowed; setting isSkipped then
        // blocks showing.
        loader.isAdShown = true;
        assertTrue(loader.canShow());
        assertFalse(loader.needsRefresh());

        loader.isSkipped = true;
        assertFalse(loader.canShow());

        // reset clears the three flags and returns currentIndex to -1 from any value, here 3.
        loader.currentIndex = 3;
        loader.reset();
        assertFalse(loader.isSkipped || loader.isAdShown || loader.isRequestNeeded);
        assertEquals(-1, loader.currentIndex);
    }
}
