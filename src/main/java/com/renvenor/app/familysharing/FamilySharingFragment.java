/*
 * Shows the signed-in user's family-sharing screen: an optional parent card, a list of linked
 * family members, and buttons to add, edit or remove them. init decides whether to fetch from the
 * server or to rebuild the views from data kept in the fragment's fields; it runs from
 * onCreateView after every view is looked up. Server calls go through HTTPPostTask, and their
 * results come back to the inner callback classes, which update the shared fields parentModel and
 * familyMemberArrayList and then refresh the cards. Add and edit replace this fragment in
 * R.id.container and push it on the back stack, so returning rebuilds the view and runs init
 * again.
 */
package com.renvenor.app.familysharing;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogYesNo;
import android.support.v7.widget.DividerItemDecoration;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilySharingFragment extends Fragment implements View.OnClickListener, FamilySharingRecyclerAdapter.OnDeleteItemClickListener, FamilySharingRecyclerAdapter.OnEditItemClickListener
{
    /**
     * Tag passed to every Logger call in the three callback classes below.
     */
    private String				TAG												= "FamilySharingFragment";												//----------GUI Components------------------
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager=null;
    private RecyclerView familyMemberRecyclerView;
    private CardView			parentCardView, familylistCardView;
    private TextView			errorTextView, retryTextView, parentNameTextView, parentNumberTextView, parentRelationTextView;
    private Button				addNewFamilyMember;
    private ImageView			deleteParent, infoParent;
    /**
     * progressBar is shown only while the first list load runs with no parent cached. It is hidden
     * by GetFamilyList on failure or on any non-empty reply.
     */
    private ProgressBar			progressBar										= null,progressBarDelete=null;
    /**
     * Null means no parent is linked or the list has not loaded yet; showParentInfo hides the
     * parent card in that case. GetFamilyList sets it and ResponseParentDelete clears it.
     */
    private FamilyMemberModel	parentModel										= null;
    /**
     * GetFamilyList replaces this reference with a new list, and the parser may return null, so
     * every reader checks for null or empty. The adapter is built on the same reference, so
     * removals made here show up after notifyDataSetChanged.
     */
    private ArrayList< FamilyMemberModel > familyMemberArrayList = new ArrayList<>();

    /**
     * Asks for confirmation and then sends the parent-removal request. memberNo is only used for
     * the dialog text; the request itself carries just the user's id.
     */
    public void deleteParent(final String memberNo)
    {
        // Uses the device contact name when there is one; otherwise it uses the raw number with a
        // leading "+". The "'s" suffix fills the possessive slot in the remove_parent text.
        String name=ContactUtils.getContactName(getActivity(),memberNo);
        String memberName;
        if(name!=null)
        {
            memberName = String.format(getString(R.string.remove_parent), name+"'s");
        }
        else
        {
            memberName = String.format(getString(R.string.remove_parent), "+"+memberNo+"'s");
        }
        final DialogYesNo yesNoDialog = new DialogYesNo(getActivity(),getString(R.string.remove),memberName,getString(R.string.remove),getString(R.string.cancel));
        yesNoDialog.setYesClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                yesNoDialog.dismiss();
                // When offline, an alert is shown and no request is sent; the dialog is already
                // dismissed either way.
                if (!(AppUtils.isInternetAvailable(getActivity())))
                    AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_connectivity_issue), getActivity().getString(R.string.internet_not_available));
                else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
                        // A default progress dialog is handed to the task here, unlike the
                        // background list refresh in getFamilyList, which passes null. The reply
                        // is handled by ResponseParentDelete.
                        HTTPPostTask.executeTask(getActivity(), new ResponseParentDelete(), HTTPPostTask.createProgressBarDefault(getActivity()), jsonObject, APIConstants.API_DELETE_FAMILY_PARENT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        yesNoDialog.setNoClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                yesNoDialog.dismiss();
            }
        });
        yesNoDialog.show();
    }
    /**
     * Starts a list refresh. If a parent is already cached, it shows that data at once instead of
     * the spinner, so the screen is not blank while the request runs.
     */
    public void getFamilyList()
    {
        if(parentModel==null)
            progressBar.setVisibility(View.VISIBLE);
        else {
            showParentInfo();
            // With a cached parent but no members, the "no family member" text is shown now;
            // GetFamilyList hides it again once a non-empty reply arrives.
            if(familyMemberArrayList==null||familyMemberArrayList.size()==0) {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(getString(R.string.no_family_member));
            }
        }
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
            // No progress dialog is passed, so the request runs without blocking the screen.
            // GetFamilyList handles every outcome, including hiding progressBar.
            HTTPPostTask.executeTask(getActivity(), new GetFamilyList(), null, jsonObject, APIConstants.API_FAMILY_LIST);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between a network fetch and a rebuild from the cached list. It must run after
     * onCreateView has looked up the views, because both branches touch them.
     */
    public void init()
    {
        // An empty or null list counts as "nothing cached". A parent with no members therefore
        // still triggers a fetch.
        if(familyMemberArrayList == null || familyMemberArrayList.size() ==0)
        {
            if(AppUtils.isInternetAvailable(getActivity()))
            {
                getFamilyList();
            }
            else
            {
                // Offline first load: the retry text is shown, and clicking it hides both messages
                // and calls init again.
                retryTextView.setVisibility(View.VISIBLE);
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(getString(R.string.internet_not_available));
            }
        }
        else
        {
            familylistCardView.setVisibility(View.VISIBLE);
            // A new adapter is needed because onCreateView has just made a new RecyclerView. The
            // cached list is reused without a network call.
            mAdapter = new FamilySharingRecyclerAdapter(this, familyMemberArrayList);
            familyMemberRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            showParentInfo();
        }
    }
    @Override
    public void onClick(View v)
    {
        // One listener serves the add button, the retry text and the two parent icons; the views
        // are told apart by id.
        switch (v.getId()) {
            case R.id.addNewFamilyMember:
                AddFamilyMemberFragment addFamilyMemberFragment = new AddFamilyMemberFragment();
                // Replacing the fragment and adding it to the back stack lets the back button
                // return here, which re-inflates the view and re-runs init.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, addFamilyMemberFragment).addToBackStack(null).commit();
                break;
            case R.id.retryTextView:
                retryTextView.setVisibility(View.GONE);
                errorTextView.setVisibility(View.GONE);
                init();
                break;
            case R.id.deleteParent:
                // parentModel must be non-null here, since getMemberNumber is called on it
                // directly.
                deleteParent(parentModel.getMemberNumber());
                break;
            case R.id.infoParent:
                // The parent is sent as a one-element list under PARENT_LIST, while member edits
                // in onEditItemClicked use ITEM_LIST.
                ArrayList<FamilyMemberModel> model=new ArrayList<FamilyMemberModel>();
                model.add(parentModel);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(EditFamilyMemberFragment.PARENT_LIST, model);
                EditFamilyMemberFragment editFamilyMemberFragment=new EditFamilyMemberFragment();
                editFamilyMemberFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, editFamilyMemberFragment).addToBackStack(null).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_family_sharing, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.family_sharing);
        parentCardView = (CardView) view.findViewById(R.id.parentCardView);
        familylistCardView = (CardView) view.findViewById(R.id.familyListCardView);
        errorTextView = (TextView) view.findViewById(R.id.errorTextView);
        retryTextView = (TextView) view.findViewById(R.id.retryTextView);
        parentNameTextView = (TextView) view.findViewById(R.id.parentName);
        parentNumberTextView = (TextView) view.findViewById(R.id.parentNumber);
        parentRelationTextView = (TextView) view.findViewById(R.id.parentRelationShip);
        deleteParent = (ImageView) view.findViewById(R.id.deleteParent);
        infoParent = (ImageView) view.findViewById(R.id.infoParent);
        progressBar = (ProgressBar) view.findViewById(R.id.progressLoading);
        progressBarDelete=(ProgressBar) view.findViewById(R.id.progressDelete);
        addNewFamilyMember = (Button) view.findViewById(R.id.addNewFamilyMember);
        familyMemberRecyclerView=(RecyclerView)  view.findViewById(R.id.familyMembersRecyclerView);
        familyMemberRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        familyMemberRecyclerView.setLayoutManager(layoutManager);
        // Adds a vertical divider between member rows.
        familyMemberRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        addNewFamilyMember.setOnClickListener(this);
        retryTextView.setOnClickListener(this);
        infoParent.setOnClickListener(this);
        deleteParent.setOnClickListener(this);
        init();
        return view;
    }


    /**
     * Handles the reply to the parent-removal request that deleteParent sends.
     */
    class ResponseParentDelete implements HTTPPostTask.HttpPostCallback
    {
        public void onPostExecute(boolean hasFailed, String result)
        {
            Logger.logDebug(5, TAG, "result:" + result);
            // The reply can arrive after the fragment has been removed. getString and
            // getActivity-based dialogs need an attached fragment, so nothing runs unless isAdded.
            if (isAdded())
            {

                // A network failure is only logged and the parent card stays as it was.
                if (hasFailed)
                {
                    Logger.logDebug(5, TAG, getActivity().getString(R.string.connection_error_message));
                }
                else
                {
                    if (result != null)
                    {
                        try
                        {
                            // Error code 0 means success. The card is hidden and parentModel is
                            // nulled, so a later showParentInfo or init does not bring the parent
                            // back.
                            if (JSONReader.getErrorCode(result) == 0)
                            {
                                parentCardView.setVisibility(View.GONE);
                                parentModel=null;
                            }
                            else
                            {
                                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                            }
                        }
                        catch (JSONException exception)
                        {
                            Logger.logStackTrace(5, TAG, exception);
                        }
                    }
                    else
                    {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    }
                }
            }
        }
    }

    /**
     * Handles the reply to one member-removal request; it is built with the list index of the row
     * the user confirmed.
     */
    class DeleteFamilyMember implements HTTPPostTask.HttpPostCallback
    {
        /**
         * Index into familyMemberArrayList, captured when the delete was requested and used again
         * when the reply arrives.
         */
        int		position;

        public DeleteFamilyMember(int position)
        {
            this.position = position;
        }

        public void onPostExecute(boolean hasFailed, String result)
        {
            Logger.logDebug(5, TAG, "result:" + result);
            if (isAdded()) {
                if (hasFailed) {
                    Logger.logDebug(5, TAG, getActivity().getString(R.string.connection_error_message));
                } else {
                    // A null body, or a fragment that is detached, shows the generic server error.
                    if (result != null && !isDetached()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errorCode = jsonObject.getInt("errorCode");
                            Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                            if (errorCode == 0) {
                                // Removes by index and refreshes the shared adapter. For example,
                                // with three members and position 1, the second entry goes and two
                                // rows remain.
                                familyMemberArrayList.remove(position);
                                mAdapter.notifyDataSetChanged();
                                // Once the last member is gone, the list card is hidden and the
                                // "no family member" text is shown in its place.
                                if (familyMemberArrayList.size() == 0) {
                                    errorTextView.setVisibility(View.VISIBLE);
                                    errorTextView.setText(getString(R.string.no_family_member));
                                    familylistCardView.setVisibility(View.GONE);
                                }
                                // An analytics event is recorded only for a successful removal.
                                Map<String, String> param = new HashMap<>();
                                param.put("Action", "Family Sharing");
                                param.put("Value", "Member Deleted");
                                AnalyticsEvent.addEvent("Family Sharing", param);
                            } else if (errorCode == 1) {
                                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                            } else if (errorCode == 11) {
                                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                            } else if (errorCode == 19) {
                                AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                            }
                        } catch (JSONException exception) {
                            Logger.logStackTrace(5, TAG, exception);
                        }
                    } else {
                        AppUtils.myDialog(getActivity(), getString(R.string.title_server_error), getString(R.string.server_error));
                    }
                }
            }
        }
    }

    /**
     * Handles the family-list reply from getFamilyList. It fills parentModel and
     * familyMemberArrayList, then rebuilds both cards.
     */
    class GetFamilyList implements HTTPPostTask.HttpPostCallback
    {
        public void onPostExecute(boolean hasFailed, String result)
        {
            Logger.logDebug(5, TAG, "result:" + result);
            if (isAdded()) {
                // On failure the spinner is hidden and retry is offered; clicking retry goes back
                // through init.
                if (hasFailed) {
                    Logger.logDebug(5, TAG, getActivity().getString(R.string.connection_error_message));
                    progressBar.setVisibility(View.GONE);
                    retryTextView.setVisibility(View.VISIBLE);
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getString(R.string.connection_error_message));
                } else {
                    // A body of exactly "{}" (case-insensitive compare) is treated like no body
                    // and ends in the server-error text.
                    if (result != null && !result.equalsIgnoreCase("{}")) {
                        errorTextView.setVisibility(View.GONE);
                        retryTextView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int errorCode = jsonObject.getInt("errorCode");
                            Logger.logDebug(5, TAG, "errorCode:" + errorCode);
                            if (errorCode == 0) {
                                // Both fields are replaced from the same body. The list may come
                                // back null, which the check below handles.
                                familyMemberArrayList = JSONReader.getFamilyList(result);
                                parentModel = JSONReader.getParentInfo(result);
                                showParentInfo();
                                if (familyMemberArrayList == null || familyMemberArrayList.size() == 0) {
                                    errorTextView.setVisibility(View.VISIBLE);
                                    errorTextView.setText(getString(R.string.no_family_member));
                                } else {
                                    familylistCardView.setVisibility(View.VISIBLE);
                                    // A new adapter is created because the list reference has just
                                    // changed; the old adapter would still point at the previous
                                    // list.
                                    mAdapter = new FamilySharingRecyclerAdapter(FamilySharingFragment.this, familyMemberArrayList);
                                    familyMemberRecyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else if (errorCode == 1) {
                                errorTextView.setVisibility(View.VISIBLE);
                                errorTextView.setText(getString(R.string.server_error));
                            } else if (errorCode == 11) {
                                errorTextView.setVisibility(View.VISIBLE);
                                errorTextView.setText(getString(R.string.server_error));
                            } else if (errorCode == 19) {
                                errorTextView.setVisibility(View.VISIBLE);
                                errorTextView.setText(getString(R.string.server_error));
                            }
                        } catch (JSONException exception) {
                            Logger.logStackTrace(5, TAG, exception);
                        }
                    } else {
                        errorTextView.setVisibility(View.VISIBLE);
                        errorTextView.setText(getString(R.string.server_error));
                    }
                }
            }
        }
    }

    @Override
    public void onDeleteItemClicked(final int position)
    {
        FamilyMemberModel model=familyMemberArrayList.get(position);
        String memberNo=model.getMemberNumber();
        String name=ContactUtils.getContactName(getActivity(),memberNo);
        String memberName;
        // The contact name is used when found; otherwise "+" followed by the stored number fills
        // the remove_family_member text.
        if(name!=null)
        {
            memberName = String.format(getString(R.string.remove_family_member), name);
        }
        else
        {
            memberName = String.format(getString(R.string.remove_family_member), "+"+familyMemberArrayList.get(position).getMemberNumber());
        }
        final DialogYesNo yesNoDialog = new DialogYesNo(getActivity(),getString(R.string.remove),memberName,getString(R.string.remove),getString(R.string.cancel));
        yesNoDialog.setYesClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                yesNoDialog.dismiss();
                if (!(AppUtils.isInternetAvailable(getActivity())))
                    AppUtils.myDialog(getActivity(), getActivity().getString(R.string.title_connectivity_issue), getActivity().getString(R.string.internet_not_available));
                else {
                    // The progress dialog is created before the body is built. It is only created
                    // once the user confirms and is online.
                    ProgressDialog dailog=HTTPPostTask.createProgressBarDefault(getActivity());
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("tnumber", AppSharedPreferences.getUserId(getActivity()));
                        // The member number is read from the list again at confirm time, by the
                        // same position, rather than from model above.
                        jsonObject.put("subscriberFamily", familyMemberArrayList.get(position).getMemberNumber());
                        HTTPPostTask.executeTask(getActivity(), new DeleteFamilyMember(position), dailog, jsonObject, APIConstants.API_DELETE_FAMILY_MEMBER);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        yesNoDialog.setNoClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                yesNoDialog.dismiss();
            }
        });
        yesNoDialog.show();
    }

    @Override
    public void onEditItemClicked(int position)
    {
        ArrayList<FamilyMemberModel> model=new ArrayList<FamilyMemberModel>();
        model.add(familyMemberArrayList.get(position));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EditFamilyMemberFragment.ITEM_LIST, model);
        EditFamilyMemberFragment editFamilyMemberFragment=new EditFamilyMemberFragment();
        editFamilyMemberFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, editFamilyMemberFragment).addToBackStack(null).commit();
    }
    /**
     * Fills the parent card from parentModel, or hides the card when it is null. It is called from
     * init, getFamilyList and GetFamilyList.
     */
    public  void showParentInfo()
    {
        if(parentModel!=null)
        {
            parentCardView.setVisibility(View.VISIBLE);
            String memberNo=parentModel.getMemberNumber();
            String name=ContactUtils.getContactName(getActivity(),memberNo);
            if(name!=null)
            {
                // The contact name is used when found; otherwise "+number" fills the parent_detail
                // text.
                parentNameTextView.setText(String.format(getString(R.string.parent_detail),name));

            }
            else
            {
                parentNameTextView.setText(String.format(getString(R.string.parent_detail), "+"+memberNo));
            }
            parentNumberTextView.setText("+"+memberNo);
            String relations[]=getResources().getStringArray(R.array.menu_relationships_items);
            // Relation codes start at 1 and index menu_relationships_items from 0. For example,
            // relation 2 shows the array's second entry in parentheses.
            parentRelationTextView.setText("("+relations[parentModel.getRelation()-1]+")");
        }
        else
        {
            parentCardView.setVisibility(View.GONE);
        }
    }
}
