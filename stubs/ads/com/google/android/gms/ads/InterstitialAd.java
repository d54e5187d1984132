// Stand-in for the ad service's InterstitialAd: there is no ad network here, so nothing ever
// loads and the app takes its no-ad paths. Called members only.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        // Always false, unlike the real one once loaded.
        return false;
    }

    public void show() {
    }
}
