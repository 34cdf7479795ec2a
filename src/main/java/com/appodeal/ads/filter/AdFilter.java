/*
 * Trims an ad list to a cap and returns a copy, so the caller's list is never changed.
 */
package com.appodeal.ads.filter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdFilter {
    /**
     * A new list of the first cap ads, or of all of them when there are fewer.
     */
    public List<JSONObject> filter(List<JSONObject> ads, int cap) {
        // A cap of 0 gives an empty list; a negative cap makes subList throw.
        return new ArrayList<>(ads.subList(0, Math.min(cap, ads.size())));
    }
}
