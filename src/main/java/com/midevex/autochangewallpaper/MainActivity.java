/*
 * Drives the app's single screen. It sizes the layout from the display metrics, offers a button
 * that opens the system live wallpaper picker for LiveWallpaper, copies bundled JPEG assets into
 * an external storage folder, and shows promoted apps fetched as XML. Startup runs onCreate, then
 * initViews. initViews asks for storage permission and then either starts the first feed download
 * or polls waitForNetwork once a second until a connection appears. Two feeds are fetched in
 * sequence through xmlParsingUsingVolley, and parseStage records which one a response belongs to:
 * the first fills appList for the exit dialog, the second fills moreAppList for the grid. Volley
 * responses, handler posts and view callbacks all run on the main thread and share the fields
 * below, so the order of these steps matters.
 */
package com.midevex.autochangewallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.midevex.autochangewallpaper.data.AppItem;
import com.midevex.autochangewallpaper.data.AppPreferences;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity {

    /**
     * Spinner hidden once the grid is shown or after the offline retries run out.
     */
    ProgressBar progressBar;
    boolean permissionDenied = false;
    /**
     * Request code passed to every permission request here and matched in
     * onRequestPermissionsResult; any value works as long as both sides use this field.
     */
    private final int permissionRequestCode = 123;
    /**
     * Allows exactly one automatic re-request after a denial that still permits a rationale; the
     * next such denial shows the settings dialog instead.
     */
    public boolean rationaleShown = false;
    /**
     * Promoted apps from the first feed, shown in the exit dialog. It is null until the online
     * path in initViews or waitForNetwork creates it, and exit uses only the first four entries.
     */
    public ArrayList<AppItem> appList;
    /**
     * Feed fetched first, while parseStage is 0; its items fill appList.
     */
    String appListUrl = "http://wallpaper-apps.example/lwp2.xml";
    /**
     * Absolute path of the external-storage folder, ending in a slash so file names can be
     * appended directly.
     */
    private String storagePath;
    /**
     * Reused as a scratch File for each path being checked or written, so after any call its value
     * says nothing about the folder itself.
     */
    private File storageDir;

    /**
     * Full display size in pixels, read in onCreate; every layout size in initViews is a fraction
     * of these.
     */
    private int screenWidth, screenHeight;
    /**
     * Created with the activity on the main thread, so posted runnables such as waitForNetwork run
     * there and may touch views.
     */
    Handler uiHandler = new Handler();
    Toolbar toolbar;

    /**
     * Package names of installed non-system apps, used to drop already installed apps from both
     * feeds.
     */
    public ArrayList<String> installedPackages = new ArrayList<>();

    private ConnectionDetector connectionDetector;
    /**
     * Connection state sampled once in onCreate and never refreshed, so the back key, the menu and
     * the exit-dialog links act on that early value.
     */
    private Boolean isOnline = false;
    /**
     * 0 before the first feed response, 1 after it, 2 after the second; each successful response
     * reads it to choose what to do and then increments it.
     */
    int parseStage = 0;
    private RecyclerView recyclerView;
    MoreAppsAdapter gridAdapter;
    RelativeLayout appsLayout, internetLayout;
    /**
     * Second feed, fetched only after the first feed has parsed; its filtered items fill
     * moreAppList.
     */
    String highAppsUrl = "http://wallpaper-apps.example/highapps.xml";
    private Dialog exitDialog;
    int deviceWidth;
    int deviceHeight;
    /**
     * Dialog size derived in exit: the width less a tenth and the height less a twenty-fourth of
     * the display.
     */
    private int dialogWidth;
    private int dialogHeight;
    /**
     * One instance shared by all four exit-dialog images; built in onCreate, before exit can run.
     */
    private Animation pulseAnimation;
    private Handler delayHandler = new Handler();
    /**
     * Assigned in initViews, then posted both from there and from onRequestPermissionsResult when
     * storage access is granted.
     */
    private Runnable copyBundledImages;
    AppPreferences prefs;
    TextView netErrorText;
    Button retryButton;
    /**
     * Counts consecutive offline checks in waitForNetwork; at 25, about 25 seconds at one check
     * per second, the error text and retry button appear.
     */
    int retryCount = 0;
    /**
     * Apps from the second feed that are not installed; the grid appears only when this list is
     * non-empty.
     */
    ArrayList<AppItem> moreAppList = new ArrayList<>();


    /**
     * Returns the text of the first child of the first descendant named tagName. If the tag is
     * missing or has no child, item(0) gives null and the chain throws NullPointerException, which
     * abandons the whole response in onResponse.
     */
    private String getElementText(String tagName, Element e) {
        return e.getElementsByTagName(tagName).item(0).getChildNodes().item(0).getNodeValue();
    }


    /**
     * True when the FLAG_SYSTEM bit is set in the application flags.
     */
    private boolean isSystemPackage(PackageInfo packageInfo) {
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


    /**
     * Must run after onCreate has set screenWidth, screenHeight and connectionDetector, because
     * the sizing and the online check below use them.
     */
    private void initViews() {

        // The permission request only opens a dialog; the rest of this method continues without
        // waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();

        }


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.full_layout);
        // Main area fills the screen below the toolbar and status bar; for example, a 1920 pixel
        // screen with a 168 pixel toolbar and a 72 pixel status bar leaves 1680.
        layoutMain.getLayoutParams().width = screenWidth;
        layoutMain.getLayoutParams().height = screenHeight - (toolbar.getLayoutParams().height + getStatusBarHeight());

        Log.e("msg", " " + (screenHeight - (toolbar.getLayoutParams().height + getStatusBarHeight())));

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        // Collected before any feed is fetched, because loadUndownloadedApps filters against this
        // list.
        installedPackages = getNonSystemPackages();

        appsLayout = (RelativeLayout) findViewById(R.id.apps_layout);
        ViewGroup.LayoutParams appsLayoutParams = appsLayout.getLayoutParams();
        // On a 1920 pixel screen, 1920 / 2.8 = 685.7, truncated to 685.
        appsLayoutParams.height = (int) ((double) screenHeight / 2.8);

        Button setWallpaper = (Button) findViewById(R.id.set_wall_button);
        // 70% of the width, for example 756 on a 1080 pixel screen.
        setWallpaper.getLayoutParams().width = 70 * screenWidth / 100;
        internetLayout = (RelativeLayout) findViewById(R.id.internet_lay);
        // The offline message area and the grid both take 30% of the screen height, 576 pixels on
        // a 1920 pixel screen, so either one fills the same space.
        internetLayout.getLayoutParams().height = screenHeight * 30 / 100;

        recyclerView = (RecyclerView) findViewById(R.id.more_app_recycler_view);
        recyclerView.getLayoutParams().height = screenHeight * 30 / 100;
        // Four columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 4));
        recyclerView.setHasFixedSize(true);

        netErrorText = (TextView) findViewById(R.id.net_error);
        retryButton = (Button) findViewById(R.id.textView1);

        setWallpaper.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {

                // API 16 and above can open the preview of this app's LiveWallpaper directly;
                // older versions get only the general live wallpaper chooser.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(MainActivity.this, LiveWallpaper.class));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivity(intent);

                }


            }
        });


        // Online: reset the retries, request the banner and start the first feed at parseStage 0.
        // Offline: poll once a second, with appList left null so that waitForNetwork starts the
        // feed itself when a connection appears.
        if (connectionDetector.isConnectingToInternet()) {
            retryCount = 0;
            // Ads are requested only here, so a start without a connection shows none even after
            // the network returns.
            loadAds();
            appList = new ArrayList<>();
            moreAppList.clear();
            moreAppList = new ArrayList<>();
            xmlParsingUsingVolley(appListUrl);
        } else {
            uiHandler.postDelayed(waitForNetwork, 1000);
        }

        // The folder is created here whatever the permission state; without write access mkdirs
        // fails quietly, and onRequestPermissionsResult creates it again after a grant.
        storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/autochangewallpaper/";
        storageDir = new File(storagePath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Copies the bundled images only when the folder lists no files or cannot be listed, so
        // files already there are never overwritten.
        copyBundledImages = new Runnable() {
            @Override
            public void run() {
                storageDir = new File(storagePath);
                // list returns null when the path is not a readable directory, for example before
                // storage permission is granted; that case is treated like an empty folder.
                String filesInDir[] = storageDir.list();
                if (filesInDir == null || filesInDir.length == 0) {

                    // Each step checks a destination path and, if nothing is there, asks copyImage
                    // for the matching asset number.
                    storageDir = new File(storagePath + "k1.jpg");
                    if (!storageDir.exists())
                        copyImage(1);
                    storageDir = new File(storagePath + "k2.jpg");
                    if (!storageDir.exists())
                        copyImage(2);
                    storageDir = new File(storagePath + "k3.jpg");
                    if (!storageDir.exists())
                        copyImage(3);
                    storageDir = new File(storagePath + "k4.jpg");
                    if (!storageDir.exists())
                        copyImage(4);
                    storageDir = new File(storagePath + "k5.jpg");
                    if (!storageDir.exists())
                        copyImage(5);
                    storageDir = new File(storagePath + "k6.jpg");
                    if (!storageDir.exists())
                        copyImage(6);
                    storageDir = new File(storagePath + "k7.jpg");
                    if (!storageDir.exists())
                        copyImage(7);

                    storageDir = new File(storagePath + "k8.jpg");
                    if (!storageDir.exists())
                        copyImage(8);
                    storageDir = new File(storagePath + "k2.jpg");
                    if (!storageDir.exists())
                        copyImage(9);
                    storageDir = new File(storagePath + "k6.jpg");
                    if (!storageDir.exists())
                        copyImage(10);

                    storageDir = new File(storagePath + "kk8.png");
                    if (!storageDir.exists())
                        copyImage(11);
                }
            }
        };
        // First run happens 900 ms later on the main thread. A grant posts it again, and the
        // empty-folder test keeps a second run from copying twice.
        delayHandler.postDelayed(copyBundledImages, 900);


        // Binds the toolbar again to apply the app title, a white title colour and a background
        // alpha of 40 out of 255.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.getBackground().setAlpha(40);
        setSupportActionBar(toolbar);
    }

    /**
     * Shows the banner slot and adds an AdView built in code. Any exception, such as a missing
     * view or a failure during ad setup, is swallowed so the screen still loads without ads.
     */
    private void loadAds() {
        try {
            RelativeLayout relAd = (RelativeLayout) findViewById(R.id.bannerspace);
            relAd.getLayoutParams().height = SplashScreen.dpToPx(5);
            TextView tv = (TextView) findViewById(R.id.textview_main);
            tv.setVisibility(View.VISIBLE);
            AdView mAdView = new AdView(MainActivity.this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(MainActivity.this.getResources().getString(R.string.Banner_Ad_id));
            FrameLayout ad = (FrameLayout) findViewById(R.id.banner);
            ad.addView(mAdView);
            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Walks every installed package and keeps the names of those without FLAG_SYSTEM; the flags
     * argument 0 asks for no extra package details.
     */
    private ArrayList<String> getNonSystemPackages() {
        ArrayList<String> appInfoObjList = new ArrayList<String>();
        List<PackageInfo> packInfo;
        packInfo = getPackageManager().getInstalledPackages(0);
        PackageInfo packageInfo;


        for (int i = 0; i < packInfo.size(); i++) {
            packageInfo = packInfo.get(i);
            if (!isSystemPackage(packageInfo)) {


                String packgeName = packageInfo.packageName;
                Log.e("       PackageName   ", " info  " + packgeName);


                appInfoObjList.add(packgeName);

            }
        }
        return appInfoObjList;
    }

    /**
     * On API 23 and above, returns true only if write access is already held; otherwise it issues
     * the request and returns false, and the answer arrives in onRequestPermissionsResult. Below
     * 23 the permission is granted at install, so it returns true.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Both branches issue the same request; they differ only in the log text.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.e("checkPermission", "checkPermission iffffffff");
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

                } else {
                    Log.e("checkPermission", "checkPermission elseeeeeeeeeeeeeee");
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                }

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * Copies in 1 KB chunks until read returns -1. It neither flushes nor closes either stream,
     * which the caller must do.
     */
    public void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read may fill less than the buffer, so only the first read bytes are written.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Maps type 1 to 8 to the asset kN.jpg and the same name under storagePath. For any other
     * value no asset is opened, in stays null and the method returns without writing.
     */
    public void copyImage(int type) {
        AssetManager assetManager = getAssets();
        InputStream in = null;
        try {

            if (type == 1)
                in = assetManager.open("k1.jpg");
            if (type == 2)
                in = assetManager.open("k2.jpg");
            if (type == 3)
                in = assetManager.open("k3.jpg");
            if (type == 4)
                in = assetManager.open("k4.jpg");
            if (type == 5)
                in = assetManager.open("k5.jpg");
            if (type == 6)
                in = assetManager.open("k6.jpg");
            if (type == 7)
                in = assetManager.open("k7.jpg");
            if (type == 8)
                in = assetManager.open("k8.jpg");
            if (in == null)
                return;

            // Stores the destination in the shared storageDir field, replacing whatever File it
            // held.
            if (type == 1)
                storageDir = new File(storagePath + "k1.jpg");
            if (type == 2)
                storageDir = new File(storagePath + "k2.jpg");
            if (type == 3)
                storageDir = new File(storagePath + "k3.jpg");
            if (type == 4)
                storageDir = new File(storagePath + "k4.jpg");
            if (type == 5)
                storageDir = new File(storagePath + "k5.jpg");
            if (type == 6)
                storageDir = new File(storagePath + "k6.jpg");
            if (type == 7)
                storageDir = new File(storagePath + "k7.jpg");
            if (type == 8)
                storageDir = new File(storagePath + "k8.jpg");

            // An existing file of the same name is truncated and overwritten by the stream below.
            if (!storageDir.exists()) {
                storageDir.createNewFile();
            }
            OutputStream out = new FileOutputStream(storageDir);
            copyFile(in, out);
            // Any failure to open or write, such as missing storage permission, lands in the empty
            // catch, so the image is simply absent and nothing is reported.
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a new promotion dialog on every call, sized from the display. For example, 1080×1920
     * gives a dialogWidth of 972 and a dialogHeight of 1840, the values used in the examples
     * below.
     */
    public void exit() {
        exitDialog = new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.newexit);
        deviceWidth = getResources().getDisplayMetrics().widthPixels;
        deviceHeight = getResources().getDisplayMetrics().heightPixels;
        dialogWidth = deviceWidth - (deviceWidth / 10);
        dialogHeight = deviceHeight - (deviceHeight / 24);
        LinearLayout mainEX = (LinearLayout) exitDialog.findViewById(R.id.exitlinear);
        // 1840 / 1.3 = 1415.4, truncated to 1415 in the example.
        mainEX.getLayoutParams().height = (int) ((double) dialogHeight / 1.3);

        LinearLayout lay1 = (LinearLayout) exitDialog.findViewById(R.id.linear442);
        lay1.getLayoutParams().width = dialogWidth;
        // dialogHeight / 12 is integer division before the multiply: in the example 184 +
        // (int)(153 × 4.5 = 688.5) = 872.
        lay1.getLayoutParams().height = dialogHeight / 10 + (int) ((double) (dialogHeight / 12) * 4.5);

        LinearLayout lay2 = (LinearLayout) exitDialog.findViewById(R.id.linear22);
        lay2.getLayoutParams().width = dialogWidth;
        // 1840 / 12 = 153, times 6 gives 918.
        lay2.getLayoutParams().height = dialogHeight / 12 * 6;

        RelativeLayout child11 = (RelativeLayout) exitDialog.findViewById(R.id.real12);
        child11.getLayoutParams().width = dialogWidth;
        // 1840 / 15 = 122, times 1.8 gives 219.6, truncated to 219; real22 below gets 122 × 1.5 =
        // 183.
        child11.getLayoutParams().height = (int) ((double) (dialogHeight / 15) * 1.8);

        RelativeLayout child21 = (RelativeLayout) exitDialog.findViewById(R.id.real22);
        child21.getLayoutParams().width = dialogWidth;
        child21.getLayoutParams().height = (int) ((double) (dialogHeight / 15) * 1.5);

        View lay3 = exitDialog.findViewById(R.id.view2);
        lay3.getLayoutParams().width = dialogWidth;
        lay3.getLayoutParams().height = dialogHeight / 11;


        ImageView firstImg = (ImageView) exitDialog.findViewById(R.id.firstImage);
        // Square images a third of the dialog width minus a 20 pixel margin: 972 / 3 - 20 = 304.
        firstImg.getLayoutParams().width = dialogWidth / 3 - 20;
        firstImg.getLayoutParams().height = dialogWidth / 3 - 20;

        ImageView secondImg = (ImageView) exitDialog.findViewById(R.id.secondImage);
        secondImg.getLayoutParams().width = dialogWidth / 3 - 20;
        secondImg.getLayoutParams().height = dialogWidth / 3 - 20;

        ImageView thirdImg = (ImageView) exitDialog.findViewById(R.id.thirdImage);
        thirdImg.getLayoutParams().width = dialogWidth / 3 - 20;
        thirdImg.getLayoutParams().height = dialogWidth / 3 - 20;

        ImageView fourthImg = (ImageView) exitDialog.findViewById(R.id.fourthImage);
        fourthImg.getLayoutParams().width = dialogWidth / 3 - 20;
        fourthImg.getLayoutParams().height = dialogWidth / 3 - 20;


        Button exit = (Button) exitDialog.findViewById(R.id.exitImage);
        // Buttons come out 243 wide and 162 tall in the example.
        exit.getLayoutParams().width = dialogWidth / 4;
        exit.getLayoutParams().height = dialogWidth / 6;

        Button cancel = (Button) exitDialog.findViewById(R.id.cancelImage);
        cancel.getLayoutParams().width = dialogWidth / 4;
        cancel.getLayoutParams().height = dialogWidth / 6;

        // All four views share pulseAnimation, an endless pulse between full and 90% size.
        firstImg.startAnimation(pulseAnimation);
        secondImg.startAnimation(pulseAnimation);
        thirdImg.startAnimation(pulseAnimation);
        fourthImg.startAnimation(pulseAnimation);

        final TextView text1 = (TextView) exitDialog.findViewById(R.id.firstText);
        final TextView text2 = (TextView) exitDialog.findViewById(R.id.secondText);
        final TextView text3 = (TextView) exitDialog.findViewById(R.id.thirdText);
        final TextView text4 = (TextView) exitDialog.findViewById(R.id.fourthText);

        // Names and icons are filled only when the first feed produced at least four apps;
        // otherwise the layout's default text and images stay.
        if (appList != null && appList.size() >= 4) {
            text1.setText(appList.get(0).getAppName());
            text1.setSelected(true);
            text2.setText(appList.get(1).getAppName());
            text2.setSelected(true);
            text3.setText(appList.get(2).getAppName());
            text3.setSelected(true);
            text4.setText(appList.get(3).getAppName());
            text4.setSelected(true);
        }
        if (appList != null && appList.size() >= 4) {

            // Glide loads the remote icon in the background, showing ic_stub meanwhile and icon if
            // the load fails.
            Glide.
                    with(getApplicationContext()).
                    load(appList.get(0).getImgUrl()).
                    placeholder(R.drawable.ic_stub).
                    error(R.drawable.icon).
                    into(firstImg);

            Glide.
                    with(getApplicationContext()).
                    load(appList.get(1).getImgUrl()).
                    placeholder(R.drawable.ic_stub).
                    error(R.drawable.icon).
                    into(secondImg);

            Glide.
                    with(getApplicationContext()).
                    load(appList.get(2).getImgUrl()).
                    placeholder(R.drawable.ic_stub).
                    error(R.drawable.icon).
                    into(thirdImg);

            Glide.
                    with(getApplicationContext()).
                    load(appList.get(3).getImgUrl()).
                    placeholder(R.drawable.ic_stub).
                    error(R.drawable.icon).
                    into(fourthImg);

            firstImg.startAnimation(pulseAnimation);
            secondImg.startAnimation(pulseAnimation);
            thirdImg.startAnimation(pulseAnimation);
            fourthImg.startAnimation(pulseAnimation);
        }

        // Icons open their links only when the device was online at startup and four apps exist;
        // otherwise tapping them does nothing.
        if (isOnline && appList != null && appList.size() >= 4) {
            firstImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appList != null && appList.size() >= 1) {
                        // Hands the feed's url to any app that handles ACTION_VIEW for it.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(appList.get(
                                0
                        ).getAppUrl()));
                        MainActivity.this.startActivity(intent);
                    }
                }
            });
            secondImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appList != null && appList.size() >= 2) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(appList.get(
                                1
                        ).getAppUrl()));
                        MainActivity.this.startActivity(intent);
                    }
                }
            });
            thirdImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appList != null && appList.size() >= 3) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(appList.get(
                                2
                        ).getAppUrl()));
                        MainActivity.this.startActivity(intent);
                    }
                }
            });
            fourthImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appList != null && appList.size() >= 4) {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(appList.get(
                                3
                        ).getAppUrl()));
                        MainActivity.this.startActivity(intent);
                    }
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel only closes the dialog; the next back press builds a new one.
                exitDialog.dismiss();
            }
        });
        // if button is clicked, close the custom dialog
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissed before finish so the dialog window is not left attached to a finishing
                // activity.
                exitDialog.dismiss();

                MainActivity.this.finish();

            }
        });
        // Not cancelable, so the back key and outside touches do not close it; only Cancel and
        // Exit do.
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 if it is absent or
     * the lookup throws; initViews then gives the main area that much more height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = MainActivity.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = MainActivity.this.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception f) {
        }
        return result;
    }


    /**
     * Keeps the feed entries whose package id, taken from the url, is not in installedPackages.
     * The id is the text after the first '=' and before any second one, so a url ending in
     * "?id=a.b.c" yields "a.b.c". A url with no '=' throws ArrayIndexOutOfBoundsException, which
     * abandons the caller's parse. Order is kept, and an empty input gives an empty list.
     */
    public ArrayList<AppItem> loadUndownloadedApps(ArrayList<AppItem> listAll) {
        ArrayList<AppItem> recommendedList = new ArrayList<>();

        if (listAll.size() > 0) {
            for (int i = 0; i < listAll.size(); i++) {
                String[] spliturl = listAll.get(i).getAppUrl().split("=");
                String urlId = spliturl[1];
                Log.e("info ", "URl==>" + urlId);
                if (!installedPackages.contains(urlId)) {
                    recommendedList.add(listAll.get(i));
                }
            }
        }
        return recommendedList;
    }

    /**
     * Both buttons only dismiss the dialog, and no retry is started. Lollipop and above use the
     * Material alert theme.
     */
    public void showNoInternetDialog() {
        AlertDialog.Builder alert = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(
                    this,
                    android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alert = new AlertDialog.Builder(this);
        }

        alert.setMessage("Sorry No Internet Connection please try again later");
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {


                dialog.dismiss();


            }
        });

        alert.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {

        // Uses the startup connection state: online shows the promotion dialog, whose Exit button
        // finishes the activity; offline finishes at once.
        if (isOnline) {
            exit();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Screen size read once here drives every proportional size in initViews and the size
        // passed to the grid adapter.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        prefs = new AppPreferences(getApplicationContext());
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Connectivity is sampled once here; see isOnline.
        isOnline = connectionDetector.isConnectingToInternet();

        // Scales each image from 100% to 90% around its centre over 300 ms and back, forever,
        // giving a pulse.
        pulseAnimation = new ScaleAnimation(
                1f, 0.9f, //Start and end values for the X axis scaling
                1f, 0.9f, //Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, //Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); //Pivot point of Y scaling
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        // Called last because it relies on the metrics and the connection detector set above.
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        if (id == R.id.more) {
            // Opens a store search through a market: URI; if the device was offline at startup,
            // the no-connection dialog appears instead.
            if (isOnline) {
                Intent internetIntent = new Intent(Intent.ACTION_VIEW);
                internetIntent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                startActivity(internetIntent);
            } else {
                showNoInternetDialog();
            }
            return true;
        }
        if (id == R.id.action_like) {
            // Opens this app's own store page, built from getPackageName.
            if (isOnline) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse
                        ("market://details?id=" + this.getPackageName()));


                startActivity(intent);
            } else {

                showNoInternetDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // callback
        if (requestCode == permissionRequestCode) {

            // An empty grantResults means the request was interrupted, and it falls into the
            // denial branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new File(storagePath).mkdirs();
                // post runs the copy at once rather than after a delay; the delayed run from
                // initViews may still follow and then finds the folder filled.
                delayHandler.post(copyBundledImages);

            } else {


                // A true rationale flag means the user denied but can still be asked; false after
                // a denial means the system will not show the prompt again, so only the settings
                // page can grant it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                    // The first such denial gets one silent re-request; the next one shows the
                    // dialog.
                    if (!rationaleShown) {
                        rationaleShown = true;
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

                    } else {

                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity
                                .this);
                        builder.setCancelable(false);
                        builder.setTitle("App requires permissions to work perfectly..!");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                permissionDenied = true;
                                dialog.cancel();
                                // Opens this app's system details page, where the permission can
                                // be granted by hand.
                                Intent intent = new Intent(android.provider.Settings
                                        .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts
                                        ("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                permissionDenied = true;
                                // Exit closes the activity without storage access.
                                finish();
                            }
                        });
                        builder.show();
                    }


                } else {
                    // Reached when the prompt can no longer be shown, so the dialog goes straight
                    // to settings or exit.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("App requires permissions to work perfectly..!");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionDenied = true;
                            dialog.cancel();

                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionDenied = true;
                            finish();
                        }
                    });
                    builder.show();
                }


            }
        }
    }

    /**
     * Fetches url as text with a GET; Volley delivers the response on the main thread, where it is
     * parsed. What happens with the result depends on parseStage, not on which url was passed.
     */
    public void xmlParsingUsingVolley(String url) {


        StringRequest request = new StringRequest
                (Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String xmlResponse) {

                                try {
                                    ArrayList<AppItem> parseListTemp = new ArrayList<>();
                                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                                    // Do not resolve external entities from the downloaded XML
                                    try {
                                        // Turns off external entities so the downloaded document
                                        // cannot pull in outside files or URLs; a parser that
                                        // lacks either feature throws, and that is caught and
                                        // ignored.
                                        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                    } catch (ParserConfigurationException ignored) {
                                        // feature not supported by this parser
                                    }
                                    dbf.setExpandEntityReferences(false);
                                    DocumentBuilder db = dbf.newDocumentBuilder();
                                    InputSource is = new InputSource();
                                    is.setCharacterStream(new StringReader(xmlResponse));
                                    Document doc = db.parse(is);
                                    // Expects each promoted app as an app element with name, url
                                    // and image children.
                                    NodeList nodes = doc.getElementsByTagName("app");

                                    parseListTemp.clear();

                                    for (int i = 0; i < nodes.getLength(); i++) {

                                        Element element = (Element) nodes.item(i);
                                        AppItem item_data = new AppItem();
                                        item_data.setAppName(getElementText("name", element));
                                        item_data.setAppUrl(getElementText("url", element));
                                        item_data.setImgUrl(getElementText("image", element));

                                        parseListTemp.add(item_data);
                                    }

                                    ArrayList<AppItem> filteredList = loadUndownloadedApps
                                            (parseListTemp);

                                    // Example: a first feed with six apps, two of them installed,
                                    // leaves four, so appList gets those four. With three
                                    // installed only three remain, so all six unfiltered entries
                                    // go in and the exit dialog still has four.
                                    switch (parseStage) {
                                        case 0:
                                            parseStage++;

                                            if (filteredList.size() >= 4) {
                                                appList.addAll(filteredList);
                                            } else {

                                                appList.addAll(parseListTemp);
                                            }

                                            // The second feed is chained from here, so it always
                                            // starts after the first has parsed.
                                            xmlParsingUsingVolley(highAppsUrl);

                                            break;

                                        case 1:
                                            parseStage++;

                                            moreAppList.addAll(filteredList);
                                            // Schedules waitForNetwork, which builds the grid from
                                            // moreAppList if the connection still holds.
                                            uiHandler.postDelayed(waitForNetwork, 1000);


                                            break;

                                        // Any later response is ignored.
                                        case 2:


                                            break;
                                    }


                                } catch (Exception e1) {

                                    // Failures are only logged and parseStage keeps its value, so
                                    // no further feed is requested after a failed parse.
                                    Log.e(" Loading=====", " array size================== " + e1
                                            .getMessage());

                                    e1.printStackTrace();

                                }


                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only timeouts and missing connections are logged; other errors pass
                        // silently, and no error starts a retry.
                        if (error instanceof TimeoutError || error instanceof
                                NoConnectionError) {

                            Log.e("Info ", " Error in Parsing " + error
                                    .getMessage());
                        }
                    }
                }
                );


        // Each call creates a new RequestQueue for its single request.
        Volley.newRequestQueue(getApplicationContext()).add(request);

    }

    /**
     * Runs on uiHandler once a second while waiting. Online, it shows the grid if the second feed
     * has delivered, or starts the first feed if none was started, or otherwise does nothing and
     * stops polling until the parse chain posts it again. Offline, it counts misses.
     */
    private final Runnable waitForNetwork = new Runnable() {
        @Override
        public void run() {

            if (connectionDetector.isConnectingToInternet()) {

                if (moreAppList.size() != 0) {

                    progressBar.setVisibility(View.GONE);
                    gridAdapter = new MoreAppsAdapter(MainActivity.this, moreAppList,
                            screenWidth, screenHeight);
                    recyclerView.setAdapter(gridAdapter);
                    appsLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    netErrorText.setVisibility(View.GONE);
                    retryButton.setVisibility(View.INVISIBLE);
                    // This branch posts no further run, so polling ends here.
                    uiHandler.removeCallbacks(waitForNetwork);
                } else if (appList == null) {
                    appList = new ArrayList<>();
                    xmlParsingUsingVolley(appListUrl);
                }


            } else {
                retryCount = retryCount + 1;
                // At 25 misses the error text and retry button appear and the counter resets.
                if (retryCount == 25) {
                    netErrorText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // removeCallbacks clears only pending posts; the postDelayed below still
                    // schedules the next check, so polling goes on and the error display repeats
                    // after another 25 misses.
                    uiHandler.removeCallbacks(waitForNetwork);
                    retryCount = 0;
                }

                uiHandler.postDelayed(waitForNetwork, 1000);
            }


        }
    };


}
