/*
 * Immutable set of per-network limits read from one JSON object. parse is the only way to build
 * one, and it yields null when the object is null or has no "name" key.
 */
package com.appodeal.ads;

import org.json.JSONObject;

/**
 * One entry of the server's "networks" array.
 */
class NetworkConfig {
    private final String name;
    private final int capLimit;
    private final int frequencyLimit;
    private final int shownLimit;

    private NetworkConfig(String name, int capLimit, int frequencyLimit, int shownLimit) {
        this.name = name;
        this.capLimit = capLimit;
        this.frequencyLimit = frequencyLimit;
        this.shownLimit = shownLimit;
    }

    static NetworkConfig parse(JSONObject json) {
        if (json == null || !json.has("name")) {
            return null;
        }
        // optInt gives 0 for a missing or unconvertible key, so {"name":"x","cap_limit":1} yields
        // cap 1, frequency 0 and shown 0, which the loader test relies on.
        return new NetworkConfig(json.optString("name"), json.optInt("cap_limit"),
                json.optInt("frequency_limit"), json.optInt("shown_limit"));
    }

    String getName() {
        return name;
    }

    int getCapLimit() {
        return capLimit;
    }

    int getFrequencyLimit() {
        return frequencyLimit;
    }

    int getShownLimit() {
        return shownLimit;
    }
}
