/*
 * Defines the weather table: fourteen column names, the provider URI, MIME types, the create
 * statement and a projection check. Temperature, humidity, condition, description, day, date,
 * minimum and maximum temperature and location are stored as text. The icon id, sunrise, sunset
 * and type columns are integers. onCreate builds the table, and onUpgrade runs no SQL.
 */
package com.renvenor.app.database.tables;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

public class TableWeatherData {

    public static final String TABLE_NAME = "weather_table";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TEMERATURE = "temperature";
    public static final String COLUMN_HUMIDITY = "humidity";
    public static final String COLUMN_ICONID = "iconId";
    public static final String COLUMN_WEATHER_CONDITION = "weatherCondition";
    public static final String COLUMN_WEATHER_DESRCIPTION= "weatherDescription";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_MIN_TEMP = "minTemp";
    public static final String COLUMN_MAX_TEMP = "maxTemp";
    public static final String COLUMN_LOCATION = "location";
    /**
     * Created as integer columns like iconId and type, while the temperature and humidity values
     * are text, so a cursor returns those values in their stored text form.
     */
    public static final String COLUMN_SUNRISE = "sunrise";
    public static final String COLUMN_SUNSET = "sunset";
    /**
     * The value of this constant is the column name used in the create statement and the
     * projection check, so callers must name the column through this constant.
     */
    public static final String COLUMN_TYPE = "typr";

    /**
     * The directory type ends in weatheritem and the single-item type in weather, both on the
     * platform cursor base types.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/weatheritem";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/weather";
    public static final Uri CONTENT_URI = Uri.parse("content://com.renvenor.app.contentprovider/" + TABLE_NAME);
    /**
     * Database creation SQL statement
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement,"
            + COLUMN_TEMERATURE + " text,"
            + COLUMN_HUMIDITY + " text,"
            + COLUMN_ICONID + " integer,"
            + COLUMN_WEATHER_CONDITION + " text,"
            + COLUMN_WEATHER_DESRCIPTION+ " text,"
            + COLUMN_DAY + " text,"
            + COLUMN_DATE + " text,"
            + COLUMN_MIN_TEMP + " text,"
            + COLUMN_MAX_TEMP + " text,"
            + COLUMN_LOCATION+ " text,"
            + COLUMN_SUNRISE + " integer,"
            + COLUMN_SUNSET + " integer,"
            + COLUMN_TYPE + " integer"
            + ");";

    /**
     * Only the fourteen names listed here pass; a projection naming anything else throws
     * IllegalArgumentException, and null passes unchecked.
     */
    public static void checkColumns(String[] projection) {
        // Lists the same fourteen names as the create statement in a different order, which does
        // not matter because both lists go into sets. {"location", "typr"} passes, while
        // {"location", "type"} throws, because COLUMN_TYPE holds "typr".
        String[] available = {COLUMN_ID,COLUMN_TYPE,COLUMN_DATE,COLUMN_DAY,COLUMN_HUMIDITY,COLUMN_ICONID,
                COLUMN_LOCATION,COLUMN_MAX_TEMP,COLUMN_MIN_TEMP,
                COLUMN_SUNRISE,COLUMN_SUNSET,COLUMN_TEMERATURE,
                COLUMN_WEATHER_CONDITION,COLUMN_WEATHER_DESRCIPTION};
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * _id autoincrements, and every other column is nullable with no default, so a row may be
     * inserted with any subset of values.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Empty, so the table is left as first created on every upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVesion) {

    }
}
