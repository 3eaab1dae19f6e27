package jp.co.welrovan.ad;

/**
 * Values that the game passes to MainActivity.initMovieAd.
 */
public class BaseHelper {
    /** init_target: start the movie ad's library directly. */
    public static final int AD_MOVIE_INIT_DIRECT = 0;
    /** movie_type: AdMob's reward video. */
    public static final int AD_MOVIE_TYPE_Admob = 0;
}
