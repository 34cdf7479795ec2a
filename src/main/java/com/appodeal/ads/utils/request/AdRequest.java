/*
 * Immutable request holding the activity, the JSON parameters and the ad unit name, plus a static
 * helper that orders ad JSON objects by ecpm.
 */
package com.appodeal.ads.utils.request;

import android.app.Activity;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdRequest {
    public final Activity activity;
    public final JSONObject requestParams;
    public final String adUnitName;

    public AdRequest(Activity activity, JSONObject requestParams, String adUnitName) {
        this.activity = activity;
        this.requestParams = requestParams;
        this.adUnitName = adUnitName;
    }

    /**
     * Sorts in place, highest ecpm first; the sort is stable, so equal ones keep their order.
     */
    public static void sortList(List<JSONObject> ads) {
        Collections.sort(ads, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                // The arguments are swapped to get descending order; a missing or non-numeric ecpm
                // counts as 0, so ecpm 5, absent and 2 sort as 5, 2, absent.
                return Double.compare(rhs.optDouble("ecpm", 0), lhs.optDouble("ecpm", 0));
            }
        });
    }
}
