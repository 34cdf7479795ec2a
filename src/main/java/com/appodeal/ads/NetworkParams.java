/*
 * Immutable bundle of what an adapter declares, handed to the registry; each subclass supplies
 * createNetwork to build its AdNetwork. The registry tests show the required classes deciding
 * whether a network loads, the adapter class names being recorded in ClassRegistry, and disabled
 * entries being skipped.
 */
package com.appodeal.ads;

import android.util.Pair;

import java.util.List;

/**
 * What an adapter declares about its network; createNetwork builds the adapter itself.
 */
public abstract class NetworkParams {
    private final String name;
    private final boolean enabled;
    private final String[] classNames;
    private final String[] permissions;
    private final List<Pair<String, Pair<String, String>>> extras;
    private final String[] activities;
    private final String[] requiredClasses;

    /**
     * The arrays and the list are stored as given and the getters return them directly, so callers
     * share them with this object.
     */
    public NetworkParams(String name, boolean enabled, String[] classNames, String[] permissions,
            List<Pair<String, Pair<String, String>>> extras, String[] activities, String[] requiredClasses) {
        this.name = name;
        this.enabled = enabled;
        this.classNames = classNames;
        this.permissions = permissions;
        this.extras = extras;
        this.activities = activities;
        this.requiredClasses = requiredClasses;
    }

    /**
     * May return null or throw; the registry tests expect no network to be registered in either
     * case.
     */
    public abstract AdNetwork createNetwork();

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String[] getClassNames() {
        return classNames;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public List<Pair<String, Pair<String, String>>> getExtras() {
        return extras;
    }

    public String[] getActivities() {
        return activities;
    }

    public String[] getRequiredClasses() {
        return requiredClasses;
    }
}
