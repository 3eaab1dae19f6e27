/*
 * Keeps one AdGeneration view per integer tag. Each view is sized in dp, converted to pixels,
 * inserted at the front of a container the caller supplies, and started. A later init for the same
 * tag tears down the earlier view first, so a tag never holds two live ads. showRectangle toggles
 * the visibility of the ad's parent container, and resume, pause and clean forward the activity
 * lifecycle to every tracked ad.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.ADG;

/**
 * AdGeneration ads, one for each tag, each in the container that MainActivity hands in.
 */
public class AdGenerationHelper {
    private final Activity activity;
    private final SparseArray<ADG> ads = new SparseArray<ADG>();

    public AdGenerationHelper(Activity activity) {
        this.activity = activity;
    }

    public void initRectangle(String location_id, ViewGroup container, int tag) {
        init(location_id, container, tag, 300, 250);
    }

    public void initBannerHeader(String location_id, ViewGroup container, int tag) {
        init(location_id, container, tag, 320, 50);
    }

    public void initBannerFooter(String location_id, ViewGroup container, int tag) {
        init(location_id, container, tag, 320, 50);
    }

    private void init(String location_id, ViewGroup container, int tag, int widthDp, int heightDp) {
        // Re-init of a tag: the previous ad is taken out of this container and destroyed before
        // the new one replaces it in the map.
        ADG old = ads.get(tag);
        if (old != null) {
            container.removeView(old);
            old.destroy();
        }
        // Pixels are dp times density. For example, 300x250 dp at density 2.0 gives 600x500 px,
        // and the int cast drops any fraction.
        float density = activity.getResources().getDisplayMetrics().density;
        ADG ad = new ADG(activity);
        ad.setLocationId(location_id);
        // Index 0: an interstitial's close button stays above the ad.
        container.addView(ad, 0, new RelativeLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        ads.put(tag, ad);
        ad.start();
    }

    /**
     * Shows or hides the container of the tag's ad, and with it an interstitial's close button.
     */
    public void showRectangle(boolean isShow, String location_id, int tag) {
        ADG ad = ads.get(tag);
        // An unknown tag does nothing. Visibility is set on the ad's parent container, not on the
        // ad itself.
        if (ad != null) {
            ((View) ad.getParent()).setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void resume() {
        for (int i = 0; i < ads.size(); i++) {
            ads.valueAt(i).resume();
        }
    }

    public void pause() {
        for (int i = 0; i < ads.size(); i++) {
            ads.valueAt(i).pause();
        }
    }

    public void clean() {
        for (int i = 0; i < ads.size(); i++) {
            ads.valueAt(i).destroy();
        }
        // After clearing, showRectangle does nothing for any tag until init runs again.
        ads.clear();
    }
}
