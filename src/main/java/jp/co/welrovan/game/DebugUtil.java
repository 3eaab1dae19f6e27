package jp.co.welrovan.game;

import android.content.Context;

/**
 * Holds the context for debug helpers; MainActivity calls init from onCreate.
 */
public class DebugUtil {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }
}
