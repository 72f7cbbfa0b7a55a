package com.renvenor.app.Utility;

import android.util.Log;

import com.renvenor.app.Constant;

/**
 * A message is logged only when its level is at most Constant.MAX_LOG_LEVEL.
 */
public final class Logger {

    public static void logDebug(int level, String tag, String message) {
        if (level <= Constant.MAX_LOG_LEVEL)
            Log.d(tag, message);
    }

    public static void logInfo(int level, String tag, String message) {
        if (level <= Constant.MAX_LOG_LEVEL)
            Log.i(tag, message);
    }

    public static void logError(int level, String tag, String message) {
        if (level <= Constant.MAX_LOG_LEVEL)
            Log.e(tag, message);
    }

    public static void logStackTrace(int level, String tag, Exception ex) {
        if (level <= Constant.MAX_LOG_LEVEL)
            Log.w(tag, "Exception:", ex);
    }
}
