/*
 * Exposes the app's SQLite tables to other components through Android's content-provider
 * interface, with each URI path mapped to one table. A static UriMatcher turns an incoming URI
 * into an integer code. Each of delete, insert, query and update switches on that code to pick the
 * table, and for item paths it adds a row filter built from the last path segment. All four
 * operations open the database through the DatabaseHelper created in onCreate, so onCreate must
 * run before any of them. Delete, insert and update then post a change notification for the URI
 * they were given, and query registers its cursor on that URI so the cursor receives those
 * notifications.
 */
package com.renvenor.app.database.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.database.helper.DatabaseHelper;
import com.renvenor.app.database.tables.TableAjuraNumber;
import com.renvenor.app.database.tables.TableChat;
import com.renvenor.app.database.tables.TableCheckRates;
import com.renvenor.app.database.tables.TableFavouriteContacts;
import com.renvenor.app.database.tables.TableHistory;
import com.renvenor.app.database.tables.TableMobileOperator;
import com.renvenor.app.database.tables.TablePhoneBook;
import com.renvenor.app.database.tables.TableRechargeHistory;
import com.renvenor.app.database.tables.TableRoamingSchedule;
import com.renvenor.app.database.tables.TableServiceVersion;
import com.renvenor.app.database.tables.TableSpeedDial;
import com.renvenor.app.database.tables.TableSyncedContact;
import com.renvenor.app.database.tables.TableVoiceMails;
import com.renvenor.app.database.tables.TableWeatherData;

/**
 * Keeps no per-request state, and each operation builds its own SQL from the URI code and the
 * caller's arguments. The only instance field is the helper set in onCreate.
 */
public class AppContentProvider extends ContentProvider {

	/**
	 * Assigned once in onCreate and read by every operation through getWritableDatabase; it is
	 * null until onCreate has run.
	 */
	private DatabaseHelper database;

	/**
	 * Match codes returned by sURIMatcher.match. Each one must be unique, because every switch
	 * below treats it as the name of a single table-and-filter case. A URI that matches nothing
	 * yields UriMatcher.NO_MATCH and reaches the default branch, which throws.
	 */
	private static final int HISTORY = 1;
	private static final int HISTORY_CONTACT = 2;
	private static final int AJURA = 3;
	private static final int AJURA_NUMBER = 4;
	private static final int RECHARGE = 7;
	private static final int RECHARGE_ID = 8;
	private static final int CHECK_RATES = 9;
	private static final int CHECK_RATES_ID = 10;
	private static final int CHECK_RATES_COUNTRY = 11;
	private static final int VOICE_MAILS = 12;
	private static final int VOICE_MAILS_NUMBER = 13;
	private static final int SYNCED_CONTACTS = 14;
	private static final int SYNCED_CONTACTS_NUMBER = 15;
	private static final int WEATHER = 16;
	private static final int WEATHER_ITEM = 17;
	private static final int SCHEDULE = 18;
	private static final int SCHEDULE_ITEM = 19;
	private static final int CHAT = 20;
	private static final int CHAT_ITEM = 21;
	private static final int MOBILE_OPERATOR = 22;
	private static final int MOBILE_OPERATOR_ITEM = 23;
	private static final int AJURA_CONTACT = 24;
	private static final int AJURA_CONTACT_ID = 25;
	private static final int SPEED_DIAL = 26;
	private static final int SPEED_DIAL_ID = 27;
	private static final int PHONE_BOOK = 28;
	private static final int PHONE_BOOK_ID = 29;
	private static final int WEB_SERVICE = 30;
	private static final int WEB_SERVICE_ID = 31;

	/**
	 * Authority under which every path below is registered. A URI with any other authority fails
	 * to match and is rejected with IllegalArgumentException.
	 */
	public static final String AUTHORITY = "com.renvenor.app.contentprovider";

