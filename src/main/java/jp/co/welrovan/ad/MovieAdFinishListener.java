package jp.co.welrovan.ad;

/**
 * Told when a movie or interstitial ad is over.
 */
public interface MovieAdFinishListener {
    /** The ad closed; isShown says whether it was shown to its end. */
    void onAdFinished(boolean isShown, int req_code);

    /** The end card after the ad was closed. */
    void onCloseEndCard();
}
