/*
 * Stand-in for the Chartboost ad SDK, which no registry serves; the ad service is not rebuilt.
 * An ad cached for a location is ready; showing it displays it (logged), closes it and tells the
 * delegate. Showing a location with nothing cached closes at once, not shown.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final Set<String> cached = new HashSet<String>();
    private static ChartboostDelegate delegate;

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheAd(String location) {
        cached.add(location);
        Log.i(TAG, "cached " + location);
    }

    public static boolean hasAd(String location) {
        return cached.contains(location);
    }

    public static void showAd(String location) {
        boolean shown = cached.remove(location);
        Log.i(TAG, (shown ? "displayed and closed " : "nothing to display at ") + location);
        if (delegate != null) {
            delegate.didCloseAd(location, shown);
        }
    }
}
