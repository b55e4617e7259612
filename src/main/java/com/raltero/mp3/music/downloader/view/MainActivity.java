/*
 * Runs the app's single screen. It builds a Fetch download manager over OkHttp with its own
 * notification handling, swaps HomeFragment and DownloadFragment in one frame, and relays download
 * events to a FileAdapter while PreferencesManager keeps the saved list. startDownload stores a
 * title and thumbnail under the request id before enqueueing. The listener's onAdded turns them
 * into a persisted MyDownload, and later events only refresh the adapter and the media collection.
 * A notification tap returns through the launch intent or onNewIntent, where the file name is
 * matched to a saved title and passed to HomeFragment.playDirectory as a list index.
 */
package com.raltero.mp3.music.downloader.view;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.raltero.mp3.music.downloader.R;
import com.raltero.mp3.music.downloader.adapter.FileAdapter;
import com.raltero.mp3.music.downloader.listener.ActionListener;
import com.raltero.mp3.music.downloader.model.MediaScanner;
import com.raltero.mp3.music.downloader.model.MyDownload;
import com.raltero.mp3.music.downloader.model.PreferencesManager;
import com.raltero.mp3.music.downloader.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.DefaultFetchNotificationManager;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.DownloadNotification;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to FileAdapter as its ActionListener, so the adapter's row actions (pause, resume, retry,
 * remove, delete, play, complete) arrive here and are forwarded to Fetch and to the saved
 * configuration.
 */
public class MainActivity extends AppCompatActivity implements ActionListener {

    /**
     * Posts mRunnable for the double-back exit window in onBackPressed.
     */
    private Handler mHandler = new Handler();
    private Context mContext;
    /**
     * Set true by the first back press that has no panel, drawer or back stack to close; while
     * true, the next press exits the app.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Clears the exit flag once the 2000 ms delay from onBackPressed ends, so the two presses must
     * fall within that window.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    /**
     * Assigned once in initViews; the notification manager reads this field each time it is asked
     * for the instance, so it sees the value built there.
     */
    private Fetch mFetch;
    private MaterialToolbar mMaterialToolbar;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    /**
     * Obtained in initViews and reused by every callback that reads or saves the configuration and
     * download list.
     */
    private PreferencesManager mPreferencesManager;
    // Each enqueued request's id to the title and thumbnail that startDownload stored for it.
    private final Map<Integer, MyDownload> mStartedDownloads = new HashMap<>();

    /**
     * Rating prompt views: the outer relative layout is the visible overlay and also acts as a
     * tap-to-close backdrop; the inner constraint layout is the card.
     */
    private ConstraintLayout mRatingConstraintLayout;
    private RelativeLayout mRatingRelativeLayout;
    private MaterialRatingBar mMaterialRatingBar;
    private Button mRateCloseButton, mRateButton;
    /**
     * Built in initViews, prefilled with the saved downloads and updated from mFetchListener.
     */
    public FileAdapter mFileAdapter;

    /**
     * Request code for the permission request in onCreate; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    int PERMISSION_ALL = 1;
    /**
     * Order matters: onRequestPermissionsResult reads the grant results by position 0, 1 and 2,
     * matching this array.
     */
    String[] PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Only read in the enqueue error callback of startDownload, to choose between a permission
     * toast and a log line.
     */
    boolean mPermissionGranted = false;

    /**
     * The four parts are joined in onCreate and compared with the running package name.
     */
    String packageNamePart1 = "com.so";
    String packageNamePart2 = "p3.mp";
    String packageNamePart3 = "3.mus";
    String packageNamePart4 = "ic.downloader";

    /**
     * Volley queue that carries the remote configuration request issued in onCreate.
     */
    private RequestQueue mQueue;

