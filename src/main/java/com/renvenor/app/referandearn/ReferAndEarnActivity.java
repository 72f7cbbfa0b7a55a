package com.renvenor.app.referandearn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.webtask.APIConstants;

/**
 * Shows the user's referral code and shares it. A friend who enters it in the profile at
 * registration earns free credit for both. Without a stored code the user's number serves as the
 * referral number.
 */
public class ReferAndEarnActivity extends AppCompatActivity implements View.OnClickListener {

    private String referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        Toolbar toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        referralCode = AppSharedPreferences.getReferralCode(this);
        if (referralCode == null) {
            referralCode = AppSharedPreferences.getUserId(this);
        }
        ((TextView) findViewById(R.id.referralCode)).setText(referralCode);
        findViewById(R.id.shareReferral).setOnClickListener(this);
        findViewById(R.id.knowMore).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareReferral:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.refer_and_earn_share_text), referralCode));
                startActivity(Intent.createChooser(intent, getString(R.string.refer_and_earn_share_via)));
                break;
            case R.id.knowMore:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APIConstants.URL_KNOW_MORE)));
                break;
        }
    }
}
