/*
 * Acts as the Java half of a cocos2d-x game: the native engine calls the static methods here, many
 * of which hop onto the UI thread through runOnUiThread on the activity instance saved in
 * onCreate, and results flow back through the native methods declared alongside them. Above the GL
 * view the activity layers several overlays: stacked WebViews, an opening-movie player, and
 * banner, rectangle and interstitial ad slots. Three parallel billing pipelines (main items, side
 * story, bonus story) each own an IabHelper, a SKU list and a details cache. A pipeline's
 * get...SkuDetailsList call must come first, because it creates the helper that its purchase and
 * consume steps then use. SDK lifecycle forwarding in onResume and onPause stays off until
 * onStartedGame configures the attribution SDKs and sets the initialized flag.
 */
package jp.co.welrovan.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.applovin.sdk.AppLovinSdk;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductAttrModel;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;
import com.igaworks.liveops.IgawLiveOps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrovan.ad.AdGenerationHelper;
import jp.co.welrovan.ad.AdmobInterstitialHelper;
import jp.co.welrovan.ad.AdmobNativeHelper;
import jp.co.welrovan.ad.AdmobRewardVideoHelper;
import jp.co.welrovan.ad.BaseHelper;
import jp.co.welrovan.ad.ChartboostHelper;
import jp.co.welrovan.ad.MovieAdFinishListener;
import jp.co.welrovan.otome.games.samuraibladeforeign.R;
import jp.co.moregames.InAppBilling.utils.IabException;
import jp.co.moregames.InAppBilling.utils.IabHelper;
import jp.co.moregames.InAppBilling.utils.IabResult;
import jp.co.moregames.InAppBilling.utils.Inventory;
import jp.co.moregames.InAppBilling.utils.Purchase;
import jp.co.moregames.InAppBilling.utils.SkuDetails;

import org.apache.commons.codec.binary.Base64;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Nearly all state is static, so native code can call static methods without an object handle.
 * These statics outlive a single activity instance, which lets createAdmobViews rebuild banners
 * and ads after the activity is recreated.
 */
public class MainActivity extends Cocos2dxActivity {

    static {
        // Runs when the class is first initialized, before onCreate, so the shared library holding
        // every native method below is loaded before any of them can be called.
        System.loadLibrary("cocos2dcpp");
    }

    // AdgAdType
    private static final int AdgAdType_rect = 1;
    /**
     * Tag values 1 to 5 pick the inflated container in initAdgRect's switch and are also handed to
     * AdGenerationHelper to name the slot, so they must stay distinct. The two interstitial tags
     * have close buttons, wired in onCreate to hide their slot again.
     */
    private static final int AdgAdType_inter_one = 2;
    private static final int AdgAdType_inter_two = 3;
    private static final int AdgAdType_header = 4;
    private static final int AdgAdType_footer = 5;

    private static final String TAG = "samuraibladeforeign::";

    public static final String onLaunchFromMessage = "onLaunchFromMessage";

    /**
     * Assigned in onCreate. Every static bridge method dereferences it, so none of them may run
     * before onCreate. After the activity is recreated it points to the newest instance.
     */
    private static MainActivity activity;
    private static Resources resource;

    /**
     * Vertical LinearLayout that holds the overlay WebViews. Each new child is pulled up over the
     * previous one with a negative bottom margin, so the views stack on top of each other instead
     * of sitting one below another.
     */
    private static LinearLayout mWebViewRoot;


    /**
     * Maps the tag id chosen by native code to its WebView. Entries are added and removed inside
     * runnables posted to the UI thread, and ServiceExist reads it.
     */
    private static HashMap<Integer, WebView> mWebViews = new HashMap<Integer, WebView>();
    /**
     * Screen size in pixels, captured once in onCreate and used only by the WebView placement
     * math.
     */
    private static int windowWidth;
    private static int windowHeight;
    /**
     * Example: on a 1080-pixel-wide screen the scale is 1080 / 320 = 3.375, so a 100-unit-wide box
     * becomes 337 pixels after the int cast.
     */
    private static float WEB_VIEW_CONTENT_SIZE = 320; // WebViewの基準幅 これを画面幅に合わせて拡大する


    /**
     * Filled by getSkuDetailsList and read by the main inventory, details and purchase listeners.
     * It stays null until the first getSkuDetailsList call has reached the UI thread.
     */
    private static ArrayList<String> skuList;
    private static ArrayList<String> skuListSideStory;
    private static ArrayList<String> skuListBonusStory;

    // リクエストコード
    private static final int RC_REQUEST = 1001;
    /**
     * Each code routes onActivityResult back to its own pipeline's helper. The codes must differ
     * from each other and from RC_REVIEW_MAIL, or results would reach the wrong handler.
     */
    private static final int RC_REQUEST_SIDESTORY = 1002;
    private static final int RC_REQUEST_BONUSSTORY = 1003;
    private static final int RC_REVIEW_MAIL = 10001;

    /**
     * Replaced by a new helper on every getSkuDetailsList call. purchaseProductId dereferences it,
     * so that call must come after a list request.
     */
    private static IabHelper mHelper;
    private static IabHelper mHelperSideStory;
    private static IabHelper mHelperBonusStory;

    /**
     * One dialog is shared by all three billing pipelines, so a dismiss from any one of them hides
     * a spinner that another pipeline may have shown.
     */
    private static ProgressDialog _progress;
    private static AdGenerationHelper adGenerationHelper = null;
    /**
     * Read from resources in onCreate and passed to every IabHelper built here.
     */
    private static String base64EncodedPublicKey;
    private static String _payload;
    private static String _payloadSideStory;
    private static String _payloadBonusStory;
    private static String GA_PROPERTY_ID;

    /**
     * Filled by getAllSkuDetails and keyed by SKU. The purchase listener looks an entry up only to
     * build the analytics event; if the entry is missing, that event is skipped and the purchase
     * is still handled.
     */
    private static HashMap<String, SkuDetails> skuDetailsList = new HashMap<String, SkuDetails>();
    private static HashMap<String, SkuDetails> skuDetailsListSideStory = new HashMap<String, SkuDetails>();
    private static HashMap<String, SkuDetails> skuDetailsListBonusStory = new HashMap<String, SkuDetails>();

    /**
     * Written each time getDeviceManufacturer runs; nothing else in the class reads it.
     */
    private static String deviceManufacturer_ = null;

    //{{ Google Analytics

