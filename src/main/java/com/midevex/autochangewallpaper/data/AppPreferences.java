/*
 * Opens the private preferences file named after the package once, in the constructor, and keeps
 * the handle. It is the same file LiveWallpaper reads its interval from.
 */
package com.midevex.autochangewallpaper.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: the file named after the package, where the settings screen keeps the
 * wallpaper interval.
 */
public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
