/*
 * Static helpers that change the device's recharge history through the content resolver at
 * TableRechargeHistory.CONTENT_URI: one inserts a transaction, one sets a new status for a given
 * order ID, and one deletes rows by order ID. Inserts happen only when every field is non-null,
 * which MTURechargeHistory depends on when it reads the status. Updates and deletes match the
 * orderID column through a bound argument rather than by building the value into the SQL text.
 */
package com.renvenor.app.mtu;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableRechargeHistory;

public class RechargeHistoryUtils {
	
	private static final String TAG = "RechargeHistoryUtils";

	/**
	 * Saves the transaction to recharge history on the device
	 * 
	 * @param cr
	 * @param mobile_number
	 * @param countryCode
	 * @param operator
	 * @param operatorId
	 * @param orderId
	 * @param amount
	 * @param cost
	 * @param date
	 * @param status
 	 */
	public static void saveRechargeHistory (Context cr, String mobile_number, String countryCode, String operator, String operatorId, String orderId, String amount, String cost, String date, String status) {

		// Every field is logged before the null check, so a null shows up in the log as "null".
		Logger.logInfo(5, TAG, "Mobile Number:" + mobile_number);
		Logger.logInfo(5, TAG, "Country Code:" + countryCode);
		Logger.logInfo(5, TAG, "Operator:" + operator);
		Logger.logInfo(5, TAG, "Operator Id:" + operatorId);
		Logger.logInfo(5, TAG, "Order ID:" + orderId);
		Logger.logInfo(5, TAG, "Amount:" + amount);
		Logger.logInfo(5, TAG, "Cost:" + cost);
		Logger.logInfo(5, TAG, "Date:" + date);
		Logger.logInfo(5, TAG, "Status:" + status);

		// All nine values are required; if any is null, nothing is inserted and a single log line
		// is written.
		if(mobile_number != null && countryCode != null && operator != null && operatorId != null && orderId != null && amount != null && cost != null && date != null && status != null) {

			ContentValues values = new ContentValues();

			// These keys must match the column names MTURechargeHistory reads by name and through
			// its projection.
			values.put("mobileNumber", mobile_number);
			values.put("countryCode", countryCode);
			values.put("operator", operator);
			values.put("operatorID", operatorId);
			values.put("orderID", orderId);
			values.put("amount", amount);
			values.put("cost", cost);
			values.put("date", date);
			values.put("status", status);

			Uri uri = cr.getContentResolver().insert(TableRechargeHistory.CONTENT_URI, values);
			Logger.logDebug(5, "uri", uri.toString());
		}
		else
			Logger.logInfo(5, TAG, "Transaction details are null");
	}

	/**
	 * Updates the status of a transaction
	 * 
	 * @param cr
	 * @param orderId
	 * @param status
	 */
	public static void updateTransactionStatus (Context cr, String orderId, String status) {

		Logger.logInfo(5, TAG, "Order ID:" + orderId);
		Logger.logInfo(5, TAG, "Status:" + status);

		if(orderId != null && status != null) {

			ContentValues values = new ContentValues();
			values.put("status", status);
			// Every row with this orderID is updated, so repeated order IDs all get the new
			// status.
			String selection = "orderID=?";
			String[] selectionArgs = new String[]{orderId};

			//Returns number of rows updated
			int rowsUpdated = cr.getContentResolver().update(TableRechargeHistory.CONTENT_URI, values, selection, selectionArgs);
			// Zero means no row had this orderID.
			if (rowsUpdated == 0)
				Logger.logInfo(5, TAG, "Transaction status not updated for order ID: " + orderId);
			else
				Logger.logInfo(5, TAG, "Transaction status updated for order ID: " + orderId);
		}
		else
			Logger.logInfo(5, TAG, "Transaction status is null");
	}

	/**
	 * For deleting individual row from recharge history
	 *
	 * @param cr
	 * @param id
	 */
	public static void deleteRechargeHistory (Context cr, String id) {
		// With a null id, both stay null and the delete reaches the provider with no selection at
		// all.
		String selection = null;
		String[] selectionArgs = null;

		if (id != null) {
			selection = "orderID=?";
			selectionArgs = new String[]{id};
		}

		// The count is the number of rows deleted, and it is only logged.
		int rowsUpdated = cr.getContentResolver().delete(TableRechargeHistory.CONTENT_URI, selection, selectionArgs);
		Logger.logDebug(5, TAG, "rows delete:" + rowsUpdated);
	}

}
