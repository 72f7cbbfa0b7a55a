/*
 * Collects the subscriber's country and phone number, confirms them in a dialog and posts an OTP
 * request to the server, moving to the verification screen only when the server answers success.
 * Country values come from saved state, from a content URI in the arguments, or from the SIM and
 * line number when phone-state permission is granted, and onResume writes them back into the
 * views. The continue button is enabled only while a number is typed and the terms box is ticked.
 * Sending the OTP needs READ_PHONE_STATE: if it was not yet granted, the isOtpRequested flag makes
 * the permission callback send the request instead of reading the phone state. The HTTP result
 * arrives in onPostExecute, and navigation goes through a pausable handler that follows the
 * fragment's lifecycle.
 */
package com.renvenor.app.subscription;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.renvenor.app.Constant;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.Utility.PermissionClass;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.gcm.GetRegistrationId;
import com.renvenor.app.roaming.RoamingUtils;
import com.renvenor.app.roaming.TelephonyInfo;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fragment for subscriber number input
 */
public class SubscriptionFragment extends Fragment implements HTTPPostTask.HttpPostCallback
{
    public static final String FRAGMENT_TAG = "SubscriptionFragment";
    private static final String TAG = "SubscriptionFragment";
    private static final String COUNTRY_NAME = "country_name";
    private static final String COUNTRY_ISO = "country_iso";
    private static final String COUNTRY_CODE = "country_code";
    GetRegistrationId registrationId;
    // Activity context
    private Context context;
    // the handler
    private SubscriptionHandler handler = new SubscriptionHandler();
    // edit text to input country name
    private EditText tvCountryName;
    // edit text to input country code
    private EditText tvCountryCode;
    // edit text to input subscriber number
    private EditText etSubsNumber;
    // country iso name
    private String countryIso;
    // country name
    private String countryName = null;
    // country code
    private String countryCode = null;
    // image view for country flag
    private ImageView countryFlag;
    // subscriber contact number
    private String contactNumber;
    // continue button
    private Button btnContinue;
    // check box use term and condition checking
    private CheckBox checkBox;
    // textview term
    private TextView textviewTerms;
    // flag for otp request
    private boolean isOtpRequested = false;
    /**
     * Text watcher is used to watch the change in subscriber number
     */
    TextWatcher inputTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Runs after every change, including setText calls from accessPhoneState, so the
            // button state follows programmatic fills as well as typing.
            checkInputValidation();
        }
    };

    /**
     * function to access phone state
     */
    private void accessPhoneState()
    {
        Logger.logDebug(5, TAG, "accessPhoneState");
        try
        {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getActivity());
            boolean isSIM1Ready = telephonyInfo.isSIM1Ready();
            boolean isSIM2Ready = telephonyInfo.isSIM2Ready();
            // The SIM country is used only when at least one slot reports ready; otherwise the
            // name field shows a hint and the code field and flag are hidden until setCountryFlag
            // or a country pick shows them again.
            if (isSIM1Ready || isSIM2Ready)
            {
                Country country = AppUtils.GetCountryBySim(getActivity());
                if (country != null)
                {
                    countryName = country.getCountryName();
                    tvCountryName.setText(countryName);
                    countryCode = country.getCountryCode();
                    tvCountryCode.setText("+" + countryCode);
                    countryIso = country.getIsoCode();
                    setCountryFlag(countryIso, country.getCountryName().toString());
                }
            }
            else
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        tvCountryName.setHint(getString(R.string.countryname));
                        tvCountryCode.setVisibility(View.GONE);
                        countryFlag.setVisibility(View.GONE);
                    }
                });
            }
            // Runs whether or not a SIM was ready; a null or empty line number leaves the number
            // field unchanged.
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager.getLine1Number();
            if (number != null && !number.equalsIgnoreCase(""))
            {
                if (number.charAt(0) == '+')
                {
                    number = number.substring(1);
                }
                // Example: '+919812345678' with countryCode '91' becomes '919812345678' and then
                // '9812345678'. '09812345678' with a code that does not prefix it loses one
                // leading zero. A zero is removed only when the country-code prefix was not.
                if (countryCode != null && number.startsWith(countryCode))
                {
                    number = number.substring(countryCode.length());
                }
                else if (number.charAt(0) == '0')
                {
                    number = number.substring(1);
                }
                etSubsNumber.setText(number);
            }
        }
        catch (Exception e)
        {
            // Any exception, for example from telephony access, is only logged, leaving whatever
            // fields were already filled.
            Logger.logStackTrace(5, TAG, e);
        }
    }

    /**
     * add contact details if not present
     */
    private void addContact()
    {
        try
        {
            String contactId = ContactUtils.getContactId(getActivity(), getString(R.string.ajuraCallBackNo));
            // The call-back contact is added only when the lookup for its number returns no id.
            if (contactId == null)
            {
                String callBackName = getString(R.string.ajuraCallBack);
                String callBackNo = getString(R.string.ajuraCallBackNo);
                RoamingUtils.addContact(getActivity(), callBackName, callBackNo);
            }
        }
        catch (Exception e)
        {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    /**
     * function to check for input arguments if any
     */
    private void checkArguments()
    {
        Logger.logDebug(5, TAG, "checkArguments");
        Bundle status = getArguments();
        // With no argument bundle at all, nothing is filled and no permission is requested.
        if (status != null)
        {
            Uri uri = status.getParcelable("uri");
            // A 'uri' argument points at a country row; its name, code and ISO replace any values
            // restored earlier by initialize.
            if (uri != null)
            {
                String projection[] = {"_id", "countryName", "countryCode", "countryISO"};
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null)
                {
                    cursor.moveToFirst();
                    int columnCountryName = cursor.getColumnIndexOrThrow("countryName");
                    int columnCountryPrefix = cursor.getColumnIndexOrThrow("countryCode");
                    int columnCountryISO = cursor.getColumnIndexOrThrow("countryISO");
                    countryName = cursor.getString(columnCountryName);
                    countryCode = cursor.getString(columnCountryPrefix);
                    countryIso = cursor.getString(columnCountryISO);
                    Logger.logDebug(5, TAG, "countryName:" + countryName);
                    tvCountryName.setText(countryName);
                    tvCountryCode.setText("+" + countryCode);
                    setCountryFlag(countryIso, countryName);
                    cursor.close();
                }
            }
            else
            {
                // Without a URI, permissions already held are used right away, then all three are
                // requested. Grants reported to onRequestPermissionsResult lead to the same
                // accessPhoneState or addContact calls.
                if (PermissionClass.isGranted(getActivity(), Manifest.permission.READ_PHONE_STATE))
                {
                    accessPhoneState();
                }
                if (PermissionClass.isGranted(getActivity(), Manifest.permission.WRITE_CONTACTS))
                {
                    addContact();
                }
                new PermissionClass(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS).requestPermission();
            }
        }
    }

    /**
     * initializing variables
     *
     * @param savedInstance saved instance
     */
    private void initialize(Bundle savedInstance)
    {
        // Restores only keys written by onSaveInstanceState; an absent key reads back as null,
        // matching the fields' starting state. It runs before checkArguments, so argument values
        // take precedence.
        if (savedInstance != null)
        {
            countryName = savedInstance.getString(COUNTRY_NAME);
            countryIso = savedInstance.getString(COUNTRY_ISO);
            countryCode = savedInstance.getString(COUNTRY_CODE);
        }
    }

    /**
     * requesting for otp
     */
    private void requestForOtp()
    {
        Logger.logDebug(4, TAG, "request for otp");
        try
        {
            // The analytics id is code and number joined; a failure here is logged and the OTP
            // request still goes ahead.
            String uniqueId = countryCode + contactNumber;
            FlurryAgent.setUserId(uniqueId);
            if (AnalyticsEvent.googleTracker != null)
            {
                AnalyticsEvent.googleTracker.setClientId(uniqueId);
            }
        }
        catch (Exception e)
        {
            Logger.logStackTrace(5, TAG, e);
        }
        String imei = AppUtils.getIMEI(getActivity());
        // IMEI and operator fall back to 'NA' and '0' so the request always carries a value for
        // those keys.
        if (imei == null)
        {
            imei = "NA";
        }
        String operatorCode = RoamingUtils.getOperatorCode(context);
        if (operatorCode.isEmpty() && operatorCode.length() == 0)
        {
            operatorCode = "0";
        }
        JSONObject object = new JSONObject();
        try
        {
            // countryCode is reassigned with the removeSign result, so the same value later goes
            // into the verification bundle in onPostExecute.
            countryCode = AppUtils.removeSign(countryCode);
            object.put("tnumber", countryCode + contactNumber);
            object.put("countryISO", countryIso);
            object.put("imei", imei);
            object.put("originator", "ANDROID");
            object.put("version", AppUtils.getAppVersion(context));
            object.put("operatorId", operatorCode);
            object.put("osVersion", AppUtils.getOSVersion());
            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
            // Posts to the OTP endpoint behind a progress dialog; the response comes back to this
            // fragment's onPostExecute. The analytics event is logged after the task starts.
            HTTPPostTask.executeTask(getActivity(), this, progressDialog, object, APIConstants.API_REQ_OTP);
            Map<String, String> params = new HashMap<>();
            params.put("Action", "OTP Send");
            AnalyticsEvent.addEvent("Registration", params);
        }
        catch (JSONException e)
        {
            // If a put throws, the task is never started and no event is logged.
            e.printStackTrace();
        }
    }

    /**
     * prompt to confirm subscriber number
     */
    private void showAlert()
    {
        final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.dialog_yes_no);
        // Full width, content height, a transparent background and bottom gravity pin the dialog
        // to the bottom of the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        TextView title = (TextView) dialog.findViewById(R.id.textTitleContent);
        TextView message = (TextView) dialog.findViewById(R.id.textMessageContent);
        Button btnYes = (Button) dialog.findViewById(R.id.buttonYes);
        Button btnNo = (Button) dialog.findViewById(R.id.buttonNo);
        title.setText(getString(R.string.number_verification));
        // countryCode still holds the code field text here, so the message shows it with its '+',
        // e.g. '+44-' followed by the number.
        String messageTxt = getString(R.string.alert_sms_msg) + " " + countryCode + "-" + contactNumber;
        messageTxt = messageTxt + getString(R.string.do_you_want_to_continue);
        message.setText(messageTxt);
        // Not cancelable, so the user has to pick one of the two buttons.
        dialog.setCancelable(false);
        btnNo.setText(getString(R.string.edit_number));
        btnYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (countryIso != null)
                {
                    // The ISO is saved on confirmation, before the request is sent and whatever
                    // its outcome.
                    AppSharedPreferences.saveCountryISO(getActivity(), countryIso);
                }
                // The boolean result is treated as whether the permission is already held. If it
                // is not, the flag set below makes the later grant send the OTP.
                boolean isPermissionAvailable = new PermissionClass(SubscriptionFragment.this, Manifest.permission.READ_PHONE_STATE).requestPermission();
                if (isPermissionAvailable)
                {
                    requestForOtp();
                }
                else
                {
                    isOtpRequested = true;
                }
                dialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMgr != null)
                {
                    // Forces the keyboard open so the user can correct the number; nothing is
                    // sent.
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                Map<String, String> params = new HashMap<>();
                params.put("Action", "Edit Number");
                AnalyticsEvent.addEvent("Registration", params);
                dialog.dismiss();
            }
        });
    }

    /**
     * enables the continue button when a subscriber number is entered
     */
    public void checkInputValidation()
    {
        // The number must be non-empty and the terms check box ticked. The check box click calls
        // this.
        if (etSubsNumber.getText().length() == 0 || !checkBox.isChecked())
        {
            // Besides the check box, the text watcher and onResume call this, so the state is
            // recomputed after each edit and each return to the screen.
            btnContinue.setEnabled(false);
            btnContinue.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_button_disabled_text));
        }
        else
        {
            btnContinue.setEnabled(true);
            btnContinue.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_color));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Gives the handler the host activity before any view exists; processMessage later
        // navigates through a FragmentActivity.
        handler.onCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Logger.logDebug(5, TAG, "onCreateView");
        View result = inflater.inflate(R.layout.fragment_subscription, container, false);
        // context is set only here. showAlert, requestForOtp and setCountryFlag use it, so they
        // must not run before the view is created.
        context = getActivity();
        checkBox = (CheckBox) result.findViewById(R.id.checkBox1);
        countryFlag = (ImageView) result.findViewById(R.id.flagImageView);
        textviewTerms = (TextView) result.findViewById(R.id.textviewTerms);
        btnContinue = (Button) result.findViewById(R.id.btn_continue);
        tvCountryName = (EditText) result.findViewById(R.id.tv_country_name);
        tvCountryCode = (EditText) result.findViewById(R.id.tv_country_code);
        etSubsNumber = (EditText) result.findViewById(R.id.subsciber_number);
        // Caps the field at Constant.MAX_PHONE_NUMBER_LENGTH characters; the watcher added next
        // keeps the continue button in step with the text.
        etSubsNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constant.MAX_PHONE_NUMBER_LENGTH)});
        etSubsNumber.addTextChangedListener(inputTextWatcher);
        textviewTerms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtils.hideSoftKeyPad(getActivity());
                // The terms page opens in an external viewer only when internet is available;
                // otherwise a connectivity dialog is shown.
                if (AppUtils.isInternetAvailable(getActivity()))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.terms.example/terms-and-conditions"));
                    getActivity().startActivity(intent);
                }
                else
                {
                    AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_connectivity_issue), getActivity().getString(R.string.internet_not_available));
                }
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                contactNumber = etSubsNumber.getText().toString();
                // The code comes from the field text, so it carries the '+' prefix that
                // checkArguments, accessPhoneState or onResume wrote.
                countryCode = tvCountryCode.getText().toString();
                // strip leading zeros, keeping a lone zero
                contactNumber = contactNumber.replaceFirst("^0+(?!$)", "");
                // At least six digits must remain after stripping: '0012345' becomes '12345' and
                // is rejected, while '00123456' becomes '123456' and goes on to the confirmation
                // dialog.
                if (contactNumber.length() < 6)
                {
                    Toast.makeText(getActivity(), getString(R.string.alert_enter_valid_number), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    showAlert();
                }
                // The keypad is hidden both when the number is rejected and when the dialog opens.
                AppUtils.hideSoftKeyPad(getActivity());
            }
        });
        tvCountryName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Replaces the whole container with the country list and adds it to the back
                // stack, so Back returns here. This fragment's tag is passed under
                // 'caller_class_tag'.
                CountryListFragment fragment = new CountryListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("caller_class_tag", FRAGMENT_TAG);
                fragment.setArguments(bundle);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkInputValidation();
                AppUtils.hideSoftKeyPad(getActivity());
            }
        });
        registrationId = new GetRegistrationId(getActivity());
        // initialize must run before checkArguments, so restored values are set first and a URI or
        // phone state can then replace them.
        initialize(savedInstanceState);
        checkArguments();
        return result;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the handler bound in onCreate.
        handler.destroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with handler.resume at the end of onResume.
        handler.pause();
    }

    @Override
    public void onPostExecute(boolean connectionError, String result)
    {
        Logger.logDebug(4, TAG, "OTP result:" + result);
        if (connectionError)
        {
            // Connection failures get their own dialog, distinct from server errors.
            AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
        }
        else
        {
            if (result != null)
            {
                // Only 'success', in any letter case, moves on. The number and cleaned code go to
                // the handler, whose processMessage opens EnterVerification with them.
                if (result.equalsIgnoreCase("success"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("contact_number", contactNumber);
                    bundle.putString("country_code", countryCode);
                    Message message = new Message();
                    message.setData(bundle);
                    handler.sendMessage(message);
                    // Saves the current app version and OS version once the OTP request has
                    // succeeded.
                    AppSharedPreferences.saveSubscriberDetailsUpdated(context, AppUtils.getAppVersion(context), AppUtils.getOSVersion());
                }
                else if (result.equalsIgnoreCase("blocked"))
                {
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.msg_block_for_otp_request));
                }
                else if (result.equalsIgnoreCase("false"))
                {
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                }
            }
            else
            {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logDebug(4, TAG, "onRequestPermissionsResult");
        // permissions and grantResults are parallel arrays. Only granted entries are acted on, and
        // READ_SMS has no case, so its grant changes nothing here.
        for (int i = 0; i < grantResults.length; i++)
        {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                switch (permissions[i])
                {
                    case Manifest.permission.READ_PHONE_STATE:
                        Logger.logDebug(4, TAG, "i: " + i + " READ_PHONE_STATE");
                        // If the user confirmed the number before this permission was granted, the
                        // grant sends the OTP instead of filling fields from the phone.
                        if (!isOtpRequested)
                        {
                            accessPhoneState();
                        }
                        else
                        {
                            requestForOtp();
                        }
                        break;
                    case Manifest.permission.WRITE_CONTACTS:
                        Logger.logDebug(4, TAG, "i: " + i + " WRITE_CONTACTS");
                        addContact();
                        break;
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger.logDebug(5, TAG, "onResume");
        checkInputValidation();
        // Re-applies country values that were restored or set while the views were away; the flag
        // needs both name and ISO.
        if (countryName != null)
        {
            Logger.logDebug(5, TAG, "set country name");
            tvCountryName.setText(countryName);
            if (countryIso != null)
            {
                Logger.logDebug(5, TAG, "setting flag");
                setCountryFlag(countryIso, countryName.toString());
            }
        }
        if (countryCode != null)
        {
            // Removing every '+' and adding one back gives a single prefix: '+44' and '44' both
            // display '+44' and leave countryCode as '44'.
            countryCode = countryCode.replace("+", "");
            tvCountryCode.setText("+" + countryCode);
        }
        // Resumed last, after the views hold current values.
        handler.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Logger.logDebug(5, TAG, "onSaveInstanceState");
        // Null values are skipped; initialize reads missing keys back as null.
        if (countryName != null)
        {
            outState.putString(COUNTRY_NAME, countryName);
        }
        if (countryIso != null)
        {
            outState.putString(COUNTRY_ISO, countryIso);
        }
        if (countryCode != null)
        {
            outState.putString(COUNTRY_CODE, countryCode);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.logDebug(5, TAG, "onstart");
    }

    /**
     * set country flag based on iso
     *
     * @param iso        iso of country
     * @param numberName name of country
     */
    public void setCountryFlag(String iso, String numberName)
    {
        int resId = 0;
        // Making the flag visible undoes the GONE set by accessPhoneState when no SIM was ready.
        countryFlag.setVisibility(View.VISIBLE);
        String drawableId = AppUtils.getCountryFlag(iso, numberName);// name of drawable
        String flag = "drawable/" + drawableId;
        // getIdentifier looks up 'drawable/<name>' in the main package and returns 0 when there is
        // no such drawable, which selects the noflag image.
        resId = getResources().getIdentifier(flag, null, AppUtils.getMainPackageName(context));
        if (resId != 0)
        {
            countryFlag.setImageResource(resId);
        }
        else
        {
            resId = R.drawable.noflag;// if no flag, set default flag image
            countryFlag.setImageResource(resId);
        }
    }

    /**
     * handler that opens the verification screen once the OTP request succeeded
     */
    static class SubscriptionHandler extends PauseHandler
    {
        @Override
        protected final void processMessage(FragmentActivity context, Message message)
        {
            Logger.logDebug(5, TAG, "processMessage");
            FragmentManager fragmentManager = context.getSupportFragmentManager();
            // Removes the top back-stack entry before the verification screen replaces the
            // container.
            fragmentManager.popBackStack();
            Bundle extras = message.getData();
            EnterVerification enterVerification = new EnterVerification();
            // The message bundle carries contact_number and country_code from onPostExecute.
            enterVerification.setArguments(extras);
            FragmentTransaction fragmentTransaction = context.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, enterVerification, EnterVerification.FRAGMENT_TAG);
            // Stored on the back stack under its own tag, so Back restores the container's
            // previous content.
            fragmentTransaction.addToBackStack(EnterVerification.FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
    }
}
