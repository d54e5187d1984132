/*
 * Tests when and how the splash screen hands over to the home screen. Offline, it waits two
 * seconds of looper time, ignoring back, then starts the home screen and finishes. Online with the
 * feed server running, the test resolves the launcher entry from the manifest and waits on the
 * real clock until the splash starts the next screen. It then builds the home screen from that
 * very intent and checks its grid and banner.
 */
package com.midevex.autochangewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedstub.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void offlineOpensTheHomeScreenAfterTwoSecondsAndIgnoresBack() {
        Phone.goOffline();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Pressed early, back must neither finish the splash nor start anything.
        splash.onBackPressed();
        // Creating the screen takes a few milliseconds of the main looper's clock.
        Phone.idle(1950);
        // peek leaves the intent queued, so the later get still finds it.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(!splash.isFinishing());

        // The last 50 ms completes the two seconds: the home screen starts and the splash
        // finishes.
        Phone.idle(50);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * The start: the package's launcher activity, resolved from the manifest as a phone's launcher
     * does, run online with the stand-ins up and followed to the home screen.
     */
    @Test
    public void launchesLikeThePhonesLauncher() throws Exception {
        // Started here and stopped in finally, so a failed assertion does not leave it running.
        FeedServer feed = FeedServer.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Resolving through the package manager checks that the manifest makes SplashScreen
            // the launcher entry, not just that it can be built.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            assertEquals(SplashScreen.class.getName(), launcher.activityInfo.name);

            long start = System.currentTimeMillis();
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
            // No ad ever loads, so the splash waits for tick 15 (about 7 s) and not less.
            Phone.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // ticks is read from the activity itself.
            assertEquals(15, splash.ticks);
            // Real time is checked too, since idleUntil lets the wall clock run; 6900 ms leaves
            // slack under the 7 s.
            assertTrue(System.currentTimeMillis() - start >= 6900);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            // Built from the intent the splash started, as the system would launch it.
            MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            RecyclerView grid = home.findViewById(R.id.more_app_recycler_view);
            Phone.idleUntil(() -> grid.getChildCount() > 0);
            // Printed to the test output only; no assertion reads these lines.
            System.out.println("Screen reached: " + home.getClass().getSimpleName());
            for (int i = 0; i < grid.getChildCount(); i++) {
                System.out.println("More apps: " + ((TextView) grid.getChildAt(i).findViewById(R.id.textInListView)).getText());
            }
            // The banner (job J9) needs SplashScreen to have run, as it has here.
            FrameLayout banner = home.findViewById(R.id.banner);
            // Online, after the splash has run, the home screen's banner holds an AdView.
            assertTrue(banner.getChildAt(0) instanceof AdView);
        } finally {
            feed.stop();
        }
    }
}
