/*
 * Shows a verification-failed screen whose button swaps in DeviceVerificationFragment with the
 * same deviceId and, when present, sim_number. onCreate reads those arguments, and the button sets
 * isReverifyClick before its transaction so onDetach, which runs as this fragment is removed, does
 * not start ServiceFreeDID. When this fragment detaches without that click and not during a
 * configuration change, onDetach starts that service. The options menu is cleared so this screen
 * shows no menu items.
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

public class DeviceVerificationFailedFragment extends Fragment {

	private String TAG = "DeviceVerificationFailedFragment";
	
	private Context context;
	private Button  verifyDevice;
	
	private String  deviceID = null;
	
	String simNumber = null;
	
	/**
	 * Set only by the re-verify button and read in onDetach to choose whether ServiceFreeDID
	 * starts.
	 */
	private boolean isReverifyClick = false;
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so onPrepareOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		try {
			((MainActivity) context).setDrawerIndicatorEnabled(false);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		
		final Bundle args = getArguments();
		// The arguments bundle must be present; a missing deviceId key yields null.
		deviceID = args.getString("deviceId");
		
		try {
            simNumber = args.getString("sim_number");
        } catch (Exception e) {
            Logger.logStackTrace(4, TAG, e);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_verification_failed, container, false);
		
		verifyDevice = (Button) view.findViewById(R.id.verify_device_forwarding);
		verifyDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			// Set before the replace so that, when the transaction detaches this fragment,
			// onDetach sees true.
			isReverifyClick = true;
			FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = new DeviceVerificationFragment();
            Bundle args = new Bundle();
            // sim_number is forwarded only when it was supplied, so the next screen sees the same
            // keys this one got.
            args.putString("deviceId", deviceID);
            if( simNumber != null )
            	args.putString("sim_number", simNumber);
            fragment.setArguments(args);
            ft.replace(R.id.container, fragment);
            // The pop is queued before the commit, so the newest back-stack entry is removed and
            // replaced and the stack does not grow with each retry.
            fm.popBackStack();
            ft.addToBackStack(null);
            ft.commit();
			
			}
		});
		return view;
	}
	
	
	@Override
	public void onDetach() {
		Logger.logDebug(4, TAG, "onDetach");
		// Leaving this screen any way other than the re-verify button starts ServiceFreeDID, except a
		// configuration change that recreates the activity.
		if( isReverifyClick == false && !getActivity().isChangingConfigurations() ) {
			Logger.logDebug(4, TAG, "freeing did");
			Intent free_service = new Intent(getActivity(), ServiceFreeDID.class);
			getActivity().startService(free_service);
			
		}
		super.onDetach();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Removes every item so no menu actions appear while this screen is shown.
		menu.clear();
	}
}
