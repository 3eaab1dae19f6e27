/*
 * Stand-in for IGAWorks LiveOps (push), which no registry serves; it logs what it is given.
 */
package com.igaworks.liveops;

import android.content.Context;
import android.util.Log;

import com.igaworks.IgawCommon;

public class IgawLiveOps {
    public static void initialize(Context context) {
        Log.i(IgawCommon.TAG, "LiveOps initialize");
    }

    public static void setNotificationIconStyle(Context context, String smallIcon, String largeIcon, int color) {
        Log.i(IgawCommon.TAG, "LiveOps setNotificationIconStyle " + smallIcon + " " + largeIcon + " " + Integer.toHexString(color));
    }

    public static void resume(Context context) {
        Log.i(IgawCommon.TAG, "LiveOps resume");
    }
}
