/*
 * Offers two ways to set up a roaming device: the user either already has a GSM device, whose
 * credentials are then fetched from the server, or orders one in a separate activity. Choosing the
 * first posts the user id, prefixed with "+", to the device-info API; the DeviceInfo callback
 * parses the reply and, on success, puts userName and password into a Message for a PauseHandler.
 * The handler's processMessage replaces the container with DeviceConfigurationFragment carrying
 * those values. The handler's pause, resume and destroy calls follow this fragment's lifecycle,
 * and onCreate hands it the activity before any request can start.
 */
package com.renvenor.app.roamingdevice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSetupFragment extends Fragment {

    private static String TAG = "DeviceSetupFragment";

    private RadioButton haveGSMDevice, orderGSMDevice;
    private Button knowMore;

    private Context context;

    RadioGroup radioGroup;
    /**
     * Created with the fragment; it is given the activity in onCreate and released in onDestroy.
     */
    private DeviceSetupHandler handler = new DeviceSetupHandler();

    /**
     * Lets the static nested handler log under the outer class's tag.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * Static, so it holds no reference to the fragment; the activity it works on comes in through
     * processMessage.
     */
    static class DeviceSetupHandler extends PauseHandler {

        @Override
        protected final void processMessage(FragmentActivity activity, Message message)
        {

            Logger.logDebug(5, getLogTag(), "processMessage");

            //DeviceConfigurationFragment
            Bundle bundle = message.getData();

            // The bundle holds DEVICE_ID and DEVICE_PASS as set in DeviceInfo.onPostExecute.
            Fragment fragment = new DeviceConfigurationFragment();
            fragment.setArguments(bundle);

            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, fragment);
            // Both pops are queued before the replace is committed, so up to the two newest
            // back-stack entries are removed first and the configuration screen then becomes one
            // new entry; Back from it skips the screens that were popped.
            fm.popBackStack();
            fm.popBackStack();
            ft.addToBackStack(null);
            ft.commit();

        }
    }

    public void fetchDeviceInfo()
    {

        JSONObject inputJsonObj = new JSONObject();
        try {
            // For a stored user id of 15551234 the value is "+15551234"; a JSONException is only
            // logged and the request still goes out.
            inputJsonObj.put("tnumber", "+" + AppSharedPreferences.getUserId(context));
        } catch (JSONException e) {
            Logger.logStackTrace(5, TAG, e);
        }

        ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(context);

        // The server reply goes to a new DeviceInfo callback, which reads this fragment's context
        // and handler.
        HTTPPostTask.executeTask(context , new DeviceInfo() , progressDialog , inputJsonObj , APIConstants.API_DEVICE_INFO);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The handler gets the activity here, before a radio choice can trigger a request whose
        // reply sends it a message.
        handler.onCreate(getActivity());
        try {
            ((MainActivity) context).setDrawerIndicatorEnabled(false);
            ((MainActivity) context).setFragment(this);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_setup, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        haveGSMDevice = (RadioButton) view.findViewById(R.id.radio_haveGSMDevice);
        orderGSMDevice = (RadioButton) view.findViewById(R.id.radio_orderGSMDevice);

        knowMore = (Button) view.findViewById(R.id.btn_knowmore);
        knowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreAboutGSMDevice();
            }
        });

        // Each option acts as a one-shot action rather than a lasting selection.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {

                    case R.id.radio_haveGSMDevice:
                        // The button is unchecked right after the request starts, so no option
                        // stays selected on this screen.
                        fetchDeviceInfo();
                        haveGSMDevice.setChecked(false);
                        break;
                    case R.id.radio_orderGSMDevice:
                        // Ordering happens in OrderGSMDeviceActivity; an analytics event with
                        // Action "No Place Order" is logged for this choice.
                        Intent i = new Intent(context, OrderGSMDeviceActivity.class);
                        startActivity(i);
                        orderGSMDevice.setChecked(false);
                        //analytics
                        Map<String, String> localMap = new HashMap<>();
                        localMap.put("Action", "No Place Order");
                        AnalyticsEvent.addEvent("Device Roaming", localMap);
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with handler.onCreate so the handler drops its activity when the fragment goes
        // away.
        handler.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause and resume are called after the superclass methods so the handler follows the
        // fragment's visible state.
        handler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.resume();
    }

    public void showMoreAboutGSMDevice() {

        // A cancelable dialog without a title bar that shows static information about GSM devices.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about_gsm_device);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * An inner class, so it can use the fragment's context, getString and handler.
     */
    class DeviceInfo implements HTTPPostTask.HttpPostCallback{

        @Override
        public void onPostExecute(boolean isCancelled, String httpResponseData ) {

            Logger.logDebug(5 , getLogTag() , httpResponseData);

            // A cancelled request shows a connectivity dialog and stops before any parsing.
            if( isCancelled ) {
                AppUtils.myDialog(context, getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
                return;
            }

            if (httpResponseData != null) {

                try {

                    JSONObject obj = new JSONObject(httpResponseData);

                    // The status check ignores case. A missing status, userName or password throws
                    // JSONException, which prints the trace and shows the server error dialog.
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        String deviceID = obj.getString("userName");
                        String devicePass = obj.getString("password");
                        Bundle bundle = new Bundle();
                        bundle.putString(DeviceConfigurationFragment.DEVICE_ID, deviceID);
                        bundle.putString(DeviceConfigurationFragment.DEVICE_PASS, devicePass);
                        // The credentials travel in the message's data bundle; processMessage in
                        // DeviceSetupHandler turns them into fragment arguments.
                        Message message = new Message();
                        message.setData(bundle);
                        handler.sendMessage(message);

                    } else {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    }

                } catch (JSONException e) {
                    // Returning here skips the analytics below, so the event is not logged when
                    // the reply cannot be parsed.
                    e.printStackTrace();
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    return;
                }

                //analytics
                Map<String, String> localMap = new HashMap<>();
                localMap.put("Action", "Yes Have device");
                AnalyticsEvent.addEvent("Device Roaming", localMap);

            } else {
                // A null body gets the same server error dialog as a failed status.
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }


        }
    }

}
