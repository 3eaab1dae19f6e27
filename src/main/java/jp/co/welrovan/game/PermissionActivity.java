package jp.co.welrovan.game;

import android.app.Activity;
import android.content.Context;

/**
 * Runtime permission screen; MainActivity hands it its context from onCreate.
 */
public class PermissionActivity extends Activity {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }
}
