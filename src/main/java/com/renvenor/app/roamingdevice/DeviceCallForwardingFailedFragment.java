/*
 * Shows the screen for a failed call-forwarding check and offers a retry for the same device. The
 * retry button replaces this screen with DeviceCallForwardingFragment, passing on the "deviceId"
 * argument received in onCreate, and sets isReverifyClick first. onDetach reads that flag to
 * decide whether to start ServiceFreeDID. The options menu is emptied while the screen is shown,
 * and the host's drawer indicator is turned off.
 */
package com.renvenor.app.roamingdevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.roaming.ServiceFreeDID;

public class DeviceCallForwardingFailedFragment extends Fragment {
    private String TAG = "DeviceCallForwardingFailedFragment";
    private Button verifyCallForwarding;
    private Context context;
    private String deviceID = null;
    /**
     * Set only by the retry button. It stays false on every other path, so onDetach can tell the
     * retry's own replacement apart from leaving the screen.
     */
    private boolean isReverifyClick = false;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onPrepareOptionsMenu would not run, and the host's menu items would
        // stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The casts assume the host is MainActivity. If it is not, the ClassCastException is
        // logged and the screen still works without these two calls.
        try {
            ((MainActivity) context).setDrawerIndicatorEnabled(false);
            ((MainActivity) context).setFragment(this);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        // Arguments must have been set. A null bundle throws NullPointerException here, and a
        // missing key leaves deviceID null, which the retry then passes on.
        deviceID = getArguments().getString("deviceId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gsm_call_forwarding_failed, container, false);
        verifyCallForwarding = (Button) view.findViewById(R.id.verify_call_forwarding);
        verifyCallForwarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be set before the transaction. The replace detaches this fragment, and
                // onDetach would otherwise free the DID that the retry still needs.
                isReverifyClick = true;
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DeviceCallForwardingFragment fragment = new DeviceCallForwardingFragment();
                Bundle bundle = new Bundle();
                bundle.putString("deviceId", deviceID);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.container, fragment);
                // Popping the current entry before adding the new one makes the retry screen take
                // this screen's place on the back stack, so repeated retries don't stack up
                // entries.
                fragmentManager.popBackStack();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        //If go back button clicked then free DID
        Logger.logDebug(4,TAG,"onDetach");
        // Only a retry click sets isReverifyClick. Every other way of detaching, such as going
        // back, starts ServiceFreeDID, except a configuration change that recreates the activity.
        if(!isReverifyClick && !getActivity().isChangingConfigurations()) {
            Logger.logDebug(4,TAG,"freeing did");
            Intent serviceIntent = new Intent(getActivity(), ServiceFreeDID.class);
            getActivity().startService(serviceIntent);
        }
        // getActivity() is still used above, so super.onDetach() is called last.
        super.onDetach();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu here, on every prepare, removes whatever items the activity added.
        menu.clear();
    }
}
