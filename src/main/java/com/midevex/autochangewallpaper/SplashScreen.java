/*
 * Shows a splash screen and then opens MainActivity, showing an interstitial ad first when a
 * connection is found. When online, onCreate starts loading the ad and a Timer that posts a check
 * to the main thread every 500 ms. A loaded ad is shown and the timer stopped, and closing the ad
 * opens MainActivity; if no ad is ready by the fifteenth tick, the timer stops and MainActivity
 * opens. When offline, MainActivity opens after 2 seconds. The class also holds the static context
 * that dpToPx reads.
 */
package com.midevex.autochangewallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {
    ConnectionDetector connectionDetector;
    boolean connected;
    static Context appContext;
    /**
     * Static, so other classes can reach it through SplashScreen; it is set to null once the ad is
     * closed.
     */
    public static InterstitialAd interstitialAd;
    Timer timer;
    TimerTask timerTask;
    final Handler handler = new Handler();
    /**
     * Incremented on the Timer thread and read on the main thread by the posted check.
     */
    int ticks = 0;

    private void loadInterstitialAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Scales by the horizontal dpi over DENSITY_DEFAULT (160), so 5 dp is 10 px when xdpi is 320.
     * appContext must have been set by onCreate before this is called.
     */
    public static int dpToPx(int dp) {
        float px = dp * (appContext.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                ticks++;
                // The check is posted to the main-thread handler because showing the ad and
                // starting an activity must happen on the UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();

                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }
                        } else if (ticks > 14) {
                            Log.e("splash", "hello world else if" + ticks);

                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                                timerTask.cancel();
                            }
                            openMainActivity();
                        } else {
                            Log.e("splash", "hello world else else" + ticks);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.splashlayout);

            appContext = SplashScreen.this;

            connectionDetector = new ConnectionDetector(this);
            connected = connectionDetector.isConnectingToInternet();
            if (connected) {
                interstitialAd = new InterstitialAd(SplashScreen.this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id_entry));
                loadInterstitialAd();
                startTimer();
                // The listener is set after startTimer, but the first check is posted to this same
                // main thread and cannot run before onCreate returns. The listener is therefore in
                // place before the ad can be shown.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.e(" Ad loading ", "  ========   Splashscreen  ===========   ");
                        interstitialAd = null;
                        openMainActivity();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMainActivity();
                    }
                }, 2000);
            }
        } catch (Exception e) {
        }
    }

    public void startTimer() {
        // set a new Timer
        timer = new Timer();

        // The task is created fresh on each start, because a cancelled TimerTask cannot be
        // scheduled again.
        initializeTimerTask();

        /**
         * schedule the timer, after the first 0ms the TimerTask will run every
         * 500ms
         */
        timer.schedule(timerTask, 0, 500);
    }
}
