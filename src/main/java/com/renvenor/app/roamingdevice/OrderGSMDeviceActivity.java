/*
 * Shows a web purchase page inside this screen and opens it by POSTing the signed-in subscriber id
 * and auth token as a JSON body. Back presses and the toolbar arrow step back through the
 * WebView's page history and close the activity only when no earlier page is left. A progress bar
 * appears when a page whose URL contains the purchase path starts loading, and it is hidden when
 * any page finishes. Script in the page can close the activity by calling cancel on the object
 * exposed to it as "App".
 */
package com.renvenor.app.roamingdevice;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import org.apache.http.util.EncodingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderGSMDeviceActivity extends AppCompatActivity {
    private static final String TAG = "OrderGSMDeviceActivity";

    ProgressBar progressBar;
    private WebView webView;

    /**
     * Gives the WebView's history priority over the activity, so the screen closes only after the
     * user has backed out of every page loaded in the web view.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_gsm_device);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);

        // getSupportActionBar relies on setSupportActionBar having been called with the toolbar
        // just above, so these calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Set back button
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setElevation(0);//set shadow of actionbar to zero
        // The toolbar arrow is routed into onBackPressed so that it shares the WebView history
        // handling rather than always closing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressDialog);

        // JavaScript has to be enabled for the page to reach the "App" bridge registered on the
        // next line.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "App");
        // LOAD_CACHE_ELSE_NETWORK serves cached resources whenever they exist, even expired ones,
        // and goes to the network only for resources that are not cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.logDebug(Log.WARN, TAG, "onPageFinished : " + url);
                // The bar is hidden on every finished page, including pages that never showed it,
                // so it does not stay visible after navigating away from the purchase page.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.logDebug(Log.WARN, TAG, "onPageStarted : " + url);

                if (url.contains("purchase-gsm-device")) { // Display progress bar only for the purchase page
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // postData stays null when building the JSON fails, and in that case no URL is loaded at
        // all.
        String postData = null;

        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("subscriber", AppSharedPreferences.getUserId(this));
            jsonParam.put("auth_token", AppSharedPreferences.getAuthenticationTocken(this));
            postData = jsonParam.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (postData != null) {
            Logger.logDebug(Log.INFO, TAG, "postData prepared");
            // POST Data with BASE64 encoding...
            webView.postUrl("https://www.shop.example/buy-credit/purchase-gsm-device/",
                    EncodingUtils.getBytes(postData, "BASE64"));
        }
    }

    public class JavaScriptInterface {
        Context context;

        JavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Methods reached from JavaScript run on a WebView background thread, not on the UI
         * thread.
         */
        @JavascriptInterface
        public void cancel() {
            finish();
        }
    }
}
