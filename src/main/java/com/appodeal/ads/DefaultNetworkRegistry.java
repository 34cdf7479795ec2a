/*
 * Concrete registry whose factory ignores the context and returns a new DefaultNetworkRegistry.
 */
package com.appodeal.ads;

import android.content.Context;

class DefaultNetworkRegistry extends AdNetworkRegistry {
    @Override
    AdNetworkRegistry createRegistry(Context context) {
        return new DefaultNetworkRegistry();
    }
}
