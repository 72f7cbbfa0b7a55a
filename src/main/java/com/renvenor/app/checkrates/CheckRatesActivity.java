/*
 * Shows call rates in two tabs, roaming and outgoing, and opens on the outgoing tab. onCreate sets
 * up the toolbar, whose back arrow acts as Back. setupTabs then adds one tab per content
 * container, and initialiseTab places a fragment into each container, tagged with the same tag as
 * its tab. Switching tabs hides the soft keyboard, and a layout button calls openNumberPrefixRates
 * to start the prefix lookup screen.
 */
package com.renvenor.app.checkrates;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;

public class CheckRatesActivity extends AppCompatActivity {

    private static final String TAG = "CheckRatesActivity";
    public static final String FRAGMENT_TAG = "CHECK_RATES_CONTAINER";
    public static final String TAB_OUTGOING = "outgoing";
    public static final String TAB_ROAMING = "roaming";
    public static final String URI = "uri";

    private TabHost mTabHost;

    /**
     * Fills each tab's content container with its fragment. The fragments use the tab tags, so
     * they can be found by TAB_ROAMING or TAB_OUTGOING. The two commits are separate transactions
     * and are applied after the current call returns.
     */
    private void initialiseTab() {
        FragmentManager fm = getSupportFragmentManager();		// Support fragments

        RoamingRatesFragment roamingRatesFragment = new RoamingRatesFragment();
        fm.beginTransaction().replace(R.id.tabRoaming, roamingRatesFragment, TAB_ROAMING).commit();

        OutgoingRatesFragment outgoingRatesFragment = new OutgoingRatesFragment();
        fm.beginTransaction().replace(R.id.tabOutgoing, outgoingRatesFragment, TAB_OUTGOING).commit();
    }

    /**
     * Builds a tab spec with an inflated custom indicator. A label equal to the roaming string
     * picks the roaming layout, and any other label picks the outgoing layout. Passing the tabs
     * widget as parent with attachToRoot false gives the view layout params without adding it,
     * because addTab adds it later.
     */
    private TabHost.TabSpec newTab(String tag, String label, int idContent) {
        View indicator = null;
        if(label.equals(getString(R.string.roaming)))
        {
            indicator = LayoutInflater.from(CheckRatesActivity.this).inflate(R.layout.tab_roaming_rates,
                    ((ViewGroup)findViewById(android.R.id.tabs)), false);
            // Set the title
            TextView tabTitle = ((TextView) indicator.findViewById(R.id.text));
            tabTitle.setText(label);
        }
        else
        {
            indicator = LayoutInflater.from(CheckRatesActivity.this).inflate(R.layout.tab_outgoing_rates,
                    ((ViewGroup)findViewById(android.R.id.tabs)), false);
            // Set the title
            TextView tabTitle = ((TextView) indicator.findViewById(R.id.text));
            tabTitle.setText(label);
        }

        TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
        spec.setIndicator(indicator);
        // The tab shows an existing view with this id from the activity layout, and initialiseTab
        // later puts a fragment into that view.
        spec.setContent(idContent);
        return spec;
    }

    private void setupTabs() {
        // A TabHost found with findViewById needs setup() before addTab can be called.
        mTabHost.setup();

        mTabHost.addTab(newTab(TAB_ROAMING, getString(R.string.roaming), R.id.tabRoaming));
        mTabHost.addTab(newTab(TAB_OUTGOING, getString(R.string.outgoing), R.id.tabOutgoing));

        // With no strip and no divider, the custom indicators are drawn on their own.
        mTabHost.getTabWidget().setStripEnabled(false);
        mTabHost.getTabWidget().setDividerDrawable(null);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Hiding the keyboard here keeps a keypad opened in one tab from staying over the
                // other tab.
                AppUtils.hideSoftKeyPad(CheckRatesActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_rates);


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

        mTabHost = (TabHost)findViewById(android.R.id.tabhost);

        setupTabs();
        initialiseTab();

        // The tags must already exist, so this runs after setupTabs. Without it the first added
        // tab, roaming, would be the one shown.
        mTabHost.setCurrentTabByTag(TAB_OUTGOING);
    }

    /**
     * The "rate by number" button (android:onClick) opens the number-prefix lookup.
     */
    public void openNumberPrefixRates(View view) {
        startActivity(new Intent(this, NumberPrefixRatesActivity.class));
    }
}
