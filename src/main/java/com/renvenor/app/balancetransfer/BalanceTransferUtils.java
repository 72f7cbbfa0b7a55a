/*
 * Static helpers for balance transfers: posting a history request, formatting timestamps,
 * confirming and then posting a credit transfer, and sorting history newest first. Network calls
 * build a JSON body with the user's id and pass it to HTTPPostTask.executeTask together with a
 * progress dialog and the caller's callback, which receives the response.
 */
package com.renvenor.app.balancetransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPGetTask;
import com.renvenor.app.webtask.HTTPPostTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceTransferUtils {
	private static final String TAG = "BalanceTransferUtils";

	/**
	 * The request carries only the user's id; if building the JSON fails the error is logged and
	 * the callback is never called.
	 */
	public static void fetchTransferHistory(final Context context, final HTTPPostTask.HttpPostCallback result) {
		final ProgressDialog progressDialog = HTTPGetTask.createProgressBarDefault(context);
		try {
			JSONObject json = new JSONObject();
			json.put("tnumber", AppSharedPreferences.getUserId(context));

			HTTPPostTask.executeTask(context, result, progressDialog, json, APIConstants.API_FETCH_TRANSFER_HISTORY);
		} catch (JSONException e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}

	/**
	 * Formats milliseconds since the epoch as full month name, two-digit day and four-digit year
	 * in English, using the device's default time zone from Calendar.getInstance().
	 */
	public static String getFormatedDate(long timeStamp) {

		SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(timeStamp);

		return sdf.format(ca.getTime());
	}

	/**
	 * Nothing is sent until the user taps OK; number, amount and remark are captured before the
	 * dialog opens, and a 10.0f amount is sent as the string "10.0".
	 */
	public static void requestBalanceTransfer(final Context context, final BalanceTransferModel dataModel, final HTTPPostTask.HttpPostCallback result) {

		final String toNumber = dataModel.getToNumber();
		final String amountString = "" + dataModel.getAmount();
		final String remark = dataModel.getRemark();


		String displayName = null;

		displayName = ContactUtils.getContactName(context, toNumber);
		if (displayName == null) {
			displayName = toNumber;
		}

		// The message shows the contact name when one exists, else the raw number.
		final DialogYesNo confirmDialog = new DialogYesNo(context, context.getString(R.string.confirm), String.format(context.getString(R.string.msg_transfer_credit), "" + amountString, displayName), context.getString(R.string.ok), context.getString(R.string.cancel));


		confirmDialog.setYesClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ProgressDialog progressDialog = HTTPGetTask.createProgressBarDefault(context);
				try {
					JSONObject json = new JSONObject();
					json.put("tnumber", AppSharedPreferences.getUserId(context));
					// The service id is always sent as the string "1".
					json.put("serviceid", String.valueOf(1));
					json.put("receiverNumber", AppUtils.removeSign(toNumber));
					json.put("amount", amountString);
					json.put("remarks", remark);
					HTTPPostTask.executeTask(context, result, progressDialog, json, APIConstants.API_TRANSFER_CREDIT);
				} catch (JSONException e) {
					Logger.logStackTrace(5, TAG, e);
				}
				// Dismissed after the request is started, and also when building the JSON failed.
				confirmDialog.dismiss();

			}
		});

		confirmDialog.setNoClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
			}
		});

		confirmDialog.show();

	}

	/**
	 * Sorts the given list in place by time, newest first, and returns that same list; comparing
	 * arg1's time with arg0's reverses the order, so times 100 and 300 come out as 300, 100.
	 */
	public static ArrayList<BalanceTransferModel> shortHistory(ArrayList<BalanceTransferModel> data) {
		Logger.logDebug(4, TAG, "shortHistory");
		Collections.sort(data, new Comparator<BalanceTransferModel>() {

			@Override
			public int compare(BalanceTransferModel arg0, BalanceTransferModel arg1) {
				Logger.logDebug(4, TAG, "compare");
				Long b = arg0.getTime();

				return Long.valueOf(arg1.getTime()).compareTo(b);
			}
		});
		Logger.logDebug(4, TAG, "function end");
		return data;
	}
}
