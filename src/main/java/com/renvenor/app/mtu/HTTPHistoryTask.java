/*
 * Submits recharge rows still marked PENDING to the recharge API on a background thread and
 * updates each row from the reply. executeTask starts the task. doInBackground queries the
 * recharge history provider, builds one JSON request per row, posts it through HTTPPostTask and
 * passes the reply to processResponse. processResponse updates or deletes the row named by the
 * transaction id in the reply, and refreshes the balance after a success or failure code. The
 * task's result is always null.
 */
package com.renvenor.app.mtu;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.database.tables.TableRechargeHistory;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPHistoryTask extends AsyncTask {
	private static final String TAG = "HTTPHistoryTask";
	Context appContext;
	

	private HTTPHistoryTask(Context context) {
		this.appContext = context;
	}
	/**
	 * Initiate task to submit pending recharges.
	 * 
	 * @param context
	 *            - context used for the content resolver and requests.
	 */
	public static void executeTask(Context context) {
		new HTTPHistoryTask(context).execute(new Void[0]);
	}

	@Override
	protected String doInBackground(Object... params) {
		return submitPendingRecharges((Void[]) params);
	}

	protected String submitPendingRecharges(Void... params) {
		Cursor cursor = null;
		try {
			// A failed query leaves cursor null, and the method then returns without sending
			// anything.
			cursor = appContext.getContentResolver().query(
					TableRechargeHistory.CONTENT_URI,
					MTURechargeHistory.RechargeHistoryQuery.PROJECTION,
					"status=?",
					new String[] { "PENDING" }, null);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				// Each row has its own try, so a bad row or a failed request is logged and the
				// loop moves on; that row's status is not changed here.
				try {

					JSONObject dataObject = null;

					String responseString;
					String userId = AppSharedPreferences
							.getUserId(appContext);
					String countryCode = cursor
							.getString(cursor
									.getColumnIndex("countryCode"));
					String operator = cursor
							.getString(cursor
									.getColumnIndex("operatorID"));
					String amount = cursor
							.getString(cursor
									.getColumnIndex("amount"));
					String orderID = cursor
							.getString(cursor
									.getColumnIndex("orderID"));
					String mobileNumber = cursor
							.getString(cursor
									.getColumnIndex("mobileNumber"));
					Logger.logDebug(5, TAG, "SUBSCRIBER_ID "
							+ userId);
					Logger.logDebug(5, TAG, "MTU_COUNTRY_CODE "
							+ countryCode);
					Logger.logDebug(5, TAG, "MTU_OPERATOR_ID "
							+ operator);
					Logger.logDebug(5, TAG, "MTU_AMOUNT " + amount);
					Logger.logDebug(5, TAG
							, "MTU_TRANSACTION_ID " + orderID);
					Logger.logDebug(5, TAG, "MTU_RECHARGE_NO "
							+ mobileNumber);
					dataObject = new JSONObject();
					dataObject.put("tnumber", userId);
					dataObject.put("countryCode", countryCode);
					dataObject.put("operator", operator);
					// Removes uppercase letters, commas, apostrophes and spaces, so an amount of
					// "USD 1,000" is sent as "1000".
					amount = amount.replaceAll("[A-Z,' ']", "");
					dataObject.put("amount", amount);
					dataObject.put("transactionID", orderID);
					dataObject.put("rechnum", mobileNumber);

					responseString = HTTPPostTask.httpConnection(appContext,
							APIConstants.API_REQ_MTU_RECHARGE, dataObject);

					processResponse(responseString);

				} catch (Exception e) {
					Logger.logStackTrace(5, TAG, e);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return null;
	}

	private void processResponse(String result) {
		// A null reply, which the request helper can pass back, is ignored entirely.
		if (result != null) {
			Logger.logDebug(5, TAG, "result:" + result);
			MTUResponse response = null;
			try {
				response = JSONReader.checkMTUResponse(result);
			} catch (JSONException e) {
				Logger.logDebug(5, TAG, e.toString());
			}
			// The reply's message code picks the outcome. "0" marks the transaction FAILED and "1"
			// marks it SUCCESSFUL, both followed by a balance refresh. "2" marks it INSUFFICIENT
			// BALANCE, and "3" deletes the history row. Any other code, or a reply that fails to
			// parse, changes nothing.
			if (response != null && response.getMessage().equals("0")) {
				RechargeHistoryUtils.updateTransactionStatus(appContext,
						response.getTransactionID(),
						"FAILED");
				new UpdateBalanceHTTPRequest(appContext).update();
			} else if (response != null && response.getMessage().equals("1")) {
				RechargeHistoryUtils.updateTransactionStatus(appContext,
						response.getTransactionID(),
						"SUCCESSFUL");
				new UpdateBalanceHTTPRequest(appContext).update();
				Logger.logDebug(5, TAG,
						"Balance updated after successful recharge.");
			} else if (response != null && response.getMessage().equals("2")) {
				RechargeHistoryUtils.updateTransactionStatus(appContext,
						response.getTransactionID(),
						"INSUFFICIENT BALANCE");
			} else if (response != null && response.getMessage().equals("3")) {
				RechargeHistoryUtils.deleteRechargeHistory(appContext,
						response.getTransactionID());
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	/**
	 * onPostExecute forwards the null result here; it only calls the base implementation.
	 */
	protected void handleResult(String result) {
		super.onPostExecute(result);

	}
}
