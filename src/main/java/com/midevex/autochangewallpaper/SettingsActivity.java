/*
 * Lets the user pick how often the wallpaper changes and add pictures to a folder on external
 * storage, which it shows in a horizontal strip. onCreate reads the saved choices from
 * SharedPreferences, lists the folder into imageNames and wires two buttons. One button opens a
 * single-choice dialog that saves the interval in milliseconds along with its label; the other
 * opens a camera-or-gallery dialog. Both picture routes return through onActivityResult, which
 * saves a JPEG named by the current time into the folder, relists the folder and refreshes
 * ImagesAdapter. A banner ad is requested on resume when a connection was found at creation.
 */
package com.midevex.autochangewallpaper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

@SuppressLint("InflateParams")
public class SettingsActivity extends AppCompatActivity {
    int screenHeight, screenWidth;
    Toolbar toolbar;
    private SharedPreferences preferences;
    private Button animationTimeButton, addImageButton;
    private AlertDialog.Builder intervalDialogBuilder;
    private ArrayAdapter<String> intervalAdapter;
    RecyclerView recyclerView;
    ImagesAdapter imagesAdapter;
    private String imageDirPath;
    private File imageDir;
    /**
     * Holds the file names in imageDir, which ImagesAdapter reads by position. It is reassigned
     * after each saved picture, and it is null if the folder could not be listed.
     */
    private String[] imageNames;
    ConnectionDetector connectionDetector;
    boolean connected;
    /**
     * Index into intervalAdapter of the saved choice, used to preselect that row when the dialog
     * opens.
     */
    int selectedInterval;
    int selectedImage;
    public int counter = 0;
    AlertDialog.Builder cameraDialogBuilder;
    AlertDialog cameraDialog;
    Handler handler = new Handler();
    LinearLayout cameraOption, galleryOption;
    Context context;

    /**
     * Static so the camera branch of onActivityResult can find the output file. openCameraGallery
     * sets it just before launchCamera runs.
     */
    public static File cameraTempFile;
    Uri cameraUri;
    File tmpDir;
    Uri fileUri;

