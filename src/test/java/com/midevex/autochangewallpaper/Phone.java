/*
 * Helpers that set the state of the Robolectric device shared by all the tests. They switch the
 * active network through the connectivity shadow, write solid-colour images to external storage
 * and locate the wallpaper folder. They also advance the main looper's clock, either on its own or
 * in step with real time while other threads work.
 */
package com.midevex.autochangewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests do to the phone Robolectric stands for. */
final class Phone {
    private Phone() {
    }

    /** Robolectric's phone starts online; offline it has no active network. */
    static void goOffline() {
        // ConnectionDetector then gets a null active network and answers false.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    static void goOnline() {
        // A connected Wi-Fi network, so both the null check and isConnected pass.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Writes a PNG of one solid colour, as a camera or a gallery would leave a picture. */
    static void writeImage(File file, int width, int height, int color) throws IOException {
        // FileOutputStream does not create folders, so the parent folders are made first.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so a pixel read back equals the colour written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static File wallpaperFolder() {
        // The same root and folder name that LiveWallpaper lists.
        return new File(Environment.getExternalStorageDirectory(), "autochangewallpaper");
    }

    /** Runs the main looper's clock on by the given time, and what falls due in it. */
    static void idle(int millis) {
        // Runnables that fall due within the given time run in order of due time, and later ones
        // wait. idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, its clock keeping pace with the wall clock, while other threads
     * (Volley, Glide, a Timer) work, until done or 20 s.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A wall-clock deadline, since work on other threads needs real time, which idleFor does
        // not give.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Moving the looper 20 ms for every 20 ms slept keeps its clock close to real time, so
            // delays posted on it and timers on other threads stay in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Runs whatever is already due when the loop ends, by success or by timeout. A timeout
        // raises nothing here, so the caller's checks must catch it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