    /**
     * Order matters. The layout is set first. Then the package check and the remote configuration
     * request run, ads are initialised and views and Fetch are built. Permissions are checked and
     * HomeFragment is added last, so every field it reads already exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Crash on purpose when the package name does not match the expected one
        if (getPackageName().compareTo(packageNamePart1 + packageNamePart2 + packageNamePart3 + packageNamePart4) != 0) {
            // compareTo is 0 only for an exact match, so any other name, including one differing
            // only in case, reaches this dereference and the NullPointerException stops onCreate
            // here.
            String data = null;
            data.getBytes();
        }


        mQueue = Volley.newRequestQueue(this);
            String url ="https://remote-config.example/app/a.json";

            // The response must hold a "rcontrol" array whose entries each carry urlimg, alert,
            // urlapp and test. A missing key throws JSONException, ending the loop at that entry
            // after earlier entries have already shown their dialogs.
            JsonObjectRequest configRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("rcontrol");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String url = jsonObject.getString("urlimg");
                            int alert = jsonObject.getInt("alert");
                            String appurl = jsonObject.getString("urlapp");
                            String test = jsonObject.getString("test");
                            // One dialog per entry, so an array of two entries with alert 1 stacks
                            // two dialogs.
                            Showalert(alert, url, appurl, test);

                        }
                    } catch(JSONException e){
                        e.printStackTrace();

                    }
                }

            }
                    , new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only logs; no dialog is shown and startup continues.
                    error.printStackTrace();
                }
            });
        mQueue.add(configRequest);
        mQueue.getCache().clear();


        // Starts the mobile ads SDK; the completion callback only logs and nothing waits on it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("TAG", "Init Complete");
            }
        });

        // initViews must run before initListeners, which attaches to the views it finds, and
        // before the intent handling below, which reads mPreferencesManager.
        initViews();
        initListeners();

        // When anything is missing the system dialog opens, and the answer arrives later in
        // onRequestPermissionsResult; until then mPermissionGranted stays false.
        if (!hasPermissions(MainActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, PERMISSION_ALL);
        } else {
            mPermissionGranted = true;
        }

        // These extras are set by updateNotification, so they are present only when the activity
        // is started from a download notification tap.
        Intent intent = getIntent();
        boolean startedFrom = intent.getBooleanExtra(Util.STARTED_FROM, false);
        String title = intent.getStringExtra(Util.FILE_NAME);

        // HomeFragment is added in both branches; only a notification launch with a file name also
        // tries to start playback.
        if (startedFrom && title != null) {

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frameLayout, new HomeFragment())
                    .commit();

            // Only the ".mp3" extension is cut, so "song.mp3" becomes "song" and "a.b.mp3" becomes
            // "a.b". It must then equal a stored MyDownload title exactly, and the first match wins.
            title = title.replaceFirst("\\.mp3$", "");
            int pos = -1;
            List<MyDownload> list = mPreferencesManager.getConfigData().getMyDownloadList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getTitle().equals(title)) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                final int finalPos = pos;
                // commit() applies the transaction later, so the fragment is looked up after a
                // one-second delay instead of at once, when it would not yet be in the frame.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeFragment homeFragment = (HomeFragment)
                                getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                        homeFragment.playDirectory(finalPos);
                    }
                }, 1000L);
            }

        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frameLayout, new HomeFragment())
                    .commit();
        }

    }

    /**
     * Finds the views, wires the drawer toggle, loads or creates the saved configuration and
     * builds Fetch and the adapter. The configuration must exist before the download location and
     * adapter read from it.
     */
    private void initViews() {
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navigation);
        mMaterialToolbar = findViewById(R.id.topAppBar);
        mRatingConstraintLayout = findViewById(R.id.rating_constraintLayout);
        mRatingRelativeLayout = findViewById(R.id.rating_relativeLayout);
        mMaterialRatingBar = findViewById(R.id.rate_ratingBar);
        mRateCloseButton = findViewById(R.id.ratingClose_button);
        mRateButton = findViewById(R.id.ratingRate_button);

        // Links the toolbar's navigation icon to the drawer; syncState sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                mMaterialToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_closed);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mPreferencesManager = PreferencesManager.getInstance(this);
        // A first run has no saved settings yet: they start with the download folder.
        if (mPreferencesManager.getConfigData() == null) {
            // Util.createDownloadFolder receives the standard Music directory name followed by a
            // SNAMP3 subfolder, and its result becomes the saved download location.
            mPreferencesManager.createConfigData(Util.createDownloadFolder("/" + Environment.DIRECTORY_MUSIC + "/SNAMP3", this));
        }
        // Copies the saved location into a static field on every start, so code reading
        // Util.DOWNLOAD_LOCATION follows the stored setting.
        Util.DOWNLOAD_LOCATION = mPreferencesManager.getConfigData().getDownloadLocation();

