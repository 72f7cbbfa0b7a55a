package com.renvenor.app.database.contentprovider;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.renvenor.app.Utility.Logger;

/**
 * Observer for change in content provider
 *
 */

public class MyObserver extends ContentObserver {
    private static final String TAG = "MyObserver";

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public MyObserver(Handler handler) {
        // A null handler makes onChange run on the thread that delivers the notification, not on a
        // looper.
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        // The two-argument overload is run first with a null uri, so one call writes "onChange"
        // and "selfChange" twice.
        this.onChange(selfChange, null);
        Logger.logDebug(4, TAG, "onChange");
        Logger.logDebug(4, TAG, "selfChange=" + selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.logDebug(4, TAG, "onChange");
        Logger.logDebug(4, TAG, "selfChange=" + selfChange);
        Logger.logDebug(4, TAG, "uri=" + uri);
    }


}
