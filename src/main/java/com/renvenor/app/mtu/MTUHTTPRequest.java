/*
 * Sends a mobile top-up request and reacts to the server's reply. update stores the amount and a
 * navigation flag, builds a JSON body and hands it to HTTPPostTask with this object as the
 * callback. onPostExecute then parses the reply into response, records the outcome in the recharge
 * history, refreshes the balance on codes "0" and "1", logs an analytics event and shows a
 * one-button alert. The flag and response fields carry state from the request and the reply to
 * that alert's button handler, which can open the recharge history screen.
 */
package com.renvenor.app.mtu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MTUHTTPRequest implements HTTPPostTask.HttpPostCallback {

    private static final String TAG = MTUHTTPRequest.class.getName();
    private Context context;
    private String topupAmount;
    /**
     * Holds the last parsed reply, which the alert's button handler reads again to decide whether
     * to show an interstitial ad.
     */
    MTUResponse response = null;
    /**
     * update sets this from its done argument, and reply codes "3" and "4" force it to 3. The
     * alert button opens recharge history with a back stack entry for 1, without one for 2, and
     * only dismisses for any other value.
     */
    private int flag;

    public MTUHTTPRequest(Context ctx){
        context = ctx;
    }
    static String getLogTag() {
        return TAG;
    }

    /**
     * Builds a non-cancelable dialog from the yes/no layout with the No button hidden, so the
     * single OK button is the only way to close it; its click handler does the follow-up
     * navigation.
     */
    private void showTransactionAlert(String title, String message) {
        final Dialog ld = new Dialog(this.context);
        ld.setContentView(R.layout.dialog_yes_no);
        ld.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView t = (TextView) ld.findViewById(R.id.textTitleContent);
        TextView m = (TextView) ld.findViewById(R.id.textMessageContent);
        Button yesButton = (Button) ld.findViewById(R.id.buttonYes);
        Button noButton = (Button) ld.findViewById(R.id.buttonNo);
        t.setText(title);
        m.setText(message);
        ld.setCancelable(false);

        noButton.setVisibility(View.GONE);
        yesButton.setText(context.getString(R.string.ok));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a reply whose message is "1" (success) triggers the ad.
                if((response != null) && response.getMessage().equals("1") ) {
                    MTUFragment.showAdMobInterstitialAd();
                }
                if (flag == 1) {
                    // Requires the context to be a FragmentActivity hosting R.id.container; a
                    // failed cast or transaction is logged and the dialog still closes.
                    try {
                        ((FragmentActivity) context)
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container,new MTURechargeHistory())
                                .addToBackStack(null)
                                .commit();
                    } catch (Exception e) {
                        Logger.logDebug(Log.WARN, getLogTag(), "Result : " + e);
                    }
                    ld.dismiss();
                } else if (flag == 2) {
                    try {
                        ((FragmentActivity) context)
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, new MTURechargeHistory())
                                .commit();
                    } catch (Exception e) {

                        Logger.logDebug(Log.WARN, getLogTag(), "Result : " + e);
                    }
                    ld.dismiss();
                }
                ld.dismiss();
            }
        });
        ld.show();
    }

    @Override
    public void onPostExecute(boolean error, String result) {

        Logger.logDebug(Log.WARN, TAG, "result:" + result);
        // A failed request shows the connectivity dialog, and no history or analytics update
        // happens.
        if(error) {

            AppUtils.myDialog(context,
                    context.getString(R.string.title_connectivity_issue),
                    context.getString(R.string.connection_error_message));
        } else if (result != null) {
            Map<String, String> eventMap = new HashMap<>();
            // A parse failure is logged and leaves response as it was; when it is still null,
            // every branch below falls through to the generic server error.
            try {
                response = JSONReader.checkMTUResponse(result);
            } catch (JSONException jsonEx) {
                Logger.logDebug(Log.WARN, TAG, jsonEx.toString());
            }
            //MTU Response message for error (error message = "0" success message = "1")
            if ((response != null) && response.getMessage().equals("0")) {
                showTransactionAlert(context.getString(R.string.title_server_error),
                        context.getString(R.string.server_error));
                // Failure: marks the stored transaction FAILED and requests a fresh balance from
                // the server.
                RechargeHistoryUtils.updateTransactionStatus(context, response.getTransactionID(),
                        "FAILED");

                UpdateBalanceHTTPRequest ubr = new UpdateBalanceHTTPRequest(context);
                ubr.update();
                eventMap.put("Action","Failed");
            }
            else if ((response != null) && response.getMessage().equals("1")) {
                // The message combines the amount exactly as passed to update (not stripped), the
                // transaction ID and the charged amount from the reply.
                showTransactionAlert(context.getString(R.string.transaction_confirmation),
                        (topupAmount + " " + context.getString(R.string.rec_msg_1)
                                + " " + response.getTransactionID()
                                + context.getString(R.string.rec_msg_2)
                                + response.getChargedAmount() + "."));
                RechargeHistoryUtils.updateTransactionStatus(context, response.getTransactionID(),
                        "SUCCESSFUL");

                UpdateBalanceHTTPRequest ubr = new UpdateBalanceHTTPRequest(context);
                ubr.update();
                Logger.logDebug(Log.WARN, TAG, "Balance updated after successful recharge.");
                eventMap.put("Action","Success");
            }
            else if ((response != null) && response.getMessage().equals("2")) {
                showTransactionAlert(context.getString(R.string.title_server_error),
                        context.getString(R.string.ajurapacklowbal));
                // Insufficient balance: the history row is kept with that status and no balance
                // refresh is requested.
                RechargeHistoryUtils.updateTransactionStatus(context, response.getTransactionID(),
                        "INSUFFICIENT BALANCE");
                eventMap.put("Action","Insufficient Balance");
            }
            else if ((response != null) && response.getMessage().equals("3")) {
                // Setting flag to 3 makes the alert button only dismiss instead of opening
                // recharge history; the transaction's history row is deleted right after.
                flag = 3;
                showTransactionAlert(context.getString(R.string.title_server_error),
                        context.getString(R.string.mtu_free_rec_msg));
                RechargeHistoryUtils.deleteRechargeHistory(context, response.getTransactionID());
                eventMap.put("Action","Unauthorized");
            }
            else if ((response != null) && response.getMessage().equals("4")) {
                // Same handling as code "3", but no "Action" entry is put in eventMap.
                flag = 3;
                showTransactionAlert(context.getString(R.string.title_server_error),
                        context.getString(R.string.mtu_limit_exceeded));
                RechargeHistoryUtils.deleteRechargeHistory(context, response.getTransactionID());
            }
            else {
                // Any other message, or no parsed reply, shows the generic server error without
                // touching the history.
                AppUtils.myDialog(context,
                        context.getString(R.string.title_server_error),
                        context.getString(R.string.server_error));
            }
            // Sent for every non-null result, including code "4" and unknown codes, where eventMap
            // stays empty.
            AnalyticsEvent.addEvent("MTU", eventMap);
        } else {
            AppUtils.myDialog(context,
                    context.getString(R.string.title_server_error),
                    context.getString(R.string.server_error));
        }
    }

    /**
     * Records done and amount for use when the reply is handled, then posts the recharge request;
     * the reply arrives later through onPostExecute.
     */
    public void update(String sub_id, String mtuCountryCode, String mtuOperatorId,
                       String amount, String transactionID, String mtuRecNum, int done) {
        flag = done;
        topupAmount = amount;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("tnumber", sub_id);
            jsonBody.put("countryCode", mtuCountryCode);
            jsonBody.put("operator", mtuOperatorId);
            // The character class removes uppercase letters, commas, apostrophes and spaces, so
            // "BDT 1,000" becomes "1000"; lowercase letters and dots are kept.
            jsonBody.put("amount", amount.replaceAll("[A-Z,' ']", ""));
            jsonBody.put("transactionID", transactionID);
            jsonBody.put("rechnum", mtuRecNum);

            Logger.logDebug(Log.WARN, TAG, "SUBSCRIBER_ID " + sub_id);
            Logger.logDebug(Log.WARN, TAG, "MTU_COUNTRY_CODE " + mtuCountryCode);
            Logger.logDebug(Log.WARN, TAG, "MTU_OPERATOR_ID " + mtuOperatorId);
            Logger.logDebug(Log.WARN, TAG, "MTU_AMOUNT " + amount);
            Logger.logDebug(Log.WARN, TAG, "MTU_TRANSACTION_ID " + transactionID);
            Logger.logDebug(Log.WARN, TAG, "MTU_RECHARGE_NO " + mtuRecNum);

            // The progress dialog is passed to the task together with this callback; a
            // JSONException while building the body skips the request and is only printed.
            ProgressDialog pd = HTTPPostTask.createProgressBarDefault(context);

            HTTPPostTask.executeTask(context, this, pd, jsonBody, APIConstants.API_REQ_MTU_RECHARGE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