	/**
	 * Shared by all instances and filled once in the static block. The root node itself maps to
	 * NO_MATCH, so only the registered paths resolve to a code.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Paths come in pairs. The bare table path addresses the whole table, and the form with a
		// trailing "#" addresses one row. "#" only matches a segment made of digits, so "chat/42"
		// gives CHAT_ITEM, while "chat/abc" gives NO_MATCH and the operation throws.
		sURIMatcher.addURI(AUTHORITY, "history", HISTORY);
		// Unlike the other item paths, this one uses "*", which accepts any text in the segment.
		// The contact number can therefore carry non-digit characters; it is passed through
		// AppUtils.removeSign before it is used.
		sURIMatcher.addURI(AUTHORITY, "history/*", HISTORY_CONTACT);
		sURIMatcher.addURI(AUTHORITY, "ajura_number_table", AJURA);
		sURIMatcher.addURI(AUTHORITY, "ajura_number_table/#", AJURA_NUMBER);
		sURIMatcher.addURI(AUTHORITY, "recharge_history_table", RECHARGE);
		sURIMatcher.addURI(AUTHORITY, "recharge_history_table/#", RECHARGE_ID);
		sURIMatcher.addURI(AUTHORITY, "check_rates_table", CHECK_RATES);
		sURIMatcher.addURI(AUTHORITY, "check_rates_table/#", CHECK_RATES_ID);
		// Has no item form and is handled only by query, where it groups rate rows by destination.
		// Delete, insert and update reject it as an unknown URI.
		sURIMatcher.addURI(AUTHORITY, "check_rates_country",
				CHECK_RATES_COUNTRY);
		sURIMatcher.addURI(AUTHORITY, "voice_mails_table", VOICE_MAILS);
		sURIMatcher.addURI(AUTHORITY, "voice_mails_table/#",
				VOICE_MAILS_NUMBER);
		// The synced-contact codes are registered under this table path, and their item form
		// filters on contact_number rather than _id.
		sURIMatcher.addURI(AUTHORITY, "ajura_contact_table", SYNCED_CONTACTS);
		sURIMatcher.addURI(AUTHORITY, "ajura_contact_table/#",
				SYNCED_CONTACTS_NUMBER);
		sURIMatcher.addURI(AUTHORITY, "weather_table", WEATHER);
		sURIMatcher.addURI(AUTHORITY, "weather_table/#", WEATHER_ITEM);
		sURIMatcher.addURI(AUTHORITY, "scheduling_list_table", SCHEDULE);
		sURIMatcher.addURI(AUTHORITY, "scheduling_list_table/#",
				SCHEDULE_ITEM);
		sURIMatcher.addURI(AUTHORITY, "chat", CHAT);
		sURIMatcher.addURI(AUTHORITY, "chat/#", CHAT_ITEM);
		sURIMatcher.addURI(AUTHORITY, "mobile_operator_table", MOBILE_OPERATOR);
		sURIMatcher.addURI(AUTHORITY, "mobile_operator_table/#",
				MOBILE_OPERATOR_ITEM);
		sURIMatcher.addURI(AUTHORITY, "ajura_favourite_contacts", AJURA_CONTACT);
		sURIMatcher.addURI(AUTHORITY, "ajura_favourite_contacts/#",
				AJURA_CONTACT_ID);
		sURIMatcher.addURI(AUTHORITY, "speed_dial_table", SPEED_DIAL);
		sURIMatcher
				.addURI(AUTHORITY, "speed_dial_table/#", SPEED_DIAL_ID);
		sURIMatcher.addURI(AUTHORITY, "phone_table_book", PHONE_BOOK);
		sURIMatcher.addURI(AUTHORITY, "phone_table_book/#", PHONE_BOOK_ID);
		// Path matching is case-sensitive, so this path and the table name it maps to must keep
		// this exact capitalisation.
		sURIMatcher.addURI(AUTHORITY, "ServiceVersion", WEB_SERVICE);
		sURIMatcher.addURI(AUTHORITY, "ServiceVersion/#", WEB_SERVICE_ID);

	}

	/**
	 * Removes rows and returns how many were deleted. Collection codes pass the caller's selection
	 * through unchanged, and SQLiteDatabase.delete with a null selection deletes every row of the
	 * table. Item codes prepend a key filter taken from the URI, so a caller's extra selection can
	 * only narrow the rows removed, never widen them.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		// Stays 0 only if the matched delete removes nothing; an unmatched URI never gets this
		// far, because the default branch throws.
		int rowsDeleted = 0;
		String id = null;
		switch (uriType) {
		case HISTORY:
			rowsDeleted = sqlDB.delete(
					"history",
					selection, selectionArgs);
			break;
		case HISTORY_CONTACT:
			// Example: for path "history/<number>", the last segment goes through removeSign and
			// then sqlEscapeString. That call wraps it in single quotes and doubles any quote
			// inside it, so the number is compared as a string literal.
			String contactNumber = AppUtils.removeSign(uri
					.getLastPathSegment());
			// With no caller selection, the filter is only the contact match and selectionArgs is
			// dropped, because there would be no placeholders for it to fill.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB
						.delete("history",
								"contact_number="
										+ DatabaseUtils.sqlEscapeString(String.valueOf(contactNumber)),
								null);
			} else {
				// The caller's selection is joined with " and " after the contact filter. Any "?"
				// placeholders in it are bound from selectionArgs; the contact number needs no
				// slot because it is already inlined as a literal.
				rowsDeleted = sqlDB
						.delete("history",
								"contact_number="
										+ DatabaseUtils.sqlEscapeString(String.valueOf(contactNumber))
										+ " and " + selection,
								selectionArgs);
			}
			break;
		case AJURA:
			rowsDeleted = sqlDB.delete(
					"ajura_number_table",
					selection, selectionArgs);
			break;
		case AJURA_NUMBER:
			// The "#" pattern ensures the segment is all digits, so the id is inlined as a number.
			// For example, "ajura_number_table/7" with no selection becomes the where clause
			// "_id=7".
			id = uri.getLastPathSegment();
			// This null-or-empty check on selection is repeated in every item case. When it is
			// true, the key filter stands alone and selectionArgs is replaced by null.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"ajura_number_table",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"ajura_number_table",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case RECHARGE:
			rowsDeleted = sqlDB.delete(
					"recharge_history_table",
					selection, selectionArgs);
			break;
		case RECHARGE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"recharge_history_table",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"recharge_history_table",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case CHECK_RATES:
			rowsDeleted = sqlDB.delete(
					"check_rates_table", selection,
					selectionArgs);
			break;
		case CHECK_RATES_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"check_rates_table",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"check_rates_table",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case VOICE_MAILS:
			rowsDeleted = sqlDB.delete("voice_mails_table",
					selection, selectionArgs);
			break;
		case VOICE_MAILS_NUMBER:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"voice_mails_table",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"voice_mails_table",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case SYNCED_CONTACTS:
			rowsDeleted = sqlDB.delete(
					"ajura_contact_table", selection,
					selectionArgs);
			break;
		case SYNCED_CONTACTS_NUMBER:
			// Here the digits are compared with contact_number rather than _id, and they go in
			// without quotes, as a numeric literal. For example, path ".../55512" with no
			// selection gives the clause "contact_number=55512".
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"ajura_contact_table",
						"contact_number=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"ajura_contact_table",
						"contact_number=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case WEATHER:
			rowsDeleted = sqlDB
					.delete("weather_table", selection,
							selectionArgs);
			break;
		case WEATHER_ITEM:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"weather_table",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"weather_table",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case SCHEDULE:
			rowsDeleted = sqlDB.delete(
					"scheduling_list_table", selection,
					selectionArgs);
			break;
		case SCHEDULE_ITEM:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"scheduling_list_table",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"scheduling_list_table",
						"_id=" + id
								+ " and " + selection, selectionArgs);
			}
			break;
		case CHAT:
			rowsDeleted = sqlDB.delete("chat", selection,
					selectionArgs);
			break;
		case CHAT_ITEM:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("chat",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete("chat",
						"_id=" + id + " and " + selection,
						selectionArgs);
			}
			break;
		case MOBILE_OPERATOR:
			rowsDeleted = sqlDB.delete(
					"mobile_operator_table", selection,
					selectionArgs);
			break;
		case MOBILE_OPERATOR_ITEM:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"mobile_operator_table",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"mobile_operator_table",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case AJURA_CONTACT:
			rowsDeleted = sqlDB.delete(
					"ajura_favourite_contacts",
					selection, selectionArgs);
			break;
		case AJURA_CONTACT_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"ajura_favourite_contacts",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"ajura_favourite_contacts",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case SPEED_DIAL:
			rowsDeleted = sqlDB.delete(
					"speed_dial_table",
					selection, selectionArgs);
			break;
		case SPEED_DIAL_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"speed_dial_table",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"speed_dial_table",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case PHONE_BOOK:
			rowsDeleted = sqlDB.delete(
					"phone_table_book",
					selection, selectionArgs);
			break;
		case PHONE_BOOK_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"phone_table_book",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"phone_table_book",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case WEB_SERVICE:
			rowsDeleted = sqlDB.delete(
					"ServiceVersion",
					selection, selectionArgs);
			break;
		case WEB_SERVICE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						"ServiceVersion",
						"_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"ServiceVersion",
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		// Reached by NO_MATCH and by codes registered in the matcher but not handled here, such as
		// CHECK_RATES_COUNTRY. The throw happens before any notification is sent.
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notification is sent for the exact URI the caller used, even when zero rows were
		// deleted. The MyObserver instance is passed as the observer that originated the change.
		getContext().getContentResolver().notifyChange(uri,
				new MyObserver(new Handler(Looper.getMainLooper())));
		return rowsDeleted;
	}

	/**
	 * Returns null for every URI, so this provider reports no MIME type for any of its paths.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts one row built from values and returns a relative URI of the form "table/rowId". That
	 * URI has no scheme or authority, so it cannot be passed back to this provider as it is.
	 * SQLiteDatabase.insert returns -1 when the insert fails, which would give a URI such as
	 * "chat/-1".
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		Uri insertedUri;
		switch (uriType) {
		case HISTORY:
			long id_p = sqlDB.insert("history",
					null, values);
			// Example: a first insert into an empty history table typically gets row id 1, giving
			// the URI "history/1".
			insertedUri = Uri.parse("history" + "/" + id_p);
			break;
		case AJURA: 
			long id_a = sqlDB.insert("ajura_number_table",
					null, values);
			insertedUri = Uri.parse("ajura_number_table" + "/" + id_a);
			break;
		case RECHARGE: 
			long id_r = sqlDB.insert(
					"recharge_history_table", null,
					values);
			insertedUri = Uri.parse("recharge_history_table" + "/" + id_r);
			break;
		case CHECK_RATES: 
			long id_c = sqlDB.insert("check_rates_table",
					null, values);
			insertedUri = Uri.parse("check_rates_table" + "/" + id_c);
			break;
		case VOICE_MAILS: 
			long id_v = sqlDB.insert("voice_mails_table",
					null, values);
			insertedUri = Uri.parse("voice_mails_table" + "/" + id_v);
			break;
		// Both synced-contact codes insert the same values into the same table. The number in the
		// item path is not used here, so any contact_number has to be supplied in values.
		case SYNCED_CONTACTS_NUMBER:
			long id_f = sqlDB.insert(
					"ajura_contact_table", null, values);
			insertedUri = Uri.parse("ajura_contact_table" + "/" + id_f);
			break;
		case SYNCED_CONTACTS:
			long id_s = sqlDB.insert(
					"ajura_contact_table", null, values);
			insertedUri = Uri.parse("ajura_contact_table" + "/" + id_s);
			break;
		case WEATHER: 
			long id_w = sqlDB.insert("weather_table",
					null, values);
			insertedUri = Uri.parse("weather_table" + "/" + id_w);
			break;
		case SCHEDULE: 
			long id_sh = sqlDB.insert(
					"scheduling_list_table", null, values);
			insertedUri = Uri.parse("scheduling_list_table" + "/" + id_sh);
			break;
		case CHAT: 
			long id_ch = sqlDB.insert("chat", null, values);
			insertedUri = Uri.parse("chat" + "/" + id_ch);
			break;
		case MOBILE_OPERATOR: 
			long id_m = sqlDB.insert(
					"mobile_operator_table", null, values);
			insertedUri = Uri.parse("mobile_operator_table" + "/" + id_m);
			break;
		case AJURA_CONTACT: 
			long id_ajura_contact = sqlDB.insert(
					"ajura_favourite_contacts",
					null, values);
			insertedUri = Uri.parse("ajura_favourite_contacts" + "/" + id_ajura_contact);
			break;
		case SPEED_DIAL: 
			long id_s_d = sqlDB.insert("speed_dial_table",
					null, values);
			insertedUri = Uri.parse("speed_dial_table" + "/" + id_s_d);
			break;
		case PHONE_BOOK: 
			long id_p_book = sqlDB.insert("phone_table_book",
					null, values);
			insertedUri = Uri.parse("phone_table_book" + "/" + id_p_book);
			break;
		case WEB_SERVICE: 
			long id_web = sqlDB.insert("ServiceVersion",
					null, values);
			insertedUri = Uri.parse("ServiceVersion" + "/" + id_web);
			break;
		// Apart from the synced-contact item code, every item code (for example "chat/5"),
		// HISTORY_CONTACT and CHECK_RATES_COUNTRY all land here, so insert only accepts collection
		// paths.
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Sent after the switch, so a failed insert that returned -1 still posts a change
		// notification.
		getContext().getContentResolver().notifyChange(uri,
				new MyObserver(new Handler(Looper.getMainLooper())));
		return insertedUri;
	}

	/**
	 * Only constructs the helper. The database itself is opened later, when an operation calls
	 * getWritableDatabase.
	 */
	@Override
	public boolean onCreate() {
		database = new DatabaseHelper(getContext());
		return false;
	}

