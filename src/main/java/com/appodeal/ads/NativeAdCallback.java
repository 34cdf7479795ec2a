/*
 * Declares no methods, so any class can implement it without adding code.
 */
package com.appodeal.ads;

public interface NativeAdCallback {
}