        // Downloads use a 30 s connect and 40 s read timeout, no HTTP cache, followed redirects
        // and no connection retry. Together with the Fetch retry settings below, a failed download
        // stays failed until onRetryDownload.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(40L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .cache(null)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(false)
                .build();

        // At most 3 downloads run at once. There is no automatic retry or retry on network return,
        // and files are not preallocated. Each file is fetched sequentially through the OkHttp
        // client above, under the namespace Util.FETCH_NAMESPACE.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setNamespace(Util.FETCH_NAMESPACE)
                .setNotificationManager(new DefaultFetchNotificationManager(MainActivity.this) {
                    @Override
                    public Fetch getFetchInstanceForNamespace(@NotNull String s) {
                        return mFetch;
                    }

                    @Override
                    public void updateNotification(@NotNull NotificationCompat.Builder builder, @NotNull DownloadNotification notification, @NotNull Context context) {
                        // Only the first post alerts; later progress updates to the same
                        // notification stay silent.
                        builder.setOnlyAlertOnce(true);
                        // The tap intent carries the notification title as the file name; onCreate
                        // or onNewIntent strips ".mp3" from it and matches it against saved
                        // titles.
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra(Util.STARTED_FROM, true);
                        intent.putExtra(Util.FILE_NAME, notification.getTitle());
                        // With SINGLE_TOP, a tap while this activity is on top is delivered to
                        // onNewIntent instead of creating a second instance.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The notification id as request code gives each download its own
                        // PendingIntent. FLAG_UPDATE_CURRENT swaps in the extras of that download's
                        // latest update.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, notification.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.setContentIntent(pendingIntent);
                        // The parent class fills in the rest of the notification after the content
                        // intent is set.
                        super.updateNotification(builder, notification, context);
                    }
                })
                .enableRetryOnNetworkGain(false)
                .setAutoRetryMaxAttempts(0)
                .setDownloadConcurrentLimit(3)
                .preAllocateFileOnCreation(false)
                .setHttpDownloader(new OkHttpDownloader(client, Downloader.FileDownloaderType.SEQUENTIAL))
                .build();

