package com.renvenor.app.subscription;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renvenor.app.R;

/**
 * Hosts the registration fragments in R.id.container, starting with SubscriptionFragment.
 */
public class SubscriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // A restored activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            SubscriptionFragment fragment = new SubscriptionFragment();
            // checkArguments reads the country from the SIM only with a non-null bundle.
            fragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, SubscriptionFragment.FRAGMENT_TAG).commit();
        }
    }

    /**
     * The registration screen's Facebook button (android:onClick): Account Kit phone login, on
     * the back stack over SubscriptionFragment, where its handler returns.
     */
    public void openFacebookAuthentication(View view) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new FacebookAuthenticationFragment(), FacebookAuthenticationFragment.TAG)
                .addToBackStack(FacebookAuthenticationFragment.TAG).commit();
    }
}
