/*
 * Lazily created singleton that hands out one shared AdFilter; getInstance is synchronized, so
 * concurrent first calls get the same instance.
 */
package com.appodeal.ads.filter;

public class FilterManager {
    private static FilterManager instance;
    private final AdFilter adFilter = new AdFilter();

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    public AdFilter getAdFilter() {
        return adFilter;
    }
}
