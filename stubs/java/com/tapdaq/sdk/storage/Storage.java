// Stand-in for Tapdaq's Storage (com.tapdaq.sdk.storage): the SDK's key-value store, kept in
// shared preferences.
package com.tapdaq.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    private final SharedPreferences mPreferences;

    private Storage(Context context) {
        mPreferences = context.getSharedPreferences("tapdaq_storage", Context.MODE_PRIVATE);
    }

    public static Storage getInstance(Context context) {
        return new Storage(context);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
