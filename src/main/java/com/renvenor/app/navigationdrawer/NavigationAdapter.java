/*
 * Builds the rows of the navigation drawer list from a list of NavigationItem. For each
 * NavigationList position constant (profile, main, phone, check rates, voicemail, support, app
 * info, roaming) it inflates a dedicated layout, and any other position gets a generic or blank
 * row. Rows are filled from AppSharedPreferences, a voicemail content-provider query, SupportUtils
 * and profile helpers. Heights come from dp values times the cached screen density, or from a
 * fraction of the display height. The roaming row wires a toggle, a local-SIM link and a
 * call-priority confirmation dialog that sends the new priority through SendRoamingPriority.
 * Header items are disabled and report view type 0.
 */
package com.renvenor.app.navigationdrawer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.checkrates.CheckRatesActivity;
import com.renvenor.app.database.tables.TableVoiceMails;
import com.renvenor.app.myprofile.ProfileModel;
import com.renvenor.app.myprofile.ProfileUtils;
import com.renvenor.app.roaming.RoamingStatusFragment;
import com.renvenor.app.roaming.SendRoamingPriority;
import com.renvenor.app.roaming.UnsubscribeRoaming;
import com.renvenor.app.support.SupportUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NavigationAdapter extends BaseAdapter {
    /**
     * Fully qualified class name, used as the log tag and exposed through getTag for use inside
     * anonymous listeners.
     */
    private static final String TAG = NavigationAdapter.class.getName();
    private final Context mcontext;
    private final List<NavigationItem> mList;
    /**
     * Read once in the constructor. dp sizes are multiplied by it, so 50 dp at density 2.0 gives a
     * row of 100 pixels.
     */
    float screenDensity;
    /**
     * Shared across getView calls. Each case assigns it before use, but the display-height
     * branches only assign it when metrics is non-null, and otherwise keep the last value set by
     * an earlier row.
     */
    int itemHeight;
    /**
     * Used to close the drawer before launching check rates, and to supply the handler given to
     * UnsubscribeRoaming.
     */
    NavigationDrawerFragment drawerFragment;

    public NavigationAdapter(Context context, List<NavigationItem> list, NavigationDrawerFragment drawerFragment) {

        //Caches the passed in data
        mList = list;
        mcontext = context;
        screenDensity = AppUtils.getScreenDensity(mcontext);
        this.drawerFragment = drawerFragment;
    }

    /**
     * Static accessor so the anonymous listeners in getView can log with the same tag.
     */
    static String getTag() {
        return TAG;
    }

    //Returns the number of rows
    @Override
    public int getCount() {
        return mList.size();
    }

    //Returns the data item at the specified position
    @Override
    public NavigationItem getItem(int position) {
        return mList.get(position);
    }

    //Returns the id of the item at the specified position
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than item identity.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns: 0 for headers and 1 for all other
        // rows.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected or clicked.
        return !getItem(position).isHeader;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isHeader) {
            // it's a header
            return 0;
        } else {
            // it's a normal row
            return 1;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Clears the checked flag on every item, then redraws the list once.
     */
    public void reseterCheck() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).checked = false;
        }
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index, because List.get throws otherwise. The list is redrawn after
     * the change.
     */
    public void setChecked(int position, boolean checked) {
        mList.get(position).checked = checked;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // Kept for the shared title and icon step that runs after the switch.
        final NavigationItem navigationItem = mList.get(position);
        Logger.logDebug(5, "position", "" + position);
        // convertView is not read, so every call inflates a new view and a new holder.
        final ViewHolder holder = new ViewHolder();

        DisplayMetrics metrics = null;
        // Display metrics are only available when the context is an Activity. If the cast fails
        // the exception is swallowed and metrics stays null, so the height-percentage branches
        // below keep the previous itemHeight.
        try {
            Activity activity = (Activity) mcontext;
            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
        }

        // The row layout is chosen by position rather than by item fields, so the list order must
        // match the NavigationList position constants.
        switch (position) {
            case NavigationList.POSITION_PROFILE:
                itemView = (LayoutInflater.from(mcontext).inflate(
                        R.layout.navigation_item_list_profile, null));

                holder.profileImageView = (ImageView) itemView.findViewById(R.id.profileImageView);
                holder.yourName = (TextView) itemView.findViewById(R.id.subscriber_name);
                holder.yourNumber = (TextView) itemView.findViewById(R.id.subscriber_number);
                holder.yourEmail = (TextView) itemView.findViewById(R.id.subscriber_email);
                // The stored user id is shown with a leading plus sign.
                if (AppSharedPreferences.getUserId(mcontext) != null) {
                    holder.yourNumber.setText("+" + AppSharedPreferences.getUserId(mcontext));
                }

                ProfileModel profileModel = AppSharedPreferences
                        .getProfileInfo(mcontext);
                if (profileModel != null) {
                    String name = profileModel.getUserName();
                    String email = profileModel.getUserEmail();

                    holder.yourName.setText(name);
                    holder.yourEmail.setText(email);
                }

                // If loading the saved picture throws, the error is logged and the layout's own
                // image stays in place. The default drawable is set only when no picture exists.
                if (ProfileUtils.isProfilePicExist(mcontext)) {
                    try {
                        Bitmap image = ProfileUtils.getProfilePick(mcontext);
                        holder.profileImageView.setImageBitmap(image);
                    } catch (Exception e) {
                        Logger.logStackTrace(5, TAG, e);
                    }
                } else {
                    holder.profileImageView.setImageResource(R.drawable.ic_profile_pic_default);
                }
                break;

            case NavigationList.POSITION_MAIN:
                itemView = (LayoutInflater.from(mcontext).inflate(
                        R.layout.navigation_item_list_main, null));
                holder.yourNumber = (TextView) itemView.findViewById(R.id.subscriber_phone_number);
                if (AppSharedPreferences.getUserId(mcontext) != null) {
                    holder.yourNumber.setText("+" + AppSharedPreferences.getUserId(mcontext));
                }
                String code = AppSharedPreferences.getCountryISO(mcontext);
                if (code != null) {
                    holder.icon = (ImageView) itemView.findViewById(R.id.icon_side_menu_flag);
                    // The flag drawable is resolved by name from the lowercased ISO code, so "US"
                    // becomes "drawable/us" in the main package. getIdentifier yields 0 when no
                    // such drawable exists.
                    String url = "drawable/" + code.toLowerCase(Locale.ENGLISH);
                    int resource = this.mcontext.getResources().getIdentifier(url, null, AppUtils.getMainPackageName(mcontext));
                    holder.icon.setImageResource(resource);
                }
                //Updating the layout parameters
                if (metrics != null) {
                    // Eight percent of the display height: 1920 pixels gives 153.6, truncated to
                    // 153.
                    itemHeight = (int) (metrics.heightPixels * 0.08);
                }
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                break;

            case NavigationList.POSITION_PHONE:
                itemView = (LayoutInflater.from(mcontext).inflate(
                        R.layout.navigation_item_list_phone, null));
                // A height of zero collapses this row to nothing.
                itemHeight = (int) (0 * screenDensity);
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                break;

            case NavigationList.POSITION_CHECK_RATES:
                itemView = (LayoutInflater.from(mcontext).inflate(
                        R.layout.navigation_item_list_check_rates, null));
                final LinearLayout checkRatesButton = (LinearLayout) itemView.findViewById(R.id.buttonCheckRates);
                checkRatesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The drawer is closed and an analytics event recorded before the rates
                        // screen is started.
                        drawerFragment.closeDrawer();
                        Map<String, String> params = new HashMap<>();
                        params.put("Action", "Check Rates");
                        AnalyticsEvent.addEvent("Home Menu", params);
                        Intent intent = new Intent(mcontext, CheckRatesActivity.class);
                        mcontext.startActivity(intent);
                    }
                });
                itemHeight = (int) (50 * screenDensity);
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                break;

            case NavigationList.POSITION_VOICE_MAIL:
                itemView = (LayoutInflater.from(mcontext).inflate(
                        R.layout.navigation_item_list_voicemail, null));
                final TextView voicemailCount = (TextView) itemView.findViewById(R.id.voicemailCount);
                // Selects voicemails whose status is "0" and counts them by walking the cursor.
                // The badge is made visible only when the count is nonzero.
                String[] columnNames = {"status"};
                String whereCondition = "status=?";
                String[] whereConditionValues = {"0"};
                Cursor cursor = null;
                try {
                    cursor = mcontext.getContentResolver().query(TableVoiceMails.CONTENT_URI, columnNames, whereCondition, whereConditionValues, null);
                    int count = 0;
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            count++;
                        }
                        if (count != 0) {
                            voicemailCount.setVisibility(View.VISIBLE);
                            voicemailCount.setText("" + count);
                        }
                    }
                } catch (Exception e) {
                    Logger.logStackTrace(5, TAG, e);
                } finally {
                    // Runs even if the query or iteration throws, so the cursor is closed on every
                    // path.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                itemHeight = (int) (50 * screenDensity);
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                break;

            case NavigationList.POSITION_SUPPORT:
                itemView = (LayoutInflater.from(mcontext).inflate(
                        R.layout.navigation_item_list_support, null));
                final TextView chatCount = (TextView) itemView.findViewById(R.id.chatCount);
                // The unseen-chat badge stays hidden when the count is zero.
                int count = SupportUtils.getUnseenChatCount(mcontext);
                if (count != 0) {
                    chatCount.setVisibility(View.VISIBLE);
                    chatCount.setText(String.valueOf(count));
                }
                itemHeight = (int) (50 * screenDensity);
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                break;

            case NavigationList.POSITION_APP_INFO:
                itemView = (LayoutInflater.from(mcontext).inflate(
                        R.layout.navigation_item_app_info, null));
                TextView versionTextView = (TextView) itemView.findViewById(R.id.versionName);
                String versionName = AppUtils.getAppVersion(mcontext);
                if (versionName != null) {
                    // The version is shown after the title_section14 label, separated by a space.
                    // The text is left unchanged when no version is found.
                    versionName = mcontext.getString(R.string.title_section14) + " " + versionName;
                    versionTextView.setText(versionName);
                }
                // Taller fixed row of 90 dp, which is 270 pixels at density 3.0.
                itemHeight = (int) (90 * screenDensity);
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                TextView termsOfuse = (TextView) itemView.findViewById(R.id.termsOfUse);
                termsOfuse
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The terms page opens in a viewer only when a connection is
                                // available. Otherwise a connectivity dialog is shown instead.
                                if (AppUtils.isInternetAvailable(mcontext)) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.provider.example/terms-and-conditions"));
                                    mcontext.startActivity(i);
                                } else {
                                    AppUtils.myDialog(mcontext, mcontext.getString(R.string.title_connectivity_issue),
                                            mcontext.getString(R.string.internet_not_available));
                                }
                            }
                        });
                break;

            case NavigationList.POSITION_ROAMING:
                itemView = (LayoutInflater.from(mcontext).inflate(
                        R.layout.navigation_item_list_roaming, null));
                holder.content = (TextView) itemView.findViewById(R.id.content_navigation_drawer_item);
                holder.roamStatus = (ToggleButton) itemView
                        .findViewById(R.id.ns_roam_switch);
                holder.localNumber = (TextView) itemView.findViewById(R.id.localNumber);
                holder.callPriority = (CheckBox) itemView.findViewById(R.id.checkBoxCallPriority);
                holder.callText = (TextView) itemView.findViewById(R.id.callText);
                holder.localSimLayout = (RelativeLayout) itemView.findViewById(R.id.localSimLayout);
                holder.callReceiveLayout = (RelativeLayout) itemView.findViewById(R.id.callReceiveLayout);

                // First state, with neither roaming nor a device available: a not-available
                // message, a toggle that cannot be clicked, both sub-layouts hidden, and 15
                // percent of the display height.
                if (!AppSharedPreferences.isRoamingAvailable(mcontext) && !AppSharedPreferences.isDeviceAvailable(mcontext)) {
                    holder.content.setText(mcontext.getString(R.string.message_roaming_not_available));
                    holder.roamStatus.setClickable(false);
                    holder.localSimLayout.setVisibility(View.GONE);
                    holder.callReceiveLayout.setVisibility(View.GONE);

                    //Updating the layout params
                    if (metrics != null) {
                        itemHeight = (int) (metrics.heightPixels * 0.15);
                    }

                } else if (AppSharedPreferences.getDIDNumber(mcontext) == null && !AppSharedPreferences.isDeviceAvailable(mcontext)) {
                    holder.roamStatus.setChecked(false);
                    holder.content.setText(mcontext.getString(R.string.message_roaming_available));

                    //Updating the layout params
                    if (metrics != null) {
                        itemHeight = (int) (metrics.heightPixels * 0.13);
                    }

                } else {
                    //Updating the roaming status button
                    if (AppSharedPreferences.getTestForwardingStatus(mcontext)) {
                        holder.roamStatus.setChecked(true);
                        if (AppSharedPreferences.isRoamingAvailable(mcontext))
                            holder.content.setText(mcontext.getString(R.string.message_roaming_activated));
                        else
                            holder.content.setText(mcontext.getString(R.string.message_device_activated));
                    } else {
                        holder.content.setText(mcontext.getString(R.string.message_roaming_available));
                        if (AppSharedPreferences.isRoamingAvailable(mcontext))
                            Logger.logInfo(5, TAG, "roaming available..");
                        else
                            holder.content.setText(mcontext.getString(R.string.message_device_available));
                    }
                    // A stored traveling-country number shows the local SIM line and the
                    // call-priority controls, and takes 27 percent of the display height.
                    if (AppSharedPreferences.getTravelingCountryNumber(mcontext) != null) {
                        holder.localSimLayout.setVisibility(View.VISIBLE);
                        holder.callReceiveLayout.setVisibility(View.VISIBLE);
                        holder.localNumber.setVisibility(holder.content.VISIBLE);
                        holder.localNumber.setText(mcontext.getString(R.string.local_sim) + " : +" + AppSharedPreferences.getTravelingCountryNumber(mcontext));
                        holder.callPriority.setClickable(true);
                        // A priority of 0 leaves the box unchecked, which the log calls VoIP. Any
                        // other value checks it, which the log calls SIM.
                        if (AppSharedPreferences.getCallPriority(mcontext) == 0) {
                            Logger.logDebug(5, TAG, "call priority-on voip:false");
                            holder.callPriority.setChecked(false);
                        } else {
                            Logger.logDebug(5, TAG, "call priority-on sim:true");
                            holder.callPriority.setChecked(true);
                        }
                        holder.callReceiveLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the surrounding layout makes the checkbox unclickable
                                // before the confirmation dialog opens.
                                holder.callPriority.setClickable(false);
                                callPriorityAlertDialog();
                            }
                        });
                        holder.callPriority.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger.logDebug(5, getTag(), "call priority-onclick");
                                // A CheckBox toggles itself before onClick runs, so this flips it
                                // back to its previous state and leaves the real change to the
                                // dialog.
                                if (!holder.callPriority.isChecked()) {
                                    holder.callPriority.setChecked(true);
                                } else {
                                    holder.callPriority.setChecked(false);
                                }
                                callPriorityAlertDialog();
                            }
                        });

                        //Updating the layout params
                        if (metrics != null) {
                            itemHeight = (int) (metrics.heightPixels * 0.27);
                        }

                    } else {
                        holder.callReceiveLayout.setVisibility(View.GONE);
                        // Without a traveling number the call-receive controls are hidden. With
                        // forwarding active, the local SIM line prompts for a forward number at 20
                        // percent height. Otherwise it is hidden at 13 percent.
                        if (AppSharedPreferences.getTestForwardingStatus(mcontext)) {
                            holder.localSimLayout.setVisibility(View.VISIBLE);
                            holder.localNumber.setText(mcontext.getString(R.string.enter_forward_number));

                            //Updating the layout params
                            if (metrics != null) {
                                itemHeight = (int) (metrics.heightPixels * 0.2);
                            }

                        } else {

                            holder.localSimLayout.setVisibility(View.GONE);

                            //Updating the layout params
                            if (metrics != null) {
                                itemHeight = (int) (metrics.heightPixels * 0.13);
                            }
                        }
                    }

                }
                // Unchecking is undone with the listener detached, so the setChecked(true) call
                // does not fire it again, and then the deactivation alert is shown. Checking opens
                // the roaming section. The context must be a MainActivity, or the cast throws.
                holder.roamStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MainActivity mainActivity = (MainActivity) mcontext;
                        if (!holder.roamStatus.isChecked()) {
                            holder.roamStatus.setOnCheckedChangeListener(null);
                            holder.roamStatus.setChecked(true);
                            holder.roamStatus.setOnCheckedChangeListener(this);
                            UnsubscribeRoaming unsubscribeRoaming = new UnsubscribeRoaming(mainActivity, drawerFragment.handler, false);
                            unsubscribeRoaming.deactivateRoamingAlert();
                        } else {
                            mainActivity.selectItemNavigationDrawer(NavigationList.POSITION_ROAMING);
                        }
                    }
                });
                holder.localSimLayout
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The fragment opens only while the toggle is on and forwarding is
                                // active. The argument asks it to update the travel-country
                                // number, and the transaction is added to the back stack so back
                                // returns here.
                                if (holder.roamStatus.isChecked() && AppSharedPreferences.getTestForwardingStatus(mcontext)) {

                                    RoamingStatusFragment fragment = new RoamingStatusFragment();
                                    Bundle args = new Bundle();
                                    args.putBoolean("update_travel_country_no", true);
                                    fragment.setArguments(args);
                                    FragmentTransaction transaction = ((FragmentActivity) mcontext)
                                            .getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.container, fragment,
                                            "RoamingStatusFragment");
                                    transaction.addToBackStack("RoamingStatusFragment");
                                    transaction.commit();
                                }
                            }
                        });
                // The roaming row takes the height of its content.
                itemView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                break;

            default:
                // Items marked invisible still take a slot in the list, but as a blank view set to
                // GONE.
                if (mList.get(position).isVisible) {
                    itemView = (LayoutInflater.from(mcontext).inflate(
                            R.layout.navigation_item_list, null));
                    // set height
                    itemHeight = (int) (50 * screenDensity);
                    itemView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
                } else {
                    itemView = (LayoutInflater.from(mcontext).inflate(
                            R.layout.navigation_item_blank, null));
                    itemView.setVisibility(View.GONE);
                }
                break;
        }
        // Holder declares
        holder.title = (TextView) itemView.findViewById(R.id.title);
        holder.icon = (ImageView) itemView.findViewById(R.id.icon);
        itemView.setTag(holder);

        // Update texts
        if (holder.title != null) {
            holder.title.setText(navigationItem.title);
        }

        // Update icons
        if (holder.icon != null) {
            // An icon value of 0 means the item has no icon, so the view is hidden instead of
            // being given resource 0.
            if (navigationItem.icon != 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(navigationItem.icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    /**
     * Shows a yes/no dialog pinned to the bottom of the screen, whose message depends on the
     * current call priority. Yes sends the opposite priority: 0 becomes 1, and any other value
     * becomes 0. It passes this adapter to SendRoamingPriority and then dismisses the dialog. No
     * only dismisses it.
     */
    public void callPriorityAlertDialog() {
        final Dialog dialog = new Dialog(mcontext,
                R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView dialogTitleTextView = (TextView) dialog.findViewById(R.id.textTitleContent);
        TextView dialogMessageTextView = (TextView) dialog.findViewById(R.id.textMessageContent);
        Button dialogYesButton = (Button) dialog.findViewById(R.id.buttonYes);
        Button dialogNoButton = (Button) dialog.findViewById(R.id.buttonNo);

        dialogTitleTextView.setText(mcontext.getString(R.string.callPriority));
        // The message is chosen from the stored priority at the time the dialog opens. The yes
        // handler rereads the priority when it is clicked.
        if (AppSharedPreferences.getCallPriority(mcontext) == 0) {
            dialogMessageTextView.setText(mcontext.getString(R.string.priority_change_msg_on_sim));
        } else {
            dialogMessageTextView.setText(mcontext.getString(R.string.priority_change_msg_on_app));
        }

        dialog.setCancelable(true);
        dialogYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSharedPreferences.getCallPriority(mcontext) == 0) {
                    new SendRoamingPriority(mcontext, 1, NavigationAdapter.this).send();
                } else {
                    new SendRoamingPriority(mcontext, 0, NavigationAdapter.this).send();
                }
                dialog.dismiss();
            }
        });
        dialogNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Holds the views looked up for one row. Only the fields used by the case that ran are set,
     * and the rest stay null.
     */
    class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public TextView content;
        public ImageView profileImageView;
        public TextView yourName, yourNumber, yourEmail;
        public ToggleButton roamStatus;
        public ImageView callForwarding;
        public TextView callForwardingText;
        public RelativeLayout localSimLayout, callReceiveLayout;
        public TextView localNumber, callText;
        public CheckBox callPriority;
    }

}
