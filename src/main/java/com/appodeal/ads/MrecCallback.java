/*
 * Declares no methods, so implementing it requires no code.
 */
package com.appodeal.ads;

public interface MrecCallback {
}
