// Stand-in for the ad SDK's InterstitialAd (stubs/, see README): the app only declares a field of it.
package com.google.android.gms.ads;

/**
 * Has no members, unlike the SDK's class.
 */
public class InterstitialAd {
}
