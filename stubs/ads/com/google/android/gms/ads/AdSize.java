// Stand-in for the ad service's AdSize: there is no ad network here. Called members only.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no size, unlike the real 320 x 50 dp banner.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
