/*
 * Serves six SQLite tables (country list, top-up countries, operators, price list, roaming rates
 * and currency) through Android's content provider interface, using a database helper that
 * onCreate builds and every other method reads. Each of query, insert, update and delete matches
 * the incoming URI against the static UriMatcher, picks the table name, and for URIs ending in a
 * number narrows the statement to that row's _id. The write methods then notify the content
 * resolver for the request URI. Cursors from query are tied to the same URI through
 * setNotificationUri.
 */
package com.renvenor.app.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvenor.app.database.helper.ExternalDatabaseHelper;
import com.renvenor.app.database.tables.TableCountryList;
import com.renvenor.app.database.tables.TableCountryOperator;
import com.renvenor.app.database.tables.TableCurrencyRates;
import com.renvenor.app.database.tables.TableMTUCountryList;
import com.renvenor.app.database.tables.TableRoamingRates;
import com.renvenor.app.database.tables.TableTopupAmountCost;

/**
 * Content Provider for retrieving and setting
 * data to the external database
 *
 */
public class AppExteralContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.renvenor.app.contentprovider.external";

    //URI types definitions
    private static final int COUNTRY = 1;
    /**
     * Codes come in pairs: the odd value selects a whole table and the following even value a
     * single row by numeric id. The switch statements below branch on these codes, so a new table
     * needs both a code pair and matching cases in each method.
     */
    private static final int COUNTRY_ID = 2;
    private static final int MTU_COUNTRY = 3;
    private static final int MTU_COUNTRY_ID = 4;
    private static final int OPERATOR = 5;
    private static final int OPERATOR_ID = 6;
    private static final int TOPUP_AMOUNT = 7;
    private static final int TOPUP_AMOUNT_ID = 8;
    private static final int ROAMING_RATES = 9;
    private static final int ROAMING_RATES_ID = 10;
    private static final int CURRENCY = 11;
    private static final int CURRENCY_ID = 12;
    private static final int WEATHER_CITY = 13;
    private static final int WEATHER_CITY_ID = 14;

    //UriMatcher instance
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A plain path maps to the table code, and the "#" form accepts only a numeric last
        // segment. So countrylist/7 yields COUNTRY_ID, while countrylist/abc yields NO_MATCH and
        // reaches the IllegalArgumentException default in every method.
        sURIMatcher.addURI(AUTHORITY, "countrylist", COUNTRY);
        sURIMatcher.addURI(AUTHORITY, "countrylist/#", COUNTRY_ID);

        sURIMatcher.addURI(AUTHORITY, "tpcountries", MTU_COUNTRY);
        sURIMatcher.addURI(AUTHORITY, "tpcountries/#", MTU_COUNTRY_ID);

        sURIMatcher.addURI(AUTHORITY, "tpoperators", OPERATOR);
        sURIMatcher.addURI(AUTHORITY, "tpoperators/#", OPERATOR_ID);

        sURIMatcher.addURI(AUTHORITY, "pricelist", TOPUP_AMOUNT);
        sURIMatcher.addURI(AUTHORITY, "pricelist/#", TOPUP_AMOUNT_ID);

        sURIMatcher.addURI(AUTHORITY, "roamingrates", ROAMING_RATES);
        sURIMatcher.addURI(AUTHORITY, "roamingrates/#", ROAMING_RATES_ID);

        sURIMatcher.addURI(AUTHORITY, "currency", CURRENCY);
        sURIMatcher.addURI(AUTHORITY, "currency/#", CURRENCY_ID);
    }

    //Database helper instance
    private ExternalDatabaseHelper database;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // An unregistered URI gives UriMatcher.NO_MATCH (-1), which no case handles, so the
        // default branch throws.
        int uriType = sURIMatcher.match(uri);
        // The writable database is opened before the switch, so it is opened even for a URI that
        // is then rejected.
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        String id;

        switch (uriType) {
            //TABLE COUNTRY_LIST
            case COUNTRY:
                // The caller's selection is passed through unchanged; SQLiteDatabase.delete
                // removes every row of the table when selection is null.
                rowsDeleted = sqlDB.delete("countrylist", selection, selectionArgs);
                break;
            // For the id form, the last path segment is digits only because of the "#" pattern.
            // For id 7 and no selection the clause is "_id=7" with no arguments; with selection
            // "code=?" it becomes "_id=7 and code=?", and selectionArgs binds only the caller's
            // placeholders.
            case COUNTRY_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("countrylist", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("countrylist", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            //TABLE MTU_COUNTRIES
            case MTU_COUNTRY:
                rowsDeleted = sqlDB.delete("tpcountries", selection, selectionArgs);
                break;
            case MTU_COUNTRY_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("tpcountries", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("tpcountries", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            //TABLE OPERATORS
            case OPERATOR: // delete all
                rowsDeleted = sqlDB.delete("tpoperators", selection, selectionArgs);
                break;
            case OPERATOR_ID: //delete single operators
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("tpoperators", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("tpoperators", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            //TABLE TOP-UP AMOUNT
            case TOPUP_AMOUNT: // delete all
                rowsDeleted = sqlDB.delete("pricelist", selection, selectionArgs);
                break;
            case TOPUP_AMOUNT_ID: //delete single Amount
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("pricelist", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("pricelist", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            //TABLE ROAMING RATES
            case ROAMING_RATES: // delete all
                rowsDeleted = sqlDB.delete("roamingrates", selection, selectionArgs);
                break;
            case ROAMING_RATES_ID: //delete single rate
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("roamingrates", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("roamingrates", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            //TABLE CURRENCY
            case CURRENCY: // delete all
                rowsDeleted = sqlDB.delete("currency", selection, selectionArgs);
                break;
            case CURRENCY_ID: //delete single currency
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("currency", "_id=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete("currency", "_id=" + id + " and " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Runs after every matched case, including a delete that removed zero rows. It notifies on
        // the URI exactly as the caller passed it, so a cursor from query on the same URI is told
        // to refresh.
        final ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, new MyObserver(new Handler(Looper.getMainLooper())));

        // Number of rows SQLite reports as deleted; it stays 0 when nothing matched.
        return rowsDeleted;
    }

    /**
     * No MIME type is reported for any URI, table or single row.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the whole-table codes are handled here. An id-form URI such as pricelist/3 reaches
        // the default branch and throws, because a row cannot be inserted at a given id through
        // this method.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id;
        Uri newUri;

        switch (uriType) {
            //TABLE COUNTRY_LIST
            case COUNTRY:
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. The
                // value goes straight into the returned Uri without a check.
                id = sqlDB.insert("countrylist", null, values);
                // The result holds only the table path and id, e.g. "countrylist/12", with no
                // content scheme or authority. A failed insert therefore comes back as
                // "countrylist/-1".
                newUri = Uri.parse("countrylist/" + id);
                break;
            //TABLE MTU_COUNTRIES
            case MTU_COUNTRY:
                id = sqlDB.insert("tpcountries", null, values);
                newUri = Uri.parse("tpcountries/" + id);
                break;
            //TABLE OPERATORS
            case OPERATOR:
                id = sqlDB.insert("tpoperators", null, values);
                newUri = Uri.parse("tpoperators/" + id);
                break;
            //TABLE TOP-UP AMOUNT
            case TOPUP_AMOUNT:
                id = sqlDB.insert("pricelist", null, values);
                newUri = Uri.parse("pricelist/" + id);
                break;
            //TABLE ROAMING RATES
            case ROAMING_RATES:
                id = sqlDB.insert("roamingrates", null, values);
                newUri = Uri.parse("roamingrates/" + id);
                break;
            //TABLE CURRENCY
            case CURRENCY:
                id = sqlDB.insert("currency", null, values);
                newUri = Uri.parse("currency/" + id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        final ContentResolver resolver = getContext().getContentResolver();
        // Observers are notified on the table URI used for the insert, not on the row URI built
        // above.
        resolver.notifyChange(uri, new MyObserver(new Handler(Looper.getMainLooper())));
        return newUri;
    }

    @Override
    public boolean onCreate() {
        // The helper stored here is the one field every query, insert, update and delete call
        // reads. Those methods depend on the framework having run onCreate before any of them.
        database = new ExternalDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // A fresh builder per call holds the table name and, for id URIs, the extra WHERE
        // fragment. Nothing is shared between calls.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = sURIMatcher.match(uri);

        switch (uriType) {
            //TABLE COUNTRY_LIST
            case COUNTRY:
                // Each case passes the caller's projection to the matching table class's
                // checkColumns before the table is set. A projection problem is therefore raised
                // there, before any database work.
                TableCountryList.checkColumns(projection);
                queryBuilder.setTables("countrylist");
                break;
            case COUNTRY_ID:
                TableCountryList.checkColumns(projection);
                queryBuilder.setTables("countrylist");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            //TABLE MTU_COUNTRIES
            case MTU_COUNTRY:
                TableMTUCountryList.checkColumns(projection);
                queryBuilder.setTables("tpcountries");
                break;
            case MTU_COUNTRY_ID:
                TableMTUCountryList.checkColumns(projection);
                queryBuilder.setTables("tpcountries");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            //TABLE OPERATOR
            case OPERATOR:
                TableCountryOperator.checkColumns(projection);
                queryBuilder.setTables("tpoperators");
                break;
            case OPERATOR_ID:
                TableCountryOperator.checkColumns(projection);
                queryBuilder.setTables("tpoperators");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            //TABLE TOPUP_AMOUNT (PRICELIST)
            case TOPUP_AMOUNT:
                TableTopupAmountCost.checkColumns(projection);
                queryBuilder.setTables("pricelist");
                break;
            case TOPUP_AMOUNT_ID:
                TableTopupAmountCost.checkColumns(projection);
                queryBuilder.setTables("pricelist");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            //TABLE ROAMING_RATES
            case ROAMING_RATES:
                TableRoamingRates.checkColumns(projection);
                queryBuilder.setTables("roamingrates");
                break;
            case ROAMING_RATES_ID:
                TableRoamingRates.checkColumns(projection);
                queryBuilder.setTables("roamingrates");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;

            //TABLE CURRENCY
            case CURRENCY:
                TableCurrencyRates.checkColumns(projection);
                queryBuilder.setTables("currency");
                break;
            case CURRENCY_ID:
                TableCurrencyRates.checkColumns(projection);
                queryBuilder.setTables("currency");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The writable database is used for this read as well, matching the other methods.
        SQLiteDatabase db = database.getWritableDatabase();
        // Group-by and having are always null here, so the cursor is a plain filtered, optionally
        // sorted read of one table.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The returned cursor carries the notification URI set just above. Later changes that
        // notifyChange reports for that URI reach it.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Dispatch mirrors delete: the same codes, tables and id handling, with the ContentValues
        // applied to the matched rows.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        String id;

        switch (uriType) {
            //TABLE COUNTRY_LIST
            case COUNTRY:
                // With a null selection, SQLiteDatabase.update applies the values to every row of
                // the table.
                rowsUpdated = sqlDB.update("countrylist", values, selection, selectionArgs);
                break;

            case COUNTRY_ID:
                // As in delete, the id is joined into the clause, e.g. "_id=4" or "_id=4 and
                // rate>?". Only the caller's placeholders are bound from selectionArgs.
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("countrylist", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("countrylist", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;


            //TABLE MTU_COUNTRIES
            case MTU_COUNTRY:
                rowsUpdated = sqlDB.update("tpcountries", values, selection, selectionArgs);
                break;
            case MTU_COUNTRY_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("tpcountries", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("tpcountries", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;

            //TABLE OPERATORS
            case OPERATOR:
                rowsUpdated = sqlDB.update("tpoperators", values, selection, selectionArgs);
                break;
            case OPERATOR_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("tpoperators", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("tpoperators", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;

            //TABLE TOP-UP AMOUNT
            case TOPUP_AMOUNT:
                rowsUpdated = sqlDB.update("pricelist", values, selection, selectionArgs);
                break;
            case TOPUP_AMOUNT_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("pricelist", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("pricelist", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;

            //TABLE ROAMING RATES
            case ROAMING_RATES:
                rowsUpdated = sqlDB.update("roamingrates", values, selection, selectionArgs);
                break;
            case ROAMING_RATES_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("roamingrates", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("roamingrates", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;

            //TABLE CURRENCY
            case CURRENCY:
                rowsUpdated = sqlDB.update("currency", values, selection, selectionArgs);
                break;
            case CURRENCY_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("currency", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("currency", values, "_id=" + id + " and " + selection, selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Notification happens even when rowsUpdated is 0, so observers of this URI are told to
        // re-query whether or not a row changed.
        final ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, new MyObserver(new Handler(Looper.getMainLooper())));

        // Count of rows SQLite reports as changed by the update.
        return rowsUpdated;
    }
}
