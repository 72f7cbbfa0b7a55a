/*
 * A CursorLoader whose background load turns any exception into a null cursor and logs the
 * message, so a failed query yields no data instead of throwing from the loader thread.
 */
package com.renvenor.app.dialer.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.renvenor.app.Utility.Logger;

public class MyCursorLoader extends CursorLoader {

    private static final String TAG = "MyCursorLoader";

        public MyCursorLoader(Context context) {
            super(context);
        }

        public MyCursorLoader(
                Context context,
                Uri uri,
                String[] projection,
                String selection,
                String[] selectionArgs,
                String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
        }


       @Override
        public Cursor loadInBackground() {

           Cursor cursor=null;
           try {
                cursor = super.loadInBackground();
           }catch (Exception e)
           {
               Logger.logError(5, TAG, (new StringBuilder()).append("Exception:").append(e.getMessage()).toString());

           }

            return cursor;
        }




}
