package com.elvalio.revechatsdk.storage;

import android.content.Context;
import android.net.Uri;

import com.elvalio.revechatsdk.Utility.Utils;

/**
 * The chat table and its content URI. Like the file provider, the authority carries the host
 * package, e.g. "com.elvalio.revechatsdk.provider.com.renvenor.app", so each app embedding the SDK
 * has its own ChatProvider.
 */
public class TableChat {

    public static final String TABLE_NAME = "chat";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PEAR_ID = "pear_id";
    public static final String COLUMN_PEAR_NAME = "pear_name";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_MESSAGE_TYPE = "message_type";

    static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_PEAR_ID + " TEXT, "
            + COLUMN_PEAR_NAME + " TEXT, "
            + COLUMN_MESSAGE + " TEXT, "
            + COLUMN_TIME + " INTEGER, "
            + COLUMN_MESSAGE_TYPE + " INTEGER)";

    private static String getAuthority(Context context) {
        return "com.elvalio.revechatsdk.provider" + "." + Utils.getMainPackageName(context);
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + TABLE_NAME);
    }
}
