// Stand-in for the Flurry analytics SDK's FlurryAgent (not served): sessions and events are
// accepted and sent nowhere.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setUserId(String userId) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
