/*
 * Runs the credit purchase flow as a web page. onCreate posts the user id and auth token to
 * PAYMENT_URL in a WebView, and the page calls back into the app through a JavaScriptInterface
 * registered under the name Android. Those callbacks log analytics events and share the amount and
 * logBackPress fields with the activity. After a successful payment they refresh the balance
 * through UpdateBalanceHTTPRequest. Back presses first walk back through the WebView history; only
 * leaving the screen requests an interstitial ad, which is shown once it has loaded.
 */
package com.renvenor.app.buycredits;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this activity displays the buy credit options available to users
 */

public class BuyCreditsActivity extends AppCompatActivity {


    public static final String TAG = "BuyCreditsActivity";
    private static final String PAYMENT_URL = "https://payment.example/";
    public boolean isGoBackAlert = true;
    ProgressBar progressBar;
    private TextView errorTextView;
    private WebView webView;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds the amount parsed by the last startPayment call. A value of 0 means there was no
     * amount or it could not be parsed, and onSuccess then leaves Amount out of its event.
     */
    private float amount = 0;
    /**
     * Controls whether leaving the screen logs a Back pressed event. It is cleared when the page
     * reports a voucher, a failure or a success, and set again when a new payment starts.
     */
    private boolean logBackPress = true;

    /**
     * Creates and requests a new ad on each call. Nothing is shown here; display happens later, in
     * onAdLoaded, when the request completes.
     */
    public void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ADMOB_BUY_CREDIT_INTERSTITIAL_AD));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Logger.logDebug(5, TAG, "Ads onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.logDebug(5, TAG, "Ads onAdFailedToLoad");
            }

            @Override
            public void onAdLeftApplication() {
                Logger.logDebug(5, TAG, "Ads onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                Logger.logDebug(5, TAG, "Ads onAdLoaded");
                // Showing the ad from the load callback is the only place it gets displayed,
                // because showInterstitialAd shows only an ad that has already loaded.
                showInterstitialAd();
            }

            @Override
            public void onAdOpened() {
                Logger.logDebug(5, TAG, "Ads onAdOpened");
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Check if previous page of web view is available
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            loadInterstitialAd();
            if (logBackPress) {
                // Log analytics event when back key is pressed
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("Action", "Back pressed");
                AnalyticsEvent.addEvent("Buy Credits", paramMap);
            }
            // Finishes the activity right after the ad is requested; the ad, if it loads, is shown
            // afterwards from its own callback.
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_credits_activity_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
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
        errorTextView = (TextView) findViewById(R.id.errorTextView);
        webView = (WebView) findViewById(R.id.webView_buy_credit);
        progressBar = (ProgressBar) findViewById(R.id.buyCreditProgress);
        // JavaScript must be on for the page to call the Android interface added on the next line.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.logDebug(5, TAG, "onPageFinished : " + url);
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.logDebug(5, TAG, "onPageStarted : " + url);
                // The spinner appears only for pages whose URL contains PAYMENT_URL, but every
                // finished page hides it.
                if (url.contains(PAYMENT_URL)) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Without connectivity, nothing is loaded and the error text is shown in place of the
        // page.
        if (AppUtils.isInternetAvailable(this)) {
            //Load web view
            // Add username and token to the posted data
            String postData = null;
            try {
                JSONObject json = new JSONObject();
                json.put("subscriber", AppSharedPreferences.getUserId(this));
                json.put("auth_token", AppSharedPreferences.getAuthenticationTocken(this));
                postData = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // postData is null only when building the JSON failed, and in that case the WebView
            // stays empty.
            if (postData != null) {
                Logger.logDebug(4, TAG, "Posting payment data");
                webView.postUrl(PAYMENT_URL, EncodingUtils.getBytes(postData, "BASE64"));
            }

        } else {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(getString(R.string.internet_not_available));
        }

    }

    /**
     * Must only be called after loadInterstitialAd, because mInterstitialAd stays null until that
     * method runs.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Logger.logDebug(5, TAG, "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Class for webview javascript callbacks
     */
    public class JavaScriptInterface {

        Context context;

        /**
         * The page calls the annotated methods below; Android runs them on a WebView thread rather
         * than the main thread, and they write the activity's fields from there.
         */
        JavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * This metod is called when done button is clicked
         */
        @JavascriptInterface
        public void done() {
            // Closes the screen directly, bypassing onBackPressed, so no Back pressed event is
            // logged and no ad is requested.
            finish();
        }

        /**
         * This method is called after recharge voucher is selected
         */
        @JavascriptInterface
        public void rechargeVoucher() {
            Logger.logDebug(4, TAG, "recharge Voucher");
            // Once the page reports an outcome, a later back press logs no Back pressed event.
            logBackPress = false;
            // Log analytics event when recharge voucher is selected
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("Action", "Recharge Voucher");
            AnalyticsEvent.addEvent("Buy Credits", paramMap);
        }

        /**
         * This method is called if unsuccessful transaction is done for the amount selected by
         * user.
         *
         * @param amount Request transaction amount
         */
        @JavascriptInterface
        public void onFailed(String amount) {
            Logger.logDebug(4, TAG, "transaction Failed:" + amount);
            logBackPress = false;
            // Log analytics event when failed transaction occurs
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("Action", "Failed");
            AnalyticsEvent.addEvent("Buy Credits", paramMap);
        }

        /**
         * This method is called when successful transaction is done
         */
        @JavascriptInterface
        public void onSuccess() {
            Logger.logDebug(4, TAG, "transaction success");
            logBackPress = false;
            // Log analytics event when successful transaction is done
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("Action", "Success");
            // amount comes from the most recent startPayment call; if it is 0, the Amount
            // parameter is left out.
            if (amount != 0) {
                paramMap.put("Amount", "" + amount);
            }
            AnalyticsEvent.addEvent("Buy Credits", paramMap);

            // Fetch and update new balance
            UpdateBalanceHTTPRequest updateBalanceHTTPRequest = new UpdateBalanceHTTPRequest(BuyCreditsActivity.this);
            updateBalanceHTTPRequest.update();
        }


        /**
         * This method is called after user selects the amount and payment method to be used
         *
         * @param amount        Transaction amount
         * @param paymentMethod Payment method selected by user
         */
        @JavascriptInterface
        public void startPayment(String amount, String paymentMethod) {
            // Turning back-press logging on again means that leaving during this new payment is
            // logged once more.
            logBackPress = true;
            try {
                // For example, "10" gives 10.0. A null or non-numeric string falls back to 0,
                // which also skips the Start Payment event below.
                BuyCreditsActivity.this.amount = Float.parseFloat(amount);
            } catch (Exception e) {
                Logger.logStackTrace(4, TAG, e);
                BuyCreditsActivity.this.amount = 0;
            }
            Logger.logDebug(4, TAG, "Amount:" + BuyCreditsActivity.this.amount);
            Logger.logDebug(4, TAG, "Method:" + paymentMethod);
            if (BuyCreditsActivity.this.amount != 0) {
                // Log analytics event when payment is started
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("Action", "Start Payment");
                paramMap.put("Payment Method", paymentMethod);
                paramMap.put("Amount", "" + BuyCreditsActivity.this.amount);
                AnalyticsEvent.addEvent("Buy Credits", paramMap);
            }

        }
    }

}
