/*
 * Ends a roaming subscription on the server and then clears the matching local state.
 * deactivateRoamingAlert asks the user to confirm and then calls unsubscribe, which posts the user
 * ID and DID. onPostExecute treats any non-null reply other than "failed" as success and runs
 * unsubscribeFromLocal. unsubscribeFromLocal can also be called directly when the server has
 * already dropped the subscription. It optionally dials the unforward code, wipes the stored
 * roaming values, and notifies the drawer, an optional PauseHandler and broadcast receivers. A
 * static flag shared by all instances stops a second request while one awaits its reply.
 */
package com.renvenor.app.roaming;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.roamingdevice.RoamingDeviceFragment;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeRoaming implements HTTPPostTask.HttpPostCallback {

	private static final String TAG = "UnsubscribeRoaming";
	Context context;
	/**
	 * Receives an empty Message after local cleanup; null means no one is notified.
	 */
	private PauseHandler handler = null;
	private boolean showRoamingFragment = false;
    /**
     * Carried from unsubscribe to onPostExecute so the reply knows whether to dial the unforward
     * code.
     */
    boolean unforwardCalls = true;

    /**
     * Static, so it blocks requests from every instance, not just this one; it is cleared only in
     * onPostExecute.
     */
    private static boolean isCalled = false;

    public UnsubscribeRoaming(Context context, PauseHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	public UnsubscribeRoaming(Context context,
			UnsubscribeRoamingHandler handler, boolean showRoamingFragment) {
		this.context = context;
		this.handler = handler;
		this.showRoamingFragment = showRoamingFragment;
	}

	/**
	 * Shows a full-width confirmation anchored at the bottom that back or outside taps can't
	 * dismiss. Only Deactivate sends the request, with unforwarding on.
	 */
	public void deactivateRoamingAlert() {
		final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
		dialog.setContentView(R.layout.dialog_yes_no);

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		TextView title = (TextView) dialog.findViewById(R.id.textTitleContent);
		TextView content = (TextView) dialog.findViewById(R.id.textMessageContent);

		Button yes = (Button) dialog.findViewById(R.id.buttonYes);
		Button no = (Button) dialog.findViewById(R.id.buttonNo);

		title.setText(context.getString(R.string.disableRoaming));
		content.setText(context.getString(R.string.unsubRoamingText));
		yes.setText(context.getString(R.string.deactivate));
		no.setText(context.getString(R.string.cancel));

		dialog.setCancelable(false);

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                ProgressDialog progressDialog = HTTPPostTask
                        .createProgressBarDefault(context);
                unsubscribe(progressDialog, true);
				dialog.dismiss();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	public void onPostExecute(boolean error, String response) {
        Logger.logDebug(5, TAG, "result:" + response);
        // isCalled is reset on every path below, so error replies also allow a new attempt.
        if (error) {
            AppUtils.myDialog(context,
                    context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.connection_error_message));
        } else {
            if (response != null) {
                if (response.equalsIgnoreCase("failed")) {
                    AppUtils.myDialog(context,
                            context.getString(R.string.title_server_error),
                            context.getString(R.string.server_error));
                } else {
                    // Any reply other than "failed" counts as success: "success" and an unexpected
                    // text alike log the analytics event and clear local state.
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("Action", "Deactivate Roaming");
                    AnalyticsEvent.addEvent("Roaming", eventMap);
                    unsubscribeFromLocal(unforwardCalls);
                }
            } else {
                AppUtils.myDialog(context,
                        context.getString(R.string.title_connectivity_issue),
                        context.getString(R.string.server_error));
            }
        }
        isCalled = false;
    }

    public void unsubscribe(ProgressDialog dialog, boolean unforward) {
        Logger.logDebug(5, TAG, "unsubscribe");
        if (isCalled) {
            Logger.logDebug(5, TAG, "already called");
            return;
        }
        // Only a request that goes out (HTTPPostTask sends none offline) is waited for.
        isCalled = AppUtils.isInternetAvailable(context);
        unforwardCalls = unforward;
        try {
            JSONObject jsonObject = new JSONObject();
            String userId = AppSharedPreferences.getUserId(context);
            String did = AppSharedPreferences.getDIDNumber(context);
            jsonObject.put("tnumber", userId);
            jsonObject.put("did", did);
            if (AppSharedPreferences.isDeviceAvailable(context)) {
                jsonObject.put("isDeviceRoaming", 1);
            }
            HTTPPostTask.executeTask(context, this, dialog, jsonObject,
                    APIConstants.API_UNSUBSCRIBE_ROAMING);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears local state in a fixed order: the optional unforward dial, then preferences, then UI
     * and listeners. The DID is cleared before the broadcast so receivers read the
     * post-unsubscribe values. Setting test forwarding status to false and the failed count to 0
     * returns verification to its starting point for the next DID.
     */
    public void unsubscribeFromLocal(boolean unforward) {
        Logger.logDebug(5, TAG, "unsubscribeFromLocal");
		if (unforward) {
			RoamingUtils.callUnforward(context);
		}
		AppSharedPreferences.saveDIDNumber(context, null);

		if (AppSharedPreferences.getRoamingCallThroughDID(context) != null) {
			AppSharedPreferences.saveRoamingCallThroughDID(context, null);
		}
		if (AppSharedPreferences.getTravelingCountryNumber(context) != null) {
			AppSharedPreferences.saveTravelingCountryNumber(context, null);
		}
		AppSharedPreferences.saveTestForwardingStatus(context,false);
		AppSharedPreferences.saveVerificationFailedCount(context, 0);
		try {
			if (context instanceof MainActivity) {
				((MainActivity) context).notifyNavigationDrawer();
			}
		} catch (Exception e) {
		    Logger.logStackTrace(5, TAG, e);
        }
        // Any PauseHandler works here; an UnsubscribeRoamingHandler uses the message to swap the
        // fragment on screen.
        if (handler != null) {
			handler.sendMessage(new Message());
        }
        // Clears the in-progress flag that ServiceFreeDID sets before starting its unsubscribe.
        AppSharedPreferences.saveUnsubscibeRoamingCalled(context, false);
        Intent intent = new Intent("com.renvenor.app.ROAMING_UNSUBSRCIBE");
        context.sendBroadcast(intent);
    }

	/**
	 * Swaps the visible screen after an unsubscribe, but only when built with showRoaming true;
	 * otherwise the message is ignored.
	 */
	public static class UnsubscribeRoamingHandler extends PauseHandler {

		private boolean showRoamingFragment = false;

		public UnsubscribeRoamingHandler(boolean showRoaming) {
			super();
			showRoamingFragment = showRoaming;
		}

		@Override
		protected final void showFragment(FragmentActivity activity,
				Message message) {

			if (showRoamingFragment) {
				Fragment fragment = null;
				// Uses RoamingFragment when roaming is available and RoamingDeviceFragment
				// otherwise.
				if (AppSharedPreferences.isRoamingAvailable(activity)) {
					fragment = new RoamingFragment();
				} else {
					fragment = new RoamingDeviceFragment();
				}
				FragmentManager fragmentManager = activity
						.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.container, fragment);
				// popBackStack is queued before commit, so the top back stack entry is removed
				// first and the new entry replaces it rather than piling on.
				fragmentManager.popBackStack();
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}

		}
	}

}
