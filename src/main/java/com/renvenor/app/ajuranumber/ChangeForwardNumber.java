/*
 * Lets the user change the forwarding number of the AjuraNumberModel passed in its arguments,
 * picked from a country plus typed digits or from a contact. When the view is built,
 * checkArguments reads either a country row or a contact phone URI from the arguments and fills
 * the views and the countryName, countryCode, countryIso and forwardNumber fields. On submit,
 * onClick checks the entered values and hands them to updateForwardingNumber, which writes them
 * into the model and sends an UpdateForwardNumberHTTPRequest. The shared handler follows the
 * fragment's create, pause, resume and destroy calls.
 */
package com.renvenor.app.ajuranumber;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenor.app.Constant;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.Utility.Logger;

public class ChangeForwardNumber extends Fragment implements View.OnClickListener {
    private static final String TAG = "ChangeForwardNumber";
    /**
     * Argument key under which the caller must put the model; onCreate reads it without a null
     * check on the arguments.
     */
    public static final String AJURA_NUMBER_MODEL = "ajura_number_model";
    /**
     * Argument key for a contacts phone-row URI, read only when no "uri" argument is present.
     */
    public static final String CONTACT_NUMBER_URI = "contact_number_uri";
    /**
     * Passed to the country list as "caller_class_tag" so that list can tell which screen opened
     * it.
     */
    public static final String FRAGMENT_TAG = "ForwardAjuraNumber";
    private EditText ajuraInsertNumber;
    TextView countryCodeText;
    TextView countryNameText;
    private ImageView countryFlag;
    private String countryName = null;
    private String countryCode = null;
    /**
     * Set only by a contact pick; onClick uses it to accept an empty country code.
     */
    private String forwardNumber = null;
    private String countryIso;
    LinearLayout forwardingNumberGroup;
    private Button subscribedAjuraForwardSubmit;
    private Button subscribedAjuraForwardCancel;


    public AjuraNumberModel ajuraNumberModel;
    /**
     * Receives the result of the update request and is driven through the fragment lifecycle
     * methods below.
     */
    public UpdateForwardNumberHTTPRequest.UpdateForwardNumberHandler handler = new UpdateForwardNumberHTTPRequest.UpdateForwardNumberHandler();


