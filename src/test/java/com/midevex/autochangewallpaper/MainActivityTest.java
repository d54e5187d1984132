/*
 * Exercises the home screen under Robolectric, with the feed server started before and stopped
 * after every test. Tests open the screen either offline, with no active network from the start,
 * or online, waiting on the real clock until the more-apps grid has rows. Each test then checks
 * what the screen starts, writes to the wallpaper folder or shows. answer() feeds a permission
 * result back through the activity's shadow, so one test can walk through several refusals in a
 * row.
 */
package com.midevex.autochangewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedstub.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private FeedServer feed;

    @Before
    public void startFeed() throws Exception {
        feed = FeedServer.start();
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    private static MainActivity openOnline() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.more_app_recycler_view);
        // The feed and the icons load on other threads, so the wait runs on the wall clock. Rows
        // in the grid mean the feed has answered.
        Phone.idleUntil(() -> grid.getChildCount() > 0);
        return home;
    }

    private static MainActivity openOffline() {
        // Set before the screen is built, so every check made while it starts already sees no
        // network.
        Phone.goOffline();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void setWallpaperHandsLiveWallpaperToThePicker() {
        MainActivity home = openOffline();
        home.findViewById(R.id.set_wall_button).performClick();
        // The picker itself is not run; the test reads the intent that the click started.
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(home, LiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void bundledWallpapersFillAnEmptyFolderAfter900ms() throws Exception {
        MainActivity home = openOffline();
        File folder = Phone.wallpaperFolder();
        // Nothing is copied at 850 ms and all eight files are there by 950 ms, so the copy falls
        // due between the two.
        Phone.idle(850);
        assertEquals(0, folder.list().length);
        Phone.idle(100);
        assertEquals(8, folder.list().length);
        for (int i = 1; i <= 8; i++) {
            try (InputStream asset = home.getAssets().open("k" + i + ".jpg")) {
                // A byte-for-byte match shows the assets are copied unchanged.
                assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(folder, "k" + i + ".jpg").toPath()));
            }
        }
    }

    @Test
    public void aFolderWithImagesIsLeftAlone() throws Exception {
        File folder = Phone.wallpaperFolder();
        folder.mkdirs();
        // Three bytes that are not an image: the folder only has to hold a file, not a decodable
        // one.
        Files.write(new File(folder, "mine.jpg").toPath(), new byte[]{1, 2, 3});
        openOffline();
        Phone.idle(1000);
        // Past the time the copy falls due, the folder still holds only the file written here.
        assertArrayEquals(new String[]{"mine.jpg"}, folder.list());
    }

    @Test
    public void moreAppsGridShowsTheSecondFeedLessTheInstalledApp() throws Exception {
        MainActivity home = openOnline();
        RecyclerView grid = home.findViewById(R.id.more_app_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.textInListView)).getText().toString());
        }
        // Exactly these four names, in this order, from the second feed.
        assertEquals(Arrays.asList("Snow Peaks", "Desert Dunes", "Rain Drops", "Forest Mist"), names);
        // The spinner is hidden once the apps are in.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void storageGrantedAfterTheFirstCopyFailedGetsTheBundledWallpapers() throws Exception {
        // A file where the folder goes: the storage can't be written before the permission.
        File folder = Phone.wallpaperFolder();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        MainActivity home = openOffline();
        // The first copy falls due within this second and cannot write where the file sits.
        Phone.idle(1000);
        // With the blocking file gone, any images that appear must come from a copy made after the
        // grant.
        assertTrue(folder.delete());
        answer(home, PackageManager.PERMISSION_GRANTED);
        // idle(0) runs only what is already due, so the copy happens at the grant with no further
        // wait.
        Phone.idle(0);
        assertEquals(8, folder.list().length);
    }

    @Test
    public void offlineShowsTheErrorAndRetryAfter25PollsThenTheAppsOnceOnline() throws Exception {
        MainActivity home = openOffline();
        DisplayMetrics screen = new DisplayMetrics();
        home.getWindowManager().getDefaultDisplay().getMetrics(screen);
        // The box is sized in code to 30 percent of the screen height, using integer division. For
        // example, an 800 px high screen gives 800 * 30 / 100 = 240.
        assertEquals(screen.heightPixels * 30 / 100, home.findViewById(R.id.internet_lay).getLayoutParams().height);
        View error = home.findViewById(R.id.net_error);
        View retry = home.findViewById(R.id.textView1);
        // The error is still hidden at 24.5 s and shown by 25.5 s, which fits 25 polls about a
        // second apart.
        Phone.idle(24500);
        assertEquals(View.GONE, error.getVisibility());
        Phone.idle(1000);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retry and error show together while the spinner is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar1).getVisibility());

        // Polling goes on after the error shows, so going online alone fills the grid, with no tap
        // on retry.
        Phone.goOnline();
        RecyclerView grid = home.findViewById(R.id.more_app_recycler_view);
        Phone.idleUntil(() -> grid.getChildCount() > 0);
        assertEquals(4, grid.getChildCount());
        // The error hides again once the apps are in.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void menuOpensTheStoreOnline() throws Exception {
        MainActivity home = openOnline();
        ShadowActivity shadow = shadowOf(home);
        shadow.clickMenuItem(R.id.more);
        // Only the search prefix is checked; the query itself is left open.
        assertTrue(shadow.getNextStartedActivity().getData().toString().startsWith("market://search?q="));
        shadow.clickMenuItem(R.id.action_like);
        // The rating link points at this app's own package.
        assertEquals("market://details?id=com.midevex.autochangewallpaper", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void menuOfflineShowsTheNoInternetDialog() {
        MainActivity home = openOffline();
        // Offline, the same menu item shows a dialog instead of starting anything.
        shadowOf(home).clickMenuItem(R.id.action_like);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sorry No Internet Connection please try again later", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backOnlineShowsTheExitDialogWithTheFirstFeedsApps() throws Exception {
        MainActivity home = openOnline();
        // Online, back shows an exit dialog whose slots carry the first feed's apps, while the
        // grid shows the second feed's.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Ocean Waves", ((TextView) exit.findViewById(R.id.firstText)).getText().toString());
        assertEquals("City Lights", ((TextView) exit.findViewById(R.id.fourthText)).getText().toString());
        // An app slot opens that app's store page.
        exit.findViewById(R.id.firstImage).performClick();
        assertEquals("market://details?id=com.example.oceanwaves", shadowOf(home).getNextStartedActivity().getDataString());

        // Cancel closes only the dialog, and the screen stays.
        exit.findViewById(R.id.cancelImage).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // A second back builds a new dialog, and its exit button finishes the activity.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOfflineClosesTheApp() {
        MainActivity home = openOffline();
        // Offline, back finishes at once, with no dialog in between.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** The system's answer to the last permission request. */
    private static void answer(MainActivity home, int result) {
        // The permission request reaches the shadow as an activity started for a result; reading
        // it takes it off that queue.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // The same start is also recorded as a plain started activity. Dropping it here lets later
        // calls find the next intent, such as the settings screen.
        shadowOf(home).getNextStartedActivity();
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // Returns the system's answer under the original request, as the permission dialog would,
        // with the names and results arrays in step.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void refusedStoragePermissionIsAskedAgainOrExplained() {
        MainActivity home = openOffline();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // One request, with code 123, for write storage alone.
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // With a rationale to show, the permission is asked for again once, then explained.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answer(home, PackageManager.PERMISSION_DENIED);
        // A new request object with the same code shows the permission was asked for again.
        assertNotSame(request, shadowOf(home).getLastRequestedPermission());
        assertEquals(123, shadowOf(home).getLastRequestedPermission().requestCode);
        // A second refusal, with the rationale flag still set, brings the explaining dialog in
        // place of a third request.
        answer(home, PackageManager.PERMISSION_DENIED);
        AlertDialog explained = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App requires permissions to work perfectly..!", shadowOf(explained).getTitle().toString());

        // Without one, the dialog explains at once; Ok opens the app's settings, Exit closes the app.
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // Starts the permission check again directly, as opening the screen did.
        home.checkPermission();
        answer(home, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog, not the one shown before.
        assertNotSame(explained, dialog);
        assertEquals("App requires permissions to work perfectly..!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's listener is dispatched through the main looper, so the looper must run
        // before the intent appears.
        Phone.idle(0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.midevex.autochangewallpaper", settings.getDataString());
        // Opening the settings leaves the app running.
        assertFalse(home.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle(0);
        // The negative button closes the app once the looper has run its listener.
        assertTrue(home.isFinishing());
    }
}
