/*
 * The first screen of the device roaming flow shows a layout with a proceed button. Tapping it
 * records a "Device Roaming" analytics event and swaps the container's content for
 * DeviceSetupFragment, putting the step on the back stack so that Back returns here. On creation
 * the fragment asks the hosting MainActivity to hide its drawer indicator. If the host is a
 * different activity, the cast fails and the exception is only logged.
 */
package com.renvenor.app.roamingdevice;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.renvenor.app.analyticsevents.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

public class RoamingDeviceFragment extends Fragment implements View.OnClickListener{

    private String TAG = "RoamingDeviceFragment";
    private Context context;
    private Button proceed;

    @Override
    public void onClick(View view) {
        // Only the proceed button registers this listener, so every other id falls through the
        // switch with no effect.
        switch (view.getId()) {
            case R.id.btn_proceed:
                Map<String, String> eventAttributes = new HashMap<String, String>();
                eventAttributes.put("Action","Proceed");
                AnalyticsEvent.addEvent("Device Roaming", eventAttributes);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment frag = new DeviceSetupFragment();
                transaction.replace(R.id.container, frag);
                // With a null back-stack name, one Back press pops this transaction and shows this
                // fragment again.
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured here, when the fragment is already attached, and kept as the
        // context for the cast below.
        context = getActivity();

        // A ClassCastException from a host that is not MainActivity is caught and logged, so the
        // fragment still works in other hosts.
        try {
           ((MainActivity) context).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_roaming_device, container, false);
        proceed = (Button) v.findViewById(R.id.btn_proceed);
        // The fragment acts as the button's listener, and onClick dispatches on the view id.
        proceed.setOnClickListener(this);
        return v;
    }
}
