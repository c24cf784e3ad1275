/*
 * Stand-in for the AdMob SDK (an ad service, not served by any registry here): nothing is
 * requested and nothing loads, so isLoaded() stays false and no ad is shown.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /** No request is ever sent, so the test device is not kept. */
        public final Builder addTestDevice(String deviceId) {
            return this;
        }

        public final AdRequest build() {
            return new AdRequest();
        }
    }
}
