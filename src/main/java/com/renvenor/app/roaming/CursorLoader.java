/*
 * Wraps the support CursorLoader so that an exception thrown while loading in the background is
 * logged and the load returns null instead of failing.
 */
package com.renvenor.app.roaming;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;

public class CursorLoader extends android.support.v4.content.CursorLoader{
    private static final String TAG="MyCursorLoader";
    public CursorLoader(Context context) {
        super(context);
    }

    public CursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            cursor = super.loadInBackground();
            return cursor;
        } catch (Exception ex){
            Logger.logError(5,TAG,"Exception:" + ex.getMessage());
        }
        return cursor;
    }
}
