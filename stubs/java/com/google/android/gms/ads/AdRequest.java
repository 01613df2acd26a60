// Stand-in for the ad SDK's AdRequest (stubs/, see README): it asks no ad service for anything.
package com.google.android.gms.ads;

/**
 * The Builder offers only build(), giving a request that carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
