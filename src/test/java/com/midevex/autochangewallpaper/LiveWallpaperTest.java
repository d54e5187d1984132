/*
 * Drives the slideshow engine under Robolectric with native graphics, so real PNGs are written and
 * decoded. Each test fills the wallpaper folder, makes the engine visible, moves the main looper's
 * clock on and samples the colour the engine draws. The engine draws into an off-screen bitmap
 * through its draw method, so no surface is needed.
 */
package com.midevex.autochangewallpaper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    private static void addImage(String name, int color) throws IOException {
        Phone.writeImage(new File(Phone.wallpaperFolder(), name), 16, 16, color);
    }

    private static LiveWallpaper.SlideEngine engine() {
        return (LiveWallpaper.SlideEngine) Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
    }

    /** The colour the engine draws in the middle of a 40 x 60 surface. */
    private static int shown(LiveWallpaper.SlideEngine engine) {
        Bitmap surface = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // No image in these tests is black, so black means nothing was drawn.
        surface.eraseColor(Color.BLACK);
        engine.draw(new Canvas(surface));
        return surface.getPixel(20, 30);
    }

    @Test
    public void showsTheFolderInTurnAtTheIntervalPickedInSettings() throws IOException {
        addImage("a.png", Color.RED);
        // An empty file, which does not decode and must be skipped.
        new File(Phone.wallpaperFolder(), "b.png").createNewFile();
        addImage("c.png", Color.GREEN);
        addImage("d.png", Color.BLUE);
        // Entry 1 of the interval dialog; the timings below show that it saves 2000 ms.
        SettingsActivityTest.pickInterval(SettingsActivityTest.open(), 1);

        LiveWallpaper.SlideEngine engine = engine();
        engine.onVisibilityChanged(true);
        assertEquals(Color.RED, shown(engine));
        // At 1999 ms the change is not yet due. At 2000 it runs, skips the empty b.png and shows
        // c.png.
        Phone.idle(1999);
        assertEquals(Color.RED, shown(engine));
        Phone.idle(1);
        assertEquals(Color.GREEN, shown(engine));
        Phone.idle(2000);
        assertEquals(Color.BLUE, shown(engine));
        Phone.idle(2000);
        // After d.png, the index wraps back to a.png.
        assertEquals(Color.RED, shown(engine));
    }

    @Test
    public void emptyFolderDrawsNothingThenNewImagesAreTakenUpUntilHidden() throws IOException {
        LiveWallpaper.SlideEngine engine = engine();
        engine.onVisibilityChanged(true);
        // No images exist yet, so none is loaded and the black background stays.
        assertEquals(Color.BLACK, shown(engine));

        addImage("a.png", Color.RED);
        // No interval was picked, so the change runs after the default, and the fresh listing
        // finds the new file.
        Phone.idle(1000);
        assertEquals(Color.RED, shown(engine));

        engine.onVisibilityChanged(false);
        addImage("b.png", Color.GREEN);
        // Hiding removed the pending change, so five seconds pass and b.png is never shown.
        Phone.idle(5000);
        assertEquals(Color.RED, shown(engine));
    }
}
