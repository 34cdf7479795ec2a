/*
 * Declares no methods, so it works only as a marker type.
 */
package com.appodeal.ads;

public interface AdNetworkResult {
}
