/*
 * Shows the outcome of a balance transfer and lets the user retry or leave. onCreateView finds the
 * views, reads the transfer model and an error code from the fragment arguments, then calls init,
 * which sets the icon, headline, summary and button to match that code. On Try again, the same
 * model is sent again through BalanceTransferUtils.requestBalanceTransfer; the response callback
 * stores the server's error code in transactionErrorCode and calls init again. An interstitial ad
 * is loaded as the view is created, shown once it loads, and destroyed with the view.
 */
package com.renvenor.app.balancetransfer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceTransferSummary extends Fragment implements View.OnClickListener {

    /**
     * Argument keys: the caller puts the Parcelable model under BALANCE_TRANSFER_DETAIL and an int
     * code under TRANSACTION_ERROR_CODE; a missing code reads as 0, which init shows as success.
     */
    public static final String BALANCE_TRANSFER_DETAIL = "balance_transfer_detail";

    public static final String TRANSACTION_ERROR_CODE = "error_code";
    private static final String TAG = "BalanceTransferSummary";
    private String displayName = null;
    private TextView txnStatus;
    private TextView txnSummary;
    private Button txnRepeat;
    private ImageView txnStatusIcon;
    private BalanceTransferModel balanceTransferModel;
    private InterstitialAd interstitialAd;
    /**
     * Shared by init, which picks the layout from it, and onClick, which retries only when it is
     * 1.
     */
    private int transactionErrorCode;

    /**
     * Needs the views found in onCreateView first; only codes 0, 1 and 25 change the screen, so
     * any other code leaves the views as inflated or as an earlier init call left them.
     */
    public void init() {

        switch (transactionErrorCode) {
            case 0:

                txnStatusIcon.setImageResource(R.drawable.icon_success);
                txnStatus.setText(getString(R.string.congratulation));
                txnStatus.setTextColor(Color.parseColor("#00a651"));

                // Uses the contact name when the number is in contacts, else the raw number; an
                // amount of 5.0f renders as "US$5.0" followed by the success message and the name.
                displayName = ContactUtils.getContactName(getActivity(), balanceTransferModel.getToNumber());
                if (displayName != null) {
                    txnSummary.setText("US$" + balanceTransferModel.getAmount() + getString(R.string.msg_successful_transfer) + displayName);
                } else {
                    txnSummary.setText("US$" + balanceTransferModel.getAmount() + getString(R.string.msg_successful_transfer) + balanceTransferModel.getToNumber());
                }


                txnRepeat.setText(getString(R.string.done));

                break;
            case 1:

                txnStatusIcon.setImageResource(R.drawable.icon_failed);
                txnStatus.setText(getString(R.string.credit_transfer_failed));
                txnStatus.setTextColor(Color.parseColor("#d80027"));
                txnSummary.setText(getString(R.string.msg_credit_transfer_failed));


                txnRepeat.setText(getString(R.string.try_again));

                break;
            // Code 25 hides the button, so this screen offers neither retry nor Done.
            case 25:
                txnStatusIcon.setImageResource(R.drawable.icon_failed);
                txnStatus.setText(getString(R.string.credit_transfer_failed));
                txnStatus.setTextColor(Color.parseColor("#d80027"));
                txnSummary.setText(getString(R.string.recipient_is_not_an_ajura_user));
                txnRepeat.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public void onClick(View view) {
        // Try again (a failed transfer) sends the same transfer again; Done closes the host activity.
        switch (view.getId()) {
            // Code 0 and any other code besides 1 finish the host activity.
            case R.id.txnRepeat:
                if (transactionErrorCode == 1) {
                    repeatTransaction();
                } else {
                    getActivity().finish();
                }
                break;

        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_balance_summary, container, false);
        txnStatusIcon = (ImageView) v.findViewById(R.id.txnStatusIcon);
        txnStatus = (TextView) v.findViewById(R.id.txnStatus);
        txnSummary = (TextView) v.findViewById(R.id.txnSummary);
        txnRepeat = (Button) v.findViewById(R.id.txnRepeat);

        txnRepeat.setOnClickListener(this);

        // Arguments must be set before the view is created, as both values are read here and init
        // runs immediately.
        Bundle b = getArguments();
        balanceTransferModel = b.getParcelable(BALANCE_TRANSFER_DETAIL);
        transactionErrorCode = b.getInt(TRANSACTION_ERROR_CODE);
        init();

        // Any ad failure is caught and logged so the summary still returns and displays.
        try {
            showInterstitialAd();
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Null when showInterstitialAd failed before the ad was created.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Resends the unchanged model, so the user sees the confirmation dialog again before anything
     * is posted.
     */
    public void repeatTransaction() {
        Logger.logDebug(4, getClass().getName(), "repeatTransaction");
        BalanceTransferUtils.requestBalanceTransfer(getActivity(), balanceTransferModel, new ResponseBalanceTransfer());
    }


    public void showInterstitialAd() {
        // The ad is shown as soon as it finishes loading; load errors are only logged and the
        // summary stays as it is.
        interstitialAd = new InterstitialAd(getActivity(), getString(R.string.FB_INTERSTITIAL_BALANCE_TRANSFER_SUMMARY));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.logDebug(5, TAG, "adError : " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }


            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }

    }

    /**
     * Handles the retry response and re-renders the screen; context is taken when the callback is
     * created, while the fragment is attached.
     */
    private class ResponseBalanceTransfer implements HTTPPostTask.HttpPostCallback {

        Context context = getActivity();

        @Override
        public void onPostExecute(boolean isError, String result) {
            Logger.logDebug(5, getClass().getName(), "result:" + result);
            // The reply can arrive after the fragment is detached, when getString and getActivity
            // would no longer work, so it is dropped.
            if (!isAdded()) return;
            if (isError) {
                AppUtils.myDialog(context, context.getString(R.string.title_connectivity_issue), context.getString(R.string.connection_error_message));
            } else if (result == null || result.equalsIgnoreCase("{}")) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing errorCode throws JSONException, which is only logged, so the
                    // screen keeps its previous state.
                    int errorCode = jsonObject.getInt("errorCode");
                    Logger.logDebug(5, getClass().getName(), "errorCode:" + errorCode);
                    // On code 0 the stored balance is refreshed and the model marked successful;
                    // any other code marks it failed, and init then redraws, for example turning a
                    // failed screen into the success screen with Done.
                    if (errorCode == 0) {
                        new UpdateBalanceHTTPRequest(getActivity()).update();
                        balanceTransferModel.setStatus(BalanceTransferModel.STATUS_SUCCESS);
                    } else {
                        balanceTransferModel.setStatus(BalanceTransferModel.STATUS_FAIL);
                    }
                    transactionErrorCode = errorCode;
                    init();

                } catch (JSONException e) {
                    Logger.logStackTrace(4, getClass().getName(), e);
                }
            }
        }
    }
}