	/**
	 * Builds the query with SQLiteQueryBuilder. The table and any key filter come from the URI,
	 * while projection, selection, selectionArgs and sortOrder come from the caller. Each case
	 * calls the table class's checkColumns on the projection before the query runs, so column
	 * checking happens before the database is touched.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// appendWhere text is combined with the caller's selection by the builder. A URI key
		// filter and a caller's selection therefore both apply, much like the " and " joining in
		// delete and update.
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Uisng SQLiteQueryBuilder instead of query() method
		String groupBy = null;

		// Check if the caller has requested a column which does not exists
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case HISTORY:
			TableHistory.checkColumns(projection);
			queryBuilder.setTables("history");
			// Collapses history to one result row per distinct pair of call date and contact
			// number. For example, three calls to the same number on the same date come back as a
			// single row.
			groupBy = "call_date,contact_number";
			break;
		case HISTORY_CONTACT:
			TableHistory.checkColumns(projection);
			queryBuilder.setTables("history");
			// Uses the same removeSign-and-escape treatment as delete for this path, so query and
			// delete select the same history rows for a given contact segment.
			queryBuilder.appendWhere("contact_number="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(
							AppUtils.removeSign(uri.getLastPathSegment()))));
			break;
		case AJURA:
			queryBuilder.setTables("ajura_number_table");
			TableAjuraNumber.checkColumns(projection);
			break;
		case AJURA_NUMBER:
			queryBuilder.setTables("ajura_number_table");
			TableAjuraNumber.checkColumns(projection);
			// Appends the "_id=<digits>" key filter for a single row. The value is inlined,
			// because "#" has already limited it to digits.
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case RECHARGE:
			queryBuilder.setTables("recharge_history_table");
			TableRechargeHistory.checkColumns(projection);
			break;
		case RECHARGE_ID:
			queryBuilder.setTables("recharge_history_table");
			TableRechargeHistory.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case CHECK_RATES:
			queryBuilder.setTables("check_rates_table");
			TableCheckRates.checkColumns(projection);
			break;
		case CHECK_RATES_ID:
			queryBuilder.setTables("check_rates_table");
			TableCheckRates.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case CHECK_RATES_COUNTRY:
			queryBuilder.setTables("check_rates_table");
			TableCheckRates.checkColumns(projection);
			// Returns one row per destinationName from the rates table. This is the only use of
			// the CHECK_RATES_COUNTRY code.
			groupBy = "destinationName";
			break;
		case VOICE_MAILS:
			queryBuilder.setTables("voice_mails_table");
			TableVoiceMails.checkColumns(projection);
			break;
		case VOICE_MAILS_NUMBER:
			queryBuilder.setTables("voice_mails_table");
			TableVoiceMails.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case SYNCED_CONTACTS:
			queryBuilder.setTables("ajura_contact_table");
			TableSyncedContact.checkColumns(projection);
			break;
		case SYNCED_CONTACTS_NUMBER:
			queryBuilder.setTables("ajura_contact_table");
			TableSyncedContact.checkColumns(projection);
			// Matches the path digits against contact_number as an unquoted number, the same as in
			// delete and update for this code.
			queryBuilder.appendWhere("contact_number="
					+ uri.getLastPathSegment());
			break;
		case WEATHER:
			queryBuilder.setTables("weather_table");
			TableWeatherData.checkColumns(projection);
			break;
		case WEATHER_ITEM:
			queryBuilder.setTables("weather_table");
			TableWeatherData.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case SCHEDULE:
			queryBuilder.setTables("scheduling_list_table");
			TableRoamingSchedule.checkColumns(projection);
			break;
		case SCHEDULE_ITEM:
			queryBuilder.setTables("scheduling_list_table");
			TableRoamingSchedule.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case CHAT:
			queryBuilder.setTables("chat");
			TableChat.checkColumns(projection);
			break;
		case CHAT_ITEM:
			queryBuilder.setTables("chat");
			TableChat.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case MOBILE_OPERATOR:
			queryBuilder.setTables("mobile_operator_table");
			TableMobileOperator.checkColumns(projection);
			break;
		case MOBILE_OPERATOR_ITEM:
			queryBuilder.setTables("mobile_operator_table");
			TableMobileOperator.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case AJURA_CONTACT:
			queryBuilder.setTables("ajura_favourite_contacts");
			TableFavouriteContacts.checkColumns(projection);
			break;
		case AJURA_CONTACT_ID:
			queryBuilder.setTables("ajura_favourite_contacts");
			TableFavouriteContacts.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case SPEED_DIAL:
			queryBuilder.setTables("speed_dial_table");
			TableSpeedDial.checkColumns(projection);
			break;
		case SPEED_DIAL_ID:
			queryBuilder.setTables("speed_dial_table");
			TableSpeedDial.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case PHONE_BOOK:
			queryBuilder.setTables("phone_table_book");
			TablePhoneBook.checkColumns(projection);
			break;
		case PHONE_BOOK_ID:
			queryBuilder.setTables("phone_table_book");
			TablePhoneBook.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		case WEB_SERVICE:
			queryBuilder.setTables("ServiceVersion");
			TableServiceVersion.checkColumns(projection);
			break;
		case WEB_SERVICE_ID:
			queryBuilder.setTables("ServiceVersion");
			TableServiceVersion.checkColumns(projection);
			queryBuilder.appendWhere(BaseColumns._ID + "="
					+ uri.getLastPathSegment());
			break;
		// Throws before any database access, so an unknown URI never opens the database.
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// The writable handle is used even for reads, the same helper call that the other three
		// operations make.
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		// The having argument is always null. groupBy stays null except for the two grouped cases
		// above, where it produces one row per group.
		Cursor cursor = queryBuilder.query(sqlDB, projection, selection,
				selectionArgs, groupBy, null, sortOrder);
		// Ties the cursor to the requested URI, so a later notifyChange from delete, insert or
		// update on that URI can prompt the cursor's observers to reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Applies values to matching rows and returns the number of rows changed. The structure
	 * mirrors delete: collection codes pass the caller's selection through unchanged, and item
	 * codes prepend a key filter taken from the URI.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		String id = null;
		switch (uriType) {
		case HISTORY:
			rowsUpdated = sqlDB.update("history", values,
					selection, selectionArgs);
			break;
		case HISTORY_CONTACT:
			// The contact segment is bound as a "?" argument here, where delete and query inline
			// it as an escaped literal; both approaches produce the same equality test.
			id = AppUtils.removeSign(uri.getLastPathSegment());
			if (TextUtils.isEmpty(selection)) {
				// With no caller selection, the single placeholder is filled by a one-element
				// argument array holding the contact number.
				rowsUpdated = sqlDB.update("history", values,
						"contact_number=?", new String[] { id });
			} else {
				// The contact placeholder comes first in the clause, so its value must come first
				// in the argument array; prependArg puts it there. Example: selection
				// "call_type=?" with args {"2"} becomes "contact_number=? and call_type=?" with
				// args {id, "2"}.
				rowsUpdated = sqlDB.update("history", values,
						"contact_number=? and "
								+ selection,
						prependArg(id, selectionArgs));
			}
			break;
		case AJURA:
			rowsUpdated = sqlDB.update("ajura_number_table",
					values, selection, selectionArgs);
			break;
		case AJURA_NUMBER:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("ajura_number_table",
						values, "_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("ajura_number_table",
						values, "_id=" + id + " and "
								+ selection,
						selectionArgs);
			}
			break;
		case RECHARGE:
			rowsUpdated = sqlDB.update("recharge_history_table",
					values, selection, selectionArgs);
			break;
		case RECHARGE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("recharge_history_table",
						values, "_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update(
						"recharge_history_table",
						values,
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case CHECK_RATES:
			rowsUpdated = sqlDB.update("check_rates_table",
					values, selection, selectionArgs);
			break;
		case CHECK_RATES_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("check_rates_table",
						values, "_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("check_rates_table",
						values,
						"_id=" + id + " and " + selection,
						selectionArgs);
			}
			break;
		case VOICE_MAILS:
			rowsUpdated = sqlDB.update(
					"voice_mails_table", values, selection,
					selectionArgs);
			break;
		case VOICE_MAILS_NUMBER:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"voice_mails_table",
						values,
						"_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("voice_mails_table",
						values,
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case SYNCED_CONTACTS:
			rowsUpdated = sqlDB.update(
					"ajura_contact_table", values, selection,
					selectionArgs);
			break;
		case SYNCED_CONTACTS_NUMBER:
			// Uses the same unquoted contact_number filter as delete and query for this code, so
			// all three operations address the same rows for a given path.
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"ajura_contact_table",
						values,
						"contact_number=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("ajura_contact_table",
						values,
						"contact_number=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case WEATHER:
			rowsUpdated = sqlDB.update("weather_table",
					values, selection, selectionArgs);
			break;
		case WEATHER_ITEM:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("weather_table",
						values, "_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("weather_table",
						values,
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		case SCHEDULE:
			rowsUpdated = sqlDB.update(
					"scheduling_list_table", values,
					selection, selectionArgs);
			break;
		case SCHEDULE_ITEM:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB
						.update("scheduling_list_table",
								values,
								"_id=" + id,
								null);
			} else {
				rowsUpdated = sqlDB
						.update("scheduling_list_table",
								values,
								"_id=" + id
										+ " and " + selection, selectionArgs);
			}
			break;
		case CHAT:
			rowsUpdated = sqlDB.update("chat", values,
					selection, selectionArgs);
			break;
		case CHAT_ITEM:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("chat", values,
						"_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("chat", values,
						"_id=" + id + " and " + selection,
						selectionArgs);
			}
			break;
		case MOBILE_OPERATOR:
			rowsUpdated = sqlDB
					.update("mobile_operator_table",
							values, selection, selectionArgs);
			break;
		case MOBILE_OPERATOR_ITEM:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB
						.update("mobile_operator_table",
								values, "_id=" + id,
								null);
			} else {
				rowsUpdated = sqlDB.update(
						"mobile_operator_table", values,
						"_id=" + id + " and " + selection,
						selectionArgs);
			}
			break;
		case AJURA_CONTACT:
			rowsUpdated = sqlDB.update(
					"ajura_favourite_contacts",
					values, selection, selectionArgs);
			break;
		case AJURA_CONTACT_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(
						"ajura_favourite_contacts",
						values, "_id=" + id,
						null);
			} else {
				rowsUpdated = sqlDB
						.update("ajura_favourite_contacts",
								values,
								"_id=" + id + " and "
										+ selection, selectionArgs);
			}
			break;
		case SPEED_DIAL:
			rowsUpdated = sqlDB.update("speed_dial_table",
					values, selection, selectionArgs);
			break;
		case SPEED_DIAL_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("speed_dial_table",
						values, "_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("speed_dial_table",
						values,
						"_id=" + id + " and " + selection,
						selectionArgs);
			}
			break;
		case PHONE_BOOK:
			rowsUpdated = sqlDB.update("phone_table_book",
					values, selection, selectionArgs);
			break;
		case PHONE_BOOK_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("phone_table_book",
						values, "_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("phone_table_book",
						values,
						"_id=" + id + " and " + selection,
						selectionArgs);
			}
			break;
		case WEB_SERVICE:
			rowsUpdated = sqlDB.update("ServiceVersion",
					values, selection, selectionArgs);
			break;
		case WEB_SERVICE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("ServiceVersion",
						values, "_id=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("ServiceVersion",
						values,
						"_id=" + id + " and "
								+ selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies on the caller's URI even when no rows changed, the same way delete and insert
		// do.
		getContext().getContentResolver().notifyChange(uri,
				new MyObserver(new Handler(Looper.getMainLooper())));
		return rowsUpdated;
	}

	/**
	 * Returns a new array with arg in front of the elements of args, so the first "?" in a
	 * prefixed clause binds to arg. For example, a null args gives {arg}, and {"1","2"} gives
	 * {arg,"1","2"}.
	 */
	private static String[] prependArg(String arg, String[] args) {
		if (args == null) {
			return new String[] { arg };
		}
		// Copies into a fresh array one slot longer and leaves the caller's array unchanged,
		// because the extra leading value cannot be added to an existing array.
		String[] result = new String[args.length + 1];
		result[0] = arg;
		System.arraycopy(args, 0, result, 1, args.length);
		return result;
	}

}
