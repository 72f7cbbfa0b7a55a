/*
 * Reads and writes the favourites table through the content resolver, using the contact_id column
 * as the key. markAsFavourite calls isFavourite first so it never inserts a contact that is
 * already present. removeFromFavourite deletes by the same key.
 */
package com.renvenor.app.dialer.favourite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableFavouriteContacts;

public class FavouriteUtils {

    private static final String TAG = "FavouriteUtils";

    /**
     * A null id returns false without a query. Otherwise the id is bound as an argument to the
     * contact_id match, and a non-empty result counts as a favourite.
     */
    public static boolean isFavourite(Context context, String columnID)
    {
        boolean res = false;
        Logger.logInfo(5,TAG,"isFavourite columnID:"+columnID);

        if(columnID == null)
        {
            Logger.logInfo(5,TAG,"columnID is null");
            return false;
        }


        String[] projection={"contact_id"};
        String[] selectionargs={columnID};
        Cursor cur = context.getContentResolver().query(TableFavouriteContacts.CONTENT_URI, projection, "contact_id" + "=?", selectionargs, null);
        if(cur == null || cur.getCount() != 0)
            res = true;
        if(cur != null)
            cur.close();

        return res;
    }

    public static void markAsFavourite(Context context, String columnID)
    {
        Logger.logInfo(5,TAG,"markAsFavourite columnID:"+columnID);

        if(columnID == null)
        {
            Logger.logInfo(5,TAG,"columnID is null");
            return;
        }
        // This check keeps the same contact from being inserted twice.
        if(isFavourite(context, columnID))
        {
            Logger.logInfo(5,TAG,"columnID is already marked as favourite");
            return;
        }

        ContentValues values = new ContentValues();
        values.put("contact_id", columnID);
        Uri uri= context.getContentResolver().insert(TableFavouriteContacts.CONTENT_URI,values);
        Logger.logDebug(5, "uri", uri.toString());

    }

    public static void removeFromFavourite(Context context, String columnID)
    {
        Logger.logInfo(5,TAG,"removeFromFavourite columnID:"+columnID);

        String where = null;
        String [] selectionArgs = null;
        // With a null id, where and selectionArgs both stay null, so the delete has no filter and
        // is not limited to one contact.
        if(columnID != null)
        {
            where = "contact_id"+ "=?";
            selectionArgs =new String[]{columnID};
        }
        int rowdeleted= context.getContentResolver().delete(TableFavouriteContacts.CONTENT_URI,where,selectionArgs);
        Logger.logDebug(5, TAG, "rows delete:" + rowdeleted);
    }
}
