/*
 * Builds a form for adding a family member by phone number and sends it to the family-sharing
 * endpoint. The number is typed or chosen through a contact picker, the relationship is chosen
 * from a popup menu, and two checkboxes pick the sharing permissions. Every change to the number,
 * relationship or checkboxes runs validateField, which keeps the save button disabled until the
 * form is complete. Pressing save builds a JSON request in addFamilyMember, and the nested
 * AddFamilyMember callback handles the reply. On success it replaces this screen with
 * FamilySharingFragment; otherwise it shows an error dialog.
 */
package com.renvenor.app.familysharing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.contactpicker.PickContactActivity;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the number field, the contact-picker icon, the relationship field and icon,
 * and the save button. The checkboxes are also registered, but their clicks fall to the default
 * case; their state changes are handled by separate listeners.
 */
public class AddFamilyMemberFragment extends Fragment implements View.OnClickListener {
    public static String TAG = "AddFamilyMemberFragment";
    private EditText memberName, memberNumber, memberRelationship;
    private Button buttonSave;
    private CheckBox checkedTextView1, checkedTextView2;
    private ImageView menuRelationship, pickAjuraContact;
    /**
     * Relationship labels from the menu_relationships_items array. A label's position in this
     * array, plus one, is the relation id sent to the server.
     */
    private String[] relationShipValues;
    /**
     * Request code that onActivityResult matches to recognise the contact picker's result.
     */
    private int REQUEST_CODE_PICK_CONTACT = 1;

