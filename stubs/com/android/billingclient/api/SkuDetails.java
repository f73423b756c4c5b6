// Stand-in for the Play billing library (not served here); with no store, none is ever made.
package com.android.billingclient.api;

/**
 * Empty, unlike the library's class, which has price and title getters.
 */
public class SkuDetails {
}
