/*
 * Looks up the call rate for a typed number prefix and shows the country and flag for that prefix.
 * Each edit goes to afterTextChanged. When the text is not blank and the device is online, it
 * starts a CheckRatesHTTPTask and tags the request with a new requestCount, so only the newest
 * reply reaches onPostExecute. onPostExecute reads errorCode and rate and shows or hides the rate
 * layout. The country lookup is done locally on every edit, with or without a network.
 */
package com.renvenor.app.checkrates;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberPrefixRatesActivity extends AppCompatActivity implements CheckRatesHTTPTask.GetRateCallback
{
    private static final String TAG = "NumberPrefixRatesActivity";

    private EditText numberEditText;
    private TextView rateTextView,countryNameTextView;
    private ImageView countryFlagImageView;
    private LinearLayout ratesLayout;
    ProgressBar progressBar;
    /**
     * Incremented in afterTextChanged and compared in the reply callbacks, both of which run on
     * the main thread. For example, typing "4" and then "44" starts requests 1 and 2. If reply 1
     * arrives last, 1 != 2 and it is dropped.
     */
    private int requestCount = 0;
    TextWatcher numberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Text that is empty or only whitespace sends no request and hides the rate layout.
            // Non-blank text is sent untrimmed.
            if (s != null&& s.toString().trim().length()>=1) {
                if(AppUtils.isInternetAvailable(NumberPrefixRatesActivity.this))
                {
                    // Only onPostExecute hides the bar, and only the newest request reaches it. An
                    // older reply therefore leaves the bar up while a newer request is still
                    // pending.
                    progressBar.setVisibility(View.VISIBLE);
                    // Requests run in parallel, so only the answer to the latest edit is shown.
                    final int request = ++requestCount;
                    CheckRatesHTTPTask.executeTask(NumberPrefixRatesActivity.this, new CheckRatesHTTPTask.GetRateCallback() {
                        @Override
                        public void onPostExecute(boolean isFailed, String jsonResponse) {
                            if (request == requestCount)
                                NumberPrefixRatesActivity.this.onPostExecute(isFailed, jsonResponse);
                        }
                    }, s.toString());
                }
                else
                    ratesLayout.setVisibility(View.GONE);

            } else {
                ratesLayout.setVisibility(View.GONE);
            }

            String isoCode = null;
            try {
                // Treats the text as an international number by putting "+" in front of it after
                // removeSign. Any exception leaves isoCode null, and this also applies to empty
                // text.
                isoCode = AppUtils.getISOFromNumber("+"+AppUtils.removeSign(s.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String countryName = null;
            if(isoCode!=null)
                countryName = AppUtils.getCountryNameByIso(NumberPrefixRatesActivity.this, isoCode);
            // When the ISO code or the country name is missing, the rate layout is hidden here
            // even if a request was just started. A later reply with a nonzero rate can still make
            // it visible.
            if(isoCode!=null && countryName!= null)
            {
                setCountryFlag(isoCode,countryName);
                countryNameTextView.setText(countryName);
            }
            else
            {
                countryNameTextView.setText("---");
                countryFlagImageView.setVisibility(View.INVISIBLE);
                ratesLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_prefix_rates);

        Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle(R.string.check_rates);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ratesLayout = (LinearLayout)findViewById(R.id.tp_rate_layout);
        numberEditText = (EditText)findViewById(R.id.numberEditText);

        rateTextView = (TextView)findViewById(R.id.rateTextView);
        countryNameTextView = (TextView)findViewById(R.id.countryNameTextView);
        countryFlagImageView  = (ImageView)findViewById(R.id.countryFlagImageView);

        // The watcher uses progressBar, which is found on the next line. No edit can reach the
        // watcher before onCreate returns.
        numberEditText.addTextChangedListener(numberTextWatcher);
        progressBar = (ProgressBar)findViewById(R.id.progressLoading);
        // The bar stays hidden until the first request starts.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called on the main thread for the latest request. A failure or null response only hides the
     * progress bar and leaves the rate layout as it was.
     */
    @Override
    public void onPostExecute(boolean isFailed, String jsonResponse)
    {
        try
        {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            if (!isFailed && jsonResponse != null)
            {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // getInt throws if errorCode is missing, and the inner catch then leaves the
                    // layout as it was. A value of 0 means success, and any other value hides the
                    // rate.
                    int errorCode = jsonObject.getInt("errorCode");
                    Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                    if (errorCode == 0)
                    {
                        double rate = jsonObject.getDouble("rate");
                        Logger.logDebug(5,TAG,"rate:"+rate);
                        // A rate of 0 hides the layout. A rate such as 0.02 is shown as "$ 0.02"
                        // followed by the per-minute string.
                        if(rate != 0)
                        {
                            rateTextView.setText("$ " + rate + getString(R.string.txt_per_min));
                            ratesLayout.setVisibility(View.VISIBLE);
                        }
                        else
                            ratesLayout.setVisibility(View.GONE);
                    }
                    else
                        ratesLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    Logger.logStackTrace(5, TAG, e);
                }
            }
        }
        catch (Exception e)
        {
            Logger.logStackTrace(5, TAG,e);
        }
    }

    /**
     * Builds the resource name "drawable/<name>" and looks it up in the app's main package.
     * getIdentifier returns 0 when no such drawable exists, and the flag is then hidden again.
     */
    public void setCountryFlag(String isoCode,String countryName)
    {
        countryFlagImageView.setVisibility(View.VISIBLE);
        String imageName = AppUtils.getCountryFlag(isoCode,countryName);
        String drawableName = "drawable/"+imageName;

        int flagId = getResources().getIdentifier(drawableName, null, AppUtils.getMainPackageName(this));

        if(flagId!=0)
        {
            countryFlagImageView.setImageResource(flagId);
        }
        else
        {
            countryFlagImageView.setVisibility(View.INVISIBLE);
        }

    }
}