    public static int GENERAL_TRACKER = 0;

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        /**
         * APP_TRACKER is built from the GA_PROPERTY_ID string; the other two are built from XML
         * tracker configs.
         */
        APP_TRACKER,    // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    /**
     * Lazily filled cache with one tracker per enum value. getTracker is synchronized, which
     * guards it.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Creates a tracker the first time a given enum value is requested and returns the cached one
     * after that. APP_TRACKER is built from GA_PROPERTY_ID, so onCreate must have loaded that id
     * before the first request; a tracker built earlier would keep a null id.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(GA_PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            // Advertising-id collection is switched on once at creation. The static senders below
            // switch it on again before each hit, which has the same effect.
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Sets the screen name on the shared tracker and then sends a view hit. The name stays on the
     * tracker, so later hits from it carry that name until a different one is set.
     */
    public static void sendGAScreenTracking(String screenName)
    {
        Tracker t = activity.getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName(screenName);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Also sets the screen name on the tracker first, so the event is attributed to that screen
     * and the name sticks for later hits.
     */
    public static void sendGAEventTracking(String screenName, String category, String action, String label, int value)
    {
        Tracker t = activity.getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName(screenName);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Sets no screen name, so this hit carries whichever name the last screen or event call left
     * on the tracker.
     */
    public static void sendGASocialTracking(String network, String action, String target)
    {
        Tracker t = activity.getTracker(TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.SocialBuilder()
                .setNetwork(network)
                .setAction(action)
                .setTarget(target)
                .build());
    }
    //}}

    //ビデオ再生のview
    private static VideoView mVideoView = null;
    //ビデオ再生のview root
    private static LinearLayout mVideoViewRoot = null;
    //ビデオの再生位置
    private static int seekPoint = 0;
    /**
     * Music-stream volume read when the movie starts and written back by stopOpeningMovie.
     */
    static private int old_volume = 0;

    //Admob Banner
    private static LinearLayout mAdmobHeaderViewRoot = null;
    private static LinearLayout mAdmobFooterViewRoot = null;
    private static AdView mAdmobHeaderView = null;
    private static AdView mAdmobFooterView = null;
    private static LinearLayout mAdmobRectViewRoot = null;
    /**
     * Remembered unit ids outlive the activity. createAdmobViews uses them to rebuild banners
     * after recreation, and a non-null id means that banner was shown at least once.
     */
    private static String mAdmobHeaderUnitId = null;
    private static String mAdmobFooterUnitId = null;
    private static AdmobInterstitialHelper mAdmobInterstitialHelper = null;

    /**
     * Created by initAdmobNativeAd. The lifecycle methods pause and resume it only when it is
     * non-null.
     */
    static public AdmobNativeHelper admobNativeHelper = null;
    static public String admobNativeRectUnitId = null;


    /**
     * Builds the overlay layers in z-order: views added later with addContentView are drawn above
     * earlier ones. The order is WebView frame, movie frame, banner frame (inside
     * createAdmobViews), then the five inflated ad layouts, which end up on top.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // ソフトウェア・キーボードは常に非表示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Resource strings are read first because getTracker and every IabHelper constructor
        // depend on these fields.
        base64EncodedPublicKey = getString(R.string.google_public_key);
        GA_PROPERTY_ID = getString(R.string.google_analytics_id);

        String is_test_mode = getString(R.string.adjust_is_test_mode);
        Log.i("Adjust::", "Adjust is_test_mode=" + is_test_mode);

        // Both utilities get the context here, before any bridge method can reach them.
        FileUtil.setContext(this);
        DebugUtil.init(this);
        resource = getResources();

        // ウィンドウサイズ
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // getSize reports the usable display area in pixels at this moment; it is not re-read
        // later, so a later change in window size does not reach the WebView math.
        Display disp = wm.getDefaultDisplay();
        Point screenSize = new Point();
        disp.getSize(screenSize);

        // Must be assigned before createAdmobViews and the layout code below, all of which use the
        // static reference rather than this.
        activity = this;
        windowWidth = screenSize.x;
        windowHeight = screenSize.y;

        final int wc = RelativeLayout.LayoutParams.WRAP_CONTENT;
        final int mp = RelativeLayout.LayoutParams.MATCH_PARENT;

        // Frame for the WebView stack. Its wrap_content params let the stack size itself to its
        // children.
        FrameLayout fl = new FrameLayout(activity);
        activity.addContentView(fl, new ViewGroup.LayoutParams(wc, wc));

        // Mainのviewを包むroot layout
        mWebViewRoot = new LinearLayout(activity);
        mWebViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mWebViewRoot.setOrientation(LinearLayout.VERTICAL);
        mWebViewRoot.setLayoutParams(new ViewGroup.LayoutParams(wc, wc));
        // The LinearLayout's own wrap_content size grows as WebViews are added. The negative
        // margins applied later keep that height close to a single child's height.
        fl.addView(mWebViewRoot);


        // movieのviewを包むroot layout
        FrameLayout moviefl = new FrameLayout(activity);
        // The movie frame fills the screen and is added after the WebView frame, so a playing
        // movie covers any open WebViews.
        moviefl.setLayoutParams(new ViewGroup.LayoutParams(mp, mp));
        activity.addContentView(moviefl, new ViewGroup.LayoutParams(mp, mp));

        // playOpeningMovie inflates into this root and stopOpeningMovie empties it.
        mVideoViewRoot = new LinearLayout(activity);
        mVideoViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mVideoViewRoot.setOrientation(LinearLayout.VERTICAL);
        mVideoViewRoot.setLayoutParams(new ViewGroup.LayoutParams(mp, mp));
        moviefl.addView(mVideoViewRoot);

        // Adgeneration
        adGenerationHelper = new AdGenerationHelper(this);

        // Admob Banner
        createAdmobViews();


        // Not cancelable by the user, so the spinner goes away only when dismissProgress runs.
        _progress = new ProgressDialog(this);
        _progress.setCancelable(false);
        _progress.setIndeterminate(true);
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Adgeneration
        addContentView(View.inflate(this, R.layout.adg_rect, null), new RelativeLayout.LayoutParams(mp, mp));
        // The ids that initAdgRect and the close buttons look up by findViewById come from these
        // inflated layouts. Each layout fills the screen and sits above everything added earlier.
        addContentView(View.inflate(this, R.layout.adg_interstitial_one, null), new RelativeLayout.LayoutParams(mp, mp));
        addContentView(View.inflate(this, R.layout.adg_interstitial_two, null), new RelativeLayout.LayoutParams(mp, mp));
        addContentView(View.inflate(this, R.layout.adg_header, null), new RelativeLayout.LayoutParams(mp, mp));
        addContentView(View.inflate(this, R.layout.adg_footer, null), new RelativeLayout.LayoutParams(mp, mp));

        // ここでクリックされてもClick無視する
        findViewById(R.id.adg_inter_one).setOnClickListener(new View.OnClickListener() {
            // Intentionally empty; only the side effect of registering a listener matters.
            public void onClick(View v) {
            }
        });
        // Registering a listener makes the container clickable, so a tap on the interstitial
        // background is consumed here instead of reaching the game view underneath.
        findViewById(R.id.adg_inter_two).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // The close buttons hide their slot by passing the same ad id and tag that were used to
        // show it.
        Button adgInterOneClose = findViewById(R.id.adg_inter_one_close);
        adgInterOneClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdgRect(false, activity.getString(R.string.adg_inter_one_adid), AdgAdType_inter_one);
            }
        });

        Button adgInterTwoClose = findViewById(R.id.adg_inter_two_close);
        adgInterTwoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdgRect(false, activity.getString(R.string.adg_inter_two_adid), AdgAdType_inter_two);
            }
        });

        // SDK初期化済みフラグ
        isInitializedSDK_ = false;

        // PermissionActivity
        PermissionActivity.setContext(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest launch intent
        // instead of the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
        // The reward-video helper exists only after initMovieAd has run, hence the null check.
        if (admobRewardVideoHelper != null) {
            admobRewardVideoHelper.start();
        }

        // Chartboost's lifecycle is forwarded unconditionally through static helper methods,
        // unlike the reward helper.
        ChartboostHelper.start(this);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");

        // Runs on every resume, so a device time-zone change made while the game was in the
        // background reaches the native side.
        setupTimezone();

        super.onResume();
        if (adGenerationHelper != null) {
            adGenerationHelper.resume();
        }

        // オープニングムービー再開
        resumeOpeningMovie();

        // Until onStartedGame sets the flag, these SDKs have not been configured, so the session
        // and resume calls are skipped.
        if(isInitializedSDK_) {
            IgawCommon.startSession(this);
            IgawLiveOps.resume(this);
            Adjust.onResume();
        }
        ChartboostHelper.resume(this);

        if (admobNativeHelper != null) {
            admobNativeHelper.resume();
        }

        if (admobRewardVideoHelper != null) {
            admobRewardVideoHelper.resume();
        }

    }


    @Override
    protected void onPause() {
        Log.i(TAG, "onPause()");

        if (adGenerationHelper != null) {
            adGenerationHelper.pause();
        }

        // オープニングムービーポーズ
        pauseOpeningMovie();

        // Mirrors the guard in onResume, so session end and pause are only sent for sessions that
        // were started.
        if(isInitializedSDK_) {
            IgawCommon.endSession();
            Adjust.onPause();
        }
        ChartboostHelper.pause(this);

        if (admobNativeHelper != null) {
            admobNativeHelper.pause();
        }

        if (admobRewardVideoHelper != null) {
            admobRewardVideoHelper.pause();
        }

        // The superclass pause runs last, after the movie position and the SDK states have been
        // saved.
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "--> onStop()");
        ChartboostHelper.stop(this);
        if (admobRewardVideoHelper != null) {
            admobRewardVideoHelper.stop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "--> onDestroy()");
        ChartboostHelper.destroy(this);

        if (admobRewardVideoHelper != null) {
            admobRewardVideoHelper.destroy();
        }

        // Only the main helper is disposed here. Nulling it sends any consume callback that
        // arrives later down the failure branch of its listener.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;

        // adGenerationHelper is created in onCreate, so it is non-null by this point.
        adGenerationHelper.clean();

        super.onDestroy();
    }

    /**
     * Routes results by request code to the matching pipeline's helper. If that helper is null,
     * the chain falls through to the later branches and ends in the superclass. A helper that does
     * not recognise the result also passes it to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        if (requestCode == RC_REQUEST && mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode == RC_REQUEST_SIDESTORY && mHelperSideStory != null) {
            if (!mHelperSideStory.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode == RC_REQUEST_BONUSSTORY && mHelperBonusStory != null) {
            if (!mHelperBonusStory.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else if (requestCode == RC_REVIEW_MAIL) {
            // レビュー送信結果
            Log.i("------------", "----------RC_REVIEW_MAIL---- resultCode = " + resultCode);
            // Reports success to native code whatever resultCode holds; the mail activity's
            // outcome is only logged.
            MainActivity.onSendMailResult(true);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Log.d(TAG, "onCreateView()");
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 surface with no
        // alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    /**
     * Collapses rapid back presses. Two presses before the UI thread runs both set it to true and
     * post two runnables; the first runnable goes back once and clears the flag, so the second
     * does nothing.
     */
    private boolean is_req_back_key = false;

    /**
     * While the recommendation WebView is showing, back key events are consumed here instead of
     * reaching the engine. The key-up event turns into one WebView back step.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting on ACTION_UP rather than ACTION_DOWN means one physical press triggers exactly
        // one back step.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

            // Recommend Web表示中はWebViewの戻るを行う
            if (RecmWebView.is_show) {
                is_req_back_key = true;
                Log.i("keydown", "KEYCODE_BACK=" + KeyEvent.KEYCODE_BACK + " event=" + event.getKeyCode());
                // goBack is posted to the UI thread because dispatchKeyEvent's caller does not
                // dictate where RecmWebView may be touched.
                MainActivity.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("", "onKeyDown: KEYCODE_BACK");
                        if (is_req_back_key) {
                            RecmWebView.goBack();
                            is_req_back_key = false;
                        }
                    }
                });
                // Returning true stops the superclass from also handling this back press.
                return true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && RecmWebView.is_show) {
            // The matching down event (and any repeat) is swallowed while the view is shown, so
            // the default back handling never sees half of a press.
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    public native void keyBackEvent();

    /**
     * Places a local HTML asset in a new transparent WebView. Left, width and height are scaled by
     * windowWidth / 320, but top is used in raw pixels. The float arguments are truncated to int
     * before scaling, so 10.7 becomes 10 and then 33 on a 1080-pixel screen.
     */
    public static void ServiceRequestLocalLeft(String load_file, float left, float top, float width, float height, int tag_id) {
        Log.d(TAG, "ServiceRequestLocalLeft:" + tag_id);

        final int l_tag_id = tag_id;
        final String l_load_file = load_file;
        final int l_left = (int) left;
        final int l_top = (int) top;
        final int l_width = (int) width;
        final int l_height = (int) height;

        // The view work is posted to the UI thread, so this method returns before the WebView
        // exists.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // A new WebView is built on every call; nothing is reused between tags.
                WebView v = new WebView(activity);
                v.setBackgroundColor(Color.TRANSPARENT); // 背景の透明化


                WebSettings webSettings = v.getSettings();
                // JavaScript is enabled for the bundled asset pages.
                webSettings.setJavaScriptEnabled(true);

                v.setHorizontalScrollBarEnabled(false);
                v.setVerticalScrollBarEnabled(false);

                // Only links using the custom scheme leave the app; every other URL loads inside
                // the WebView itself.
                v.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "shouldOverrideUrlLoading:" + url);

                        boolean result = false;
                        if (9 <= url.length() && url.substring(0, 9).equals("native://")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("native", "http")));
                            activity.startActivity(browserIntent);
                            result = true;
                        } else if (10 <= url.length() && url.substring(0, 10).equals("natives://")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("natives", "https")));
                            activity.startActivity(browserIntent);
                            result = true;
                        }
                        // false lets the WebView navigate to the URL itself.
                        return result;
                    }
                });
                // windowWidth is an int divided by a float constant, so this is float division.
                // Example: 1080 / 320 = 3.375.
                float scale = windowWidth / WEB_VIEW_CONTENT_SIZE;
                int v_width = (int) (l_width * scale);
                int v_height = (int) (l_height * scale);
                // Unlike the center variant, the vertical offset is not scaled.
                int v_top = l_top;
                int v_left = (int) (l_left * scale);

                Log.d(TAG, "windowWidth:" + windowWidth);
                Log.d(TAG, "windowHeight:" + windowHeight);
                Log.d(TAG, "l_width:" + l_width);
                Log.d(TAG, "l_height:" + l_height);
                Log.d(TAG, "v_width:" + v_width);
                Log.d(TAG, "v_height:" + v_height);
                Log.d(TAG, "v_top:" + v_top);
                Log.d(TAG, "v_left:" + v_left);

                final String url = String.format("file:///android_asset/%s.html", l_load_file);
                Log.d(TAG, "load url:" + url);
                v.loadUrl(url);

                // A repeated tag overwrites the map entry, so later lookups and removal reach only
                // the newest view for that tag.
                mWebViews.put(l_tag_id, v);

                // 下に押し下げ
                View last_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount() - 1);
                // The current last child gets a bottom margin equal to minus its height, so the
                // next child is laid out starting at the same y. Example: a 200-pixel-high view
                // gets bottomMargin -200. A view not yet measured reports height 0 and gets no
                // pull-up.
                if (last_view != null) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) last_view.getLayoutParams();
                    llp.bottomMargin = last_view.getHeight() * -1;
                    last_view.setLayoutParams(llp);
                }

                // 新たに追加
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v_width, v_height);
                // The margins are offsets from the position the vertical stack gives the child,
                // not absolute screen coordinates.
                lp.setMargins(v_left, v_top, 0, 0);
                v.setLayoutParams(lp);
                mWebViewRoot.addView(v);

            }
        });
    }


    /**
     * Same as ServiceRequestLocalLeft except that the box is positioned from the vertical screen
     * center, all four values are scaled, the left edge gets an extra 10 scaled units, and every
     * link leaves the app.
     */
    public static void ServiceRequestLocalCenter(String load_file, float left, float top, float width, float height, int tag_id) {
        Log.d(TAG, "ServiceRequestLocalCenter:" + tag_id);

        final int l_tag_id = tag_id;
        final String l_load_file = load_file;
        final int l_left = (int) left;
        final int l_top = (int) top;
        final int l_width = (int) width;
        final int l_height = (int) height;

        // Posted to the UI thread like the left variant, so the view appears after this method
        // returns.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                WebView v = new WebView(activity);
                v.setBackgroundColor(Color.TRANSPARENT); // 背景の透明化

                WebSettings webSettings = v.getSettings();
                webSettings.setJavaScriptEnabled(true);

                v.setHorizontalScrollBarEnabled(false);
                v.setVerticalScrollBarEnabled(false);

                v.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.d(TAG, "shouldOverrideUrlLoading:" + url);
                        String call_url = url;
                        if (6 <= url.length() && url.substring(0, 6).equals("native")) {
                            call_url = call_url.replaceFirst("native", "http");

                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(call_url));
                        activity.startActivity(browserIntent);
                        // Always true, so this WebView never navigates to a clicked link itself.
                        return true;
                    }
                });
                float scale = windowWidth / WEB_VIEW_CONTENT_SIZE;
                int v_width = (int) (l_width * scale);
                int v_height = (int) (l_height * scale);
                // Example with windowHeight 1920, scale 3.375 and top -50: 960 + (-168.75) =
                // 791.25, cast to 791.
                int v_top = (int) (windowHeight / 2.0f + l_top * scale);
                // Example with left 0 and scale 3.375: 0 + 33.75, cast to 33.
                int v_left = (int) (l_left * scale + 10 * scale);  //ここだけ10pxのマージン

                Log.d(TAG, "windowWidth:" + windowWidth);
                Log.d(TAG, "windowHeight:" + windowHeight);
                Log.d(TAG, "l_width:" + l_width);
                Log.d(TAG, "l_height:" + l_height);
                Log.d(TAG, "v_width:" + v_width);
                Log.d(TAG, "v_height:" + v_height);
                Log.d(TAG, "v_top:" + v_top);
                Log.d(TAG, "v_left:" + v_left);

                final String url = String.format("file:///android_asset/%s.html", l_load_file);
                Log.d(TAG, "load url:" + url);
                v.loadUrl(url);

                mWebViews.put(l_tag_id, v);

                // 下に押し下げ
                View last_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount() - 1);
                // Same pull-up as the left variant, keeping the previous child underneath the new
                // one.
                if (last_view != null) {
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) last_view.getLayoutParams();
                    llp.bottomMargin = last_view.getHeight() * -1;
                    last_view.setLayoutParams(llp);
                }

                // 新たに追加
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(v_width, v_height);
                lp.setMargins(v_left, v_top, 0, 0);
                v.setLayoutParams(lp);
                mWebViewRoot.addView(v);
            }
        });
    }

    /**
     * Returns 1 or 0, since the native side takes an int. The map entry is added inside a posted
     * runnable, so a check made right after a request call can still return 0.
     */
    public static int ServiceExist(int tag) {
        Log.d(TAG, "ServiceExist:" + tag);
        return mWebViews.containsKey(tag) ? 1 : 0;
    }

    public static void ServiceRemove(int tag) {
        Log.d(TAG, "ServiceRemove:" + tag);

        final int l_tag = tag;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // An unknown or already removed tag leaves the layout untouched.
                WebView v = mWebViews.get(l_tag);
                if (v != null) {
                    mWebViewRoot.removeView(v);
                    mWebViews.remove(l_tag);

                    // 下から形状を元に戻す
                    View last_view = mWebViewRoot.getChildAt(mWebViewRoot.getChildCount() - 1);
                    // Only the new last child is restored. Its negative margin from the earlier
                    // pull-up is reset to 0, so it again takes up its full height.
                    if (last_view != null) {
                        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) last_view.getLayoutParams();
                        llp.bottomMargin = 0;
                        last_view.setLayoutParams(llp);
                    }

                }
            }
        });
    }

    /**
     * Posts a confirmation dialog. Yes calls the native cocosEnd, No just closes the dialog, and
     * the text is fixed in English.
     */
    public static void showAidExit() {
        Log.i(TAG, "showAidExit()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("End of application")
                        .setMessage("Are you sure you want to exit the application?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.cocosEnd();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });
    }

    public native void cocosEnd();

    public native void showAfterBanner(boolean isShow);

    /**
     * Decides by screen size rather than by any device flag. Old platforms use the screen-size
     * bucket, newer ones the smallest width in dp.
     */
    public static boolean isTablet() {
        final Context context = activity.getApplicationContext();
        final Resources r = context.getResources();
        final Configuration configuration = r.getConfiguration();
        final boolean isTablet;

        // smallestScreenWidthDp exists only from HONEYCOMB_MR2 on, so older versions fall back to
        // the screenLayout size bits.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            // スクリーンサイズがLARGE未満はタブレットと判定させない
            final int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Buckets SMALL and NORMAL count as phone; LARGE and above count as tablet.
            if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                isTablet = false;
            } else {
                isTablet = true;
            }

        } else {
            // 幅が600dp未満ならタブレットと判定させない
            final int smallestScreenWidthDp = configuration.smallestScreenWidthDp;
            // Example: 360 dp is a phone and 600 dp is a tablet; exactly 600 counts as tablet.
            if (smallestScreenWidthDp < 600) {
                isTablet = false;
            } else {
                isTablet = true;
            }
        }
        Log.i(TAG, "  isTablet = " + isTablet);
        return isTablet;
    }


    /**
     * urlType is not used. The URL is opened with ACTION_VIEW from the UI thread, so a handler app
     * chooses how to show it.
     */
    public static void goURL(final String urlName, int urlType) {
        Log.d(TAG, "samuraibladeforeign::goURL");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlName));
                activity.startActivity(browserIntent);
            }
        });
    }


    /**
     * Writes the raw bytes to saveFilePath on the UI thread. The public pictures directory is
     * created with a single mkdir if it is missing, but the target path is used as given and need
     * not lie inside it. Write errors are only logged.
     */
    public static void saveStill(final byte[] data, final String saveFilePath) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File saveFile = new File(saveFilePath);
                if (!savePath.exists()) {
                    savePath.mkdir();
                }
                // try-with-resources closes the stream even when write throws.
                try (FileOutputStream fos = new FileOutputStream(saveFile)) {
                    fos.write(data);
                } catch (Exception e) {
                    Log.e("Debug", e.getMessage());
                }
            }
        });

    }

    /**
     * Unlike goURL, starts the activity directly on the calling thread.
     */
    public static void launchUrl(String path) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        activity.startActivity(i);
    }


    /**
     * Plays the bundled movie full-screen in the movie root. The lang argument is not used, and
     * volume scales the current music volume. The native side hears openingMovieEnd either when
     * playback completes or, if skipping is enabled, when the frame is tapped.
     */
    public static void playOpeningMovie(int i_isEnableSkip, float volume, int lang) {

        // The native side passes a boolean as an int: any non-zero value enables skipping.
        final boolean isEnableSkip = (i_isEnableSkip != 0);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int mp = RelativeLayout.LayoutParams.MATCH_PARENT;
                FrameLayout fl = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.movie_layout, null);
                fl.setLayoutParams(new ViewGroup.LayoutParams(mp, mp));
                // Added to the movie root; stopOpeningMovie later removes every child of that root
                // in one call.
                mVideoViewRoot.addView(fl);

                mVideoView = fl.findViewById(R.id.movie_videoView);

                // 言語に関わらず英語版を再生
                int raw_movie = R.raw.opening_movie_en;

                // Builds an android.resource URI from the package name and the raw resource id,
                // which VideoView can open directly.
                String filepath = "android.resource://" + activity.getPackageName() + "/" + raw_movie;
                Log.i(TAG, "filepath = " + filepath + " isEnableSkip: " + isEnableSkip);

                fl.setBackgroundColor(Color.TRANSPARENT); // 背景の透明化

                // 音量操作 現在の音量にvolumeを掛けた値にする
                AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // Example: a stored volume of 10 with volume 0.5 sets the stream to 5. The product
                // is truncated by the int cast, so 0.35 of 10 gives 3.
                old_volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                manager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        (int) (old_volume * volume),
                        0);

                // Puts the video surface above the GL surface of the game view; stopOpeningMovie
                // turns this off again.
                mVideoView.setZOrderMediaOverlay(true);
                mVideoView.setVideoPath(filepath);
                // 再生準備ができたとき
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // Playback starts only once the player is prepared; starting before that point
                    // would have no content to play.
                    public void onPrepared(MediaPlayer mp) {
                        mVideoView.start();
                    }
                });
                // 再生が終わったとき
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // Completion cleans up first and then tells native code. A tap-to-skip takes
                    // the same path.
                    public void onCompletion(MediaPlayer mp) {
                        stopOpeningMovie();
                        activity.openingMovieEnd();
                    }
                });

                // スキップ可能なら movie_layoutのframe クリックで終了
                if (isEnableSkip) {
                    // Only the frame inside the inflated layout receives taps, and only when
                    // skipping is enabled.
                    LinearLayout frame = fl.findViewById(R.id.movie_frame);
                    frame.setClickable(true);

                    frame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "  onClick");
                            stopOpeningMovie();
                            activity.openingMovieEnd();
                        }
                    });
                }


            }
        });
    }

    public native void openingMovieEnd();

    /**
     * Restores the saved music volume, stops and drops the VideoView, resets the seek point and
     * clears the movie root. It can run from completion, skip or native code, and the null check
     * keeps a repeated call from failing on the view.
     */
    public static void stopOpeningMovie() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // 音量戻す
                AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // Restores the volume even if no movie is playing, which writes back whatever
                // old_volume last held.
                manager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        old_volume,
                        0);

                if (mVideoView != null) {
                    mVideoView.setZOrderMediaOverlay(false);
                    mVideoView.stopPlayback();
                    mVideoView = null;
                }
                // Resetting the seek point stops a later resume from seeking a new movie to the
                // old position.
                seekPoint = 0;
                mVideoViewRoot.removeAllViews();
            }
        });
    }

    /**
     * Records the playback position so resumeOpeningMovie can seek back to it. onPause and
     * onResume call the two methods, and both post to the UI thread, so they run in call order.
     */
    public static void pauseOpeningMovie() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mVideoView != null) {
                    seekPoint = mVideoView.getCurrentPosition();
                }
            }
        });
    }

    public static void resumeOpeningMovie() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mVideoView != null) {
                    // Only seeks; playback is not restarted here.
                    mVideoView.seekTo(seekPoint);
                }
            }
        });
    }


    /**
     * Picks the container inflated in onCreate that matches the tag and hands it to
     * AdGenerationHelper. Tags 1 to 3 are set up as rectangles, 4 as the header banner and 5 as
     * the footer banner. Any other tag, or a missing helper, does nothing.
     */
    static void initAdgRect(final String location_id, final int tag) {
        Log.i("Adgeneration", "initAdgRect() location_id = " + location_id);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (adGenerationHelper != null) {
                    switch (tag) {
                        case AdgAdType_rect: {
                            final RelativeLayout ad_container = MainActivity.activity.findViewById(R.id.adg_rect);
                            adGenerationHelper.initRectangle(location_id, ad_container, AdgAdType_rect);
                            break;
                        }
                        case AdgAdType_inter_one: {
                            final RelativeLayout ad_container = MainActivity.activity.findViewById(R.id.adg_inter_one);
                            adGenerationHelper.initRectangle(location_id, ad_container, AdgAdType_inter_one);
                            break;
                        }
                        case AdgAdType_inter_two: {
                            final RelativeLayout ad_container = MainActivity.activity.findViewById(R.id.adg_inter_two);
                            adGenerationHelper.initRectangle(location_id, ad_container, AdgAdType_inter_two);
                            break;
                        }
                        case AdgAdType_header: {
                            final RelativeLayout ad_container = MainActivity.activity.findViewById(R.id.adg_header);
                            adGenerationHelper.initBannerHeader(location_id, ad_container, AdgAdType_header);
                            break;
                        }
                        case AdgAdType_footer: {
                            final RelativeLayout ad_container = MainActivity.activity.findViewById(R.id.adg_footer);
                            adGenerationHelper.initBannerFooter(location_id, ad_container, AdgAdType_footer);
                            break;
                        }
                    }
                }
            }
        });
    }


    /**
     * Shows or hides a slot through the helper on the UI thread. runOnUiThread runs at once when
     * already on that thread, so the close buttons take effect immediately.
     */
    static void showAdgRect(final boolean isShow, final String location_id, final int tag) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (adGenerationHelper != null) {
                    adGenerationHelper.showRectangle(isShow, location_id, tag);
                }
            }
        });
    }


    /**
     * Schedules a notification pushTimeSec seconds from now under the given label. Example: 3600
     * adds 3,600,000 ms.
     */
    public static void RequestLocalPush(int pushTimeSec, String message, String label)
    {
        long time = new Date().getTime();
        // The product pushTimeSec * 1000 is computed in int before it is added to the long, so the
        // delay must stay at or below 2147483 seconds.
        time += pushTimeSec * 1000;
        Log.i(TAG, "scheduleLocalNotification::" + new Date(time));
        // A request with the same label is passed to LocalPushManager, which decides how labels
        // map to notifications.
        LocalPushManager manager = LocalPushManager.getInstance(activity);
        manager.setLocalPush(label, message, time);
    }

    /**
     * Cancels by the label used when scheduling.
     */
    public static void CancelLocalPush(String label)
    {
        LocalPushManager manager = LocalPushManager.getInstance(activity);
        manager.resetLocalPush(label);
    }

    public native void addTicket(final int count);

    /**
     * Returns 0 when the package cannot be looked up.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    //adgeneration
    public static void showAdgenerationHeader() {
        Log.i(TAG, "showAdgenerationHeader()");
        // The outer post plus the one inside showAdgRect means the helper call lands on the UI
        // thread whichever thread called this.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showAdgRect(true, activity.getString(R.string.adg_banner_header_adid), AdgAdType_header);
            }
        });
    }

    public static void hideAdgenerationHeader() {
        Log.i(TAG, "hideAdgenerationHeader()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showAdgRect(false, activity.getString(R.string.adg_banner_header_adid), AdgAdType_header);
            }
        });
    }

    public static void showAdgenerationFooter() {
        Log.i(TAG, "showAdgenerationFooter()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showAdgRect(true, activity.getString(R.string.adg_banner_footer_adid), AdgAdType_footer);
            }
        });
    }

    public static void hideAdgenerationFooter() {
        Log.i(TAG, "hideAdgenerationFooter()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showAdgRect(false, activity.getString(R.string.adg_banner_footer_adid), AdgAdType_footer);
            }
        });
    }

    /**
     * Sets up only the second interstitial slot, using its ad id string; show and close for that
     * slot use the same id and tag.
     */
    public static void initAdgenerationInterstatial() {
        Log.i(TAG, "initAdgenerationInterstatial()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                initAdgRect(activity.getString(R.string.adg_inter_two_adid), AdgAdType_inter_two);
            }
        });
    }

    public static void showAdgenerationInterstatial() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showAdgRect(true, activity.getString(R.string.adg_inter_two_adid), AdgAdType_inter_two);
            }
        });
    }

    public native static void onSuccessGetProductId(String[] productIds, String[] titles, String[] descs, String[] prices);
    public native static void onPurchase(String productId);

    /**
     * Starts the main pipeline. The SKU list is copied and a new IabHelper is created and set up.
     * On success the owned purchases are queried, which leads through mGotInventoryListener to
     * consumption and then to getAllSkuDetails. A setup failure only dismisses the spinner, so
     * native code gets no product callback.
     */
    public static void getSkuDetailsList(final String list[])
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Capture SKU to product id
                showProgress("");
                // The list replaces any earlier one, so the purchase listener only recognises SKUs
                // from the latest request.
                skuList = new ArrayList<String>();
                int size = list.length;
                for (int i = 0;  i < size; ++i) {
                    skuList.add(list[i]);
                }

                // A new helper is built on every call, so purchaseProductId uses the most recent
                // one.
                mHelper = new IabHelper(activity, base64EncodedPublicKey);
                mHelper.enableDebugLogging(false);

                Log.d(TAG, "samuraibladeforeign::Starting setup.");
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "samuraibladeforeign::Setup finished.");

                        // Setup can fail, for example when the billing service is unavailable. The
                        // spinner shown above is the only thing undone.
                        if (!result.isSuccess()) {
                            // セットアップ失敗
                            dismissProgress();
                            return;
                        }

                        // 所持アイテムの問い合わせ
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                });
            }
        });
    }

    public native static void onSuccessGetSideStoryProductId(String[] productIds, String[] titles, String[] descs, String[] prices);

    /**
     * Side-story counterpart of getSkuDetailsList, with its own list, helper and listener. A setup
     * failure here also only dismisses the spinner.
     */
    public static void getSideStorySkuDetailsList(final String list[])
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Capture SKU to product id
                showProgress("");
                skuListSideStory = new ArrayList<String>();
                int size = list.length;
                for (int i = 0;  i < size; ++i) {
                    skuListSideStory.add(list[i]);
                }

                // A separate helper per pipeline keeps each one's setup, queries and request code
                // independent.
                mHelperSideStory = new IabHelper(activity, base64EncodedPublicKey);
                mHelperSideStory.enableDebugLogging(false);

                Log.d(TAG, "samuraibladeforeign::Starting setup.");
                mHelperSideStory.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "samuraibladeforeign::Setup finished.");

                        if (!result.isSuccess()) {
                            // セットアップ失敗
                            dismissProgress();
                            return;
                        }

                        // 所持アイテムの問い合わせ
                        mHelperSideStory.queryInventoryAsync(mGotSideStoryInventoryListener);
                    }
                });
            }
        });
    }

    public native static void onSuccessGetBonusStoryProductId(String[] productIds, String[] titles, String[] descs, String[] prices);

    /**
     * Bonus-story counterpart. The only other difference from the side-story version is that the
     * helper's debug logging is on.
     */
    public static void getBonusStorySkuDetailsList(final String list[])
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Capture SKU to product id
                showProgress("");
                skuListBonusStory = new ArrayList<String>();
                int size = list.length;
                for (int i = 0;  i < size; ++i) {
                    skuListBonusStory.add(list[i]);
                }

                mHelperBonusStory = new IabHelper(activity, base64EncodedPublicKey);
                mHelperBonusStory.enableDebugLogging(true);

                Log.d(TAG, "samuraibladeforeign::Starting setup.");
                mHelperBonusStory.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "samuraibladeforeign::Setup finished.");

                        if (!result.isSuccess()) {
                            // セットアップ失敗
                            dismissProgress();
                            return;
                        }

                        // 所持アイテムの問い合わせ
                        mHelperBonusStory.queryInventoryAsync(mGotBonusStoryInventoryListener);
                    }
                });
            }
        });
    }


    /**
     * Handles owned but unconsumed purchases found at startup. Each SKU in skuList that has a
     * purchase is queued for consumption whether or not its payload checks out. Native code is
     * told true or false per SKU, and the queue is then consumed in one call before the price
     * details are fetched.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "samuraibladeforeign::Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                // On failure nothing is consumed and getAllSkuDetails is not called, so native
                // code receives no product list for this attempt.
                Log.d(TAG, "samuraibladeforeign::Query inventory finished. failure");
                // 失敗
                dismissProgress();
                return;
            }

            List<Purchase> list = new ArrayList<Purchase>();
            Log.d(TAG, "samuraibladeforeign::Query inventory was successful.");
            // Only SKUs in the requested list are examined; purchases of other SKUs in the
            // inventory are left alone.
            for (int i = 0; i < skuList.size(); i++)
            {
                String lc_productID = skuList.get(i);
                Log.d(TAG, "samuraibladeforeign::before request comsume:" + lc_productID);
                // Returns null when this SKU has no outstanding purchase.
                Purchase purchase = inventory.getPurchase(lc_productID);
                Log.d(TAG, "samuraibladeforeign::before request comsume:" + purchase);
                if (purchase != null) {
                    Log.d(TAG, "samuraibladeforeign::We have purchase. Consuming it." + lc_productID);
                    // 消費されていない製品があるので消費処理を行う
                    list.add(purchase);

                    // The payload stored by createPayload when the purchase flow started must
                    // equal the one Play returned.
                    if (verifyDeveloperPayload(purchase)) {
                        Log.d(TAG, "samuraibladeforeign::server_update::valid payload");
                        // アイテムをゲームに返す
                        MainActivity.onFinishedPurchase(true, lc_productID);

                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try{
                            // Code for the analytics tracking
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");

                            // Details may be missing for this SKU; the analytics call is then
                            // skipped and the grant above still stands.
                            SkuDetails item = inventory.getSkuDetails(lc_productID);
                            if (item != null && purchase != null) {
                                String in_app_purchase_data = purchase.getOriginalJson();
                                String in_app_data_signature = TextUtils.isEmpty(purchase.getSignature()) ? "test" : purchase.getSignature();
                                in_app_data_signature = !TextUtils.isEmpty(in_app_data_signature) ? in_app_data_signature : "test";
                                if (item != null)
                                {
                                    // The currency is passed as the fixed string "JPY" alongside
                                    // the store's price string.
                                    CBAnalytics.trackInAppGooglePlayPurchaseEvent(item.getTitle(),
                                            item.getDescription(),
                                            item.getPrice(),
                                            "JPY",
                                            purchase.getSku(),
                                            in_app_purchase_data,
                                            in_app_data_signature);
                                }
                            }

                        } catch (Exception ex){
                            Log.d(TAG, ex.getMessage());
                        }
                    } else {
                        // アイテムをゲームに返さない
                        Log.d(TAG, "samuraibladeforeign::server_update::invalid payload");
                        // On a mismatch the stored payload for this SKU is cleared to "". The
                        // purchase stays in the consume list, so it is consumed without native
                        // code granting the item.
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString(lc_productID + "payload", "");
                        edit.commit();

                        MainActivity.onFinishedPurchase(false, lc_productID);
                    }
                }
            }

            // Consumption is batched into one asynchronous call; an empty list is passed as well
            // when nothing is owned.
            showProgress("", "処理中...");
            mHelper.consumeAsync(list, mConsumeMultiFinishedListener);

            // Product details are requested right after starting consumption, without waiting for
            // its result.
            getAllSkuDetails();
        }
    };

    /**
     * Side-story counterpart of mGotInventoryListener. Unlike the main version, a failed query
     * also sends null arrays to native code so the game can stop waiting.
     */
    static IabHelper.QueryInventoryFinishedListener mGotSideStoryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "samuraibladeforeign::Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "samuraibladeforeign::Query inventory finished. failure");
                // 失敗
                dismissProgress();

                // All four arrays are null, which the native side must read as no products.
                onSuccessGetSideStoryProductId(
                        null, //productIds
                        null, //titles
                        null, //descs
                        null  //prices
                );
                return;
            }

            List<Purchase> list = new ArrayList<Purchase>();
            Log.d(TAG, "samuraibladeforeign::Query inventory was successful.");
            for (int i = 0; i < skuListSideStory.size(); i++)
            {
                String lc_productID = skuListSideStory.get(i);
                Log.d(TAG, "samuraibladeforeign::before request comsume:" + lc_productID);
                Purchase purchase = inventory.getPurchase(lc_productID);
                Log.d(TAG, "samuraibladeforeign::before request comsume:" + purchase);
                if (purchase != null) {
                    Log.d(TAG, "samuraibladeforeign::We have purchase. Consuming it." + lc_productID);
                    // 消費されていない製品があるので消費処理を行う
                    list.add(purchase);

                    // Uses the side-story verifier, whose logic matches the main one.
                    if (verifyDeveloperSideStoryPayload(purchase)) {
                        Log.d(TAG, "samuraibladeforeign::server_update::valid payload");
                        // アイテムをゲームに返す
                        MainActivity.onFinishedSideStoryPurchase(true, lc_productID);
                        Log.d(TAG, "samuraibladeforeign::onFinishedSideStoryPurchase::");

                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try{
                            // Code for the analytics tracking
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");

                            SkuDetails item = inventory.getSkuDetails(lc_productID);
                            if (item != null && purchase != null) {
                                String in_app_purchase_data = purchase.getOriginalJson();
                                String in_app_data_signature = TextUtils.isEmpty(purchase.getSignature()) ? "test" : purchase.getSignature();
                                in_app_data_signature = !TextUtils.isEmpty(in_app_data_signature) ? in_app_data_signature : "test";
                                if (item != null)
                                {
                                    CBAnalytics.trackInAppGooglePlayPurchaseEvent(item.getTitle(),
                                            item.getDescription(),
                                            item.getPrice(),
                                            "JPY",
                                            purchase.getSku(),
                                            in_app_purchase_data,
                                            in_app_data_signature);
                                }
                            }

                        } catch (Exception ex){
                            Log.d(TAG, ex.getMessage());
                        }
                    } else {
                        // アイテムをゲームに返さない
                        Log.d(TAG, "samuraibladeforeign::server_update::invalid payload");
                        // Clears the stored payload exactly as in the main pipeline, under the
                        // shared productId + "payload" key.
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString(lc_productID + "payload", "");
                        edit.commit();

                        MainActivity.onFinishedSideStoryPurchase(false, lc_productID);
                    }
                }
            }

            showProgress("", "処理中...");
            // Consumes through the side-story helper so the result reaches the side-story multi
            // listener.
            mHelperSideStory.consumeAsync(list, mSideStoryConsumeMultiFinishedListener);

            getAllSideStorySkuDetails();
        }
    };

    /**
     * Receives the single consume started by mPurchaseFinishedListener. Both branches dismiss the
     * spinner and differ only in their log line; a disposed helper counts as failure.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "samuraibladeforeign::Consumption finished. Purchase: " + purchase + ", result: " + result);

            // 失敗、または破棄済み
            if ((result.isFailure())
                    || (mHelper == null))
            {
                Log.d(TAG, "samuraibladeforeign::End consumption flow. failure");
                dismissProgress();
                return;
            }

            Log.d(TAG, "samuraibladeforeign::End consumption flow.");
            dismissProgress();
        }
    };

    /**
     * Side-story counterpart for single consumes after a new purchase.
     */
    static IabHelper.OnConsumeFinishedListener mSideStoryConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "samuraibladeforeign::Consumption finished. Purchase: " + purchase + ", result: " + result);

            // 失敗、または破棄済み
            if ((result.isFailure())
                    || (mHelperSideStory == null))
            {
                Log.d(TAG, "samuraibladeforeign::End consumption flow. failure");
                dismissProgress();
                return;
            }

            Log.d(TAG, "samuraibladeforeign::End consumption flow.");
            dismissProgress();
        }
    };

    /**
     * Receives the batched consume from the inventory listener. The first failed result, or a
     * disposed helper, ends the loop early; either way the spinner is dismissed once.
     */
    static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> result) {
            Log.d(TAG, "samuraibladeforeign::Consumption finished. Purchase: " + purchases.toString() + ", result: " + result.toString());

            // With an empty result list the loop does nothing and the success path runs.
            for (IabResult iabResult : result) {
                // 失敗、または破棄済み
                if ((iabResult.isFailure())
                        || (mHelper == null))
                {
                    Log.d(TAG, "samuraibladeforeign::End consumption flow. failure");
                    dismissProgress();
                    return;
                }
            }

            Log.d(TAG, "samuraibladeforeign::End consumption flow.");
            dismissProgress();
        }
    };

    /**
     * Side-story counterpart of the batched consume listener.
     */
    static IabHelper.OnConsumeMultiFinishedListener mSideStoryConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> result) {
            Log.d(TAG, "samuraibladeforeign::Consumption finished. Purchase: " + purchases.toString() + ", result: " + result.toString());

            for (IabResult iabResult : result) {
                // 失敗、または破棄済み
                if ((iabResult.isFailure())
                        || (mHelperSideStory == null))
                {
                    Log.d(TAG, "samuraibladeforeign::End consumption flow. failure");
                    dismissProgress();
                    return;
                }
            }

            Log.d(TAG, "samuraibladeforeign::End consumption flow.");
            dismissProgress();
        }
    };

    /**
     * Bonus-story counterpart of mGotInventoryListener. Like the main version, a failed query here
     * only dismisses the spinner.
     */
    static IabHelper.QueryInventoryFinishedListener mGotBonusStoryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "samuraibladeforeign::Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "samuraibladeforeign::Query inventory finished. failure");
                // 失敗
                dismissProgress();
                return;
            }

            List<Purchase> list = new ArrayList<Purchase>();
            Log.d(TAG, "samuraibladeforeign::Query inventory was successful.");
            for (int i = 0; i < skuListBonusStory.size(); i++)
            {
                String lc_productID = skuListBonusStory.get(i);
                Log.d(TAG, "samuraibladeforeign::before request comsume:" + lc_productID);
                Purchase purchase = inventory.getPurchase(lc_productID);
                Log.d(TAG, "samuraibladeforeign::before request comsume:" + purchase);
                if (purchase != null) {
                    Log.d(TAG, "samuraibladeforeign::We have purchase. Consuming it." + lc_productID);
                    // 消費されていない製品があるので消費処理を行う
                    list.add(purchase);

                    // Uses the bonus-story verifier, whose logic matches the other two.
                    if (verifyDeveloperBonusStoryPayload(purchase)) {
                        Log.d(TAG, "samuraibladeforeign::server_update::valid payload");
                        // アイテムをゲームに返す
                        MainActivity.onFinishedBonusStoryPurchase(true, lc_productID);
                        Log.d(TAG, "samuraibladeforeign::onFinishedBonusStoryPurchase::");

                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");

                        try{
                            // Code for the analytics tracking
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");

                            SkuDetails item = inventory.getSkuDetails(lc_productID);
                            if (item != null && purchase != null) {
                                String in_app_purchase_data = purchase.getOriginalJson();
                                String in_app_data_signature = TextUtils.isEmpty(purchase.getSignature()) ? "test" : purchase.getSignature();
                                in_app_data_signature = !TextUtils.isEmpty(in_app_data_signature) ? in_app_data_signature : "test";
                                if (item != null)
                                {
                                    CBAnalytics.trackInAppGooglePlayPurchaseEvent(item.getTitle(),
                                            item.getDescription(),
                                            item.getPrice(),
                                            "JPY",
                                            purchase.getSku(),
                                            in_app_purchase_data,
                                            in_app_data_signature);
                                }
                            }

                        } catch (Exception ex){
                            Log.d(TAG, ex.getMessage());
                        }
                    } else {
                        // アイテムをゲームに返さない
                        Log.d(TAG, "samuraibladeforeign::server_update::invalid payload");
                        // Clears the stored payload for this SKU, so the next comparison for it is
                        // against "".
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor edit = pref.edit();
                        edit.putString(lc_productID + "payload", "");
                        edit.commit();

                        MainActivity.onFinishedBonusStoryPurchase(false, lc_productID);
                    }
                }
            }

            showProgress("", "処理中...");
            // Consumes through the bonus-story helper so the result reaches its own multi
            // listener.
            mHelperBonusStory.consumeAsync(list, mBonusStoryConsumeMultiFinishedListener);

            getAllBonusStorySkuDetails();
        }
    };

    /**
     * Bonus-story counterpart for single consumes after a new purchase.
     */
    static IabHelper.OnConsumeFinishedListener mBonusStoryConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "samuraibladeforeign::Consumption finished. Purchase: " + purchase + ", result: " + result);

            // 失敗、または破棄済み
            if ((result.isFailure())
                    || (mHelperBonusStory == null))
            {
                Log.d(TAG, "samuraibladeforeign::End consumption flow. failure");
                dismissProgress();
                return;
            }

            Log.d(TAG, "samuraibladeforeign::End consumption flow.");
            dismissProgress();
        }
    };

    /**
     * Bonus-story counterpart of the batched consume listener.
     */
    static IabHelper.OnConsumeMultiFinishedListener mBonusStoryConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> result) {
            Log.d(TAG, "samuraibladeforeign::Consumption finished. Purchase: " + purchases.toString() + ", result: " + result.toString());

            for (IabResult iabResult : result) {
                // 失敗、または破棄済み
                if ((iabResult.isFailure())
                        || (mHelperBonusStory == null))
                {
                    Log.d(TAG, "samuraibladeforeign::End consumption flow. failure");
                    dismissProgress();
                    return;
                }
            }

            Log.d(TAG, "samuraibladeforeign::End consumption flow.");
            dismissProgress();
        }
    };


    /**
     * Queries details for the whole SKU list and sends all four arrays to native code only if
     * every SKU has details. Each item is also cached in skuDetailsList for later analytics. Any
     * miss or query error just dismisses the spinner, with no callback from this main pipeline.
     */
    public static void getAllSkuDetails()
    {
        final Thread getProductsThread = new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "samuraibladeforeign::getAllSkuDetails:start");

                // Starts true and is cleared by a query error, a null inventory or a SKU without
                // details.
                boolean hasProductID = true;

                Inventory inv = null;
                try {
                    // queryInventory with true also asks for SKU details, and it blocks until they
                    // arrive.
                    inv = mHelper.queryInventory(true, skuList);
                } catch (IabException e) {
                    Log.d(TAG, "samuraibladeforeign::getAllSkuDetails:IabException");
                    e.printStackTrace();
                    hasProductID = false;
                }

                // A null inventory is handled the same as a thrown IabException.
                if ((inv == null)
                        || (!hasProductID)) {
                    hasProductID = false;
                }
                else {
                    // 全てのProductIDの詳細が取得できた場合のみゲームに返す

                    int maxLen = skuList.size();
                    Log.d(TAG, "samuraibladeforeign::getAllSkuDetails::" + maxLen);

                    // Arrays are sized to the full list, so they are complete only if the loop
                    // below never breaks.
                    String[] productIDs = new String[maxLen];
                    String[] titles = new String[maxLen];
                    String[] descs  = new String[maxLen];
                    String[] prices = new String[maxLen];

                    int p = 0;
                    for (int i = 0; i < maxLen; i++) {
                        // Stops at the first SKU without details. The partly filled arrays are
                        // dropped, though items cached before the break remain in skuDetailsList.
                        if (!inv.hasDetails(skuList.get(i))) {
                            hasProductID = false;
                            break;
                        }
                        SkuDetails item = inv.getSkuDetails(skuList.get(i));
                        // Keyed by the SKU the store reports, which is the key
                        // mPurchaseFinishedListener looks up.
                        skuDetailsList.put(item.getSku(), item);

                        // p advances in step with i, so index k in all four arrays describes the
                        // same product.
                        prices[p] = item.getPrice();
                        productIDs[p] = item.getSku();
                        titles[p] = item.getTitle();
                        descs[p] = item.getDescription();
                        p++;

                        Log.d(TAG, "samuraibladeforeign::getAllSkuDetails::price:" + item.getPrice());
                        Log.d(TAG, "samuraibladeforeign::getAllSkuDetails::productID:" + item.getSku());
                        Log.d(TAG, "samuraibladeforeign::getAllSkuDetails::title:" + item.getTitle());
                        Log.d(TAG, "samuraibladeforeign::getAllSkuDetails::desc:" + item.getDescription());
                    }
                    // The spinner is dismissed before native code is notified.
                    if (hasProductID)
                    {
                        dismissProgress();
                        onSuccessGetProductId(
                            productIDs,
                            titles,
                            descs,
                            prices);
                    }
                }
                // The main pipeline sends nothing to native code on failure, unlike the side and
                // bonus versions below.
                if (!hasProductID)
                {
                    dismissProgress();
                }
            }
        });
        getProductsThread.run();
    }

    /**
     * Side-story counterpart of getAllSkuDetails. On any failure it also calls the native callback
     * with four null arrays.
     */
    public static void getAllSideStorySkuDetails()
    {
        final Thread getProductsThread = new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "samuraibladeforeign::getAllSkuDetails:start");

                boolean hasProductID = true;

                Inventory inv = null;
                try {
                    // Uses the side-story helper and list; both must have been set by
                    // getSideStorySkuDetailsList.
                    inv = mHelperSideStory.queryInventory(true, skuListSideStory);
                } catch (IabException e) {
                    Log.d(TAG, "samuraibladeforeign::getAllSkuDetails:IabException");
                    e.printStackTrace();
                    hasProductID = false;
                }

                if ((inv == null)
                        || (!hasProductID)) {
                    hasProductID = false;
                }
                else {
                    // 全てのProductIDの詳細が取得できた場合のみゲームに返す

                    int maxLen = skuListSideStory.size();
                    Log.d(TAG, "samuraibladeforeign::getAllSkuDetails::" + maxLen);

                    String[] productIDs = new String[maxLen];
                    String[] titles = new String[maxLen];
                    String[] descs  = new String[maxLen];
                    String[] prices = new String[maxLen];

                    int p = 0;
                    for (int i = 0; i < maxLen; i++) {
                        if (!inv.hasDetails(skuListSideStory.get(i))) {
                            hasProductID = false;
                            break;
                        }
                        SkuDetails item = inv.getSkuDetails(skuListSideStory.get(i));
                        skuDetailsListSideStory.put(item.getSku(), item);

                        prices[p] = item.getPrice();
                        productIDs[p] = item.getSku();
                        titles[p] = item.getTitle();
                        descs[p] = item.getDescription();
                        p++;

                        Log.d(TAG, "samuraibladeforeign::getAllSideStorySkuDetails::price:" + item.getPrice());
                        Log.d(TAG, "samuraibladeforeign::getAllSideStorySkuDetails::productID:" + item.getSku());
                        Log.d(TAG, "samuraibladeforeign::getAllSideStorySkuDetails::title:" + item.getTitle());
                        Log.d(TAG, "samuraibladeforeign::getAllSideStorySkuDetails::desc:" + item.getDescription());
                    }
                    if (hasProductID)
                    {
                        dismissProgress();
                        onSuccessGetSideStoryProductId(
                                productIDs,
                                titles,
                                descs,
                                prices);
                    }
                }
                // The null-array callback lets native code tell a failed fetch apart from a
                // pending one.
                if (!hasProductID)
                {
                    dismissProgress();
                    onSuccessGetSideStoryProductId(
                            null, //productIds
                            null, //titles
                            null, //descs
                            null  //prices
                    );
                }
            }
        });
        getProductsThread.run();
    }

    /**
     * Bonus-story counterpart of getAllSkuDetails, which also reports failure with four null
     * arrays.
     */
    public static void getAllBonusStorySkuDetails()
    {
        final Thread getProductsThread = new Thread(new Runnable() {
            public void run() {
                Log.d(TAG, "samuraibladeforeign::getAllSkuDetails:start");

                boolean hasProductID = true;

                Inventory inv = null;
                try {
                    inv = mHelperBonusStory.queryInventory(true, skuListBonusStory);
                } catch (IabException e) {
                    Log.d(TAG, "samuraibladeforeign::getAllSkuDetails:IabException");
                    e.printStackTrace();
                    hasProductID = false;
                }

                if ((inv == null)
                        || (!hasProductID)) {
                    hasProductID = false;
                }
                else {
                    // 全てのProductIDの詳細が取得できた場合のみゲームに返す

                    int maxLen = skuListBonusStory.size();
                    Log.d(TAG, "samuraibladeforeign::getAllSkuDetails::" + maxLen);

                    String[] productIDs = new String[maxLen];
                    String[] titles = new String[maxLen];
                    String[] descs  = new String[maxLen];
                    String[] prices = new String[maxLen];

                    int p = 0;
                    for (int i = 0; i < maxLen; i++) {
                        if (!inv.hasDetails(skuListBonusStory.get(i))) {
                            hasProductID = false;
                            break;
                        }
                        SkuDetails item = inv.getSkuDetails(skuListBonusStory.get(i));
                        skuDetailsListBonusStory.put(item.getSku(), item);

                        prices[p] = item.getPrice();
                        productIDs[p] = item.getSku();
                        titles[p] = item.getTitle();
                        descs[p] = item.getDescription();
                        p++;

                        Log.d(TAG, "samuraibladeforeign::getAllBonusStorySkuDetails::price:" + item.getPrice());
                        Log.d(TAG, "samuraibladeforeign::getAllBonusStorySkuDetails::productID:" + item.getSku());
                        Log.d(TAG, "samuraibladeforeign::getAllBonusStorySkuDetails::title:" + item.getTitle());
                        Log.d(TAG, "samuraibladeforeign::getAllBonusStorySkuDetails::desc:" + item.getDescription());
                    }
                    if (hasProductID)
                    {
                        dismissProgress();
                        onSuccessGetBonusStoryProductId(
                                productIDs,
                                titles,
                                descs,
                                prices);
                    }
                }
                // Same null-array convention as the side-story pipeline.
                if (!hasProductID)
                {
                    dismissProgress();
                    onSuccessGetBonusStoryProductId(
                            null, //productIds
                            null, //titles
                            null, //descs
                            null  //prices
                    );
                }
            }
        });
        getProductsThread.run();
    }


    /**
     * Handles the result of a purchase flow started by purchaseProductId. A failed or cancelled
     * flow returns without any callback. A matching SKU starts consumption at once, then checks
     * the payload; on success it sends analytics, tells native code true and, when a token mapping
     * exists, records attribution revenue.
     */
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // 失敗時は何もしない
            if (result.isFailure()) {
                return;
            }
        
            // A purchase whose SKU is not in skuList falls through the loop with no consume and no
            // callback.
            for (int i = 0; i < skuList.size(); i++)
            {
                String lc_productID = skuList.get(i);
                if (purchase.getSku().equals(lc_productID))
                {
                    showProgress("", "処理中...");
                    // Consumption starts before the payload check, so the purchase is consumed
                    // even when the check below fails.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                    // Compares against the payload that createPayload stored for this SKU when the
                    // flow was launched.
                    if (verifyDeveloperPayload(purchase)) {
                        // アイテムをゲームに返す

                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");
                        try{
                            // Code for the analytics tracking
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");

                            // Reads the cache filled by getAllSkuDetails; without it the analytics
                            // event is skipped.
                            SkuDetails item = skuDetailsList.get(lc_productID);
                            if (item != null && purchase != null) {
                                String in_app_purchase_data = purchase.getOriginalJson();
                                String in_app_data_signature = TextUtils.isEmpty(purchase.getSignature()) ? "test" : purchase.getSignature();
                                in_app_data_signature = !TextUtils.isEmpty(in_app_data_signature) ? in_app_data_signature : "test";
                                if (item != null)
                                {
                                    CBAnalytics.trackInAppGooglePlayPurchaseEvent(item.getTitle(),
                                            item.getDescription(),
                                            item.getPrice(),
                                            "JPY",
                                            purchase.getSku(),
                                            in_app_purchase_data,
                                            in_app_data_signature);
                                }
                            }
                        } catch (Exception ex){
                            Log.d(TAG, ex.getMessage());
                        }

                        // The grant is sent to native code before the attribution events, so a
                        // failure in those calls comes after the item is granted.
                        MainActivity.onFinishedPurchase(true, lc_productID);

                        {
                            // Looks up the token and price configured for this SKU; an unmapped
                            // SKU sends no attribution or commerce event.
                            AdjustPurchaseEvent event = AdjustPurchaseEvent.getPurchaseEvent(lc_productID);
                            if (event != null) {
                                AdjustEvent adjustEvent = new AdjustEvent(event.getAdjustToken());
                                // Revenue is the configured price in JPY, not the store's price
                                // string.
                                adjustEvent.setRevenue(event.getPrice(), "JPY");
                                Adjust.trackEvent(adjustEvent);

                                // igaworks adbrix
                                HashMap<String, String> hash = new HashMap<String, String>();
                                IgawCommerceProductAttrModel attr = new IgawCommerceProductAttrModel(hash);
                                // Records one unit at the configured price with a 0.0 discount
                                // under the category "item", keyed by the store order id.
                                IgawAdbrix.purchase(activity, purchase.getOrderId(),
                                        IgawCommerceProductModel.create(lc_productID, lc_productID, event.getPrice(), 0.0d, 1, IgawCommerce.Currency.JP_JPY,
                                                IgawCommerceProductCategoryModel.create("item"), attr),
                                        IgawCommerce.IgawPaymentMethod.MobilePayment);
                            }
                        }

                    } else {
                        // アイテムをゲームに返さない
                        MainActivity.onFinishedPurchase(false, lc_productID);
                    }
                }
            }
        }
    };

    /**
     * Side-story counterpart of mPurchaseFinishedListener, using the side-story helper, cache,
     * native callbacks and attribution mapping.
     */
    static IabHelper.OnIabPurchaseFinishedListener mSideStoryPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // 失敗時は何もしない
            if (result.isFailure()) {
                return;
            }

            for (int i = 0; i < skuListSideStory.size(); i++)
            {
                String lc_productID = skuListSideStory.get(i);
                if (purchase.getSku().equals(lc_productID))
                {
                    showProgress("", "処理中...");
                    // As in the main pipeline, consumption starts before the payload check.
                    mHelperSideStory.consumeAsync(purchase, mSideStoryConsumeFinishedListener);

                    // Uses verifyDeveloperPayload, whose logic is identical to the side-story
                    // verifier, so the outcome is the same.
                    if (verifyDeveloperPayload(purchase)) {
                        // アイテムをゲームに返す

                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");
                        try{
                            // Code for the analytics tracking
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");

                            SkuDetails item = skuDetailsListSideStory.get(lc_productID);
                            if (item != null && purchase != null) {
                                String in_app_purchase_data = purchase.getOriginalJson();
                                String in_app_data_signature = TextUtils.isEmpty(purchase.getSignature()) ? "test" : purchase.getSignature();
                                in_app_data_signature = !TextUtils.isEmpty(in_app_data_signature) ? in_app_data_signature : "test";
                                if (item != null)
                                {
                                    CBAnalytics.trackInAppGooglePlayPurchaseEvent(item.getTitle(),
                                            item.getDescription(),
                                            item.getPrice(),
                                            "JPY",
                                            purchase.getSku(),
                                            in_app_purchase_data,
                                            in_app_data_signature);
                                }
                            }
                        } catch (Exception ex){
                            Log.d(TAG, ex.getMessage());
                        }

                        MainActivity.onFinishedSideStoryPurchase(true, lc_productID);
                        Log.i(TAG, "OnIabPurchaseFinishedListener::");
                        {
                            // Uses the side-story table of tokens and prices.
                            AdjustPurchaseEvent event = AdjustPurchaseEvent.getSideStoryPurchaseEvent(lc_productID);
                            if (event != null) {
                                AdjustEvent adjustEvent = new AdjustEvent(event.getAdjustToken());
                                adjustEvent.setRevenue(event.getPrice(), "JPY");
                                Adjust.trackEvent(adjustEvent);

                                // igaworks adbrix
                                HashMap<String, String> hash = new HashMap<String, String>();
                                IgawCommerceProductAttrModel attr = new IgawCommerceProductAttrModel(hash);
                                IgawAdbrix.purchase(activity, purchase.getOrderId(),
                                        IgawCommerceProductModel.create(lc_productID, lc_productID, event.getPrice(), 0.0d, 1, IgawCommerce.Currency.JP_JPY,
                                                IgawCommerceProductCategoryModel.create("item"), attr),
                                        IgawCommerce.IgawPaymentMethod.MobilePayment);
                            }
                        }

                    } else {
                        // アイテムをゲームに返さない
                        MainActivity.onFinishedSideStoryPurchase(false, lc_productID);
                    }
                }
            }
        }
    };

    /**
     * Bonus-story counterpart of mPurchaseFinishedListener.
     */
    static IabHelper.OnIabPurchaseFinishedListener mBonusStoryPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // 失敗時は何もしない
            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "[Bonus]onIabPurchaseFinished. result.isFailure()=" + result.isFailure());
            for (int i = 0; i < skuListBonusStory.size(); i++)
            {
                String lc_productID = skuListBonusStory.get(i);
                if (purchase.getSku().equals(lc_productID))
                {
                    showProgress("", "処理中...");
                    // Consumption starts before the payload check, as in the other two pipelines.
                    mHelperBonusStory.consumeAsync(purchase, mBonusStoryConsumeFinishedListener);

                    if (verifyDeveloperPayload(purchase)) {
                        // アイテムをゲームに返す

                        Log.d(TAG, " ####### Its in the inventory consuming the item !!!!");
                        try{
                            // Code for the analytics tracking
                            Log.d(TAG, "########## Send it to Chartboost PIT ###########");

                            SkuDetails item = skuDetailsListBonusStory.get(lc_productID);
                            if (item != null && purchase != null) {
                                String in_app_purchase_data = purchase.getOriginalJson();
                                String in_app_data_signature = TextUtils.isEmpty(purchase.getSignature()) ? "test" : purchase.getSignature();
                                in_app_data_signature = !TextUtils.isEmpty(in_app_data_signature) ? in_app_data_signature : "test";
                                if (item != null)
                                {
                                    CBAnalytics.trackInAppGooglePlayPurchaseEvent(item.getTitle(),
                                            item.getDescription(),
                                            item.getPrice(),
                                            "JPY",
                                            purchase.getSku(),
                                            in_app_purchase_data,
                                            in_app_data_signature);
                                }
                            }
                        } catch (Exception ex){
                            Log.d(TAG, ex.getMessage());
                        }

                        MainActivity.onFinishedBonusStoryPurchase(true, lc_productID);
                        Log.i(TAG, "OnIabPurchaseFinishedListener::");
                        {
                            // Uses the bonus-story table of tokens and prices.
                            AdjustPurchaseEvent event = AdjustPurchaseEvent.getBonusStoryPurchaseEvent(lc_productID);
                            if (event != null) {
                                AdjustEvent adjustEvent = new AdjustEvent(event.getAdjustToken());
                                adjustEvent.setRevenue(event.getPrice(), "JPY");
                                Adjust.trackEvent(adjustEvent);

                                // igaworks adbrix
                                HashMap<String, String> hash = new HashMap<String, String>();
                                IgawCommerceProductAttrModel attr = new IgawCommerceProductAttrModel(hash);
                                IgawAdbrix.purchase(activity, purchase.getOrderId(),
                                        IgawCommerceProductModel.create(lc_productID, lc_productID, event.getPrice(), 0.0d, 1, IgawCommerce.Currency.JP_JPY,
                                                IgawCommerceProductCategoryModel.create("item"), attr),
                                        IgawCommerce.IgawPaymentMethod.MobilePayment);
                            }
                        }

                    } else {
                        // アイテムをゲームに返さない
                        MainActivity.onFinishedBonusStoryPurchase(false, lc_productID);
                    }
                }
            }
        }
    };

    /**
     * Boxed Boolean parameters; the JNI side reads them as java.lang.Boolean objects.
     */
    public native static void onFinishedPurchase(Boolean success, String productId);
    public native static void onFinishedSideStoryPurchase(Boolean success, String productId);
    public native static void onSideStoryPurchase(String productId);
    public native static void onBonusStoryPurchase(String productId);
    public native static void onFinishedBonusStoryPurchase(Boolean success, String productId);

    /**
     * Needs mHelper from getSkuDetailsList. A fresh payload is stored for the SKU before the flow
     * opens, and the result comes back through onActivityResult with RC_REQUEST.
     */
    public static void purchaseProductId(final String productId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, mPurchaseFinishedListener, createPayload(productId));
                // Native code is told about the purchase attempt right after the flow is launched,
                // before the user has finished or cancelled it.
                onPurchase(productId);
            }
        });
    }

    /**
     * Side-story counterpart; it needs mHelperSideStory and routes its result with
     * RC_REQUEST_SIDESTORY.
     */
    public static void purchaseSideStoryProductId(final String productId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mHelperSideStory.launchPurchaseFlow(activity, productId, RC_REQUEST_SIDESTORY, mSideStoryPurchaseFinishedListener, createPayload(productId));
                onSideStoryPurchase(productId);
            }
        });
    }

    /**
     * Bonus-story counterpart; it needs mHelperBonusStory and routes its result with
     * RC_REQUEST_BONUSSTORY.
     */
    public static void purchaseBonusStoryProductId(final String productId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mHelperBonusStory.launchPurchaseFlow(activity, productId, RC_REQUEST_BONUSSTORY, mBonusStoryPurchaseFinishedListener, createPayload(productId));
                onBonusStoryPurchase(productId);
            }
        });
    }

    /**
     * Builds a payload from the current time: the formatted time string is hashed with MD5 (16
     * bytes) and Base64-encoded into 24 characters. If hashing or decoding throws, the raw time
     * string is used instead. Either way the result is stored under productId + "payload" so the
     * verifiers can compare it later.
     */
    static String createPayload(String productId) {

        Date date = new Date();
        // Uses the default locale and time zone, so the text differs by device setting; only its
        // uniqueness over time matters, since it is hashed.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd(EE)HH:mm:ss.SSSzz");
        String time = df.format(date);

        String payload = time;
        try {
            // time.getBytes uses the platform default charset; the digest only needs to be
            // consistent within one run.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] src = digest.digest(time.getBytes());
            byte[] dst = Base64.encodeBase64(src);
            // Base64 output is ASCII, so decoding it as UTF-8 gives the same characters.
            payload = new String(dst, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //SharedPeferenceにペイロード保存、チェック用
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The key shares one namespace across all three pipelines, and a new flow for the same SKU
        // overwrites the earlier payload.
        SharedPreferences.Editor edit = pref.edit();

        // commit writes synchronously, so the payload is saved before launchPurchaseFlow starts.
        edit.putString(productId + "payload", payload);
        edit.commit();

        return payload;
    }

    /**
     * Returns true only when the purchase's payload equals the one stored for its SKU. A SKU with
     * nothing stored compares against "", so only a purchase carrying an empty payload would
     * match.
     */
    static boolean verifyDeveloperPayload(Purchase p) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String lc_payload = pref.getString(p.getSku() + "payload", "");

        String payload = p.getDeveloperPayload();
        return (payload.equals(lc_payload));
    }

    /**
     * Same comparison and same key as verifyDeveloperPayload, used by the side-story inventory
     * listener.
     */
    static boolean verifyDeveloperSideStoryPayload(Purchase p) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String lc_payload = pref.getString(p.getSku() + "payload", "");

        String payload = p.getDeveloperPayload();
        return (payload.equals(lc_payload));
    }

    /**
     * Same comparison and same key again, used by the bonus-story inventory listener.
     */
    static boolean verifyDeveloperBonusStoryPayload(Purchase p) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String lc_payload = pref.getString(p.getSku() + "payload", "");

        String payload = p.getDeveloperPayload();
        return (payload.equals(lc_payload));
    }

    /*
	* ネイティブのプログレス表示
	*/
    protected static void showProgress(String title) {

        final String lc_title = title;
        // Posts a call to the two-argument overload, which posts again; the double hop still ends
        // on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                showProgress(lc_title,"ロード中...");
            }
        });

    }

    /**
     * Shows the shared spinner with the given title and message on the UI thread. Calling it while
     * the spinner is already showing just updates the text.
     */
    protected static void showProgress(final String title, String pMessage) {
        final String lc_message = pMessage;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                _progress.setTitle(title);
                _progress.setMessage(lc_message);
                _progress.show();
            }
        });
    }

    protected static void dismissProgress() {
        if (_progress.isShowing()) {
            // cancel closes the dialog. It is called directly from billing callbacks, whichever
            // thread they run on.
            _progress.cancel();
        }
    }

    /**
     * Opens the mail app with a mailto address, subject and body; ACTION_SENDTO limits the choice
     * to mail handlers.
     */
    public static void sendMail(final String address, final String subject, final String text) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + address));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Same as sendMail, but started for a result so onActivityResult can report back through
     * RC_REVIEW_MAIL.
     */
    public static void sendMailForReview(final String address, final String subject, final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + address));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                activity.startActivityForResult(intent, RC_REVIEW_MAIL);
            }
        });
    }

    public native static void onSendMailResult(boolean isOk);

    /**
     * -1 means no reward helper exists yet; other values come from the helper.
     */
    static public int getAdmobRewardVideoState() {
        return activity.admobRewardVideoHelper == null ? -1 : activity.admobRewardVideoHelper.getState();
    }

    /**
     * false until initMovieAd has created the helper and it reports an ad ready.
     */
    static public boolean isReadyAdmobRewardVideo() {
        return activity.admobRewardVideoHelper == null ? false : activity.admobRewardVideoHelper.isReady();
    }

    /**
     * With no helper, native code gets an immediate not-shown result for the same req_code, so it
     * is not left waiting.
     */
    static public void showAdmobRewardVideo(final int req_code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.admobRewardVideoHelper == null) {
                    MainActivity.onAdmobRewardVideoFinished(false, req_code);
                } else {
                    activity.admobRewardVideoHelper.show(req_code);
                }
            }
        });
    }

    /**
     * Returns -1 for every req_code, the same value the other state getters use when their helper
     * is absent.
     */
    public static int getAdColonyState(int req_code) {
        return -1;
    }

    /**
     * Returns false for every req_code, so callers treat this source as never ready.
     */
    public static boolean isReadyAdColony(int req_code) {
        return false;
    }

    public static void showAdColony(int req_code) {
    }

    public static int getMaioState(int req_code) {
        return -1;
    }

    public static boolean isReadyMaio(int req_code) {
        return false;
    }

    public static void showMaio(int req_code) {
    }

    /**
     * Same -1 convention as the other unavailable sources.
     */
    public static int getVungleState() {
        return -1;
    }

    public static boolean isReadyVungle() {
        return false;
    }

    public static void showVungle(int req_code) {
    }


    /**
     * Same -1 convention; the matching isReady returns false and show does nothing.
     */
    public static int getSmaadState(int req_code) {
        return -1;
    }

    public static boolean isReadySmaad(int req_code) {
        return false;
    }

    public static void showSmaad(int req_code) {
    }

    native public static void onAdmobRewardVideoFinished(boolean isShown, int req_code);


    /** イニシャライズ済みフラグ */
    private static boolean isInitializedSDK_;
    /**
     * Called once onStartedGame has finished configuring the SDKs.
     */
    public native static void onInitializedSDK();
    /**
     * Receives the language index chosen in showSelectLangListView.
     */
    public native static void onSelectedLanguage(int lang);

    /** 指定されたZoneIdのリスト */
    private List<String> adColonyZoneIdList;
    private List<String> maioZoneIdList;

    /**
     * Instance field that static code reaches through activity. It is replaced by initMovieAd, and
     * the lifecycle methods forward to it when it is non-null.
     */
    private AdmobRewardVideoHelper admobRewardVideoHelper = null;

    /**
     * Sends the device's standard UTC offset in minutes to native code. getRawOffset excludes
     * daylight saving. Example: 32400000 ms / 1000 / 60 = 540 minutes, and -18000000 ms gives
     * -300.
     */
    void setupTimezone() {
        TimeZone timezone = TimeZone.getDefault();
        long raw_offset = timezone.getRawOffset();
        Log.i("-------------", "-------------------------");
        Log.i("-------------", "timezone.getRawOffset()");
        Log.i("-------------", "  " + raw_offset + "[ms]");
        Log.i("-------------", "  " + raw_offset / 1000 + "[sec]");
        Log.i("-------------", "  " + raw_offset / 1000 / 60 + "[min]");
        Log.i("-------------", "  " + raw_offset / 1000 / 60 / 60 + "[hour]");
        // Integer division truncates toward zero; whole-minute offsets such as 12600000 ms (210
        // minutes) come out exact.
        setTimezoneOffset((int)(raw_offset / 1000 / 60)); // raw_offsetはミリ秒 分単位にして反映
    }
    public native static void setTimezoneOffset(int offset);

    // 言語選択
    public static void showSelectLangListView(int lang) {
        // Shows a list dialog with a single entry. The lang argument is not used, and whatever is
        // picked, native code receives language 0.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                CharSequence[] items = { activity.getString(R.string.lang_select_1)};

                android.app.AlertDialog.Builder listDlg = new android.app.AlertDialog.Builder(activity);
                listDlg.setTitle(activity.getString(R.string.lang_select_list_title_1));

                listDlg.setItems(items,
                        new android.app.AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("SelectLang", "  onclick: which="+ which );
                                // 選択に関わらず言語は0を返す
                                int select_lang = 0;
                                MainActivity.onSelectedLanguage(select_lang);
                            }
                        });

                // Not cancelable, so the player must pick the entry before the dialog closes.
                listDlg.setCancelable(false);
                android.app.AlertDialog alertDialog = listDlg.create();
                alertDialog.show();
            }
        });
    }

    // Recommend Web
    public static void showRecmWebView(String url) {

        // Called directly on the calling thread; RecmWebView.loadurl receives the activity and the
        // URL as given.
        RecmWebView.loadurl(activity, url);

    }

    /**
     * Called with the show result and the caller's req_code, or with false when no ad could be
     * shown.
     */
    public native static void onCBAdFinished(boolean isShown, int req_code);
    public native static void onCBCloseEndCard();

    /**
     * Null until initCB runs; every Chartboost getter and show method checks for that.
     */
    ChartboostHelper mChartboostHelper = null;

    /**
     * Creates the helper and forwards its finish and end-card callbacks to the native methods.
     */
    public void initCB() {
        mChartboostHelper = new ChartboostHelper();

        mChartboostHelper.init(activity,
                new MovieAdFinishListener() {
                    public void onAdFinished(boolean isShown, int req_code) {
                        onCBAdFinished(isShown, req_code);
                    }
                    public void onCloseEndCard() {
                        onCBCloseEndCard();
                    }
                });
    }


    /**
     * req_code is not used; the state is read for the single reward-movie location string.
     */
    public static int getCBMovieState(int req_code) {
        return activity.mChartboostHelper == null ? -1 : activity.mChartboostHelper.getState(activity.getString(R.string.chartboost_location_reward_movie));
    }

    public static boolean isReadyCBMovie(int req_code) {
        return activity.mChartboostHelper == null ? false : activity.mChartboostHelper.isReady(activity.getString(R.string.chartboost_location_reward_movie));
    }

    /**
     * Three outcomes: no helper or no ready ad sends native code false at once; otherwise the
     * helper shows the ad and reports the result later through the listener from initCB.
     */
    public static void showCBMovie(final int req_code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.mChartboostHelper == null) {
                    onCBAdFinished(false, req_code);
                } else if (activity.mChartboostHelper.isReady(activity.getString(R.string.chartboost_location_reward_movie))) {
                    activity.mChartboostHelper.show(activity.getString(R.string.chartboost_location_reward_movie), req_code);
                } else {
                    MainActivity.onCBAdFinished(false, req_code);
                }
            }
        });
    }

    /**
     * Reads the state for the startup-interstitial location; -1 without a helper.
     */
    static int getCBInterstitialState() {
        return activity.mChartboostHelper == null ? -1 : activity.mChartboostHelper.getState(activity.getString(R.string.chartboost_location_startup_interstitial));
    }

    static public boolean isReadyCBInterstitial() {
        return activity.mChartboostHelper == null ? false : activity.mChartboostHelper.isReady(activity.getString(R.string.chartboost_location_startup_interstitial));
    }

    /**
     * Shows only when ready, with request code 0; otherwise it does nothing and sends no callback.
     */
    static public void showCBInterstitial() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.mChartboostHelper != null && activity.mChartboostHelper.isReady(activity.getString(R.string.chartboost_location_startup_interstitial))) {
                    activity.mChartboostHelper.show(activity.getString(R.string.chartboost_location_startup_interstitial), 0);
                }
            }
        });
    }

    /**
     * Reads the state for a third location string, with the same -1 convention.
     */
    static public int getCBStoryEndInterstitialMovieState() {
        return activity.mChartboostHelper == null ? -1 : activity.mChartboostHelper.getState(activity.getString(R.string.chartboost_location_admob_location));
    }

    static public boolean isReadyCBStoryEndInterstitial() {
        return activity.mChartboostHelper == null ? false : activity.mChartboostHelper.isReady(activity.getString(R.string.chartboost_location_admob_location));
    }

    /**
     * Like showCBInterstitial, shows only when ready and is silent otherwise.
     */
    static public void showCBStoryEndInterstitial() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.mChartboostHelper != null && activity.mChartboostHelper.isReady(activity.getString(R.string.chartboost_location_admob_location))) {
                    activity.mChartboostHelper.show(activity.getString(R.string.chartboost_location_admob_location), 0);
                }
            }
        });
    }

    /**
     * Asks the helper to preload the reward-movie location so a later show can find it ready.
     */
    static public void cacheCBMovie() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.mChartboostHelper != null) {
                    activity.mChartboostHelper.cacheAd(activity.getString(R.string.chartboost_location_reward_movie));
                }
            }
        });
    }

    /**
     * Preloads the startup-interstitial location.
     */
    static public void cacheCBInterstitial() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.mChartboostHelper != null) {
                    activity.mChartboostHelper.cacheAd(activity.getString(R.string.chartboost_location_startup_interstitial));
                }
            }
        });
    }

    static public void cacheCBStoryEndInterstitial() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.mChartboostHelper != null) {
                    activity.mChartboostHelper.cacheAd(activity.getString(R.string.chartboost_location_admob_location));
                }
            }
        });
    }

    /**
     * Configures the attribution SDKs once the game has started, then sets isInitializedSDK_ so
     * later onResume and onPause calls forward their lifecycle events. Native code is notified
     * last.
     */
    public static void onStartedGame() {

        // Adjustの初期化
        String appToken = activity.getString(R.string.adjust_token);

        String environment;
        // Only the exact string "false" selects production; any other value, including "False",
        // uses the sandbox.
        if (activity.getString(R.string.adjust_is_test_mode).equals("false")) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        } else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }

        // Uses the application context from MainApplication instead of the activity.
        AdjustConfig config = new AdjustConfig(MainApplication.getInstance(), appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        // onResume is called by hand because the activity's own onResume has already run while the
        // flag was still false.
        Adjust.onResume();

        // iga
        IgawCommon.autoSessionTracking(MainApplication.getInstance());
        // A new UUID from FileUtil is URL-encoded as the user id; if encoding throws, the raw UUID
        // is used.
        String uuid = FileUtil.createUUID();
        String encodedResult = uuid;

        try {
            encodedResult = URLEncoder.encode(uuid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        IgawCommon.setUserId(activity, encodedResult);

        IgawCommon.startSession(activity);
        IgawLiveOps.initialize(activity);
        // The two strings are drawable resource names and the color is parsed from a hex string.
        IgawLiveOps.setNotificationIconStyle(activity.getApplicationContext(), "push_icon", "ic_launcher", Color.parseColor("#E90F0F"));
        IgawLiveOps.resume(activity);

        // イニシャライズ済みフラグ
        isInitializedSDK_ = true;
        // The flag is set first, so any native code reacting to this callback already sees the
        // lifecycle forwarding on.
        onInitializedSDK();
    }

    /**
     * Native method; nothing in this class calls it.
     */
    public native static void enableBGMSound(boolean is_enable);

    public static String getDeviceManufacturer() {
        // Build.MANUFACTURER is constant for the device; it is copied into the field and returned.
        deviceManufacturer_ = Build.MANUFACTURER;
        Log.d(TAG, "Manufacturer: " + deviceManufacturer_);
        Log.d(TAG, "Brand: " + Build.BRAND);
        Log.d(TAG, "Model: " + Build.MODEL);
        return deviceManufacturer_;
    }


    /* Admobここから*/
    private static void createAdmobViews() {

        // Builds a full-screen frame above the movie frame with three transparent roots: header at
        // top center, footer and native rect at bottom center. It then rebuilds anything whose
        // unit id survived from an earlier activity instance.
        final int mp = RelativeLayout.LayoutParams.MATCH_PARENT;

        // Added after the movie frame, so the banners draw above the movie.
        FrameLayout admobfl = new FrameLayout(activity);
        admobfl.setLayoutParams(new ViewGroup.LayoutParams(mp, mp));
        activity.addContentView(admobfl, new ViewGroup.LayoutParams(mp, mp));

        // header
        mAdmobHeaderViewRoot = new LinearLayout(activity);
        mAdmobHeaderViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mAdmobHeaderViewRoot.setOrientation(LinearLayout.VERTICAL);
        // Gravity places the banner at the top center without affecting the roots below.
        mAdmobHeaderViewRoot.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        mAdmobHeaderViewRoot.setLayoutParams(new ViewGroup.LayoutParams(mp, mp));
        admobfl.addView(mAdmobHeaderViewRoot);
        //footer
        mAdmobFooterViewRoot = new LinearLayout(activity);
        mAdmobFooterViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mAdmobFooterViewRoot.setOrientation(LinearLayout.VERTICAL);
        // Footer banners sink to the bottom center of the full-screen root.
        mAdmobFooterViewRoot.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        mAdmobFooterViewRoot.setLayoutParams(new ViewGroup.LayoutParams(mp, mp));
        admobfl.addView(mAdmobFooterViewRoot);
        //rect
        mAdmobRectViewRoot = new LinearLayout(activity);
        mAdmobRectViewRoot.setBackgroundColor(Color.TRANSPARENT);
        mAdmobRectViewRoot.setOrientation(LinearLayout.VERTICAL);
        // The native-ad rectangle shares bottom alignment with the footer, in its own root.
        mAdmobRectViewRoot.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        mAdmobRectViewRoot.setLayoutParams(new ViewGroup.LayoutParams(mp, mp));
        admobfl.addView(mAdmobRectViewRoot);
        
        // A remembered id means a banner was shown in an earlier instance. The old view belongs to
        // the previous layout, so it is dropped and showAdmobHeader builds a new one.
        if(mAdmobHeaderUnitId != null) {
            mAdmobHeaderView = null;
            showAdmobHeader(mAdmobHeaderUnitId);
        }
        if(mAdmobFooterUnitId != null) {
            mAdmobFooterView = null;
            showAdmobFooter(mAdmobFooterUnitId);
        }

        // 広告の初期化
        if (admobRewardVideoUnitId != null) {
            // Re-creates the reward helper with the id and retry value saved by the last
            // initMovieAd call.
            initMovieAd(BaseHelper.AD_MOVIE_INIT_DIRECT, BaseHelper.AD_MOVIE_TYPE_Admob, admobRewardVideoUnitId, admobRewardedVideoRetryTimerExpires);
        }

        // 広告の初期化
        if (admobNativeRectUnitId != null) {
            // Re-creates the native ad in the new rect root with the saved unit id.
            initAdmobNativeAd(admobNativeRectUnitId);
        }
    }

    /**
     * The first call creates a banner AdView, adds it to the header root and loads an ad. Later
     * calls only make it visible again, so a different unitID is stored but the existing view
     * keeps the id it was built with.
     */
    public static void showAdmobHeader(final String unitID)
    {
        Log.i(TAG, "showAdmobHeader()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mAdmobHeaderUnitId = unitID;
                if(mAdmobHeaderView != null) {
                    mAdmobHeaderView.setVisibility(View.VISIBLE);
                }else {
                    mAdmobHeaderView = new AdView(activity);
                    // WRAP_CONTENT lets the root's gravity center the banner horizontally.
                    mAdmobHeaderView.setLayoutParams(new AdView.LayoutParams(AdView.LayoutParams.WRAP_CONTENT, AdView.LayoutParams.WRAP_CONTENT));
                    mAdmobHeaderView.setAdSize(AdSize.BANNER);
                    mAdmobHeaderView.setAdUnitId(unitID);
                    mAdmobHeaderView.setVisibility(View.VISIBLE);
                    mAdmobHeaderViewRoot.addView(mAdmobHeaderView);
                    // An ad is requested only when the view is created; showing it again does not
                    // reload it.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdmobHeaderView.loadAd(adRequest);
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the view and its loaded ad, so showing it again is instant.
     */
    public static void hideAdmobHeader()
    {
        Log.i(TAG, "hideAdmobHeader()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(mAdmobHeaderView != null) {
                    // INVISIBLE rather than GONE keeps the banner's space reserved.
                    mAdmobHeaderView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Footer counterpart of showAdmobHeader, with the same create-once-then-toggle behavior.
     */
    public static void showAdmobFooter(final String unitID)
    {
        Log.i(TAG, "showAdmobFooter()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mAdmobFooterUnitId = unitID;
                if(mAdmobFooterView != null) {
                    mAdmobFooterView.setVisibility(View.VISIBLE);
                }else {
                    mAdmobFooterView = new AdView(activity);
                    mAdmobFooterView.setLayoutParams(new AdView.LayoutParams(AdView.LayoutParams.WRAP_CONTENT, AdView.LayoutParams.WRAP_CONTENT));
                    mAdmobFooterView.setAdSize(AdSize.BANNER);
                    mAdmobFooterView.setAdUnitId(unitID);
                    mAdmobFooterView.setVisibility(View.VISIBLE);
                    mAdmobFooterViewRoot.addView(mAdmobFooterView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdmobFooterView.loadAd(adRequest);
                }
            }
        });
    }

    /**
     * Hides the footer the same way hideAdmobHeader hides the header.
     */
    public static void hideAdmobFooter()
    {
        Log.i(TAG, "hideAdmobFooter()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(mAdmobFooterView != null) {
                    mAdmobFooterView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    
    /**
     * Initializes the AppLovin SDK before building the interstitial helper. Each call replaces the
     * helper with a new one for the given unit.
     */
    public static void initAdmobInterstatial(final String unitID)
    {
        Log.i(TAG, "initAdmobInterstatial()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                AppLovinSdk.initializeSdk(activity);
                mAdmobInterstitialHelper = new AdmobInterstitialHelper(activity);
                mAdmobInterstitialHelper.initAdmobInterstatial(unitID);
            }
        });
    }

    /**
     * false until initAdmobInterstatial has run; readiness is up to the helper after that.
     */
    public static boolean isReadyAdmobInterstatial() {
        return (mAdmobInterstitialHelper == null)?false:mAdmobInterstitialHelper.isReadyAdmobInterstatial();
    }

    /**
     * 強制リロード
     */
    public static void forceReloadAdmobInterstatial()
    {
        // Asks the current helper to reload its ad; does nothing if none exists.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(mAdmobInterstitialHelper != null) {
                    mAdmobInterstitialHelper.forceReloadAdmobInterstatial();
                }
            }
        });
    }
    
    /**
     * Shows through the current helper on the UI thread; does nothing if none exists.
     */
    public static void showAdmobInterstatial()
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(mAdmobInterstitialHelper != null) {
                    mAdmobInterstitialHelper.showAdmobInterstatial();
                }
            }
        });
    }
    
    /**
     * Saves the id for createAdmobViews and builds a new native-ad helper inside the rect root,
     * replacing any earlier one.
     */
    static public void initAdmobNativeAd(final String unit_id)
    {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                admobNativeRectUnitId = unit_id;
                admobNativeHelper = new AdmobNativeHelper(activity);
                admobNativeHelper.init(unit_id, mAdmobRectViewRoot);
            }
        });
    }
    
    static public void showAdmobNativeAd()
    {
        // The null check runs on the calling thread, before posting, so a call made before
        // initialization is dropped rather than queued.
        if(admobNativeHelper != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    admobNativeHelper.show();
                }
            });
        }
    }

    /**
     * Same pre-post null check as showAdmobNativeAd.
     */
    static public void hideAdmobNativeAd()
    {
        if(admobNativeHelper != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    admobNativeHelper.hide();
                }
            });
        }
    }

    /**
     * Saved so createAdmobViews can rebuild the reward helper after recreation.
     */
    private static String admobRewardVideoUnitId = null;
    /**
     * Passed through unchanged to the helper, which decides how it is used.
     */
    private static int admobRewardedVideoRetryTimerExpires = 0;



    /**
     * Only the combination of direct init and the Admob movie type does anything; every other pair
     * of values is ignored. The id and retry value are saved first so a recreated activity can
     * repeat the setup.
     */
    public static void initMovieAd(final int init_target, final int movie_type, final String id_str, final int retryTimerExpires) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (init_target == BaseHelper.AD_MOVIE_INIT_DIRECT) {
                    if (movie_type == BaseHelper.AD_MOVIE_TYPE_Admob) {
                        admobRewardVideoUnitId = id_str;
                        admobRewardedVideoRetryTimerExpires = retryTimerExpires;

                        // Replaces any earlier helper. Lifecycle forwarding and the reward getters
                        // use this new one from now on.
                        activity.admobRewardVideoHelper = new AdmobRewardVideoHelper();
                        // 広告の初期化
                        activity.admobRewardVideoHelper.init(id_str, retryTimerExpires, activity,
                                new MovieAdFinishListener() {
                                    // Forwards every finish event to native code with the shown
                                    // flag and the req_code given to show.
                                    public void onAdFinished(boolean isShown, int req_code) {
                                        MainActivity.onAdmobRewardVideoFinished(isShown, req_code);
                                    }

                                    public void onCloseEndCard() {
                                    }

                                });
                    }
                }
            }
        });
    }

}
