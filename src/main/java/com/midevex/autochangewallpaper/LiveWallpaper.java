/*
 * Runs a slideshow on the wallpaper surface. The engine's visibility callback loads the first
 * image and draws it. Each draw posts the image change on the handler after the saved interval,
 * and the change draws again, so change, draw and post form a loop on the handler's thread. Every
 * draw cancels any pending change before posting, so at most one change is ever waiting. Hiding
 * the engine or losing its surface ends the loop, and showing it again resumes from the image last
 * shown.
 */
package com.midevex.autochangewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.Arrays;

/**
 * The live wallpaper. Its engine shows the images of the wallpaper folder full screen, one after
 * another, each for the interval chosen in SettingsActivity.
 */
public class LiveWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new SlideEngine();
    }

    class SlideEngine extends Engine {
        Handler handler = new Handler();
        private boolean visible;
        private Bitmap current;
        /**
         * Index into the sorted listing of the last file tried. Starting at -1 makes the first
         * step land on 0. The index is kept between listings, so the order carries on even when
         * files are added.
         */
        private int position = -1;

        private final Runnable changeImage = new Runnable() {
            @Override
            public void run() {
                // When no file decodes, the old image is kept and drawn again. It is recycled only
                // once a replacement exists, so current never holds a recycled bitmap.
                Bitmap next = nextImage();
                if (next != null) {
                    if (current != null) {
                        current.recycle();
                    }
                    current = next;
                }
                drawFrame();
            }
        };

        /**
         * The folder is listed again each time, so images added in the settings are taken up. A
         * file that does not decode is skipped; an empty folder gives null.
         */
        private Bitmap nextImage() {
            String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/autochangewallpaper/";
            String[] names = new File(folder).list();
            if (names == null) {
                return null;
            }
            // File.list gives no set order, so sorting by name fixes the sequence.
            Arrays.sort(names);
            for (int tried = 0; tried < names.length; tried++) {
                // Each call tries every entry at most once, wrapping with the modulo. Take a.png,
                // an undecodable b.png, c.png and d.png, with position 0: the next call tries 1,
                // fails, moves to 2 and returns c.png. After d.png at 3, the step wraps to 0. If
                // the folder shrinks, the modulo keeps the index in range.
                position = (position + 1) % names.length;
                Bitmap bitmap = BitmapFactory.decodeFile(folder + names[position]);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            return null;
        }

        /**
         * The interval SettingsActivity saves, in milliseconds; 1000 (its first entry) until one
         * is chosen.
         */
        private int interval() {
            return getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("timeintervel", 1000);
        }

        void draw(Canvas canvas) {
            if (current != null) {
                // The bitmap is stretched over the whole canvas, so its proportions are not kept;
                // with no image, nothing is drawn.
                canvas.drawBitmap(current, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            }
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    draw(canvas);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Both onSurfaceChanged and the runnable call drawFrame. Without this removal, each
            // would start its own chain, and images would change faster than the interval.
            handler.removeCallbacks(changeImage);
            if (visible) {
                // The interval is read at every post, so a new pick in the settings applies from
                // the next change.
                handler.postDelayed(changeImage, interval());
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Only the first showing loads an image; later showings redraw the current one and
                // restart the full interval.
                if (current == null) {
                    current = nextImage();
                }
                drawFrame();
            } else {
                handler.removeCallbacks(changeImage);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // With visible false, any later drawFrame still draws but posts no change until the
            // engine is shown again.
            visible = false;
            handler.removeCallbacks(changeImage);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops the pending change so that nothing runs on the handler after the engine is
            // gone.
            handler.removeCallbacks(changeImage);
        }
    }
}
