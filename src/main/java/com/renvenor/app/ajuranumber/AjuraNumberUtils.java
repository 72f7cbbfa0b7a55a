/*
 * Static helpers that read and write subscribed numbers through the content resolver at
 * TableAjuraNumber.CONTENT_URI, turning an AjuraNumberModel into column values. Insert and full
 * update follow one rule: nothing is written unless both the number and the country code are
 * non-null. The forwarding column is set only for a non-null value other than "0".
 */
package com.renvenor.app.ajuranumber;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableAjuraNumber;

public class AjuraNumberUtils {

	private static final String TAG = "AjuraNumberUtils";
	/**
	 * The two values written to the priority column; the subscription flow saves new numbers with
	 * PRIORTY_ON_GSM.
	 */
	public static final int PRIORTY_ON_GSM = 0;
	public static final int PRIORTY_ON_APP = 1;

	/**
	 * Deletes whatever rows the given Uri addresses, with no extra selection, and only logs the
	 * count.
	 */
	public static void deleteAjuraNumber(Context context, Uri uri) {
		ContentResolver contentResolver = context.getContentResolver();
		int rows = contentResolver.delete(uri, null, null);
		Logger.logDebug(5, TAG, "rows delete:" + rows);

	}

	public static int getAjuraNoCount(Context context) {
		// Projects only _id, since just the row count is needed; a null cursor gives 0.
		String[] projection = { "_id" };
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(
				TableAjuraNumber.CONTENT_URI, projection, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	public static void saveAjuraNumber(Context context, AjuraNumberModel ajuraNumberModel) {
		String ajuraNo = ajuraNumberModel.getAjuraNumber();
		String forwardNo = ajuraNumberModel.getForwardNumber();
		String countryIso = ajuraNumberModel.getCountryIso();
		String renewDate = ajuraNumberModel.getRenewalDate();
		int priority = ajuraNumberModel.getCallPriority();

		Logger.logInfo(5, TAG, "ajuraNumber:" + ajuraNo);
		Logger.logInfo(5, TAG, "forwardNumber:" + forwardNo);
		Logger.logInfo(5, TAG, "countryIso:" + countryIso);
		Logger.logInfo(5, TAG, "renewalDate:" + renewDate);
		Logger.logInfo(5, TAG, "priority:" + priority);

		if (ajuraNo != null && countryIso != null) {
			ContentValues values = new ContentValues();
			values.put("ajura_number", ajuraNo);
			values.put("ajura_country_iso", countryIso);
			values.put("ajura_renewal_date", renewDate);

			// A null or "0" forwarding number is left out, so this insert supplies no value for
			// that column.
			if(forwardNo != null && !forwardNo.equals("0")) {
				values.put("ajura_forward_nubmer", forwardNo);
			}

			values.put("priority", priority);

			ContentResolver contentResolver = context.getContentResolver();
			Uri uri = contentResolver.insert(
					TableAjuraNumber.CONTENT_URI, values);
			Logger.logDebug(5, "uri", uri.toString());

		} else {
			Logger.logInfo(5, TAG,
					"ajuraNumber or country iso is null");
		}
	}

	public static int updateAjuraNumber(Context context, AjuraNumberModel ajuraNumberModel) {

		int updatedRows = 0;
		String ajuraNo = ajuraNumberModel.getAjuraNumber();
		String forwardNo = ajuraNumberModel.getForwardNumber();
		String countryIso = ajuraNumberModel.getCountryIso();
		String renewDate = ajuraNumberModel.getRenewalDate();
		int priority = ajuraNumberModel.getCallPriority();

		Logger.logInfo(5, TAG, "ajuraNumber:" + ajuraNo);
		Logger.logInfo(5, TAG, "forwardNumber:" + forwardNo);
		Logger.logInfo(5, TAG, "countryIso:" + countryIso);
		Logger.logInfo(5, TAG, "renewalDate:" + renewDate);
		Logger.logInfo(5, TAG, "priority:" + priority);

		if (ajuraNo != null && countryIso != null) {
			ContentValues values = new ContentValues();
			values.put("ajura_number", ajuraNo);
			values.put("ajura_country_iso", countryIso);
			values.put("ajura_renewal_date", renewDate);

			if(forwardNo != null && !forwardNo.equals("0")) {
				values.put("ajura_forward_nubmer", forwardNo);
			}

			values.put("priority", priority);

			ContentResolver contentResolver = context.getContentResolver();
			// Matches rows by ajura_number and returns the count, which stays 0 when the null
			// check skips the update. Columns left out of values, such as an omitted forwarding
			// number, keep their stored content.
			updatedRows = contentResolver.update(
					TableAjuraNumber.CONTENT_URI, values, "ajura_number=?", new String[]{ajuraNo});

		} else {
			Logger.logInfo(5, TAG,
					"ajuraNumber or country iso is null");
		}

		return updatedRows;

	}

	/**
	 * Unlike updateAjuraNumber, writes the forwarding number and priority without a null or "0"
	 * check, so a null forwarding number stores null in that column for the matched number.
	 */
	public static void updateForwardNumber(Context context, AjuraNumberModel ajuraNumberModel){
		ContentValues values = new ContentValues();
		values.put("ajura_forward_nubmer", ajuraNumberModel.getForwardNumber());
		values.put("priority", ajuraNumberModel.getCallPriority());

		String[] whereArgs = new String[1];
		whereArgs[0] = ajuraNumberModel.getAjuraNumber();

		Uri uri = TableAjuraNumber.CONTENT_URI;
		ContentResolver contentResolver = context.getContentResolver();
		int updatedRows = contentResolver.update(uri, values, "ajura_number=?", whereArgs);
		Logger.logDebug(5,TAG,"updated rows:" + updatedRows);
	}
}
