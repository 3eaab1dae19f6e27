/*
 * Robolectric tests for the ad entry points on MainActivity. AdMob never fills here, so the reward
 * video tests fetch the listener installed on the shared reward video object and call its
 * callbacks directly, as the network would. Each test starts the activity through GameTestSupport
 * and clears the log, so engineCalls holds only the native calls the test caused. idle runs posted
 * main-looper work before views or state are checked.
 */
package jp.co.welrovan.game;

import static jp.co.welrovan.game.GameTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.welrovan.ad.AdmobRewardVideoHelper;
import jp.co.welrovan.ad.BaseHelper;
import jp.co.welrovan.otome.games.samuraibladeforeign.R;

/** Ads. AdMob can't fill an ad here; a test plays the ad network through the listener. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = GameTestSupport.startActivity().get();
        ShadowLog.clear();
    }

    /**
     * Searches the whole window view tree for an AdView with the given unit id, and fails the test
     * if none has it.
     */
    private AdView adView(String unitId) {
        for (AdView ad : GameTestSupport.find(activity.getWindow().getDecorView(), AdView.class)) {
            if (unitId.equals(ad.getAdUnitId())) {
                return ad;
            }
        }
        throw new AssertionError("no AdView for " + unitId);
    }

    /**
     * The container's first child is the ad, because AdGenerationHelper inserts at index 0, and
     * its text reads "AD " plus the location id. Shown means the container is VISIBLE; hidden
     * means GONE.
     */
    private void assertAdgShown(int containerId, String locationId, boolean shown) {
        ViewGroup container = activity.findViewById(containerId);
        assertEquals("AD " + locationId, ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals(shown ? View.VISIBLE : View.GONE, container.getVisibility());
    }

    @Test
    public void adGenerationAdsShowAndHideInTheirContainers() {
        // Tags 1, 4 and 5 put the ads in the rectangle, header and footer containers that are
        // checked below.
        MainActivity.initAdgRect("20001", 1);
        MainActivity.initAdgRect(activity.getString(R.string.adg_banner_header_adid), 4);
        MainActivity.initAdgRect(activity.getString(R.string.adg_banner_footer_adid), 5);
        // Interstitial two takes its location id from resources and is checked in the
        // adg_inter_two container.
        MainActivity.initAdgenerationInterstatial();
        idle();

        MainActivity.showAdgRect(true, "20001", 1);
        MainActivity.showAdgenerationHeader();
        MainActivity.showAdgenerationFooter();
        MainActivity.showAdgenerationInterstatial();
        idle();
        assertAdgShown(R.id.adg_rect, "20001", true);
        assertAdgShown(R.id.adg_header, activity.getString(R.string.adg_banner_header_adid), true);
        assertAdgShown(R.id.adg_footer, activity.getString(R.string.adg_banner_footer_adid), true);
        assertAdgShown(R.id.adg_inter_two, activity.getString(R.string.adg_inter_two_adid), true);
        // isShown also requires every ancestor to be visible, so this proves the close button's
        // container is on screen.
        assertTrue(activity.findViewById(R.id.adg_inter_two_close).isShown());

        // Only these three are hidden; the interstitial keeps its state.
        MainActivity.showAdgRect(false, "20001", 1);
        MainActivity.hideAdgenerationHeader();
        MainActivity.hideAdgenerationFooter();
        idle();
        assertAdgShown(R.id.adg_rect, "20001", false);
        assertAdgShown(R.id.adg_header, activity.getString(R.string.adg_banner_header_adid), false);
        assertAdgShown(R.id.adg_footer, activity.getString(R.string.adg_banner_footer_adid), false);
    }

    @Test
    public void anAdGenerationInterstitialsCloseButtonHidesIt() {
        MainActivity.initAdgRect(activity.getString(R.string.adg_inter_one_adid), 2);
        MainActivity.showAdgRect(true, activity.getString(R.string.adg_inter_one_adid), 2);
        idle();
        assertAdgShown(R.id.adg_inter_one, activity.getString(R.string.adg_inter_one_adid), true);

        // A click on the close button alone hides the container, with no call from the game.
        activity.findViewById(R.id.adg_inter_one_close).performClick();
        idle();
        assertAdgShown(R.id.adg_inter_one, activity.getString(R.string.adg_inter_one_adid), false);
    }

    @Test
    public void admobBannersShowAndHideInTheirRoots() {
        MainActivity.showAdmobHeader("header-unit");
        MainActivity.showAdmobFooter("footer-unit");
        idle();
        AdView header = adView("header-unit");
        AdView footer = adView("footer-unit");
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The header and footer banners sit under different parents.
        assertTrue(header.getParent() != footer.getParent());

        MainActivity.hideAdmobHeader();
        MainActivity.hideAdmobFooter();
        idle();
        // Hidden AdMob banners are INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals(View.INVISIBLE, footer.getVisibility());

        // Showing the same unit again makes the same view object visible.
        MainActivity.showAdmobHeader("header-unit");
        idle();
        assertEquals(View.VISIBLE, header.getVisibility());
    }

    @Test
    public void admobInterstitialIsNotReadyWithoutAFillAndIsNotShown() {
        // Before init, the ready check is false and does not throw.
        assertFalse(MainActivity.isReadyAdmobInterstatial());
        MainActivity.initAdmobInterstatial("interstitial-unit");
        idle();
        // Neither show nor a forced reload makes the interstitial ready without a fill.
        MainActivity.showAdmobInterstatial();
        MainActivity.forceReloadAdmobInterstatial();
        idle();
        assertFalse(MainActivity.isReadyAdmobInterstatial());
    }

    @Test
    public void admobNativeAdShowsAndHidesInTheRectRoot() {
        MainActivity.initAdmobNativeAd("native-unit");
        idle();
        List<NativeExpressAdView> ads = GameTestSupport.find(activity.getWindow().getDecorView(), NativeExpressAdView.class);
        // The last NativeExpressAdView in the tree is taken to be the one init just added.
        NativeExpressAdView ad = ads.get(ads.size() - 1);
        assertEquals("native-unit", ad.getAdUnitId());
        assertEquals(View.INVISIBLE, ad.getVisibility());

        MainActivity.showAdmobNativeAd();
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
        MainActivity.hideAdmobNativeAd();
        idle();
        assertEquals(View.INVISIBLE, ad.getVisibility());
    }

    @Test
    public void admobRewardVideoReportsWhetherItWasWatched() {
        MainActivity.initMovieAd(BaseHelper.AD_MOVIE_INIT_DIRECT, BaseHelper.AD_MOVIE_TYPE_Admob, "reward-unit", 30);
        idle();
        // init starts a load at once, so the state is LOADING before any callback arrives.
        assertEquals(AdmobRewardVideoHelper.STATE_LOADING, MainActivity.getAdmobRewardVideoState());
        RewardedVideoAdListener network = MobileAds.getRewardedVideoAdInstance(activity).getRewardedVideoAdListener();

        // The reward callback arrives between open and close, so the close reports true with
        // request code 7.
        network.onRewardedVideoAdLoaded();
        assertTrue(MainActivity.isReadyAdmobRewardVideo());
        MainActivity.showAdmobRewardVideo(7);
        idle();
        network.onRewardedVideoAdOpened();
        network.onRewarded(new RewardItem() {
            public String getType() {
                return "coins";
            }

            public int getAmount() {
                return 1;
            }
        });
        network.onRewardedVideoAdClosed();
        assertEquals(Arrays.asList("onAdmobRewardVideoFinished(true, 7)"), GameTestSupport.engineCalls());
    }

    @Test
    public void admobRewardVideoThatIsNotReadyIsNotShownAndAFailedLoadIsRetried() {
        MainActivity.initMovieAd(BaseHelper.AD_MOVIE_INIT_DIRECT, BaseHelper.AD_MOVIE_TYPE_Admob, "reward-unit", 30);
        idle();
        RewardedVideoAdListener network = MobileAds.getRewardedVideoAdInstance(activity).getRewardedVideoAdListener();
        // The failure posts a retry after 30 s, the value passed to initMovieAd.
        network.onRewardedVideoAdFailedToLoad(3);
        assertEquals(AdmobRewardVideoHelper.STATE_NOT_READY, MainActivity.getAdmobRewardVideoState());

        // A video that is not ready is reported as not watched at once, with code 8.
        MainActivity.showAdmobRewardVideo(8);
        idle();
        assertEquals(Arrays.asList("onAdmobRewardVideoFinished(false, 8)"), GameTestSupport.engineCalls());

        // At 29 s the retry has not run. One more second reaches 30000 ms, and the retry's load
        // sets LOADING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(AdmobRewardVideoHelper.STATE_NOT_READY, MainActivity.getAdmobRewardVideoState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AdmobRewardVideoHelper.STATE_LOADING, MainActivity.getAdmobRewardVideoState());
    }

    @Test
    public void chartboostShowsCachedAdsAndReportsBack() {
        // Before initCB, the movie state query returns -1.
        assertEquals(-1, MainActivity.getCBMovieState(0));
        activity.initCB();
        MainActivity.cacheCBMovie();
        MainActivity.cacheCBInterstitial();
        MainActivity.cacheCBStoryEndInterstitial();
        idle();
        // Here, caching makes each location ready at once.
        assertTrue(MainActivity.isReadyCBMovie(5));
        assertTrue(MainActivity.isReadyCBInterstitial());
        assertTrue(MainActivity.isReadyCBStoryEndInterstitial());

        MainActivity.showCBMovie(5);
        MainActivity.showCBInterstitial();
        MainActivity.showCBStoryEndInterstitial();
        idle();
        // Each close gives a finished(true, code) call followed by an end card call. The movie
        // carries 5, and both interstitials report 0.
        assertEquals(Arrays.asList("onCBAdFinished(true, 5)", "onCBCloseEndCard()", "onCBAdFinished(true, 0)",
                "onCBCloseEndCard()", "onCBAdFinished(true, 0)", "onCBCloseEndCard()"), GameTestSupport.engineCalls());
        // After it has been shown, the movie location is not ready until it is cached again.
        assertFalse(MainActivity.isReadyCBMovie(5));
    }

    @Test
    public void aChartboostMovieThatIsNotCachedIsNotShown() {
        activity.initCB();
        // An uncached movie is reported false with code 6, and no end card call follows.
        MainActivity.showCBMovie(6);
        idle();
        assertEquals(Arrays.asList("onCBAdFinished(false, 6)"), GameTestSupport.engineCalls());
    }
}