    /**
     * The relationship id arrives already shifted to start at one, and permissions holds 1 and/or
     * 2. The member number is sent after AppUtils.removeSign; tnumber is the stored user id.
     */
    public void addFamilyMember(int relationshipId, JSONArray permissions) {
        JSONObject json = new JSONObject();
        try {
            json.put("function", 1);
            json.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
            json.put("subscriberFamily", AppUtils.removeSign(memberNumber.getText().toString()));
            json.put("relation", relationshipId);
            json.put("permissionIdList", permissions);
            // The progress dialog is passed to HTTPPostTask along with the request; the reply is
            // delivered to a new AddFamilyMember callback.
            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
            HTTPPostTask.executeTask(getActivity(), new AddFamilyMember(), progressDialog, json, APIConstants.API_SUBS_FAMILY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled picks and other request codes leave the fields unchanged.
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            String contactNumber = intent.getStringExtra("contact_number");
            Logger.logDebug(Log.INFO, TAG, "contactNumber : " + contactNumber);
            // The number returned from ContactUtils.getContactAbs is shown with a leading "+".
            // Setting the text fires memberNumberWatcher, so validation runs again.
            String contactNumberCC = ContactUtils.getContactAbs(getActivity(), contactNumber);
            memberNumber.setText("+" + contactNumberCC);
            String name = ContactUtils.getContactName(getActivity(), contactNumber);
            // If no name is found, the name field keeps its previous text.
            if (name != null) {
                memberName.setText(name);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pickAjuraContact:
            case R.id.memberNumber:
                // Tapping the number field opens the picker instead of only focusing it. Extra
                // contact_type 2 tells PickContactActivity which kind of contacts to list.
                Intent i = new Intent(getActivity(), PickContactActivity.class);
                i.putExtra("contact_type", 2);
                startActivityForResult(i, REQUEST_CODE_PICK_CONTACT);
                break;

            case R.id.memberRelationShip:
                showRelationMenu();
                break;

            case R.id.menuRelationShip:
                showRelationMenu();
                break;

            case R.id.buttonSave:
                // The label is mapped back to its position in relationShipValues. For example, the
                // second entry gives 1, which is sent as relation 2. Text matching no entry gives
                // -1, which is sent as 0.
                int relationshipId = Arrays.asList(relationShipValues).indexOf(memberRelationship.getText().toString());
                JSONArray permissions = new JSONArray();
                // The first checkbox adds permission 1 and the second adds permission 2; with both
                // checked the array is [1,2].
                if (checkedTextView1.isChecked()) {
                    permissions.put(1);
                }
                if (checkedTextView2.isChecked()) {
                    permissions.put(2);
                }

                addFamilyMember(relationshipId + 1, permissions);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // set title
        super.onCreate(savedInstanceState);
        // Assumes the host is an AppCompatActivity; the title is set only when it has a support
        // action bar.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getString(R.string.add_new));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds it to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_family_member, container, false);
        memberName = (EditText) view.findViewById(R.id.memberName);
        memberNumber = (EditText) view.findViewById(R.id.memberNumber);
        memberNumber.setOnClickListener(this);
        checkedTextView1 = (CheckBox) view.findViewById(R.id.checkedTextView1);
        checkedTextView1.setOnClickListener(this);
        checkedTextView2 = (CheckBox) view.findViewById(R.id.checkedTextView2);
        checkedTextView2.setOnClickListener(this);
        memberRelationship = (EditText) view.findViewById(R.id.memberRelationShip);

        menuRelationship = (ImageView) view.findViewById(R.id.menuRelationShip);
        menuRelationship.setOnClickListener(this);
        buttonSave = (Button) view.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);

        pickAjuraContact = (ImageView) view.findViewById(R.id.pickAjuraContact);
        pickAjuraContact.setOnClickListener(this);
        // Save starts disabled and is enabled only through validateField once every condition
        // holds.
        buttonSave.setEnabled(false);
        memberNumber.addTextChangedListener(memberNumberWatcher);
        // Removing the key listener stops keyboard input, so the name is filled only from a picked
        // contact.
        memberName.setKeyListener(null);
        memberRelationship.setOnClickListener(this);
        // Loaded here so the save handler can map a relationship label to its index.
        relationShipValues = getActivity().getResources().getStringArray(R.array.menu_relationships_items);

        // Checking or unchecking either box revalidates, because at least one permission is needed
        // before saving.
        checkedTextView1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateField();
            }
        });
        checkedTextView2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateField();
            }
        });
        return view;
    }

    /**
     * The popup is anchored to the relationship icon. Each of the four items writes a label into
     * the relationship field and revalidates; other ids leave the field unchanged.
     */
    public void showRelationMenu() {
        PopupMenu popup = new PopupMenu(getActivity(), menuRelationship);
        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.menu_relationship, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.relationship_1:
                        memberRelationship.setText(getString(R.string.relationship_spouse));
                        validateField();
                        break;
                    case R.id.relationship_2:
                        memberRelationship.setText(getString(R.string.relationship_family));
                        validateField();
                        break;
                    case R.id.relationship_3:
                        memberRelationship.setText(getString(R.string.relationship_friend));
                        validateField();
                        break;
                    case R.id.relationship_4:
                        memberRelationship.setText(getString(R.string.relationship_other));
                        validateField();
                        break;
                }
                return true;
            }

        });
    }

    /**
     * The checks run in order and the first failure disables save. They are: at least 8
     * characters, which "+1234567" just meets; not the user's own number; a relationship is
     * chosen; and at least one permission is checked.
     */
    public void validateField() {

        if (memberNumber.getText().toString().length() < 8) {
            buttonSave.setEnabled(false);
        } else if (TextUtils.equals(AppSharedPreferences.getUserId(getActivity()), AppUtils.removeSign(memberNumber.getText().toString()))) {
            AppUtils.myToast(getActivity(), getString(R.string.self_adding_as_family_msg));
            buttonSave.setEnabled(false);
        } else if (memberRelationship.getText().toString().length() == 0) {
            buttonSave.setEnabled(false);
        } else if (checkedTextView1.isChecked() || checkedTextView2.isChecked()) {
            buttonSave.setEnabled(true);
        } else {
            buttonSave.setEnabled(false);
        }

    }

    /**
     * Only onTextChanged does any work; it revalidates after each edit to the number field.
     */
    TextWatcher memberNumberWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateField();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Handles the server reply for an add request. A false flag with a JSON body is read by its
     * errorCode field.
     */
    public class AddFamilyMember implements HTTPPostTask.HttpPostCallback {

        @Override
        public void onPostExecute(boolean responseCode, String response) {
            Logger.logDebug(Log.WARN, TAG, "result:" + response);
            // The fragment may have been removed while the request was running; stop here so
            // getActivity and getString are not used without a host.
            if (isAdded() == false)
                return;

            // A true responseCode is taken as a connection failure.
            if (responseCode) {
                Logger.logDebug(Log.WARN, TAG, getActivity().getString(R.string.connection_error_message));
                AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
            } else if (response != null && !isDetached()) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    // A missing or non-integer errorCode throws JSONException and shows the
                    // generic server error. Codes not listed here show nothing.
                    int errorCode = resultObj.getInt("errorCode");
                    Logger.logDebug(Log.WARN, TAG, "errorCode:" + errorCode);
                    if (errorCode == 0) {
                        // Two back-stack entries are popped before FamilySharingFragment is placed
                        // into R.id.container, so the list screen is rebuilt after the add.
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new FamilySharingFragment()).commit();

                        // An analytics event is logged only after a successful add.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Action", "Family Sharing");
                        params.put("Value", "Added New Member");
                        AnalyticsEvent.addEvent("Family Sharing", params);
                    } else if (errorCode == 1) {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    } else if (errorCode == 11) {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    } else if (errorCode == 18) {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.child_not_ajura_user_sharing_msg));
                    } else if (errorCode == 19) {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    } else if (errorCode == 27) {
                        /** Parent has blocked you for family sharing */
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.parent_blocked_sharing_msg));
                    } else if (errorCode == 28) {
                        /** The subscriber is trying to add a child that is already parented, it is not allowed to add this child */
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.child_already_has_a_parent_msg));
                    } else if (errorCode == 29) {
                        /**  The sharing permission is not existing */
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.no_such_sharing_permission_msg));
                    } else if (errorCode == 30) {
                        /** The subscriber is trying to add a child beyond the maximum limits */
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.max_sharing_child_reached_msg));
                    } else if (errorCode == 31) {
                        // The message is formatted with the number as currently typed. It uses the
                        // contact's name when ContactUtils finds one and otherwise the raw number.
                        String contactNumber = memberNumber.getText().toString();
                        String name = ContactUtils.getContactName(getActivity(), contactNumber);
                        if (name != null) {
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), String.format(getString(R.string.child_trying_to_add_parent_msg), name));
                        } else {
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), String.format(getString(R.string.child_trying_to_add_parent_msg), contactNumber));
                        }
                    } else if (errorCode == 32) {
                        /**The subscriber is trying to add a child that is already added. */
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.child_is_added_already_sharing_msg));
                    }
                } catch (JSONException e) {
                    // Covers response text that cannot be parsed as JSON, as well as a missing
                    // errorCode.
                    Logger.logStackTrace(Log.WARN, TAG, e);
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                }
            } else {
                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
            }
        }

    }

}
