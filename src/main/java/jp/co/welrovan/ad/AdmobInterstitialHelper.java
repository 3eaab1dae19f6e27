/*
 * Wraps one AdMob interstitial. init creates it and starts a load, show acts only once that load
 * has finished, and closing the ad starts the next load. Until init runs, the ready check is false
 * and both show and the forced reload do nothing.
 */
package jp.co.welrovan.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * AdMob interstitial: loaded on init, shown when loaded, and loaded again after it closes.
 */
public class AdmobInterstitialHelper {
    private final Activity activity;
    private InterstitialAd interstitialAd;

    public AdmobInterstitialHelper(Activity activity) {
        this.activity = activity;
    }

    public void initAdmobInterstatial(String unitId) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                load();
            }
        });
        load();
    }

    public boolean isReadyAdmobInterstatial() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public void showAdmobInterstatial() {
        if (isReadyAdmobInterstatial()) {
            interstitialAd.show();
        }
    }

    public void forceReloadAdmobInterstatial() {
        if (interstitialAd != null) {
            load();
        }
    }

    private void load() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
