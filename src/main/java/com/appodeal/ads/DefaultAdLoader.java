/*
 * Concrete loader that only stores its ad type and decides validity from readiness, invalidation
 * and expiry state kept by AdLoader.
 */
package com.appodeal.ads;

class DefaultAdLoader extends AdLoader {
    DefaultAdLoader(String adType) {
        this.adType = adType;
    }

    /**
     * An ad is ready, not invalidated, and its expiryTime (epoch millis), if any, is still ahead.
     */
    @Override
    boolean isValid() {
        return isReady && !isInvalidated && (expiryTime == null || expiryTime > System.currentTimeMillis());
    }
}