    /**
     * Looks up the picked phone row by its _ID, taken from the URI's last path segment, and puts
     * its number in the edit box as a full international number.
     */
    private void uriContact(Uri contactUri) {
        // The query() method returns a Cursor over a contacts provider.
        String id = contactUri.getLastPathSegment();
        // Run query
        Cursor cursor = getActivity().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone._ID + "=?",
                new String[]{id},
                null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // If the selected contact has at least one phone number, grab the first
                // one and get it as a String
                cursor.moveToFirst();
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                Log.d("TestActivity", String.format("The selected phone number is: %s", phoneNumber));
                if (!phoneNumber.isEmpty() || phoneNumber.length() != 0) {
                    // Keeps only digits and '+', then drops a leading "00" or "0": "0044 20 7946"
                    // becomes "00442079" and then "442079", and "020 7946" becomes "207946".
                    forwardNumber = phoneNumber.replaceAll("[^0-9+]", "");
                    if (forwardNumber.startsWith("00"))
                        forwardNumber = forwardNumber.substring(2);
                    else if (forwardNumber.startsWith("0"))
                        forwardNumber = forwardNumber.substring(1);


                    ajuraInsertNumber.setText(forwardNumber);
                    // The country code row is hidden because the number now carries its own
                    // country prefix.
                    countryCodeText.setVisibility(View.GONE);
                    forwardingNumberGroup.setVisibility(View.GONE);
                }
            }
            cursor.close();
        }


    }

    /**
     * Must run after onCreateView has bound the views, since both branches write into them.
     */
    public void checkArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A "uri" argument points at a country row with name, code and ISO columns and takes
            // precedence over a contact URI.
            final Uri uri = args.getParcelable("uri");
            if (uri != null) {
                // get the country details from our contentprovider and set them
                String[] projection = {
                        "_id",
                        "countryName",
                        "countryCode",
                        "countryISO"};
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
                    countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
                    countryIso = cursor.getString(cursor.getColumnIndexOrThrow("countryISO"));
                    countryNameText.setText(countryName);
                    countryCodeText.setText("+" + countryCode);
                    // countryIso set here later makes updateForwardingNumber prefix the country
                    // code.
                    setCountryFlag(countryIso, countryName);
                    cursor.close();
                }
            } else {
                // for selecting the number from contact manager
                Uri uriContact = args.getParcelable(CONTACT_NUMBER_URI);

                if (uriContact != null)
                    uriContact(uriContact);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the cancel, submit and country-name clicks; all three are registered in
        // onCreateView.
        switch (v.getId()) {
            case R.id.cancelForwardNumber:
                try {
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                    Logger.logStackTrace(Log.WARN, TAG, e);
                }
                break;
            case R.id.changeForwardNumber:

                // These locals shadow the fields of the same name; only the check below reads the
                // field.
                String countryCode = AppUtils.removeSign(countryCodeText.getText().toString());
                String forwardNumber = AppUtils.removeSign(ajuraInsertNumber.getText().toString());
                // Checks run in order: a country or a contact pick, then a non-empty number, then
                // at least 7 digits, so "12345" is rejected and "1234567" passes.
                if (countryCode.equalsIgnoreCase("") && this.forwardNumber == null)
                    AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_validation_error), getActivity().getString(R.string.select_forwarding_country_name));
                else if (forwardNumber.length() == 0)
                    AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_validation_error), getActivity().getString(R.string.enter_forward_number));
                else if (forwardNumber.length() < 7)
                    AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_validation_error), getActivity().getString(R.string.enter_valid_forwarding_number));

                else
                    updateForwardingNumber(countryCode, forwardNumber);
                break;
            case R.id.ajuraCountryName:
                // Opens the country list in place of this screen and adds it to the back stack, so
                // back returns here.
                CountryListFragment countryList = new CountryListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("caller_class_tag", ChangeForwardNumber.FRAGMENT_TAG);
                countryList.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, countryList);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler gets the activity before any request can use it.
        handler.onCreate(getActivity());
        Bundle bundle = getArguments();
        ajuraNumberModel = bundle.getParcelable(AJURA_NUMBER_MODEL);
        // Turns off the drawer indicator; a failed cast to MainActivity is logged and ignored.
        try {
            ((MainActivity) this.getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.logDebug(Log.WARN, TAG, "On create view");
        View view = inflater.inflate(R.layout.change_forward_number, container, false);
        forwardingNumberGroup = (LinearLayout) view.findViewById(R.id.forwardingNumberViewGroup);
        subscribedAjuraForwardSubmit = (Button) view.findViewById(R.id.changeForwardNumber);
        subscribedAjuraForwardCancel = (Button) view.findViewById(R.id.cancelForwardNumber);
        countryFlag = (ImageView) view.findViewById(R.id.flagImageView);
        countryNameText = (TextView) view.findViewById(R.id.ajuraCountryName);
        countryCodeText = (TextView) view.findViewById(R.id.ajuraCountryCode);

        ajuraInsertNumber = (EditText) view.findViewById(R.id.ajuraInsertNumber);
        // Caps typed input at Constant.MAX_PHONE_NUMBER_LENGTH characters.
        ajuraInsertNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Constant.MAX_PHONE_NUMBER_LENGTH)});
        subscribedAjuraForwardSubmit.setOnClickListener(this);
        subscribedAjuraForwardCancel.setOnClickListener(this);
        countryNameText.setOnClickListener(this);
        checkArguments();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler's destroy, pause and resume calls mirror this fragment's own lifecycle.
        handler.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.resume();

        // Writes the stored country name and code back into the views when both are known, so a
        // chosen country is shown again on resume.
        if (countryName != null && countryCode != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countryNameText.setText(countryName);
                    countryCodeText.setText("+" + countryCode);

                }
            });


        }
    }


    /**
     * Builds a "drawable/<name>" resource name from the ISO and country name and resolves it in
     * the app package.
     */
    public void setCountryFlag(String iso, String name) {
        countryFlag.setVisibility(View.VISIBLE);
        String imageDrawable = "drawable/" + AppUtils.getCountryFlag(iso, name);
        int imageResource = getResources().getIdentifier(imageDrawable, null, AppUtils.getMainPackageName(getActivity()));
        // getIdentifier returns 0 when no such drawable exists, and the noflag image is used then.
        if (imageResource != 0)
            countryFlag.setImageResource(imageResource);
        else
            countryFlag.setImageResource(R.drawable.noflag);

    }

    /**
     * Fills the model and sends the update; the HTTP request gets the handler for its result.
     */
    public void updateForwardingNumber(String countryCode, String forwardNumber) {
        // With a chosen country, a leading '-' is cut from the code and the code is put in front:
        // code "44" and number "2079460000" give "442079460000".
        if (countryIso != null) {
            try {
                String code = countryCode.charAt(0) == '-' ? countryCode.substring(1) : countryCode;
                forwardNumber = code + forwardNumber;
                ajuraNumberModel.setForwardNumber(forwardNumber);
                ajuraNumberModel.setCountryIso(countryIso);
            } catch (Exception e) {

            }
        } else {
            // Without a chosen country the number is taken as already international, and its ISO
            // is looked up from "+" plus the number.
            ajuraNumberModel.setForwardNumber(forwardNumber);
            String isoCountry = AppUtils.getISOFromNumber("+" + forwardNumber);
            ajuraNumberModel.setCountryIso(isoCountry);
        }
        UpdateForwardNumberHTTPRequest httpRequest = new UpdateForwardNumberHTTPRequest(getActivity(), ajuraNumberModel, handler);
        httpRequest.update();

    }
}
