package com.elvalio.revechatsdk.Utility;

import android.util.Log;

/**
 * Wrappers over android.util.Log that write only while Constant.SHOW_LOG is true. The flag is read
 * on every call, so changing it at runtime takes effect with the next message.
 */
public final class Logger {

    public static void logDebug(String tag, String message){
        if (Constant.SHOW_LOG)
            Log.d(tag, message);
    }

    public static void logError(String tag, String message){
        if (Constant.SHOW_LOG)
            Log.e(tag, message);
    }

    public static void logInfo(String tag, String message){
        if (Constant.SHOW_LOG)
            Log.i(tag, message);
    }

    public static void logStackTrace(String tag, Exception ex){
        if (Constant.SHOW_LOG)
            Log.w(tag, "Exception:",ex);
    }
}
