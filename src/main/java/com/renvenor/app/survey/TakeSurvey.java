/*
 * Shows the user's free survey credits, runs Pollfish surveys and lets the user redeem credits. On
 * create, if online, updateFreeCredit posts the user id to the free-credit API. GetFreeCredit then
 * initialises Pollfish, fills the credit and minimum labels, and enables redeem once rewardPoints
 * reaches minPointsToRedeem. The Pollfish listener callbacks drive the start button: initPollfish
 * disables it until a survey is received, and a completed survey reinitialises Pollfish. Redeeming
 * posts the current points, and RedeemCredit shows a success dialog, requests a fresh credit load
 * and a balance update, and zeroes the local points.
 */
package com.renvenor.app.survey;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.interfaces.PollfishUserNotEligibleListener;
import com.pollfish.main.PollFish;
import com.renvenor.app.Constant;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeSurvey extends AppCompatActivity implements View.OnClickListener, PollfishClosedListener, PollfishOpenedListener, PollfishSurveyCompletedListener, PollfishSurveyNotAvailableListener, PollfishSurveyReceivedListener, PollfishUserNotEligibleListener {
    private String TAG = TakeSurvey.class.getSimpleName();
    /**
     * Server-provided counters that buttonRedeemableStatus compares; both start at 0 and are
     * replaced by each successful free-credit response.
     */
    int rewardPoints = 0;
    int minPointsToRedeem = 0;
    private Button redeemButton, startSurveyButton;
    private TextView creditTextView, errorTextView, minCreditView;
    private ProgressBar progressBar;
    private final String POLLFISH_API_KEY = "YOUR_POLLFISH_API_KEY";
    /**
     * Rebuilt by every initPollfish call and null until the first non-error, non-null free-credit
     * response arrives.
     */
    PollFish.ParamsBuilder pollfishParams = null;
    private LinearLayout surveyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_survey);
        Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        surveyLayout = (LinearLayout) findViewById(R.id.surveyLayout);
        redeemButton = (Button) findViewById(R.id.redeemButton);
        redeemButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        minCreditView = (TextView) findViewById(R.id.error_view);
        creditTextView = (TextView) findViewById(R.id.creditTextView);
        minCreditView = (TextView) findViewById(R.id.min_credits_to_redeem);
        errorTextView = (TextView) findViewById(R.id.errorTextView);
        startSurveyButton = (Button) findViewById(R.id.startSurveyButton);
        startSurveyButton.setOnClickListener(this);

        // Offline, no request is made and the progress bar is swapped for an error message;
        // Pollfish is not initialised here, because initPollfish runs from the free-credit
        // response.
        if (AppUtils.isInternetAvailable(this)) {
            // With a null progress dialog, loading is shown only through the inline progressBar
            // that updateFreeCredit makes visible.
            updateFreeCredit(null);
        } else {
            progressBar.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(getString(R.string.internet_not_available));
        }
    }

    /**
     * Enables the redeem button in the accent colour when rewardPoints >= minPointsToRedeem,
     * otherwise disables it in gray. For example, 30 points with a minimum of 50 disables it, and
     * 50 with 50 enables it.
     */
    public void buttonRedeemableStatus() {
        if (rewardPoints >= minPointsToRedeem) {
            redeemButton.setEnabled(true);
            redeemButton.setTextColor(ContextCompat.getColor(TakeSurvey.this, R.color.accent));
        } else {
            redeemButton.setEnabled(false);
            redeemButton.setTextColor(ContextCompat.getColor(TakeSurvey.this, R.color.grayAC));
        }
    }

    public void initPollfish() {
        // Custom mode, with the stored user id as the request UUID; release mode comes from
        // Constant.ENABLE_POLLFISH.
        pollfishParams = new PollFish.ParamsBuilder(POLLFISH_API_KEY).customMode(true).requestUUID(AppSharedPreferences.getUserId(TakeSurvey.this)).releaseMode(Constant.ENABLE_POLLFISH).build();
        PollFish.initWith(TakeSurvey.this, pollfishParams);
        // Hidden right after init, so the survey waits for the start button's PollFish.show()
        // call.
        PollFish.hide();
        // The start button stays disabled with a loading label until onPollfishSurveyReceived
        // re-enables it.
        startSurveyButton.setText(getString(R.string.txt_loading_survey));
        startSurveyButton.setEnabled(false);
    }

    @Override
    public void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice) {
        Logger.logDebug(5, TAG, "onPollfishSurveyReceived => playfulSurvey :" + playfulSurvey + ", surveyPrice : " + surveyPrice);
        // A survey is ready, so the button that initPollfish disabled becomes usable again.
        startSurveyButton.setText(R.string.txt_take_survey);
        startSurveyButton.setEnabled(true);
    }

    @Override
    public void onPollfishOpened() {
        Logger.logDebug(5, TAG, "onPollfishOpened");
    }

    @Override
    public void onPollfishClosed() {
        Logger.logDebug(5, TAG, "onPollfishClosed");
    }

    @Override
    public void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice) {
        Logger.logDebug(5, TAG, "onPollfishSurveyCompleted => playfulSurvey :" + playfulSurvey + ", surveyPrice : " + surveyPrice);
        // Reinitialising requests the next survey and puts the start button back into its disabled
        // loading state.
        initPollfish();
    }

    @Override
    public void onPollfishSurveyNotAvailable() {
        Logger.logDebug(5, TAG, "onPollfishSurveyNotAvailable");
        // Only the label changes. The button keeps its enabled state, which is disabled whenever
        // initPollfish ran last.
        startSurveyButton.setText(R.string.txt_survey_not_available);
        AppUtils.myDialog(TakeSurvey.this, getString(R.string.title_server_error), getString(R.string.survey_not_available));
    }

    @Override
    public void onUserNotEligible() {
        Logger.logDebug(5, TAG, "onUserNotEligible");
    }

    /**
     * Handles the free-credit response. It expects errorCode, and on errorCode 0 also rewardPoints
     * and minPointsToRedeem. A connection error is shown in place of the progress bar.
     */
    public class GetFreeCredit implements HTTPPostTask.HttpPostCallback {
        @Override
        public void onPostExecute(boolean error, String result) {
            Logger.logDebug(5, TAG, "result : " + result);
            try {
                if (error) {
                    Logger.logDebug(5, TAG, getString(R.string.connection_error_message));
                    progressBar.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getString(R.string.connection_error_message));
                } else {
                    // initPollfish runs before parsing, so Pollfish starts even when the body is
                    // not valid JSON or carries a non-zero errorCode.
                    if (result != null) {
                        //Load the poll-fish API
                        initPollfish();

                        // getInt throws JSONException on a missing or non-numeric key; the outer
                        // catch then hides the progress bar and shows the server-error dialog.
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.getInt("errorCode");
                        Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                        if (errorCode == 0) {
                            rewardPoints = jsonObject.getInt("rewardPoints");
                            // The plural string is used only above 1: 2 points use redeem_credits,
                            // while 0 or 1 use redeem_credit.
                            if (rewardPoints > 1)
                                creditTextView.setText(String.format(getString(R.string.redeem_credits), rewardPoints));
                            else
                                creditTextView.setText(String.format(getString(R.string.redeem_credit), rewardPoints));
                            minPointsToRedeem = jsonObject.getInt("minPointsToRedeem");
                            minCreditView.setText(String.format(getString(R.string.minimum_credits_to_redeem), minPointsToRedeem));
                            // Runs after both values are stored, so the comparison uses the fresh
                            // numbers.
                            buttonRedeemableStatus();
                            progressBar.setVisibility(View.GONE);
                            // The survey controls are shown only on errorCode 0; on the other
                            // paths the layout keeps whatever visibility it had.
                            surveyLayout.setVisibility(View.VISIBLE);
                        } else {
                            // On a non-zero errorCode the progress bar is left visible behind the
                            // dialog.
                            AppUtils.myDialog(TakeSurvey.this, getString(R.string.title_server_error), getString(R.string.server_error));
                        }
                    } else {
                        AppUtils.myDialog(TakeSurvey.this, getString(R.string.title_server_error), getString(R.string.server_error));
                    }
                }
            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
                progressBar.setVisibility(View.GONE);
                AppUtils.myDialog(TakeSurvey.this, getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }
    }

    /**
     * Shows the inline progress bar and posts the user id as tnumber to the free-credit API,
     * handing the response to GetFreeCredit. A JSONException while building the body is only
     * logged, and the progress bar stays visible.
     */
    public void updateFreeCredit(final ProgressDialog progressDialog) {
        progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tnumber", AppSharedPreferences.getUserId(TakeSurvey.this));
            HTTPPostTask.executeTask(TakeSurvey.this, new GetFreeCredit(), progressDialog, jsonObject, APIConstants.API_GET_FREE_CREDIT);
        } catch (JSONException e) {
            Logger.logStackTrace(4, TAG, e);
        }
    }

    /**
     * Handles the redeem response. On errorCode 0 it reads redeemedBalance as a string and updates
     * the screen; a connection error or a JSONException is only logged, with nothing shown to the
     * user.
     */
    public class RedeemCredit implements HTTPPostTask.HttpPostCallback {
        @Override
        public void onPostExecute(boolean error, String result) {
            Logger.logDebug(5, TAG, "result : " + result);

            if (error) {
                Logger.logDebug(5, TAG, getString(R.string.connection_error_message));
            } else {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.getInt("errorCode");
                        Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                        if (errorCode == 0) {
                            String redeemedBalance = jsonObject.getString("redeemedBalance");
                            // Called before rewardPoints is zeroed, so the dialog reports the
                            // amount just redeemed, e.g. 50 points.
                            showRedeemSuccessDialog(rewardPoints, redeemedBalance);
                            // Asynchronous reload. When it answers, GetFreeCredit overwrites
                            // rewardPoints and the labels with server values and reinitialises
                            // Pollfish.
                            updateFreeCredit(null);
                            new UpdateBalanceHTTPRequest(TakeSurvey.this).update();
                            // A local reset so the label and button reflect the redemption until
                            // the reload arrives; with a minimum of 50, 0 points disables redeem.
                            rewardPoints = 0;
                            creditTextView.setText(rewardPoints + " " + getString(R.string.credit));
                            buttonRedeemableStatus();
                        } else {
                            AppUtils.myDialog(TakeSurvey.this, getString(R.string.title_server_error), getString(R.string.server_error));
                        }
                    } catch (JSONException e) {
                        Logger.logStackTrace(5, TAG, e);
                    }
                } else {
                    AppUtils.myDialog(TakeSurvey.this, getString(R.string.title_server_error), getString(R.string.server_error));
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the button on every resume. Before the first response both counters are 0, so 0
        // >= 0 leaves redeem enabled.
        buttonRedeemableStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redeemButton:
                redeemCredit();
                break;
            case R.id.startSurveyButton:
                // Connectivity is checked again at tap time; when offline, a dialog is shown
                // instead of the survey.
                if (AppUtils.isInternetAvailable(TakeSurvey.this)) {
                    PollFish.show();
                } else {
                    AppUtils.myDialog(TakeSurvey.this, getString(R.string.title_server_error), getString(R.string.internet_not_available));
                }
                break;
        }

    }

    /**
     * Posts the user id and the current rewardPoints to the redeem API behind a default progress
     * dialog from HTTPPostTask, and RedeemCredit handles the answer.
     */
    public void redeemCredit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tnumber", AppSharedPreferences.getUserId(TakeSurvey.this));
            jsonObject.put("rewardPoints", rewardPoints);
            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(TakeSurvey.this);
            HTTPPostTask.executeTask(TakeSurvey.this, new RedeemCredit(), progressDialog, jsonObject, APIConstants.API_REDEEM_CREDIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable dialog, reusing the daily check-in layout, that only closes through
     * its close icon. The rewardPoints parameter shadows the field of the same name.
     */
    public void showRedeemSuccessDialog(int rewardPoints, String redeemedBalance) {
        final Dialog dialog = new Dialog(TakeSurvey.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_daily_check_in);

        ImageView statusIconView = (ImageView) dialog.findViewById(R.id.statusIconView);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.closeDialog);
        TextView statusTitleView = (TextView) dialog.findViewById(R.id.statusTitleView);
        TextView statusMessageView = (TextView) dialog.findViewById(R.id.statusMessageView);
        dialog.setCancelable(false);
        statusIconView.setImageResource(R.drawable.ic_credit_coins);
        statusTitleView.setText(R.string.congratulation);
        statusMessageView.setText(String.format(getString(R.string.redeem_free_credit), rewardPoints, redeemedBalance));
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
