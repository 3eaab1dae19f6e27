/*
 * Drives AdMob's shared reward video object through a small state machine. init and each close
 * call load, which sets LOADING; the load callback sets READY; show sets SHOWING. A failed load
 * drops to NOT_READY and posts a delayed retry on the main looper. A flag records whether the
 * reward callback fired between show and close, and the listener gets that flag with the request
 * code passed to show.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * AdMob reward video. It loads on init and again after each close; a failed load is tried again
 * once retryTimerExpires seconds have passed. When a shown video closes, the listener is told
 * whether it was watched to its reward.
 */
public class AdmobRewardVideoHelper implements RewardedVideoAdListener {
    public static final int STATE_NOT_READY = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_SHOWING = 3;

    /**
     * Bound to the main looper, so the retry's load runs on the UI thread whichever thread
     * reported the failure.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retry = new Runnable() {
        public void run() {
            load();
        }
    };
    private RewardedVideoAd rewardedVideoAd;
    private MovieAdFinishListener listener;
    private String unitId;
    private int retryTimerExpires;
    private int state = STATE_NOT_READY;
    private int reqCode;
    private boolean rewarded;

    public void init(String id, int retryTimerExpires, Activity activity, MovieAdFinishListener listener) {
        this.unitId = id;
        this.retryTimerExpires = retryTimerExpires;
        this.listener = listener;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        load();
    }

    private void load() {
        state = STATE_LOADING;
        rewardedVideoAd.loadAd(unitId, new AdRequest.Builder().build());
    }

    public int getState() {
        return state;
    }

    public boolean isReady() {
        return state == STATE_READY;
    }

    /**
     * When the state is not READY the library is never called and the listener hears false at once
     * with this code; for example, show(8) while NOT_READY reports (false, 8).
     */
    public void show(int req_code) {
        if (!isReady()) {
            listener.onAdFinished(false, req_code);
            return;
        }
        reqCode = req_code;
        // Reset on each show, so a reward from an earlier video cannot count for this one.
        rewarded = false;
        state = STATE_SHOWING;
        rewardedVideoAd.show();
    }

    public void start() {
        // The library has no start; loading began in init.
    }

    public void resume() {
        rewardedVideoAd.resume();
    }

    public void pause() {
        rewardedVideoAd.pause();
    }

    public void stop() {
        // The library has no stop; pause() already passed on.
    }

    public void destroy() {
        // Drops a pending retry, so load is not called after the library object is destroyed.
        handler.removeCallbacks(retry);
        rewardedVideoAd.destroy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        state = STATE_READY;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        state = STATE_NOT_READY;
        // Converts seconds to milliseconds: a retryTimerExpires of 30 posts the retry 30000 ms
        // later, and the state stays NOT_READY until then.
        handler.postDelayed(retry, retryTimerExpires * 1000L);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reports the request code and reward flag set by the last show, then loads the next
        // video.
        listener.onAdFinished(rewarded, reqCode);
        load();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
}
