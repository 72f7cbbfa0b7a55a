package com.elvalio.revechatsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ids the SDK keeps between launches: the visitor id the server gave, the tab id and the visitor
 * session id. Each getter returns null until the value is saved.
 */
public class AppSharedPreferences {

    private static final String PREF_NAME = "revechatsdk_preferences";
    private static final String KEY_VISITOR_ID = "visitor_id";
    private static final String KEY_TAB_ID = "tab_id";
    private static final String KEY_VISITOR_SESSION_ID = "visitor_session_id";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getTabId(Context context) {
        return getPreferences(context).getString(KEY_TAB_ID, null);
    }

    public static String getVisitorId(Context context) {
        return getPreferences(context).getString(KEY_VISITOR_ID, null);
    }

    public static String getVisitorSessionId(Context context) {
        return getPreferences(context).getString(KEY_VISITOR_SESSION_ID, null);
    }

    public static void saveTabId(Context context, String tabId) {
        getPreferences(context).edit().putString(KEY_TAB_ID, tabId).apply();
    }

    public static void saveVisitorId(Context context, String visitorId) {
        getPreferences(context).edit().putString(KEY_VISITOR_ID, visitorId).apply();
    }

    public static void saveVisitorSessionId(Context context, String visitorSessionId) {
        getPreferences(context).edit().putString(KEY_VISITOR_SESSION_ID, visitorSessionId).apply();
    }
}
