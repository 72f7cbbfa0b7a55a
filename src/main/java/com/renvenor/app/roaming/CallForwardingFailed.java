/*
 * Shows the screen for failed call forwarding: onCreateView inflates the layout and registers this
 * fragment as the click listener of its single button. A click swaps the R.id.container content
 * for a RoamingFragment so that roaming can be set up again. Both lifecycle methods adjust the
 * MainActivity drawer inside try blocks, so a different host activity only logs a stack trace.
 */
package com.renvenor.app.roaming;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

/**
 * This fragment is shown when call forwarding failed and lets the user
 * activate roaming again.
 */
public class CallForwardingFailed extends Fragment implements
        View.OnClickListener {
    private static final String TAG = "CallForwardingFailed";

    Button activateAgainButton;

    @Override
    public void onClick(View v) {

        // activateAgainButton is assigned in onCreateView, which has to run before any click
        // reaches this method.
        if (v.getId() == activateAgainButton.getId()) {
            // create the fragment and
            RoamingFragment roamingFragment = new RoamingFragment();
            // and show it
            FragmentManager fragmentManager = getActivity()
                    .getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, roamingFragment);
            // The current top back-stack entry is popped before this transaction adds its own, so
            // repeated retries do not pile up entries.
            fragmentManager.popBackStack();
            ft.addToBackStack(null);
            ft.commit();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.fragment_call_forwarding_failed, container, false);
        // The lookup assumes the inflated layout contains activateRoamingAgain.
        activateAgainButton = (Button) fragmentView
                .findViewById(R.id.activateRoamingAgain);
        activateAgainButton.setOnClickListener(this);
        try {
            ((MainActivity) getActivity()).notifyNavigationDrawer();
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        return fragmentView;
    }

}
