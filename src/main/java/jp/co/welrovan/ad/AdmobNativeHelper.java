/*
 * Adds one AdMob native express ad at medium-rectangle size to a given root, loads it at once and
 * keeps it invisible. show and hide only flip its visibility, and resume and pause pass through to
 * the view. init must be called before the other methods, since they all use the view it creates.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * AdMob native express ad in the rectangle root; it stays hidden until show().
 */
public class AdmobNativeHelper {
    private final Activity activity;
    private NativeExpressAdView adView;

    public AdmobNativeHelper(Activity activity) {
        this.activity = activity;
    }

    public void init(String unitId, ViewGroup root) {
        adView = new NativeExpressAdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(unitId);
        // INVISIBLE rather than GONE, so the view keeps its layout space while hidden and loading.
        adView.setVisibility(View.INVISIBLE);
        root.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        adView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        adView.setVisibility(View.INVISIBLE);
    }

    public void resume() {
        adView.resume();
    }

    public void pause() {
        adView.pause();
    }
}
