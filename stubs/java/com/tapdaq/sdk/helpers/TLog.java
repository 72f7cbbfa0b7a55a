// Stand-in for Tapdaq's TLog (com.tapdaq.sdk.helpers): the SDK's logger.
package com.tapdaq.sdk.helpers;

import android.util.Log;

public class TLog {

    private static final String TAG = "Tapdaq";

    public static boolean isDebugEnabled() {
        return false;
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
