/*
 * Bridges Chartboost's static API. The static methods forward activity lifecycle events, and init
 * installs one delegate. show records each location's request code in a map before asking
 * Chartboost to display it. When an ad closes, the delegate removes that location's code, tells
 * the listener whether the ad was shown, and reports the end card only for a shown ad.
 */
package jp.co.welrovan.ad;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.util.HashMap;

/**
 * Chartboost ads by location: cached, then shown; the listener hears when one closes.
 */
public class ChartboostHelper {
    public static final int STATE_NOT_READY = 0;
    public static final int STATE_READY = 1;

    private final HashMap<String, Integer> reqCodes = new HashMap<String, Integer>();

    public static void start(Activity activity) {
        Chartboost.onStart(activity);
    }

    public static void resume(Activity activity) {
        Chartboost.onResume(activity);
    }

    public static void pause(Activity activity) {
        Chartboost.onPause(activity);
    }

    public static void stop(Activity activity) {
        Chartboost.onStop(activity);
    }

    public static void destroy(Activity activity) {
        Chartboost.onDestroy(activity);
    }

    public void init(Activity activity, final MovieAdFinishListener listener) {
        Chartboost.setDelegate(new ChartboostDelegate() {
            public void didCloseAd(String location, boolean shown) {
                // Removing the entry means each code is reported once. A location with no recorded
                // code reports 0, and a second show at the same location before close replaces the
                // first code.
                Integer reqCode = reqCodes.remove(location);
                listener.onAdFinished(shown, reqCode == null ? 0 : reqCode);
                if (shown) {
                    listener.onCloseEndCard();
                }
            }
        });
    }

    public int getState(String location) {
        // Readiness is asked of Chartboost on every call; nothing is cached here.
        return isReady(location) ? STATE_READY : STATE_NOT_READY;
    }

    public boolean isReady(String location) {
        return Chartboost.hasAd(location);
    }

    public void show(String location, int req_code) {
        reqCodes.put(location, req_code);
        Chartboost.showAd(location);
    }

    public void cacheAd(String location) {
        Chartboost.cacheAd(location);
    }
}
