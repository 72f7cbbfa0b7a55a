/*
 * Shows a user's reward points, lets them claim a daily check-in once the server says it is due,
 * and lets them redeem their points in one request. Every server call posts a JSON body with the
 * user id under "tnumber" through HTTPPostTask and hands the reply to one of three inner
 * callbacks. GetFreeCredit fills the shared fields rewardPoints, minPointsToRedeem and
 * timeToDailyCheckIn. Those fields decide whether the redeem button is enabled and whether a
 * check-in tap sends a request or only shows a wait dialog. A successful check-in or redemption
 * shows a dialog and requests the point figures again so the fields match the server.
 */
package com.renvenor.app.dailycheckin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class DailyCheckInActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * All four start at 0 and keep that value until a GetFreeCredit reply succeeds. Until then a
     * check-in tap sends a request at once, and the redeem button counts as redeemable because 0
     * >= 0. credits holds only the award from the last check-in.
     */
    int rewardPoints = 0, minPointsToRedeem = 0, timeToDailyCheckIn = 0, credits = 0;
    private TextView creditTextView, minCreditView, errorTextView;
    private Button redeemButton, buttonDailyCheckIn;
    private ProgressBar progressBar;
    private String TAG = "DailyCheckInActivity";
    private RelativeLayout freeCreditLayout;

    /**
     * Created anew by loadInterstitialAd on each check-in request and read by showInterstitialAd.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Enables the button in the accent color when rewardPoints is at least minPointsToRedeem. For
     * example, 50 points against a minimum of 50 enables it, while 49 disables it and turns the
     * text gray. Needs redeemButton, which onCreate looks up, so it runs from onResume and after
     * each figure update.
     */
    public void buttonRedeemableStatus() {

        if (rewardPoints >= minPointsToRedeem) {
            redeemButton.setEnabled(true);
            redeemButton.setTextColor(ContextCompat.getColor(this, R.color.accent));
        } else {
            redeemButton.setEnabled(false);
            redeemButton.setTextColor(ContextCompat.getColor(this, R.color.grayAC));
        }
    }

    /**
     * Posts only the user id; the award comes back to DailyCheckIn. On a JSONException the trace
     * is printed and no request is sent.
     */
    public void dailyCheckIn() {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("tnumber", AppSharedPreferences.getUserId(this));

            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(this);

            HTTPPostTask.executeTask(this, new DailyCheckIn(), progressDialog, jsonObject, APIConstants.API_DAILY_CHECK_IN);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ad is requested when the check-in is sent but shown only when the success dialog is
     * closed, which gives it that time to load. The listener only writes log lines.
     */
    public void loadInterstitialAd() {

        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(getString(R.string.ADMOB_DAILY_CHECKIN_INTERSTITIAL_AD));
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                Logger.logDebug(5, TAG, "Ads onAdClosed");
            }

            public void onAdFailedToLoad(int errorCode) {
                Logger.logDebug(5, TAG, "Ads onAdFailedToLoad");
            }

            public void onAdLeftApplication() {
                Logger.logDebug(5, TAG, "Ads onAdLeftApplication");
            }

            public void onAdLoaded() {
                Logger.logDebug(5, TAG, "Ads onAdLoaded");
            }

            public void onAdOpened() {
                Logger.logDebug(5, TAG, "Ads onAdOpened");
            }
        });
    }

    /**
     * Only the two buttons registered in onCreate are handled; any other view id falls through the
     * switch and does nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.redeemButton:
                redeemCredit();
                break;

            case R.id.buttonDailyCheckIn:
                // Any nonzero value from the last GetFreeCredit reply shows the wait dialog with
                // that number and sends nothing. For example, 5 gives a dialog titled with 5,
                // while 0 sends the check-in and starts loading the ad.
                if (timeToDailyCheckIn != 0) {
                    showDailyCheckInDialog(false, timeToDailyCheckIn);
                } else {
                    dailyCheckIn();
                    loadInterstitialAd();
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_checkin);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        freeCreditLayout = (RelativeLayout) findViewById(R.id.freeCreditLayout);
        redeemButton = (Button) findViewById(R.id.redeemButton);
        redeemButton.setOnClickListener(this);

        buttonDailyCheckIn = (Button) findViewById(R.id.buttonDailyCheckIn);
        buttonDailyCheckIn.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        minCreditView = (TextView) findViewById(R.id.error_view);
        creditTextView = (TextView) findViewById(R.id.creditTextView);
        minCreditView = (TextView) findViewById(R.id.min_credits_to_redeem);


        errorTextView = (TextView) findViewById(R.id.errorTextView);

        PulsatorLayout mPulsator = (PulsatorLayout) findViewById(R.id.pulsator);
        mPulsator.start();

        // Offline, no request is made: the spinner is hidden, the message is shown and the point
        // fields stay at 0.
        if (AppUtils.isInternetAvailable(this)) {

            // Passing null means no ProgressDialog is used; the inline progressBar shows the
            // loading state instead.
            updateFreeCredit(null);

        } else {

            progressBar.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(getString(R.string.internet_not_available));
        }

    }

    /**
     * Refreshes the redeem button from the current fields each time the screen returns to the
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        buttonRedeemableStatus();
    }

    /**
     * Sends the whole current rewardPoints value as the amount to redeem; RedeemCredit handles the
     * reply.
     */
    public void redeemCredit() {

        JSONObject jsonObject = new JSONObject();

        try {


            jsonObject.put("tnumber", AppSharedPreferences.getUserId(this));
            jsonObject.put("rewardPoints", rewardPoints);

            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(this);

            HTTPPostTask.executeTask(this, new RedeemCredit(), progressDialog, jsonObject, APIConstants.API_REDEEM_CREDIT);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses one dialog layout for both outcomes. When isSuccess is true (called from DailyCheckIn),
     * time is the awarded credits; when false (called from the check-in button), it is the wait
     * value.
     */
    public void showDailyCheckInDialog(final boolean isSuccess, int time) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_daily_check_in);

        ImageView icon = (ImageView) dialog.findViewById(R.id.statusIconView);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.closeDialog);
        TextView title = (TextView) dialog.findViewById(R.id.statusTitleView);
        TextView subtitle = (TextView) dialog.findViewById(R.id.statusMessageView);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After a successful check-in, closing the dialog reloads the figures, so
                // timeToDailyCheckIn takes the server's new wait value and the next tap shows the
                // wait dialog instead of sending again. The ad loaded by the same tap that sent
                // the check-in is shown here if it is ready.
                if (isSuccess) {
                    updateFreeCredit(HTTPPostTask.createProgressBarDefault(DailyCheckInActivity.this));
                    showInterstitialAd();
                }

                dialog.dismiss();
            }
        });

        // Back presses and outside taps do not close the dialog, so the close icon is the only way
        // out and the refresh after a success always runs.
        dialog.setCancelable(false);

        if (isSuccess) {
            icon.setImageResource(R.drawable.ic_credit_coins);
            title.setText(getString(R.string.congratulation));
            subtitle.setText(String.format(getString(R.string.msg_daily_check_in_success), time));
        } else {

            icon.setImageResource(R.drawable.ic_daily_check_in_wait);
            title.setText(String.format(getString(R.string.daily_check_in_time_left), time));
            subtitle.setText(getString(R.string.msg_daily_check_in_failure));
        }

        dialog.show();
    }

    /**
     * If the ad has not finished loading, it is skipped with a log line and is not shown later.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Logger.logDebug(5, TAG, "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Reuses the check-in dialog layout; credits and balance fill the redeem_free_credit format in
     * that order.
     */
    public void showRedeemSuccessDialog(int credits, final String balance) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_daily_check_in);

        ImageView icon = (ImageView) dialog.findViewById(R.id.statusIconView);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.closeDialog);
        TextView title = (TextView) dialog.findViewById(R.id.statusTitleView);
        TextView subtitle = (TextView) dialog.findViewById(R.id.statusMessageView);

        dialog.setCancelable(false);

        icon.setImageResource(R.drawable.ic_credit_coins);
        title.setText(R.string.congratulation);
        subtitle.setText(String.format(getString(R.string.redeem_free_credit), credits, balance));

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Shows the inline spinner and requests rewardPoints, minPointsToRedeem and
     * timeToDailyCheckIn, which GetFreeCredit stores. onCreate and RedeemCredit pass null; closing
     * a successful check-in dialog passes a fresh ProgressDialog.
     */
    public void updateFreeCredit(ProgressDialog progressDialog) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tnumber", AppSharedPreferences.getUserId(this));

            HTTPPostTask.executeTask(this, new GetFreeCredit(), progressDialog, jsonObject
                    , APIConstants.API_GET_FREE_CREDIT);

        } catch (JSONException e) {
            Logger.logStackTrace(4, TAG, e);
        }

    }

    /**
     * Handles the check-in reply. A transport error (isError) is only logged, with nothing shown
     * to the user. A null body or a nonzero errorCode brings up the server error dialog.
     */
    public class DailyCheckIn implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean isError, String result) {


            Logger.logDebug(5, TAG, "result : " + result);
            if (isError) {
                Logger.logDebug(5, TAG, getString(R.string.connection_error_message));
            } else if (result != null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    int errorCode = jsonObject.getInt("errorCode");
                    Logger.logDebug(5, TAG, "errorCode:" + String.valueOf(errorCode));


                    if (errorCode == 0) {
                        // The award is stored in credits and formatted into the success dialog. If
                        // "credits" is missing, getInt throws a JSONException, which is logged and
                        // no dialog appears.
                        credits = jsonObject.getInt("credits");
                        showDailyCheckInDialog(true, credits);
                    } else {
                        AppUtils.myDialog(DailyCheckInActivity.this, getString(R.string.title_server_error), getString(R.string.server_error));
                    }
                } catch (JSONException e) {
                    Logger.logStackTrace(5, TAG, e);
                }

            } else {
                AppUtils.myDialog(DailyCheckInActivity.this, getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }

    }

    /**
     * Handles the redemption reply with the same error paths as DailyCheckIn.
     */
    public class RedeemCredit implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean isError, String result) {


            Logger.logDebug(5, TAG, "result : " + result);
            if (isError) {
                Logger.logDebug(5, TAG, getString(R.string.connection_error_message));
            } else if (result != null) {
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    int errorCode = jsonObject.getInt("errorCode");
                    Logger.logDebug(5, TAG, "errorCode:" + String.valueOf(errorCode));


                    if (errorCode == 0) {

                        String balance = jsonObject.getString("redeemedBalance");

                        // Passes rewardPoints before it is reset below, so the dialog shows the
                        // amount just redeemed.
                        showRedeemSuccessDialog(rewardPoints, balance);

                        // Starts two follow-up requests: the point figures for this screen, and
                        // the account balance through UpdateBalanceHTTPRequest.
                        updateFreeCredit(null);

                        UpdateBalanceHTTPRequest updateBalanceHTTPRequest = new UpdateBalanceHTTPRequest(DailyCheckInActivity.this);

                        updateBalanceHTTPRequest.update();


                        // Zeroes the points locally right away. When the GetFreeCredit reply is
                        // handled, it overwrites rewardPoints and the text with the server's
                        // figures.
                        rewardPoints = 0;
                        creditTextView.setText(rewardPoints + " " + getString(R.string.credit));

                        buttonRedeemableStatus();

                    } else {
                        AppUtils.myDialog(DailyCheckInActivity.this, getString(R.string.title_server_error), getString(R.string.server_error));
                    }
                } catch (JSONException e) {
                    Logger.logStackTrace(5, TAG, e);
                }

            } else {
                AppUtils.myDialog(DailyCheckInActivity.this, getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }

    }

    /**
     * Handles the figures reply. It is the only place that sets minPointsToRedeem and
     * timeToDailyCheckIn, and the only place that sets rewardPoints from the server.
     */
    public class GetFreeCredit implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean isError, String result) {


            Logger.logDebug(5, TAG, "result : " + result);
            // This catches every exception, not just JSON ones. On a failure or when isError is
            // set, the progress bar is hidden, a message is shown and freeCreditLayout stays hidden.
            try {
                if (isError) {
                    Logger.logDebug(5, TAG, getString(R.string.connection_error_message));
                    progressBar.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getString(R.string.connection_error_message));
                } else if (result != null) {

                    JSONObject jsonObject = new JSONObject(result);

                    int errorCode = jsonObject.getInt("errorCode");
                    Logger.logDebug(5, TAG, "errorCode:" + String.valueOf(errorCode));


                    if (errorCode == 0) {

                        // Uses the singular format for 0 and 1 points and the plural from 2 up: 1
                        // gives redeem_credit, 2 gives redeem_credits.
                        rewardPoints = jsonObject.getInt("rewardPoints");
                        if (rewardPoints > 1) {
                            creditTextView.setText(String.format(getString(R.string.redeem_credits), rewardPoints));
                        } else {
                            creditTextView.setText(String.format(getString(R.string.redeem_credit), rewardPoints));
                        }
                        // The fields are read in order, so a missing key throws after any earlier
                        // field was already stored. The catch below then hides the spinner without
                        // showing freeCreditLayout.
                        timeToDailyCheckIn = jsonObject.getInt("timeToDailyCheckIn");
                        minPointsToRedeem = jsonObject.getInt("minPointsToRedeem");
                        minCreditView.setText(String.format(getString(R.string.minimum_credits_to_redeem), minPointsToRedeem));

                        // Runs after minPointsToRedeem is stored, so the button compares against
                        // the new minimum. The layout is made visible only on this success path.
                        buttonRedeemableStatus();
                        progressBar.setVisibility(View.GONE);
                        freeCreditLayout.setVisibility(View.VISIBLE);

                    } else {
                        // On a nonzero errorCode or a null body, only the dialog is shown, and
                        // progressBar keeps its current visibility.
                        AppUtils.myDialog(DailyCheckInActivity.this, getString(R.string.title_server_error), getString(R.string.server_error));
                    }
                } else {
                    AppUtils.myDialog(DailyCheckInActivity.this, getString(R.string.title_server_error), getString(R.string.server_error));
                }

            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
                progressBar.setVisibility(View.GONE);
                AppUtils.myDialog(DailyCheckInActivity.this, getString(R.string.title_server_error), getString(R.string.server_error));
            }

        }

    }
}