    /**
     * Shows the banner label and sizes the spacer through SplashScreen.dpToPx, which depends on
     * SplashScreen having set its static context. It then adds a new AdView to the banner frame
     * and requests an ad. Any exception is swallowed, so the screen works without an ad.
     */
    private void loadBannerAd() {
        try {
            TextView BannerText = (TextView) findViewById(R.id.textview_main);
            BannerText.setVisibility(View.VISIBLE);

            RelativeLayout reltext = (RelativeLayout) findViewById(R.id.bannerspace);
            // 5 dp converted by SplashScreen.dpToPx, for example 10 px on a screen whose xdpi is
            // 320.
            reltext.getLayoutParams().height = SplashScreen.dpToPx(5);
            AdView mAdView = new AdView(SettingsActivity.this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            FrameLayout layout = (FrameLayout) findViewById(R.id.banner);
            layout.addView(mAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Requires cameraUri to be set. The camera app writes the photo to that file, and request code
     * 1 routes the result to the camera branch of onActivityResult.
     */
    public void launchCamera() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            it.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        } else {
            File newFile = new File(cameraUri.getPath());
            // getUriForFile throws IllegalArgumentException unless a provider with the authority
            // packageName + ".provider" is declared and its configured paths cover the Tmp file.
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
            it.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }
        // Grants the receiving camera app read access to the URI it is given.
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting the intent only when some app can handle it avoids ActivityNotFoundException on
        // devices without a camera app.
        if (it.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(it, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                // Request code 0: picked from the gallery, 1: taken with the camera
                if (requestCode == 0) {
                    int scrHeight, scrWidth;
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    scrHeight = metrics.heightPixels;
                    scrWidth = metrics.widthPixels;
                    // RGB_565 stores 2 bytes per pixel instead of 4, and inSampleSize 2 halves
                    // each side. A 4000 x 3000 photo therefore decodes to 2000 x 1500 in about 6
                    // MB instead of about 48 MB.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 2;

                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    Bitmap original = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    // Scaled to exactly the screen size without keeping the aspect ratio, so 2000
                    // x 1500 becomes 1080 x 1920 on a portrait 1080 x 1920 screen.
                    Bitmap bitmap = Bitmap.createScaledBitmap(original, scrWidth, scrHeight, true);

                    File storeDirectory = new File(imageDirPath);
                    if (!storeDirectory.exists()) {
                        storeDirectory.mkdirs();
                    }
                    Date date = new Date();
                    File file = new File(imageDirPath + date.getTime() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    // Relisting replaces the array the adapter indexes, and notifyDataSetChanged
                    // then rebinds with the new count.
                    imageNames = imageDir.list();
                    imagesAdapter.notifyDataSetChanged();
                } else if (requestCode == 1) {
                    // The camera wrote to cameraTempFile through EXTRA_OUTPUT, so the returned
                    // Intent is not read. The file is loaded back at full resolution.
                    fileUri = Uri.fromFile(cameraTempFile);
                    Bitmap bitmap = null;
                    try {
                        // On an IOException bitmap stays null, so the compress call below throws
                        // into the outer catch and no file is saved.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    File storeDirectory = new File(imageDirPath);
                    if (!storeDirectory.exists()) {
                        storeDirectory.mkdirs();
                    }

                    Date date = new Date();
                    File file = new File(imageDirPath + date.getTime() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    imageNames = imageDir.list();
                    imagesAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        // Runs for every result, including cancelled ones and unknown request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        // Sets the toolbar background alpha to 40 of 255, about 16 percent opaque.
        toolbar.getBackground().setAlpha(40);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The navigation arrow, like the done menu item, only finishes the activity, because each
        // setting is saved at the moment it is chosen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.context = this;
        this.connectionDetector = new ConnectionDetector(this);
        // Connectivity is checked once here. onResume reuses this value, so later connectivity
        // changes do not affect banner loading.
        this.connected = connectionDetector.isConnectingToInternet();

        // Uses a private preferences file named after the package. selectedValue holds the
        // interval row index, timeintervel the delay in milliseconds and timeinterveltext the
        // button label.
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        selectedInterval = preferences.getInt("selectedValue", 0);
        selectedImage = preferences.getInt("chooseImageValue", 0);

        this.animationTimeButton = (Button) findViewById(R.id.animationtime);
        // Shows the label saved with the last choice, or the default text if none was made yet.
        this.animationTimeButton.setText(preferences.getString("timeinterveltext", "Animation time."));
        this.addImageButton = (Button) findViewById(R.id.addimage);
        this.recyclerView = (RecyclerView) findViewById(R.id.framesRecyclerView);
        this.recyclerView.setHasFixedSize(true);
        // One row that scrolls horizontally, so the pictures form a single strip.
        this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        // The path ends with a slash because file names are appended to it directly, both when
        // saving and when loading.
        this.imageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/autochangewallpaper/";
        this.imageDir = new File(imageDirPath);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        // list() returns null when the path is not a readable directory. The adapter is attached
        // only when the folder was listed, even empty, since getItemCount dereferences imageNames.
        this.imageNames = imageDir.list();
        this.imagesAdapter = new ImagesAdapter();
        if (imageNames != null) {
            recyclerView.setAdapter(imagesAdapter);
        }

        // The row order defines the indices that are saved as selectedValue and matched by the
        // switch in the dialog listener.
        this.intervalAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        intervalAdapter.add("1 Second");
        intervalAdapter.add("2 Seconds");
        intervalAdapter.add("3 Seconds");
        intervalAdapter.add("5 Seconds");
        intervalAdapter.add("10 Seconds");
        intervalAdapter.add("15 Seconds");
        intervalAdapter.add("30 Seconds");
        intervalAdapter.add("1 Minute");
        intervalAdapter.add("2 Minutes");
        intervalAdapter.add("3 Minutes");
        intervalAdapter.add("5 Minutes");
        intervalAdapter.add("10 Minutes");


        animationTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new builder is made on each click so the dialog preselects the current
                    // selectedInterval.
                    intervalDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
                    intervalDialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Each tap saves the choice immediately; the Ok button only closes the dialog.
                    intervalDialogBuilder.setSingleChoiceItems(intervalAdapter, selectedInterval, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("selectedValue", which);
                            selectedInterval = which;
                            // Maps the row index to milliseconds. For example, row 3 (5 Seconds)
                            // stores 5000 and row 7 (1 Minute) stores 60000, and the button text
                            // is updated to match.
                            switch (which) {
                                case 0:
                                    editor.putInt("timeintervel", 1000);
                                    editor.putString("timeinterveltext", "1 Second");
                                    animationTimeButton.setText("1 Second");
                                    break;
                                case 1:
                                    editor.putInt("timeintervel", 2000);
                                    editor.putString("timeinterveltext", "2 Seconds");
                                    animationTimeButton.setText("2 Seconds");
                                    break;
                                case 2:
                                    editor.putInt("timeintervel", 3000);
                                    editor.putString("timeinterveltext", "3 Seconds");
                                    animationTimeButton.setText("3 Seconds");
                                    break;
                                case 3:
                                    editor.putInt("timeintervel", 5000);
                                    editor.putString("timeinterveltext", "5 Seconds");
                                    animationTimeButton.setText("5 Seconds");
                                    break;
                                default:
                                    editor.putInt("timeintervel", 9000);
                                    editor.putString("timeinterveltext", "10 Seconds");
                                    animationTimeButton.setText("10 Seconds");
                                    break;
                                case 4:
                                    editor.putInt("timeintervel", 10000);
                                    editor.putString("timeinterveltext", "10 Seconds");
                                    animationTimeButton.setText("10 Seconds");
                                    break;
                                case 5:
                                    editor.putInt("timeintervel", 15000);
                                    editor.putString("timeinterveltext", "15 Seconds");
                                    animationTimeButton.setText("15 Seconds");
                                    break;
                                case 6:
                                    editor.putInt("timeintervel", 30000);
                                    editor.putString("timeinterveltext", "30 Seconds");
                                    animationTimeButton.setText("30 Seconds");
                                    break;
                                case 7:
                                    editor.putInt("timeintervel", 60000);
                                    editor.putString("timeinterveltext", "1 Minute");
                                    animationTimeButton.setText("1 Minute");
                                    break;
                                case 8:
                                    editor.putInt("timeintervel", 120000);
                                    editor.putString("timeinterveltext", "2 Minutes");
                                    animationTimeButton.setText("2 Minutes");
                                    break;
                                case 9:
                                    editor.putInt("timeintervel", 180000);
                                    editor.putString("timeinterveltext", "3 Minutes");
                                    animationTimeButton.setText("3 Minutes");
                                    break;
                                case 10:
                                    editor.putInt("timeintervel", 300000);
                                    editor.putString("timeinterveltext", "5 Minutes");
                                    animationTimeButton.setText("5 Minutes");
                                    break;
                                case 11:
                                    editor.putInt("timeintervel", 600000);
                                    editor.putString("timeinterveltext", "10 Minutes");
                                    animationTimeButton.setText("10 Minutes");
                                    break;
                            }
                            // commit writes synchronously, so the values are stored before this
                            // listener returns.
                            editor.commit();
                        }
                    });

                    AlertDialog intervalDialog = intervalDialogBuilder.create();
                    intervalDialog.show();
                    // Integer division runs first. A 1080 x 1920 screen gives a width of 216 x 4 =
                    // 864 and a height of 480 x 3 = 1440.
                    intervalDialog.getWindow().setLayout(screenWidth / 5 * 4, screenHeight / 4 * 3);

                } catch (Exception e) {
                }
            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCameraGallery();
            }
        });
    }

    /**
     * Indexes imageNames by position and loads each file from imageDirPath. It reads the
     * activity's fields directly, so they must be set before the RecyclerView binds.
     */
    public class ImagesAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
            // Inflated without a parent, so the item root gets no parent-derived layout params.
            // Only the inner ImageView's params are changed when the item is bound.
            View view = layoutInflater.inflate(R.layout.grid_item, null);
            ImageViewHolder imageViewHolder = new ImageViewHolder(view);
            return imageViewHolder;
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, final int position) {

            ViewGroup.LayoutParams viewLayoutParams = holder.imageView.getLayoutParams();
            // Cell size follows the screen. A 1080 x 1920 screen gives 1080 / 2.5 = 432 px wide
            // and 1920 / 4 = 480 px high.
            viewLayoutParams.width = (int) ((double) screenWidth / 2.5);
            holder.imageView.getLayoutParams().height = screenHeight / 4;

            holder.imageView.setPadding(12, 12, 12, 12);
            // The stub drawable shows while the file loads, and the app icon replaces a file that
            // fails to load.
            Glide.with(context).load("file:///" + imageDirPath + imageNames[position]).placeholder(R.drawable.ic_stub).error(R.drawable.icon).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            // This would throw if imageNames were null, which is why onCreate attaches the adapter
            // only after a successful listing.
            return imageNames.length;
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings_done) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        // Uses the connection state captured in onCreate, and requests a banner on every resume
        // while that state is true.
        if (connected) {
            loadBannerAd();
        }
        super.onResume();
    }

