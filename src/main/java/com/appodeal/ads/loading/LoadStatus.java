/*
 * Has no fields or methods, so its instances carry no state.
 */
package com.appodeal.ads.loading;

public class LoadStatus {
}
