/*
 * Confirms with the user, then asks the server to unsubscribe one global number. On success it
 * deletes the number's local row and shows the number list. alertUnsubscribeAjura shows a yes/no
 * dialog, and yes starts a POST with the user id and the did, with this object as the callback.
 * onPostExecute records an analytics event, deletes the row at uri and sends an empty Message to
 * the handler. UnsubscribeAjuraHandler handles that message by popping two back stack entries and
 * showing MyAjuraNumberList.
 */
package com.renvenor.app.ajuranumber;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeGlobalNumber implements HTTPPostTask.HttpPostCallback {
	private static final String TAG = "UnsubscribeGlobalNumber";
	private PauseHandler handler = null;
	Context context;
	Uri uri;
	String did;

	public UnsubscribeGlobalNumber(Context context, UnsubscribeAjuraHandler handler, Uri uri, String did) {
		this.context = context;
		this.handler = handler;
		this.uri = uri;
		this.did = did;
	}

	private void unsubscribeAjuraNumber() {

		try {
			// With MyAjuraNumberList.TEST_FLAG set, no request is made and the success path runs
			// at once, including the local delete.
			if(MyAjuraNumberList.TEST_FLAG) {
				onPostExecute(false, "success");
			} else {
				JSONObject jsonObject = new JSONObject();
				// The body carries the signed-in user id as "tnumber" and the number being dropped
				// as "did".
				jsonObject.put("tnumber", AppSharedPreferences.getUserId(context));
				jsonObject.put("did", did);
				ProgressDialog dialog = HTTPPostTask.createProgressBarDefault(context);
				HTTPPostTask.executeTask(context, this, dialog, jsonObject, APIConstants.API_UNSUBSCRIBE_ROAMING);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void alertUnsubscribeAjura() {

		// The dialog is anchored to the bottom, spans the full width and is sized to its content.
		final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
		dialog.setContentView(R.layout.dialog_yes_no);


		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		TextView title = (TextView) dialog.findViewById(R.id.textTitleContent);
		TextView message = (TextView) dialog.findViewById(R.id.textMessageContent);
		Button yesButton = (Button) dialog.findViewById(R.id.buttonYes);
		Button noButton = (Button) dialog.findViewById(R.id.buttonNo);
		title.setText(context.getString(R.string.unsubTitle));
		message.setText(context.getString(R.string.unsubAjuraText));
		// Not cancelable, so it closes only through yes or no; only yes sends the request.
		dialog.setCancelable(false);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unsubscribeAjuraNumber();
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}


	@Override
	public void onPostExecute(boolean status, String response) {

		// A true status is handled as a connection failure, and the local row is kept.
		if(status) {
			AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue),
					context.getString(R.string.connection_error_message));
		} else {
			// Only a reply equal to "success", ignoring case, counts. Any other reply, null
			// included, shows the server error dialog and leaves the row in place.
			if(response!=null && response.equalsIgnoreCase("success")) {
				Map<String, String> parameters = new HashMap<>();
				parameters.put("Action", "Unsubscribed");
				parameters.put("Did Number", did);
				AnalyticsEvent.addEvent("Ajura Global Number", parameters);

				AjuraNumberUtils.deleteAjuraNumber(context, uri);
				Message message = new Message();
				handler.sendMessage(message);
			} else {
				AppUtils.myDialog(context, context.getString(R.string.title_server_error), context.getString(R.string.server_error));
			}
		}
	}

	public static class UnsubscribeAjuraHandler extends PauseHandler {
		@Override
		protected final void processMessage(FragmentActivity activity, Message msg) {
			MyAjuraNumberList myAjuraNumberList = new MyAjuraNumberList();
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, myAjuraNumberList);
			// Both pops are queued before the commit, so two entries leave the stack before the
			// list is added as a new entry.
			fragmentManager.popBackStack();
			fragmentManager.popBackStack();
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}
}
