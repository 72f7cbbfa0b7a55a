/*
 * Shows one family-sharing member's number, contact name, relation and two permission checkboxes,
 * and sends a changed relation or permission set to the server. The fragment arguments carry a
 * FamilyMemberModel list under PARENT_LIST or ITEM_LIST. onCreateView reads that list and init()
 * fills the views from its first item, storing the loaded permission ids in originalPermissions
 * and a working copy in editedPermissions. Checkbox and relation-menu changes update the copy and
 * call validateField(), which enables Save only when something differs from what was loaded. Save
 * calls editFamilyMember(), and EditFamilyMember handles the reply by going back to
 * FamilySharingFragment or showing an error dialog.
 */
package com.renvenor.app.familysharing;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditFamilyMemberFragment extends Fragment implements View.OnClickListener {

    public static String TAG = "EditFamilyMemberFragment";
    /**
     * Argument key; when present, the title becomes "details" and init() locks all inputs and
     * hides Save, making the screen read-only.
     */
    public static String PARENT_LIST = "PARENT_LIST";
    /**
     * Argument key used for the member list when PARENT_LIST is absent.
     */
    public static String ITEM_LIST = "ITEM_LIST";
    private CheckBox checkedTextView1;
    private CheckBox checkedTextView2;
    private EditText memberRelationship;
    private EditText memberNumber;
    private EditText memberName;
    private ImageView menuRelationship;
    private Button buttonSave;
    private ArrayList<FamilyMemberModel> itemList;
    int[] permissionIds;
    private Bundle bundle = null;
    private ImageView pickAjuraContact;
    /**
     * Permission ids as loaded, stored as strings so they can be compared with editedPermissions;
     * not changed after init() except for being sorted in place.
     */
    ArrayList<String> originalPermissions = null;
    /**
     * Working copy that modifyPermission() adds ids to and removes ids from as the checkboxes
     * change.
     */
    ArrayList<String> editedPermissions = null;

    /**
     * Loaded in init(); the label at index i stands for server relation value i + 1, so relation 1
     * maps to index 0.
     */
    String[] relationLabels = null;

    /**
     * Sorts both lists in place, so the caller's lists are reordered, then compares their
     * toString() forms; for example ["2","1"] and ["1","2"] both become "[1, 2]" and match, while
     * ["1"] and ["1","1"] do not.
     */
    public static boolean comparePermissionsList(ArrayList<String> original, ArrayList<String> edited) {

        Collections.sort(original);
        Collections.sort(edited);
        return original.toString().contentEquals(edited.toString());
    }

    /**
     * Builds the request object with function code 2, the user's id, the member's number passed
     * through AppUtils.removeSign, the 1-based relation and the permission id array, then posts it
     * to APIConstants.API_SUBS_FAMILY; the reply arrives in EditFamilyMember.onPostExecute.
     */
    public void editFamilyMember(int relationShip,JSONArray permission){
        JSONObject editFamily = new JSONObject();
        try {
            editFamily.put("function",2);
            editFamily.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
            editFamily.put("subscriberFamily", AppUtils.removeSign(memberNumber.getText().toString()));
            editFamily.put("relation",relationShip);
            editFamily.put("permissionIdList",permission);

            ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(getActivity());
            HTTPPostTask.executeTask(getActivity(), new EditFamilyMember(), progressDialog, editFamily,
                    APIConstants.API_SUBS_FAMILY);


        } catch (JSONException e) {
            // If building the JSON fails, no progress dialog is created and no request is sent.
            e.printStackTrace();
        }

    }

    /**
     * Maps the server reply to UI actions. errorCode 0 leaves this screen and the listed codes
     * each show a dialog; any other code shows nothing.
     */
    public class EditFamilyMember implements HTTPPostTask.HttpPostCallback{

        @Override
        public void onPostExecute(boolean error, String result) {
            Logger.logDebug(5, TAG, "result:" + result);
            // The reply can arrive after the fragment is gone, and getActivity() and getString()
            // need it attached, so nothing runs unless isAdded() is true.
            if (isAdded()) {
                if (error) {
                    Logger.logDebug(5, TAG, getActivity().getString(R.string.connection_error_message));
                    AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
                } else if (result != null && !isDetached()) {
                    try {
                        JSONObject response = new JSONObject(result);
                        int errorCode = response.getInt("errorCode");
                        Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                        if (errorCode == 0) {
                            //EDITED
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                            // The replace is not added to the back stack, so Back from the
                            // refreshed list does not return to this screen.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new FamilySharingFragment()).commit();

                        } else if (errorCode == 1) {
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));

                        } else if (errorCode == 11) {
                            //the child already has a parent
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.child_already_has_a_parent_msg));

                        } else if (errorCode == 18) {
                            //the child isn't a user of the app
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.child_not_ajura_user_sharing_msg));

                        } else if (errorCode == 19) {
                            // Code 19 shows the same generic message as code 1.
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));

                        } else if (errorCode == 27) {
                            //parent blocked you for sharing
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.parent_blocked_sharing_msg));

                        } else if (errorCode == 28) {
                            //CHILD IS ALREADY ADDED
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.child_is_added_already_sharing_msg));

                        } else if (errorCode == 29) {
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.no_such_sharing_permission_msg));

                        } else if (errorCode == 30) {
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.max_sharing_child_reached_msg));

                        } else if (errorCode == 31) {
                            //CHILD TRYING TO ADD PARENT
                            String contactNumber = memberNumber.getText().toString();
                            // Uses the device contact name for the number if one exists, otherwise
                            // the raw field text, inside the formatted message.
                            String name = ContactUtils.getContactName(getActivity(), contactNumber);
                            AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), String.format(getString(R.string.child_trying_to_add_parent_msg), name != null ? name : contactNumber));

                        }

                    } catch (JSONException e) {
                        // Reached when the reply is not valid JSON or has no integer errorCode.
                        Logger.logStackTrace(5, TAG, e);
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    }

                } else {
                    AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                }
            }
        }

    }

    public EditFamilyMemberFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title depends only on whether PARENT_LIST is in the arguments; with no arguments or
        // no action bar it is left as it is.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        bundle = getArguments();
        if (actionBar != null && bundle != null) {

            if (bundle.containsKey(PARENT_LIST)) {
                actionBar.setTitle(getString(R.string.details));
            } else {
                actionBar.setTitle(getString(R.string.edit));
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_family_member, container, false);
        memberName = (EditText) view.findViewById(R.id.memberName);
        memberNumber = (EditText) view.findViewById(R.id.memberNumber);
        checkedTextView1 = (CheckBox) view.findViewById(R.id.checkedTextView1);
        checkedTextView1.setOnClickListener(this);
        checkedTextView2 = (CheckBox) view.findViewById(R.id.checkedTextView2);
        checkedTextView2.setOnClickListener(this);
        memberRelationship = (EditText) view.findViewById(R.id.memberRelationShip);
        memberRelationship.setOnClickListener(this);
        menuRelationship = (ImageView) view.findViewById(R.id.menuRelationShip);
        menuRelationship.setOnClickListener(this);
        buttonSave = (Button) view.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);
        pickAjuraContact = (ImageView) view.findViewById(R.id.pickAjuraContact);
        pickAjuraContact.setOnClickListener(this);

        // Stays empty when there are no arguments, and init() is then not called.
        itemList = new ArrayList<>();
        //set the itemlist and pass to the init() method directly
        if (bundle != null) {

            if (bundle.containsKey(PARENT_LIST)) {
                itemList = bundle.getParcelableArrayList(PARENT_LIST);
            } else {
                itemList = bundle.getParcelableArrayList(ITEM_LIST);
            }

            init(itemList);
        }

        // These listeners are attached only after init() has set the initial checked states, so
        // that setup does not reach modifyPermission() and add duplicate ids to editedPermissions.
        checkedTextView1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modifyPermission(isChecked, 1);
                validateField();
            }
        });

        checkedTextView2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                modifyPermission(isChecked, 2);
                validateField();
            }
        });


        return view;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.memberRelationShip:
                showRelationMenu();
                break;

            case R.id.menuRelationShip:
                showRelationMenu();
                break;

            case R.id.buttonSave:
                // Turns the shown label back into its index, e.g. the third label gives 2, sent as
                // relation 3 below; a label not in relationLabels gives -1, which is sent as 0.
                int relation = Arrays.asList(relationLabels).indexOf(memberRelationship.getText().toString());

                //to populate the permissions json array
                JSONArray jsonArray = new JSONArray();
                // Permission ids are read from the checkbox states, not from editedPermissions.
                if (checkedTextView1.isChecked()) {
                    jsonArray.put(1);
                }
                if (checkedTextView2.isChecked()) {
                    jsonArray.put(2);
                }

                editFamilyMember(relation + 1, jsonArray);
                break;

            default:
                break;
        }
    }

    /**
     * Reads only items.get(0), so the list must hold at least one member. It also requires
     * relationLabels to load first, because validateField() and the Save handler index into it.
     */
    public void init(ArrayList<FamilyMemberModel> items) {

        relationLabels = getResources().getStringArray(R.array.menu_relationships_items);

        //to find the name of the familyMember
        String contactName = ContactUtils.getContactName(getActivity(), items.get(0).getMemberNumber());
        if (contactName != null) {
            memberName.setText(contactName);
        } else {
            memberName.setText(getActivity().getString(R.string.unknown));
        }

        // Shown with a leading "+"; editFamilyMember() passes this text through
        // AppUtils.removeSign before sending.
        memberNumber.setText("+" + items.get(0).getMemberNumber());
        // Server relation values are 1-based, so relation 1 shows relationLabels[0].
        memberRelationship.setText(relationLabels[items.get(0).getRelation() - 1]);

        //intially checking the permissions
        permissionIds = items.get(0).getPermissionList();

        originalPermissions = new ArrayList<>();
        for (int permission = 0; permission < permissionIds.length; permission++) {
            originalPermissions.add(String.valueOf(permissionIds[permission]));
        }

        // A separate list, so checkbox edits change only this copy and the originals stay
        // available for comparison.
        editedPermissions = new ArrayList<String>(originalPermissions);

        checkedTextView1.setChecked(AppUtils.contains(permissionIds, 1));
        checkedTextView2.setChecked(AppUtils.contains(permissionIds, 2));

        // Number, name, contact picker and Save always start disabled; Save is enabled later only
        // by validateField().
        memberNumber.setEnabled(false);
        memberName.setEnabled(false);
        pickAjuraContact.setEnabled(false);
        buttonSave.setEnabled(false);

        // Details mode also locks relation and permissions and removes Save.
        if (bundle.containsKey(PARENT_LIST)) {

            memberRelationship.setEnabled(false);
            menuRelationship.setEnabled(false);
            checkedTextView1.setClickable(false);
            checkedTextView2.setClickable(false);
            buttonSave.setVisibility(View.GONE);

        }
    }

    /**
     * ArrayList.remove(Object) drops only the first matching string, and add() does not check for
     * an existing entry.
     */
    public void modifyPermission(boolean checked, int permissionID) {

        if (checked) {
            editedPermissions.add(String.valueOf(permissionID));
        } else {
            editedPermissions.remove(String.valueOf(permissionID));
        }

    }

    /**
     * The chosen label is written into memberRelationship from string resources, and
     * validateField() then compares it with the loaded relation label.
     */
    public void showRelationMenu() {
        PopupMenu popupMenu = new PopupMenu(getActivity(), menuRelationship);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_relationship, popupMenu.getMenu());
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                // Returning true marks the click as handled, including for ids not listed.
                return true;
            }
        });


    }

    /**
     * Save is enabled only if at least one permission is checked and either the relation text or
     * the permission set differs from what init() loaded. For example, loaded relation 1 with
     * permissions {1}: ticking box 2 gives {1,2} and enables Save, and unticking it again disables
     * Save.
     */
    public void validateField() {
        Logger.logDebug(5, TAG, "relationShip : " + memberRelationship.getText().toString());
        Logger.logDebug(5, TAG, "relationLists : " + relationLabels[itemList.get(0).getRelation() - 1]);


        if (checkedTextView1.isChecked() || checkedTextView2.isChecked()) {
            // The loaded relation is looked up again from itemList, not read from a stored label.
            if (TextUtils.equals(memberRelationship.getText().toString(), relationLabels[itemList.get(0).getRelation() - 1]) && comparePermissionsList(originalPermissions, editedPermissions)) {
                buttonSave.setEnabled(false);
            } else {
                buttonSave.setEnabled(true);
            }
        } else {
            buttonSave.setEnabled(false);
        }
    }

}
