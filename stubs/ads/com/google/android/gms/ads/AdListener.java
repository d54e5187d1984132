// Stand-in for the ad service's AdListener: there is no ad network here, so no ad ever loads or
// closes and nothing calls these. Called members only.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