        mFetch = Fetch.Impl.getInstance(fetchConfiguration);
        // The adapter gets this activity as both context and ActionListener, then receives every
        // download saved so far.
        mFileAdapter = new FileAdapter(this, this);
        mFileAdapter.addPreviousDownloadedItems(mPreferencesManager.getConfigData().getMyDownloadList());

    }

    /**
     * Wires the drawer menu, the toolbar menu and the rating prompt controls found in initViews.
     */
    private void initListeners() {

        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.share) {
                    // Shares a text link to this app's own store page through the system chooser.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/html");
                    share.putExtra(Intent.EXTRA_SUBJECT, "All Musics");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(share, "Share"));

                } else if (menuItem.getItemId() == R.id.rate) {

                    // Both the rate item and the more-apps item open this app's own store page.
                    openApp(getPackageName());


                } else if (menuItem.getItemId() == R.id.more_apps) {
                    openApp(getPackageName());

                }
                // The drawer closes after any item, and returning true marks the item as selected.
                mDrawerLayout.closeDrawer(GravityCompat.START);

                return true;
            }
        });

        mMaterialToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.download_folder) {
                    // changeFragment adds DownloadFragment over the home screen with a back-stack
                    // entry, so back returns to home.
                    changeFragment(new DownloadFragment());
                }
                return true;
            }
        });

        mRatingRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the backdrop around the card hides the prompt without saving a rating.
                mRatingRelativeLayout.setVisibility(View.GONE);
            }
        });

        mRatingConstraintLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they do not reach the outer layout, which closes the dialog
                return true;
            }
        });

        mRateCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRatingRelativeLayout.setVisibility(View.GONE);
            }
        });

        mMaterialRatingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                // A rating of 4 or more opens the store at once. Lower ratings do nothing here,
                // and the value is saved only through the Rate button.
                if (rating >= 4) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            }
        });

        mRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rating of 0 means the bar was never touched, so nothing is saved or opened.
                if (mMaterialRatingBar.getRating() == 0) {
                    Toast.makeText(MainActivity.this, "Rate App First", Toast.LENGTH_SHORT).show();
                } else {
                    // Saving any nonzero rating makes the check in onCompleteDownload false from
                    // then on, so the prompt never reappears.
                    mPreferencesManager.getConfigData().setRating(mMaterialRatingBar.getRating());
                    mPreferencesManager.saveConfigData();

                    mRatingRelativeLayout.setVisibility(View.GONE);

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            }
        });

    }

    /**
     * A market: link opens the store app. Without a handler, startActivity throws
     * ActivityNotFoundException and the https store page opens in a browser instead.
     */
    private void openApp(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Compares classes only. Pressing the download-folder item twice adds one DownloadFragment;
     * the second press finds the same class on top and does nothing. A new fragment is added over
     * the current one and put on the back stack.
     */
    private void changeFragment(Fragment fragment) {
        Fragment check = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (!check.getClass().equals(fragment.getClass())) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frameLayout, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        boolean startedFrom = intent.getBooleanExtra(Util.STARTED_FROM, false);
        String title = intent.getStringExtra(Util.FILE_NAME);
        if (startedFrom && title != null) {
            title = title.replaceFirst("\\.mp3$", "");
            int pos = -1;
            List<MyDownload> list = mPreferencesManager.getConfigData().getMyDownloadList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getTitle().equals(title)) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                // DownloadFragment has no playDirectory, so it is swapped out for a fresh
                // HomeFragment before playback.
                if (fragment instanceof DownloadFragment) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frameLayout, new HomeFragment())
                            .commitNowAllowingStateLoss();
                    // Committed now, so the new HomeFragment is shown and plays below.
                    fragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                }
                // If the frame holds neither fragment type, or no title matched, the tap only
                // brings the activity forward.
                if (fragment instanceof HomeFragment) {
                    HomeFragment homeFragment = (HomeFragment) fragment;
                    homeFragment.playDirectory(pos);
                }
            }

        }

        // The parent call comes after the extras are handled; the activity's stored intent is not
        // replaced here.
        super.onNewIntent(intent);
    }

    /**
     * Back closes the first open layer in order: an expanded or anchored player panel, then the
     * drawer, then the top back-stack fragment. Only after those does the double-press exit apply.
     */
    @Override
    public void onBackPressed() {
        Fragment check = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (check instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) check;
            if (homeFragment.mSlidingUpPanelLayout != null &&
                    (homeFragment.mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                            homeFragment.mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                homeFragment.mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            }
        }

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                // finishAffinity also finishes activities below this one in the same task, so the
                // whole app leaves the screen.
                finishAffinity();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, this.getResources().getString(R.string.back_msg), Toast.LENGTH_SHORT).show();
            // A second press within 2000 ms finds the flag still true and exits; after that
            // mRunnable clears it and the toast shows again.
            mHandler.postDelayed(mRunnable, 2000);
        }
    }

    /**
     * Stops at the first permission not granted. A null context or array checks nothing and
     * returns true, and so does an empty array.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Answers the request made in onCreate; the flag turns true only when all three requested
     * permissions are granted, otherwise a toast reports it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_ALL) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = true;
            } else {
                Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                mPermissionGranted = false;
            }
        }
    }

    /**
     * mPreferencesManager is fetched again if it is null. The download listener is registered on
     * every resume so adapter updates follow Fetch while the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPreferencesManager == null) {
            mPreferencesManager = PreferencesManager.getInstance(this);
        }
        mFetch.addListener(mFetchListener);
    }

    @Override
    protected void onPause() {
        // Saves the configuration whenever the screen is left, so list and rating changes persist.
        super.onPause();
        mPreferencesManager.saveConfigData();
        mFetch.addListener(mFetchListener);
    }

    /**
     * AbstractFetchListener lets only the needed callbacks be overridden. Every callback below
     * refreshes the adapter row, and terminal ones also update the media collection.
     */
    private final FetchListener mFetchListener = new AbstractFetchListener() {

        @Override
        public void onAdded(@NonNull Download download) {
            // Thumbnail and title come from the current download that startDownload stored for
            // this download's request.
            MyDownload currentDownload = mStartedDownloads.remove(download.getId());
            // Combines what Fetch knows (id, url, file path, progress, numeric status) with the
            // thumbnail and title stored by startDownload into the record that is saved.
            MyDownload myDownload = new MyDownload(
                    download.getId(),
                    download.getUrl(),
                    download.getFile(),
                    download.getProgress(),
                    download.getStatus().getValue(),
                    currentDownload.getThumbnail(),
                    currentDownload.getTitle());

            // The new record is shown in the adapter, appended to the saved list and written to
            // storage straight away.
            mFileAdapter.addDownload(download, myDownload);
            mPreferencesManager.getConfigData().addMyDownloadList(myDownload);
            mPreferencesManager.saveConfigData();
        }

        @Override
        public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
            // Fetch gives ETA and speed only in onProgress, so this and the other state callbacks
            // pass the "unknown" constants instead.
            mFileAdapter.update(download, Util.UNKNOWN_REMAINING_TIME, Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCompleted(@NotNull Download download) {
            mFileAdapter.update(download, Util.UNKNOWN_REMAINING_TIME, Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            // The finished file is registered with the system media collection so other apps can
            // see it.
            Util.updateDownloadFileInMediaCollection(getApplicationContext(), download);
        }

        @Override
        public void onError(@NotNull Download download, @NotNull Error error, @Nullable Throwable throwable) {
            super.onError(download, error, throwable);
            mFileAdapter.update(download, Util.UNKNOWN_REMAINING_TIME, Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            Util.updateDownloadFileInMediaCollection(getApplicationContext(), download);
        }

        @Override
        public void onProgress(@NotNull Download download, long etaInMilliseconds, long downloadedBytesPerSecond) {
            // ETA is in milliseconds and speed in bytes per second, as Fetch reports them.
            mFileAdapter.update(download, etaInMilliseconds, downloadedBytesPerSecond);
        }

        @Override
        public void onPaused(@NotNull Download download) {
            mFileAdapter.update(download, Util.UNKNOWN_REMAINING_TIME, Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onResumed(@NotNull Download download) {
            mFileAdapter.update(download, Util.UNKNOWN_REMAINING_TIME, Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
        }

        @Override
        public void onCancelled(@NotNull Download download) {
            mFileAdapter.update(download, Util.UNKNOWN_REMAINING_TIME, Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            Util.updateDownloadFileInMediaCollection(getApplicationContext(), download);
        }

        @Override
        public void onRemoved(@NotNull Download download) {
            mFileAdapter.update(download, Util.UNKNOWN_REMAINING_TIME, Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            Util.updateDownloadFileInMediaCollection(getApplicationContext(), download);
        }

        @Override
        public void onDeleted(@NotNull Download download) {
            mFileAdapter.update(download, Util.UNKNOWN_REMAINING_TIME, Util.UNKNOWN_DOWNLOADED_BYTES_PER_SECOND);
            Util.updateDownloadFileInMediaCollection(getApplicationContext(), download);
        }
    };


    @Override
    public void onPauseDownload(int id) {
        // Fetch pauses the download, and the change comes back through onPaused to refresh the
        // row.
        mFetch.pause(id);
    }

    @Override
    public void onResumeDownload(int id) {
        mFetch.resume(id);
    }

    @Override
    public void onRemoveDownload(int id) {
        // Remove and delete make the same Fetch call and differ only in the flag passed to
        // removeMyDownloadList; both save the configuration afterwards.
        mFetch.remove(id);
        mPreferencesManager.getConfigData().removeMyDownloadList(id, false, getApplicationContext());
        mPreferencesManager.saveConfigData();
    }

    @Override
    public void onDeleteDownload(int id) {
        mFetch.remove(id);
        mPreferencesManager.getConfigData().removeMyDownloadList(id, true, getApplicationContext());
        mPreferencesManager.saveConfigData();
    }

    @Override
    public void onRetryDownload(int id) {
        // Fetch requeues the failed download; with automatic retries off, this is the only way a
        // failed download restarts.
        mFetch.retry(id);
    }

    @Override
    public void onPlayDownload(int id) {
        // playDirectory takes the index of the download in ConfigData's list, not its id.
        int pos = -1;
        List<MyDownload> list = mPreferencesManager.getConfigData().getMyDownloadList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                pos = i;
                break;
            }
        }
        // Playback starts only from DownloadFragment. popBackStackImmediate removes it at once, so
        // the HomeFragment added in onCreate is found in the frame right away. For example, id 17
        // stored at index 2 plays position 2.
        Fragment check = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        if (check instanceof DownloadFragment) {
            getSupportFragmentManager().popBackStackImmediate();
            HomeFragment homeFragment = (HomeFragment)
                    getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            homeFragment.playDirectory(pos);
        }
    }

    @Override
    public void onCompleteDownload(MyDownload download) {
        // Writes the finished record back into the saved list before the media update and the
        // rating check.
        mPreferencesManager.getConfigData().updateMyDownloadList(download);

        // Below Android 11 the file is scanned with MediaScanner; from Android 11 on it goes
        // through Util.updateDownloadFileInMediaCollection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            new MediaScanner(this, new File(download.getFile()));
        } else {
            Util.updateDownloadFileInMediaCollection(getApplicationContext(), download);
        }
        // The prompt view is changed through runOnUiThread, which runs it at once on the main
        // thread and posts it from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPreferencesManager.getConfigData().getRating() == 0
                        && mPreferencesManager.getConfigData().isRatingOneTime()) {
                    mRatingRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Clearing the one-time flag means the prompt is considered only for the first completed
        // download while no rating is saved.
        mPreferencesManager.getConfigData().setRatingOneTime(false);
        mPreferencesManager.saveConfigData();
    }

    /**
     * Records the selection as the current download with placeholder id -1, progress 0 and status
     * 0, then enqueues it only when no file exists at the target path. An existing file gives an
     * "Already Downloaded" toast, though the current download is still replaced.
     */
    public void startDownload(String by, String resUrl, String thumbnail, String selectedName) {
        String path = Util.getDownloadFilePath(getApplicationContext(), selectedName);
        File file = new File(path);
        mPreferencesManager.getConfigData()
                .setCurrentDownload(new MyDownload(
                        -1,
                        resUrl,
                        path,
                        0,
                        0,
                        thumbnail,
                        selectedName));
        if (!file.exists()) {

            final Request request = new Request(resUrl, path);
            request.setPriority(Priority.HIGH);
            request.setNetworkType(NetworkType.ALL);
            // The stash is keyed by the request's id, which is the id Fetch gives the matching
            // Download, so onAdded finds the title and thumbnail under that key.
            mStartedDownloads.put(request.getId(), mPreferencesManager.getConfigData().getCurrentDownload());

            // Success shows a toast. On failure, a denied permission gives a toast and anything
            // else is only logged, so the user sees nothing.
            mFetch.enqueue(request, new Func<Request>() {
                @Override
                public void call(@NotNull Request request) {
                    Toast.makeText(MainActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
                }
            }, new Func<Error>() {
                @Override
                public void call(@NotNull Error error) {
                    if (!mPermissionGranted) {
                        Toast.makeText(MainActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("Fetch Error:", error.toString());
                    }
                }
            });
        } else {
            Toast.makeText(this, "Already Downloaded", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Alert 1 shows a full-screen image dialog with close and open buttons. Alert 2 has only an
     * open button, and setCancelable(false) stops back presses from dismissing it. Any other alert
     * value shows nothing. Glide loads urlimg into the image.
     */
    private void Showalert(int alert, String urlimg, String appurl, String test) {

        if (alert == 1) {
            Dialog dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.custom_layout);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);

            ImageView btclose = dialog.findViewById(R.id.btn_close);
            ImageView img = dialog.findViewById(R.id.img1);
            CardView btopen = dialog.findViewById(R.id.btn_open);
            Glide.with(dialog.getContext()).load(urlimg).into(img);
            btclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btopen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open button passes appurl unchanged to ACTION_VIEW, so the system picks
                    // whichever app handles that URI.
                    Uri uri = Uri.parse(appurl); // missing 'http://' will cause crashed
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
            });
            dialog.show();

        } else if (alert == 2) {
            Dialog dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.custom_layout_two);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);

            ImageView img = dialog.findViewById(R.id.img_);
            TextView btopen = dialog.findViewById(R.id.btn_open);
            Glide.with(dialog.getContext()).load(urlimg).into(img);
            btopen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(appurl); // missing 'http://' will cause crashed
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                }
            });
            dialog.show();
        }

    }


}
