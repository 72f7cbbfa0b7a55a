/*
 * Shows the device ID and password handed in by the caller, lets the user email an address they
 * enter through RoamingDeviceUtils.sendEmail, and moves on to GSM SIM setup. onCreate reads both
 * values from the fragment arguments, onCreateView binds the views, prefills the email from the
 * stored profile and fills the two labels, and onClick routes the three buttons. A text watcher
 * keeps the send button disabled while the email field is blank or only spaces. Only the device ID
 * is passed on to GsmSimSetupFragment; the password is used for display here.
 */
package com.renvenor.app.roamingdevice;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.myprofile.ProfileModel;
import com.renvenor.app.myprofile.ProfileUtils;

public class DeviceConfigurationFragment extends Fragment implements View.OnClickListener {

    private String TAG = "DeviceConfigurationFragment";

    private Context context;
    private Button send, proceed;
    private ImageView editEmail;
    private EditText email;
    private TextView textviewDeviceID, textviewDevicePass;

    /**
     * Argument keys shared with DeviceSetupFragment, which builds its bundle with these keys
     * before this fragment is created.
     */
    public static final String DEVICE_ID = "deviceId";
    public static final String DEVICE_PASS = "devicePass";
    private String deviceID = null, devicePass = null;

    private String mEmail = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The cursor goes to the end of the current text so the user adds to the address
            // instead of replacing it, then the keyboard is opened.
            case R.id.editEmail:
                email.requestFocus();
                email.setSelection(email.getText().length());
                AppUtils.showSoftKayPad(getActivity());
                break;
            case R.id.btn_send:
                // Trimmed before validation so leading or trailing spaces don't fail the check; an
                // invalid address shows a dialog and leaves the keyboard open.
                mEmail = email.getText().toString().trim();
                if (ProfileUtils.isValidEmailAddress(mEmail)) {
                    RoamingDeviceUtils.sendEmail(context, mEmail);
                    AppUtils.hideSoftKeyPad(getActivity());
                } else {
                    AppUtils.myDialog(context, context.getString(R.string.title_server_error), context.getString(R.string.profile_valid_email));
                }
                break;
            case R.id.btn_proceed:
                // Only deviceID goes into the arguments, and addToBackStack(null) lets Back return
                // to this screen.
                GsmSimSetupFragment newFragment = new GsmSimSetupFragment();
                Bundle args = new Bundle();
                args.putString(DEVICE_ID, deviceID);
                newFragment.setArguments(args);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the hosting activity; the MainActivity cast sits in a try so a different host
        // only logs the exception.
        context = getActivity();
        try {
            ((MainActivity) context).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        // getArguments() must be non-null, so this fragment has to be created with an arguments
        // bundle or onCreate throws.
        final Bundle args = getArguments();
        deviceID = args.getString(DEVICE_ID);
        devicePass = args.getString(DEVICE_PASS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_configuration, container, false);
        send = (Button) view.findViewById(R.id.btn_send);
        proceed = (Button) view.findViewById(R.id.btn_proceed);
        email = (EditText) view.findViewById(R.id.edit_another_email);
        editEmail = (ImageView) view.findViewById(R.id.editEmail);

        textviewDeviceID = (TextView) view.findViewById(R.id.labelDeviceID);
        textviewDevicePass = (TextView) view.findViewById(R.id.labelDevicePass);

        editEmail.setOnClickListener(this);
        send.setOnClickListener(this);
        proceed.setOnClickListener(this);
        // The watcher is attached before the profile email is set below, so a prefilled address
        // runs onTextChanged and enables the send button.
        email.addTextChangedListener(emailWatcher);

        ProfileModel profileModel = AppSharedPreferences.getProfileInfo(getActivity());
        // The field is prefilled only when a profile exists and its stored email is non-empty.
        if (profileModel != null && profileModel.getUserEmail().length() != 0) {
            email.setText(profileModel.getUserEmail());
        }

        //Populate the device ID and pass
        textviewDeviceID.setText(String.format(getString(R.string.device_id), deviceID));
        textviewDevicePass.setText(String.format(getString(R.string.device_pass), devicePass));

        return view;
    }

    /**
     * Runs on every edit of the email field, including the programmatic setText in onCreateView.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For input "  " the trimmed length is 0, so send is disabled and dimmed; for "a@b" it
            // is enabled with white text.
            if (s.toString().trim().length() == 0) {
                send.setEnabled(false);
                send.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_button_disabled_text));

            } else {
                send.setEnabled(true);
                send.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
