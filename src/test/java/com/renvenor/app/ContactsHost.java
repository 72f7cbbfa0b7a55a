// Stands for the device's contacts provider (com.android.contacts) in tests: only the URIs and columns the app uses.
package com.renvenor.app;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * One contact per raw contact (contact _id = raw contact _id). Tables raw_contacts, data and
 * settings; views contacts and view_data give the columns of Contacts, Data, Phone and
 * PhoneLookup. Photos are stored but never offered (photo columns are null).
 */
public class ContactsHost extends ContentProvider {

    private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_FILTER = 3, CONTACTS_LOOKUP = 4,
            CONTACTS_LOOKUP_ID = 5, CONTACT_PHOTO = 6, RAW_CONTACTS = 7, RAW_CONTACTS_ID = 8, DATA = 9,
            DATA_ID = 10, PHONES = 11, PHONES_ID = 12, PHONES_FILTER = 13, PHONE_LOOKUP = 14, SETTINGS = 15;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "contacts/filter", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", PHONES_ID);
        MATCHER.addURI(a, "data/phones/filter", PHONES_FILTER);
        MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(a, "settings", SETTINGS);
    }

    private SQLiteDatabase db;

    /** Registers a fresh, empty provider for com.android.contacts (call it in each test). */
    public static ContactsHost install() {
        return Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with a name and one mobile number, as a contacts app would; returns its id. */
    public static long addContact(String name, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        try {
            return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder();
        StringBuilder dataColumns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
            dataColumns.append(", d.data").append(i);
        }
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, display_name TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT" + data + ")");
        db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
        db.execSQL("CREATE VIEW contacts AS SELECT _id, 'lookup' || _id AS lookup, display_name,"
                + " lower(display_name) AS sort_key, EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id"
                + " AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                + " NULL AS photo_thumb_uri, NULL AS photo_uri FROM raw_contacts r WHERE deleted = 0");
        db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id, d.raw_contact_id AS contact_id,"
                + " d.mimetype" + dataColumns + ", r.display_name, 'lookup' || r._id AS lookup,"
                + " r.account_name, r.account_type, NULL AS photo_thumb_uri, NULL AS photo_uri"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.deleted = 0");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "view_data";
        String where = null;
        String[] whereArgs = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP_ID:
                table = "contacts";
                where = "_id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case CONTACTS_LOOKUP:
                table = "contacts";
                where = "lookup = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case CONTACTS_FILTER:
                table = "contacts";
                where = "display_name LIKE ? || '%' OR display_name LIKE '% ' || ? || '%'";
                whereArgs = new String[]{filter(uri), filter(uri)};
                break;
            case CONTACT_PHOTO:
                where = "contact_id = ? AND mimetype = '" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
                whereArgs = new String[]{uri.getPathSegments().get(1)};
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case RAW_CONTACTS_ID:
                table = "raw_contacts";
                where = "_id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case DATA:
                break;
            case DATA_ID:
            case PHONES_ID:
                where = "_id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case PHONES:
                where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
                break;
            case PHONES_FILTER:
                where = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' AND (display_name LIKE ? || '%'"
                        + " OR display_name LIKE '% ' || ? || '%' OR data1 LIKE '%' || ? || '%')";
                whereArgs = new String[]{filter(uri), filter(uri), filter(uri)};
                break;
            case PHONE_LOOKUP:
                return phoneLookup(uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (where != null) {
            selection = selection == null ? where : "(" + selection + ") AND (" + where + ")";
            selectionArgs = concat(selectionArgs, whereArgs);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /** The contacts with a number that the platform's loose comparison finds equal to the given one. */
    private Cursor phoneLookup(String number, String[] projection) {
        if (projection == null) {
            projection = new String[]{"_id", "display_name", "number", "lookup"};
        }
        MatrixCursor result = new MatrixCursor(projection);
        Cursor c = db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type,"
                + " data3 AS label, lookup, photo_thumb_uri, photo_uri FROM view_data WHERE mimetype = ?",
                new String[]{Phone.CONTENT_ITEM_TYPE});
        while (c.moveToNext()) {
            if (PhoneNumberUtils.compare(number, c.getString(2))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = c.getString(c.getColumnIndexOrThrow(projection[i]));
                }
                result.addRow(row);
            }
        }
        c.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                id = db.insertOrThrow("raw_contacts", null, values);
                uri = ContactsContract.RawContacts.CONTENT_URI;
                break;
            case DATA:
                id = db.insertOrThrow("data", null, values);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                    ContentValues name = new ContentValues();
                    name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
                    db.update("raw_contacts", name, "_id = ?",
                            new String[]{values.getAsString(ContactsContract.Data.RAW_CONTACT_ID)});
                }
                uri = ContactsContract.Data.CONTENT_URI;
                break;
            case SETTINGS:
                id = db.insertOrThrow("settings", null, values);
                uri = ContactsContract.Settings.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where;
        String[] whereArgs;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                where = selection;
                whereArgs = selectionArgs;
                break;
            case RAW_CONTACTS_ID:
            case CONTACTS_ID:
            case CONTACTS_LOOKUP_ID:
                where = "_id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case CONTACTS_LOOKUP:
                where = "'lookup' || _id = ?";
                whereArgs = new String[]{uri.getLastPathSegment()};
                break;
            case DATA:
            case DATA_ID:
                if (MATCHER.match(uri) == DATA_ID) {
                    selection = "_id = ?";
                    selectionArgs = new String[]{uri.getLastPathSegment()};
                }
                int count = db.delete("data", selection, selectionArgs);
                changed();
                return count;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + (where == null ? "" : " WHERE " + where) + ")",
                whereArgs);
        int count = db.delete("raw_contacts", where, whereArgs);
        changed();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates no contacts");
    }

    /** As the platform's: a data row's own MIME type for data/#, the directory or item type elsewhere. */
    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case DATA_ID:
                try (Cursor c = db.query("data", new String[]{"mimetype"}, "_id = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, null)) {
                    return c.moveToFirst() ? c.getString(0) : null;
                }
            case PHONES:
            case PHONES_FILTER:
                return Phone.CONTENT_TYPE;
            case PHONES_ID:
                return Phone.CONTENT_ITEM_TYPE;
            default:
                return null;
        }
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    private static String filter(Uri uri) {
        return "filter".equals(uri.getLastPathSegment()) ? "" : uri.getLastPathSegment();
    }

    private static String[] concat(String[] first, String[] second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