    public void openCameraGallery() {
        cameraDialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View cameraDialoglayout = inflater.inflate(R.layout.opencaremagarllerylayout, null);
        cameraDialogBuilder.setView(cameraDialoglayout);
        cameraDialogBuilder.setTitle(Html.fromHtml("<font color='#141414'>Choose</font>"));

        cameraOption = (LinearLayout) cameraDialoglayout.findViewById(R.id.OpenCamera);
        ViewGroup.LayoutParams viewgrouplayout = cameraOption.getLayoutParams();
        // Option rows are one third of the screen width tall and the icons are one sixth square.
        // On a 1080 px screen that gives 360 px rows and 180 px icons.
        viewgrouplayout.height = screenWidth / 3;

        galleryOption = (LinearLayout) cameraDialoglayout.findViewById(R.id.OpenGallery);
        viewgrouplayout = galleryOption.getLayoutParams();
        viewgrouplayout.height = screenWidth / 3;

        ImageView cameraIcon = (ImageView) cameraDialoglayout.findViewById(R.id.cameraimg);
        ViewGroup.LayoutParams cameraimg = cameraIcon.getLayoutParams();
        cameraimg.width = screenWidth / 6;
        cameraimg.height = screenWidth / 6;

        ImageView galleryIcon = (ImageView) cameraDialoglayout.findViewById(R.id.galleryimg);
        ViewGroup.LayoutParams galleryimg = galleryIcon.getLayoutParams();
        galleryimg.width = screenWidth / 6;
        galleryimg.height = screenWidth / 6;

        cameraDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        cameraDialog = cameraDialogBuilder.create();
        // Touching outside does not close the dialog; Cancel or a choice closes it.
        cameraDialog.setCanceledOnTouchOutside(false);
        // getButton returns null until the dialog is shown, so the button color is set in the show
        // listener.
        cameraDialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                cameraDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#141414"));
            }
        });
        cameraDialog.show();

        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cameraDialog.dismiss();
                tmpDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tmp");
                if (!tmpDir.exists()) {
                    tmpDir.mkdirs();
                }
                // The same file name is reused for every capture, so each photo replaces the
                // previous temporary one. onActivityResult then copies it into the wallpaper
                // folder under a new name.
                cameraTempFile = new File(tmpDir, "tmp.jpg");
                cameraUri = Uri.fromFile(cameraTempFile);
                launchCamera();

            }
        });
        galleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cameraDialog.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 0 sends the picked image URI to the gallery branch of
                // onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), 0);
            }
        });
    }
}
