/*
 * Shows and edits the user's profile: name, email, birth date, an optional mobile operator, a
 * referral code on first run, and a profile picture. onCreateView inflates the form, and
 * setProfileInfo fills it from AppSharedPreferences, the operator table and the device accounts,
 * keeping the stored values in the saved* fields. Edits land in the my* fields, and the text
 * watcher, spinner listener and date callback toggle the save button by comparing them with the
 * saved ones. onClick validates the input, updateProfile posts JSON to the update-profile API, and
 * on success UpdateProfileCallBack copies my* into saved* and into shared preferences. Picture
 * changes arrive through a broadcast receiver registered between onAttach and onDetach.
 */
package com.renvenor.app.myprofile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Fade;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogOk;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.database.tables.TableMobileOperator;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the picture, the edit icons, the date view and the save
 * button, and as the operator spinner's selection listener.
 */
public class MyProfile extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public static final String TAG = MyProfile.class.getName();
    /**
     * Argument key read in setProfileInfo. True marks a first-run registration, which shows the
     * referral field and sends the user to MainActivity after a successful save.
     */
    public static final String IS_FIRST_TIME = "is_first_time";
    public static final String FRAGMENT_TAG = "MyProfile";

    public static final String PROFILE_PIC_NAME = "profile.jpg";
    /**
     * Broadcast action that PicUpdateReceiver listens for so it can reload the profile picture.
     */
    public static String ACTION_UPDATE_IMAGE = "com.renvenor.app.update.image";

    ArrayAdapter<String> operatorAdapter;
    ImageView profileImageView, editNameIcon, editEmailIcon;
    TextView birthDateView;
    LinearLayout operatorLayout, referralLayout;
    EditText nameField, emailField, referralField;
    Button saveButton;
    Spinner operatorSpinner;

    /**
     * Last values known to be stored. The save button is enabled by comparing edits against these,
     * and they are refreshed only after a successful server response.
     */
    private String savedName = null, savedEmail = null, savedOperator = null, savedBirthDate = null;
    /**
     * Pending values from the form. Name and email are set on save, the operator on spinner
     * selection, and the birth date on save or on date pick.
     */
    private String myName = null, myEmail = null, myOperator = null, myBirthDate = null;

    private ArrayList<String> operatorList = new ArrayList<>();
    /**
     * True when opened with IS_FIRST_TIME. After a successful save the activity is then replaced
     * by a fresh MainActivity.
     */
    private boolean ongoingRegistration = false;
    /**
     * Date the picker opens on. The month is zero-based, matching Calendar and DatePickerDialog.
     */
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    ProfileModel profileInfo;

    /**
     * Registered in onAttach and unregistered in onDetach, so picture updates reach the fragment
     * only while it is attached.
     */
    PicUpdateReceiver picUpdateReceiver = new PicUpdateReceiver();

    private class PicUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            Logger.logDebug(5, TAG, "PicUpdateReceiver");
            updatePicInUi();
        }

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * For Profile Image Selecting and Cropping
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(5, TAG, "requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);
        // Cancelled or failed results are ignored. A gallery pick is cropped from its returned
        // URI, a camera shot from the temp file ProfileUtils creates, and the remaining request
        // code passes the crop result to ProfileUtils.handleCrop.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MainActivity.REQUEST_LOAD_IMAGE) {
                ProfileUtils.beginCrop(this, data.getData());
            } else if (requestCode == MainActivity.REQUEST_OPEN_CAMERA) {
                Uri uri = Uri.fromFile(ProfileUtils.createTempFile(getActivity()));
                Logger.logDebug(5, TAG, "image uri:" + uri);
                ProfileUtils.beginCrop(this, uri);
            } else if (requestCode == 6709) {
                ProfileUtils.handleCrop(getActivity(), data);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.logDebug(5, TAG, "onAttach");
        // Listens for ACTION_UPDATE_IMAGE so a changed picture is redrawn while this fragment is
        // attached. onDetach unregisters the same receiver instance.
        if (picUpdateReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATE_IMAGE);
            getActivity().registerReceiver(picUpdateReceiver, filter);
        }
        super.onAttach(context);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profileImageView:

                // If a picture is already stored, tapping it opens the full-size view. Otherwise
                // the user is asked to choose a new image.
                if (ProfileUtils.isProfilePicExist(getActivity())) {
                    showProfilePicFragment();
                } else {
                    ProfileUtils.showProfileImageDialog(this);
                }
                break;
            case R.id.saveDetails:

                // The trimmed values are kept in my* so the success callback can persist them. The
                // birth date is read from the view, so a date already shown is resent even when
                // unchanged.
                myName = nameField.getText().toString().trim();
                myEmail = emailField.getText().toString().trim();
                myBirthDate = birthDateView.getText().toString().trim();

                // Checks run in order and stop at the first failure: empty name, empty email, then
                // email format. Only input that passes all three reaches updateProfile.
                if (myName.length() == 0) {
                    profileValidationAlert(getActivity(), getString(R.string.profile_empty_name));
                } else if (myEmail.length() == 0) {
                    profileValidationAlert(getActivity(), getString(R.string.profile_empty_email));
                } else if (!ProfileUtils.isValidEmailAddress(myEmail)) {
                    profileValidationAlert(getActivity(), getString(R.string.profile_valid_email));
                } else {
                    updateProfile();
                }
                break;
            case R.id.editName:
                // Fields start disabled when a value is stored. The edit icon unlocks one field
                // and puts the cursor after its text.
                nameField.setEnabled(true);
                nameField.setSelection(nameField.getText().length());
                nameField.requestFocus();
                AppUtils.showSoftKayPad(getActivity());
                break;

            case R.id.editEmail:
                emailField.setEnabled(true);
                emailField.requestFocus();
                emailField.setSelection(emailField.getText().length());
                AppUtils.showSoftKayPad(getActivity());
                break;

            case R.id.myDob:
                showDatePickerDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the drawer indicator only when hosted by MainActivity. Any error here is logged
        // and the fragment still opens.
        FragmentActivity activity = getActivity();
        try {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setDrawerIndicatorEnabled(false);
            }
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.myprofile, container, false);

        operatorLayout = (LinearLayout) RootView.findViewById(R.id.operatorLayout);
        referralLayout = (LinearLayout) RootView.findViewById(R.id.referralLayout);
        profileImageView = (ImageView) RootView.findViewById(R.id.profileImageView);
        editNameIcon = (ImageView) RootView.findViewById(R.id.editName);
        editEmailIcon = (ImageView) RootView.findViewById(R.id.editEmail);
        nameField = (EditText) RootView.findViewById(R.id.myName);
        emailField = (EditText) RootView.findViewById(R.id.myEmail);
        referralField = (EditText) RootView.findViewById(R.id.referralCode);
        birthDateView = (TextView) RootView.findViewById(R.id.myDob);
        operatorSpinner = (Spinner) RootView.findViewById(R.id.myOperator);
        saveButton = (Button) RootView.findViewById(R.id.saveDetails);

        // Prefills the field with a device account email. setProfileInfo below overwrites it with
        // the stored email when one exists.
        emailField.setText(getEmail());
        editNameIcon.setOnClickListener(this);
        editEmailIcon.setOnClickListener(this);
        birthDateView.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // One watcher serves both fields, so changing either one re-evaluates the save button.
        nameField.addTextChangedListener(textWatcher);
        emailField.addTextChangedListener(textWatcher);


        // Must run after the views are bound above, because it writes into them.
        setProfileInfo();
        return RootView;
    }

    @Override
    public void onDetach() {
        if (picUpdateReceiver != null) {
            getActivity().unregisterReceiver(picUpdateReceiver);
        }
        super.onDetach();
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Disables saving while either field is empty.
            if (nameField.getText().toString().length() == 0 || emailField.getText().toString().length() == 0) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged, so it decides the final button state. s is whichever field
            // changed, and it is compared with both saved values, so retyping the stored name or
            // email disables saving again.
            if (nameField.getText().length() == 0 || emailField.getText().length() == 0
                    || TextUtils.equals(savedName, s) || TextUtils.equals(savedEmail, s)) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        }
    };

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
        // Records the choice for the next save. Re-selecting the stored operator disables the save
        // button; any other choice enables it.
        myOperator = adapter.getItemAtPosition(i).toString();

        if (TextUtils.equals(savedOperator, myOperator)) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    public void profileValidationAlert(Context context, String message) {
        // Single-button dialog under the title_section8 title. OK only dismisses it and leaves the
        // form unchanged.
        final DialogOk dialog = new DialogOk(context, context.getString(R.string.title_section8), message, context.getString(R.string.ok));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads the picture, the stored profile and the stored operator, then fills each field. A
     * field with a stored value stays locked until its edit icon is tapped.
     */
    public void setProfileInfo() {

        updatePicInUi();
        profileInfo = AppSharedPreferences.getProfileInfo(getActivity());
        if (profileInfo != null) {
            savedName = profileInfo.getUserName();
            savedEmail = profileInfo.getUserEmail();
            savedBirthDate = profileInfo.getBirthDate();
            Logger.logDebug(5, TAG, "savedBirthDate : " + savedBirthDate);
        }
        savedOperator = AppSharedPreferences.getUserOperator(getActivity());

        // 1) Set Name Field
        if (savedName != null) {
            // append adds to whatever text the field already holds; on a freshly inflated view
            // that text is empty.
            nameField.append(savedName);
            nameField.setEnabled(false);
        } else {
            nameField.setEnabled(true);
        }

        // 2) Set Email Field
        if (savedEmail != null) {
            // The stored email comes first, then a device account email from getEmail. Either one
            // locks the field, and the field is left editable only when both are null.
            emailField.setText(savedEmail);
            emailField.setEnabled(false);
        } else if (getEmail() != null) {
            emailField.setText(getEmail());
            emailField.setEnabled(false);
        } else {
            emailField.setEnabled(true);
        }
        // An empty stored date is treated like no date, so the view keeps its layout text.
        if (savedBirthDate != null && !savedBirthDate.isEmpty()) {
            birthDateView.setText(savedBirthDate);
        }

        // 3) Set Operator
        if (AppSharedPreferences.isShowOperator(getActivity()) == 1) {
            // Operator choice is offered only when the preference flag is exactly 1. For any other
            // value the layout's visibility is left untouched.
            operatorLayout.setVisibility(View.VISIBLE);
            operatorSpinner.setOnItemSelectedListener(this);
            // Cleared first because the list is a field. onCreateView runs again when this
            // fragment returns from the back stack, and the entries would otherwise be duplicated.
            operatorList.clear();
            String[] projection = {BaseColumns._ID, "operatorName"};
            // Reads every operatorName row of the mobile operator table in query order. A null or
            // empty cursor leaves the spinner empty.
            Cursor mCursor = getActivity().getContentResolver().query(TableMobileOperator.CONTENT_URI, projection, null, null,
                    null);
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    do {
                        String operator = mCursor.getString(mCursor.getColumnIndex("operatorName"));
                        operatorList.add(operator);
                    } while (mCursor.moveToNext());
                }
            }
            // Closed whether or not any rows were read.
            if (mCursor != null) {
                mCursor.close();
            }

            operatorAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, operatorList);
            operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            operatorSpinner.setAdapter(operatorAdapter);
            if (savedOperator != null) {
                // ArrayAdapter.getPosition returns -1 when the stored name is no longer in the
                // table.
                int spinnerPosition = operatorAdapter.getPosition(savedOperator);
                operatorSpinner.setSelection(spinnerPosition);
            } else if (savedOperator == null && operatorList.size() >= 0) {
                // With no operator stored, the entry named "others" is looked up for preselection.
                int spinnerPosition = operatorAdapter.getPosition("others");
                operatorSpinner.setSelection(spinnerPosition);
            }
        }

        // Needs an arguments bundle. A missing IS_FIRST_TIME key reads as false, which hides the
        // referral field.
        if (!getArguments().getBoolean(IS_FIRST_TIME)) {
            this.ongoingRegistration = false;
            referralLayout.setVisibility(View.GONE);
        } else {
            this.ongoingRegistration = true;
            referralLayout.setVisibility(View.VISIBLE);
        }

    }

    public void showDatePickerDialog() {
        // Opens on the stored date parsed as day/month/year, e.g. "5/3/2001" gives mDay 5, mMonth
        // 2 and mYear 2001. With no stored date it opens on today.
        if (savedBirthDate != null && !savedBirthDate.isEmpty()) {
            String date = savedBirthDate;
            String[] dateArry = date.split("/");
            mYear = Integer.valueOf(dateArry[2]);
            mMonth = Integer.valueOf(dateArry[1]) - 1;
            mDay = Integer.valueOf(dateArry[0]);
        } else {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }

        Logger.logDebug(4, TAG, "mYear:" + mYear + ",mMonth:" + mMonth + ",mDay:" + mDay);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                // Built as day/month/year with a one-based month, the same form
                // showDatePickerDialog parses. Picking 5 March 2001 (monthOfYear 2) gives
                // "5/3/2001".
                myBirthDate = mDay + "/" + (mMonth + 1) + "/" + mYear;
                birthDateView.setText(myBirthDate);
                // Saving is enabled only when the picked date differs from the stored one.
                if (myBirthDate != null && !TextUtils.equals(savedBirthDate, myBirthDate)) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        }, mYear, mMonth, mDay);
        // Caps the picker at the current moment so a future birth date cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }


    /**
     * Scans every account on the device and returns the name of the last one that matches the
     * email pattern, or null when none does.
     */
    public String getEmail() {
        String possibleEmail = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager manager = AccountManager.get(getActivity());
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
            }
        }
        return possibleEmail;
    }

    private void updateProfile() {
        // Sends the raw field text; the callback stores the trimmed copies made in onClick.
        String name = nameField.getText().toString();
        String email = emailField.getText().toString();
        String referralCode = referralField.getText().toString();
        try {
            JSONObject json = new JSONObject();
            // The stored user id goes under the tnumber key.
            json.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
            json.put("name", name);
            json.put("email", email);

            // The birth date is left out when none was shown or picked.
            if (myBirthDate != null && !myBirthDate.isEmpty()) {
                json.put("birthdate", myBirthDate);
            }

            // Sent for any nonzero flag. When myOperator is null, JSONObject.put leaves the key
            // out.
            if (AppSharedPreferences.isShowOperator(getActivity()) != 0) {
                json.put("subChosenOpId", myOperator);
            }

            if (referralCode.length() != 0) {
                // The referral type follows the rule below, e.g. "1234567" gives 2, while "123456"
                // and "AB12345" give 1.
                json.put("referralCode", referralCode);
                //If referral code is all numbers and it's length is more than or equal to 7, then it's a referral number
                if (referralCode.matches("[0-9]+") && referralCode.length() > 6) {
                    json.put("referralType", 2);
                } else
                    json.put("referralType", 1);
            }

            // The request runs asynchronously behind a default progress dialog, and
            // UpdateProfileCallBack handles the reply.
            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
            HTTPPostTask.executeTask(getActivity(), new UpdateProfileCallBack(), progressDialog,
                    json, APIConstants.API_UPDATE_PROFILE);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Runs after the try block, so the analytics event is recorded even when building the JSON
        // failed and nothing was sent.
        Map<String, String> action = new HashMap<String, String>();
        action.put("Action", "Submit");
        action.put("Name", name);
        action.put("Email", email);
        if (AppSharedPreferences.isShowOperator(getActivity()) != 0) {
            action.put("Mobile Operator", myOperator);
        }
        AnalyticsEvent.addEvent("Profile", action);
    }

    /**
     * Handles the update-profile reply. On errorCode 0 it makes the submitted values the new saved
     * state.
     */
    private class UpdateProfileCallBack implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean isError, String result) {
            Logger.logDebug(5, TAG, "result:" + result);
            // A transport failure shows a connectivity dialog. A null or "[]" body is ignored
            // without any feedback.
            if (isError) {
                String title = getString(R.string.title_connectivity_issue);
                String message = getString(R.string.connection_error_message);
                AppUtils.myDialog(getActivity(), title, message);
            } else if (result == null || result.equalsIgnoreCase("[]")) {

            } else {
                try {
                    final JSONObject jResult = new JSONObject(result);
                    // Both keys are read before errorCode is checked, so a body missing either one
                    // lands in the catch block and is only logged.
                    int errorCode = jResult.getInt("errorCode");
                    int credits = jResult.getInt("credits");

                    Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                    if (errorCode == 0) {
                        // Just let the profile image page knew, somethings changed
                        Intent intent = new Intent("com.renvenor.app.PROFILEIMAGE");
                        getActivity().sendBroadcast(intent);

                        Logger.logDebug(5, TAG, "myBirthDate : " + myBirthDate);
                        // With operators enabled the operator is stored too. Otherwise the
                        // three-value constructor leaves it null in the saved model.
                        if (AppSharedPreferences.isShowOperator(getActivity()) != 0) {
                            AppSharedPreferences.saveProfileInfo(getActivity(), new ProfileModel(myName, myEmail, myOperator, myBirthDate));
                            savedName = myName;
                            savedEmail = myEmail;
                            savedOperator = myOperator;
                            savedBirthDate = myBirthDate;
                        } else {
                            AppSharedPreferences.saveProfileInfo(getActivity(), new ProfileModel(myName, myEmail, myBirthDate));
                            savedName = myName;
                            savedEmail = myEmail;
                            savedBirthDate = myBirthDate;
                        }

                        // Fields and button return to their locked state until the next edit.
                        nameField.setEnabled(false);
                        emailField.setEnabled(false);
                        saveButton.setEnabled(false);

                        // Referral credits take priority: the success dialog shows first, and its
                        // Done button performs the restart for a first-run user.
                        if (credits != 0) {
                            showReferralSuccessDialog(credits);
                        } else if (ongoingRegistration) {
                            // The first-run flow ends by finishing this activity and starting
                            // MainActivity.
                            Intent i = new Intent(getActivity(), MainActivity.class);
                            getActivity().finish();
                            startActivity(i);
                        }
                    } else if (errorCode == 33) {

                        // Code 33 reuses the invalid-email message and code 34 the
                        // invalid-referral message. Any other nonzero code gets a generic server
                        // error.
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.profile_valid_email));

                    } else if (errorCode == 34) {

                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error),
                                getString(R.string.profile_valid_referral_code));

                    } else {
                        AppUtils.myDialog(getActivity(),
                                getString(R.string.title_server_error), getString(R.string.server_error));
                    }
                } catch (JSONException e) {
                    Logger.logStackTrace(5, TAG, e);
                }
            }
        }
    }


    private void updatePicInUi() {
        Logger.logDebug(5, TAG, "updatePic");
        // Draws the stored picture, or the default drawable when none exists. A failed load is
        // logged and leaves the previous image in place.
        if (ProfileUtils.isProfilePicExist(getActivity())) {
            try {
                Bitmap mBitmap = ProfileUtils.getProfilePick(getActivity());
                profileImageView.setImageBitmap(mBitmap);

            } catch (Exception ignored) {
                Logger.logStackTrace(5, TAG, ignored);
            }


        } else {
            profileImageView.setImageResource(R.drawable.ic_profile_pic_default);
        }
    }

    public void showReferralSuccessDialog(int credits) {
        // The dialog is not cancelable, so only the Done button closes it. The credits fill the
        // referral_free_credit format string.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_referral_success);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.statusIconView);
        TextView statusMsgView = (TextView) dialog.findViewById(R.id.statusTitleView);
        TextView statusDetailsView = (TextView) dialog.findViewById(R.id.statusMessageView);
        Button done = (Button) dialog.findViewById(R.id.buttonReferralDone);

        dialog.setCancelable(false);

        imageView.setImageResource(R.drawable.ic_credit_coins);
        statusMsgView.setText(R.string.congratulation);
        statusDetailsView.setText(String.format(getString(R.string.referral_free_credit), credits));

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ongoingRegistration) {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    getActivity().finish();
                    startActivity(i);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the picture in ProfilePicFragment, with shared-element and fade transitions on
     * Lollipop and later. Older versions just swap fragments.
     */
    private void showProfilePicFragment() {
        System.gc();
        ProfilePicFragment f = new ProfilePicFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            f.setSharedElementEnterTransition(new DetailsTransition());
            Fade fadeTransition = new Fade();

            Fade fadeExit = new Fade();


            f.setEnterTransition(fadeTransition);
            this.setExitTransition(fadeExit);
            f.setSharedElementReturnTransition(new DetailsTransition());
        }

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The name "myImage" pairs this view with the target fragment's view that carries the same
        // transition name.
        fragmentTransaction.addSharedElement(profileImageView, "myImage");

        // Added to the back stack so Back returns to this form, which then rebuilds its view
        // through onCreateView.
        fragmentTransaction.replace(R.id.container, f).addToBackStack(null).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to ProfileUtils.
        ProfileUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
