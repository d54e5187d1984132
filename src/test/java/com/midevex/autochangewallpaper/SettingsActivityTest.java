/*
 * Tests the settings screen under Robolectric: the interval choice and where it is saved, the
 * strip of thumbnails for the wallpaper folder, adding an image from the gallery or the camera,
 * closing the screen, and the banner. Results from other apps are played by taking the intent the
 * screen started from its shadow and handing a result back under it. open and pickInterval are
 * shared with LiveWallpaperTest, which picks the slideshow interval through the real dialog.
 */
package com.midevex.autochangewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static SettingsActivity open() {
        // setup runs create, start and resume and makes the window visible, so views are laid out
        // and clickable.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Picks an entry of the interval dialog, as a tap on it does. */
    static void pickInterval(SettingsActivity settings, int which) {
        settings.findViewById(R.id.animationtime).performClick();
        // The tap must come first, as it builds the dialog that the item click is sent to.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static int strip(SettingsActivity settings) {
        RecyclerView strip = settings.findViewById(R.id.framesRecyclerView);
        // With no adapter set, the strip counts as empty.
        return strip.getAdapter() == null ? 0 : strip.getAdapter().getItemCount();
    }

    /** Taps Camera or Gallery in the add-image chooser. */
    private static void addImageFrom(SettingsActivity settings, int option) {
        settings.findViewById(R.id.addimage).performClick();
        // The options are views inside the chooser dialog, found by id.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
    }

    @Test
    public void intervalPickIsSavedShownAndPreselected() {
        SettingsActivity settings = open();
        // One pick writes three keys: the index to preselect, the milliseconds LiveWallpaper reads
        // under timeintervel, and the label for the button.
        pickInterval(settings, 7);
        SharedPreferences preferences = settings.getSharedPreferences("com.midevex.autochangewallpaper", Activity.MODE_PRIVATE);
        assertEquals(7, preferences.getInt("selectedValue", -1));
        assertEquals(60000, preferences.getInt("timeintervel", -1));
        assertEquals("1 Minute", preferences.getString("timeinterveltext", null));

        SettingsActivity reopened = open();
        // A fresh screen reads the saved label back onto the button.
        assertEquals("1 Minute", ((Button) reopened.findViewById(R.id.animationtime)).getText().toString());
        reopened.findViewById(R.id.animationtime).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(12, dialog.getListView().getCount());
        // The dialog offers 12 entries, with the saved index checked.
        assertEquals(7, dialog.getListView().getCheckedItemPosition());
    }

    @Test
    public void stripShowsOneThumbnailPerFile() throws IOException {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            // Small solid images; only their number matters.
            Phone.writeImage(new File(Phone.wallpaperFolder(), name), 8, 8, Color.GRAY);
        }
        SettingsActivity settings = open();
        assertEquals(3, strip(settings));
        // At least one row is bound, so thumbnails are actually built, not only counted.
        assertTrue(((RecyclerView) settings.findViewById(R.id.framesRecyclerView)).getChildCount() > 0);
    }

    @Test
    public void galleryPickIsSavedScaledToTheScreen() throws IOException {
        // The folder is empty when the screen opens.
        SettingsActivity settings = open();
        addImageFrom(settings, R.id.OpenGallery);
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        // Gallery uses request code 0 and wraps its image pick in a chooser, so the real pick is
        // the chooser's EXTRA_INTENT.
        assertEquals(0, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancelled pick leaves the folder as it was.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, Phone.wallpaperFolder().list().length);

        File picked = new File(settings.getCacheDir(), "picked.jpg");
        // A 400 x 300 source, unlike the screen's size, so the check below shows the copy is
        // scaled to exactly the screen's width and height, whatever the source's proportions.
        Phone.writeImage(picked, 400, 300, Color.GRAY);
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The new file is named by the time in milliseconds, which the test cannot know, so it is
        // found by pattern.
        File saved = new File(Phone.wallpaperFolder(), newImageName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without loading the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        DisplayMetrics screen = new DisplayMetrics();
        settings.getWindowManager().getDefaultDisplay().getMetrics(screen);
        assertEquals(screen.widthPixels, size.outWidth);
        assertEquals(screen.heightPixels, size.outHeight);
        // The strip is refreshed after the save.
        assertEquals(1, strip(settings));
    }

    private static String newImageName() {
        for (String name : Phone.wallpaperFolder().list()) {
            // Thirteen digits and .jpg; no file written by these tests has such a name.
            if (name.matches("\\d{13}\\.jpg")) {
                return name;
            }
        }
        // Failing here means no image was saved.
        throw new AssertionError("no <millis>.jpg in the folder");
    }

    @Test
    public void cameraPhotoIsSaved() throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // One image is already there, so the strip goes from one to two.
        Phone.writeImage(new File(Phone.wallpaperFolder(), "a.jpg"), 8, 8, Color.GRAY);
        SettingsActivity settings = open();
        // Registering an activity for ACTION_IMAGE_CAPTURE gives the package manager a camera to
        // resolve the capture intent to.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        addImageFrom(settings, R.id.OpenCamera);
        ShadowActivity.IntentForResult capture = shadowOf(settings).getNextStartedActivityForResult();
        // Camera uses request code 1 and passes a content uri from the app's file provider for the
        // photo.
        assertEquals(1, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.midevex.autochangewallpaper.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/Tmp/tmp.jpg"));

        // The test plays the camera: it writes the photo to Tmp/tmp.jpg on external storage, the
        // path the uri ends with. It then returns OK with no data, as a camera given EXTRA_OUTPUT
        // does.
        Phone.writeImage(new File(Environment.getExternalStorageDirectory(), "Tmp/tmp.jpg"), 40, 30, Color.GRAY);
        shadowOf(settings).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Only a non-empty file is required; its size is not checked here.
        assertTrue(new File(Phone.wallpaperFolder(), newImageName()).length() > 0);
        assertEquals(2, strip(settings));
    }

    @Test
    public void doneAndTheUpArrowCloseTheScreen() {
        SettingsActivity settings = open();
        shadowOf(settings).clickMenuItem(R.id.settings_done);
        assertTrue(settings.isFinishing());

        SettingsActivity other = open();
        Toolbar toolbar = other.findViewById(R.id.toolbar);
        // The up arrow is found by type, as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(other.isFinishing());
    }

    @Test
    public void onlineTheBannerHoldsAnAd() {
        // The banner's spacer is sized through SplashScreen, which has run before in the app
        // (offline here, so that its ad timer does not outlive the test).
        Phone.goOffline();
        Robolectric.buildActivity(SplashScreen.class).setup();
        Phone.goOnline();
        SettingsActivity settings = open();
        FrameLayout banner = settings.findViewById(R.id.banner);
        // Online, an AdView fills the banner and textview_main is shown.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.textview_main).getVisibility());
    }
}
