/*
 * Lets the user choose a country and then fetches the roaming packages offered there. Tapping the
 * country field opens CountryListFragment, marked with this fragment's tag. checkArguments expects
 * a content URI under "uri" in the fragment arguments and reads the country's name, code, ISO code
 * and flag from it. Submit posts the subscriber number and ISO code. GetIncomingPackInfo parses
 * the reply and, when the list is non-empty, passes it in a Message to ChooseCountryHandler, which
 * opens ChoosePackageFragment with that list. The handler follows the fragment lifecycle: it is
 * given the activity in onCreate, paused and resumed with the fragment, and destroyed in
 * onDestroy.
 */
package com.renvenor.app.roamingpackage;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.CountryListFragment;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCountryFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ChooseCountryFragment";
    public static final String FRAGMENT_TAG = "ChooseCountryFragment";
    /**
     * These stay null until a country URI has been read. While countryIso is null, getPackages
     * sends nothing.
     */
    private String countryName = null;
    private String countryCode = null;
    private String countryIso = null;
    private ImageView countryFlag;
    private EditText etCountryName;
    private Button btSubmit;
    /**
     * Holds the last parsed package list, and is reset to null when parsing fails.
     */
    ArrayList<RoamingPackageModel> incomingPacks = null;
    /**
     * Created along with the fragment, but only given its activity in onCreate.
     */
    private ChooseCountryHandler packageHandler = new ChooseCountryHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_choose_roaming_package, container, false);
        etCountryName = (EditText) view.findViewById(R.id.countryName);
        etCountryName.setOnClickListener(this);
        btSubmit = (Button) view.findViewById(R.id.submit);
        btSubmit.setOnClickListener(this);

        countryFlag = (ImageView) view.findViewById(R.id.flagImageView);
        // This must come after the flag ImageView lookup, because setCountryFlag writes to
        // countryFlag. It runs every time the view is rebuilt, for example when returning from the
        // back stack, so the same arguments are read again.
        checkArguments();

        return view;
    }

    public void checkArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            Uri countryUri = bundle.getParcelable("uri"); // Get details of selected country

            if (countryUri != null) {
                // The projection names every column read below. getColumnIndexOrThrow throws
                // IllegalArgumentException if the provider leaves one out.
                String columns[] = new String[] {"_id", "countryName", "countryCode", "countryISO"};
                Cursor cursor = getActivity().getContentResolver().query(countryUri, columns, null, null, null);
                if (cursor != null)
                {
                    // Only the first row of the result is used.
                    cursor.moveToFirst();
                    countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
                    countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
                    countryIso = cursor.getString(cursor.getColumnIndexOrThrow("countryISO"));
                    setCountryFlag(countryIso, countryName);
                    cursor.close();
                }
            }
        }
    }

    /**
     * Does nothing without a selected ISO code. Otherwise it posts the request with a default
     * progress dialog, and the reply comes back in GetIncomingPackInfo.
     */
    public void getPackages() {

        Logger.logDebug(Log.WARN, TAG, "getPackage");

        if (countryIso != null) {
            Logger.logDebug(Log.WARN, TAG, "countryIso : " + countryIso);
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
                jsonParam.put("countryISO", countryIso);
                ProgressDialog progress = HTTPPostTask.createProgressBarDefault(getActivity());
                GetIncomingPackInfo getIncomingPacks = new GetIncomingPackInfo();
                HTTPPostTask.executeTask(getActivity(), getIncomingPacks, progress, jsonParam, APIConstants.API_ROAMING_INCOMING_PACK_INFO);
            } catch (JSONException e) {
                Logger.logStackTrace(Log.WARN, TAG, e);
            }
        }
    }

    /**
     * Decides what to show from the reply. A transport error shows the connectivity dialog, and a
     * null body shows the server error. A body equal to "[]" (no surrounding whitespace) shows the
     * no-package message. Any other body is parsed into the package list.
     */
    public class GetIncomingPackInfo implements HTTPPostTask.HttpPostCallback {
        @Override
        public void onPostExecute(boolean isError, String response) {
            Logger.logDebug(Log.WARN, TAG, "GetIncomingPackInfo result:" +response);

            if (isError) {
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue),
                        getString(R.string.connection_error_message));
            } else {
                if (response != null) {
                    if (!response.equalsIgnoreCase("[]")) {
                        try {
                            // On a parse error, incomingPacks is cleared and a server error is
                            // shown. A null or empty list shows no next screen.
                            incomingPacks = JSONReader.getIncomingPackInfoList(response);
                        } catch (JSONException e) {
                            incomingPacks = null;
                            Logger.logStackTrace(5, TAG, e);
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                    getString(R.string.server_error));
                        }
                        // The list travels as a parcelable ArrayList under "IncomingPackList",
                        // which RoamingPackageModel must support as Parcelable. It becomes
                        // ChoosePackageFragment's arguments in showPackageFragment.
                        if (incomingPacks != null && incomingPacks.size() != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("IncomingPackList", incomingPacks); // pass object in bundle
                            // The message sets no what code, and the bundle is its only payload.
                            Message msg = new Message();
                            msg.setData(bundle);
                            packageHandler.sendMessage(msg);
                        }
                    } else {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.no_package));
                    }
                } else {
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                            getString(R.string.server_error));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Two views share this listener: the country field, which opens the picker, and the submit
        // button.
        switch (v.getId()) {
            case R.id.countryName:
                Map<String, String> eventCountryAttributes = new HashMap<String, String>();
                eventCountryAttributes.put("Action", "Select Country");
                AnalyticsEvent.addEvent("Roaming Package", eventCountryAttributes);

                CountryListFragment fragmentCountry = new CountryListFragment();
                Bundle bundleCountry = new Bundle();
                // The literal matches FRAGMENT_TAG's value and tells the country list which screen
                // opened it.
                bundleCountry.putString("caller_class_tag", "ChooseCountryFragment"); // CallingFragment
                fragmentCountry.setArguments(bundleCountry);
                FragmentManager fragmentManagerCountry = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManagerCountry.beginTransaction();
                transaction.replace(R.id.container, fragmentCountry);
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.submit:

                // Validation checks only the field's text. If the text is non-empty but countryIso
                // is null, getPackages sends nothing, yet the Submit event is still logged.
                if (etCountryName.getText().length() != 0) {
                    getPackages();

                    Map<String, String> eventSubmitAttributes = new HashMap<String, String>();
                    eventSubmitAttributes.put("Action","Submit");
                    AnalyticsEvent.addEvent("Roaming Package", eventSubmitAttributes);
                }
                else {
                    AppUtils.myDialog(getActivity(), getString(R.string.title_validation_error),
                            getString(R.string.please_select_country));
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same host cast as in other screens: a host that is not MainActivity raises an exception
        // that is logged and otherwise ignored.
        try {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
        // The handler receives the activity here, before any package request can be sent from
        // onClick.
        packageHandler.onCreate(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with onCreate, this ends the handler's work when the fragment goes away.
        packageHandler.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause and resume follow the fragment's visibility, so the handler knows when the
        // fragment is in the background.
        packageHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        packageHandler.resume();
        // onResume already runs on the UI thread, so runOnUiThread runs this at once. When no
        // country is loaded, countryName is null and the field ends up empty.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etCountryName.setText(countryName);
            }
        });
    }

    // Set country flag according to ISO code
    public void setCountryFlag(String countryISO, String countryCapitalName) {
        countryFlag.setVisibility(View.VISIBLE);

        String flagFileName = AppUtils.getCountryFlag(countryISO, countryCapitalName);
        String path = "drawable/" + flagFileName;
        int imageResource = getResources().getIdentifier(path, null, AppUtils.getMainPackageName(getActivity()));

        if (imageResource != 0) {
            countryFlag.setImageResource(imageResource);
        } else {
            countryFlag.setImageResource(R.drawable.noflag);
        }
    }

    /**
     * Being static, the handler holds no reference to the fragment. It works with the
     * FragmentActivity it is given and the Message sent from GetIncomingPackInfo.
     */
    static class ChooseCountryHandler extends PauseHandler {

        @Override
        protected final void showPackageFragment(FragmentActivity fragmentActivity, Message msg) {
            // Get data from bundle
            Bundle b = msg.getData();

            ChoosePackageFragment choosePackageFragment = new ChoosePackageFragment();
            // The message bundle is passed through unchanged, so ChoosePackageFragment finds the
            // list under "IncomingPackList".
            choosePackageFragment.setArguments(b);   // set arguments
            FragmentManager fragmentManagerCountry = fragmentActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManagerCountry.beginTransaction();
            transaction.replace(R.id.container, choosePackageFragment);
            // Added to the back stack so that Back returns from the package list to this country
            // screen.
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }
}
