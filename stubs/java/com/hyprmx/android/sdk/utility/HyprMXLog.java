// Stand-in for HyprMX's HyprMXLog (com.hyprmx.android.sdk.utility): the stand-in logs nothing.
package com.hyprmx.android.sdk.utility;

public class HyprMXLog {

    public static void enableDebugLogs(boolean enable) {
    }
}
