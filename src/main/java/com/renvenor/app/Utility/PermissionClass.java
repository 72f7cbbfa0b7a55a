/*
 * Works out which of the requested runtime permissions the app still lacks and walks the user
 * through granting them. The constructor keeps only the permissions not yet granted and picks a
 * request code, a dialog title and two messages for them. A later call to requestPermission
 * chooses between the system request, an explanation dialog and a dialog that opens the app's
 * settings page. The choice rests on per-permission "already asked" flags kept in
 * SharedPreferences and on the system's rationale check. Requests go through the Fragment when one
 * was given, otherwise through the Activity, always with permissionType as the request code.
 */
package com.renvenor.app.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.Size;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvenor.app.R;

import java.util.ArrayList;

public class PermissionClass {
    /**
     * Preference file shared by isPermissionAsked and savePermissionAsked; each key below holds
     * one boolean "already requested" flag for one permission.
     */
    private static final String PERMISSION_PREFERENCES = "permission_preferences";
    private static final String PREFERENCES_PERMISSION_PHONE_STATUS = "permission_phone_status";
    private static final String PREFERENCES_PERMISSION_READ_PHONE_CONTACT = "permission_read_phone_contact";
    private static final String PREFERENCES_PERMISSION_WRITE_PHONE_CONTACT = "permission_phone_contact";
    private static final String PREFERENCES_PERMISSION_FINE_LOCATION = "permission_phone_location";

    private static final String PREFERENCES_PERMISSION_CAMERA = "permission_phone_camera";

    private static final String PREFERENCES_PERMISSION_READ_SMS = "permission_phone_read_sms";
    private static final String PREFERENCES_PERMISSION_RECEIVE_SMS = "permission_phone_receive_sms";
    private static final String PREFERENCES_PERMISSION_WRITE_EXTERNAL_STORAGE = "permission_phone_write_external_storage";
    private static final String PREFERENCES_PERMISSION_READ_EXTERNAL_STORAGE = "permission_phone_read_external_storage";
    private static final String PREFERENCES_PERMISSION_RECORD_AUDIO = "permission_phone_write_record_audio";
    private static final String TAG = PermissionClass.class.getName();
    /**
     * Request codes handed to the system request, so the Activity or Fragment result callback gets
     * one of these back; each single permission has its own code, and any set of two or more uses
     * PERMISSIONS_REQUEST_MULTIPLE.
     */
    public static  final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    public static final int PERMISSIONS_REQUEST_READ_CONTACT = 2;
    public static final int PERMISSIONS_REQUEST_WRITE_CONTACT = 3;
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 4;
    public static final int PERMISSIONS_REQUEST_READ_SMS = 5;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 6;
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 7;

    public static final int PERMISSIONS_REQUEST_MULTIPLE = 9;
    public static final int PERMISSIONS_REQUEST_CAMERA = 8;

    /**
     * activity is set by both constructors and is the context for checks, preferences and strings;
     * fragment is non-null only when the Fragment constructor was used, and then requests are
     * routed through it.
     */
    Activity activity;
    Fragment fragment;


    /**
     * Holds only the permissions not granted at construction time; it stays null when all were
     * granted, which requestPermission reads as "nothing to ask".
     */
    private String[] permissions;
    /**
     * One dialog is tracked at a time; each show method dismisses the previous one if it is still
     * visible before replacing it.
     */
    private DialogYesNo dialog = null;
    /**
     * Request code picked in init, and title, msgReason and msgAppSetting are the texts for the
     * reason dialog and the app settings dialog.
     */
    private int permissionType;
    private String msgReason,msgAppSetting;
    private String title;

    public PermissionClass(Activity activity, @Size(min = 1) String... mentionPermissions) {
        this.activity = activity;
        init(mentionPermissions);
    }

    /**
     * The Fragment must already be attached, because getActivity() supplies the context that init
     * uses at once.
     */
    public PermissionClass(Fragment fragment, @Size(min = 1) String... mentionPermissions) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        init(mentionPermissions);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Filters the permissions and sets up code and texts. Example: with CAMERA granted and
     * READ_CONTACTS and RECORD_AUDIO not, permissions becomes those two, permissionType becomes
     * PERMISSIONS_REQUEST_MULTIPLE and the name list becomes the contacts name, a comma, then the
     * microphone name.
     */
    private void init(@Size(min = 1) String... mentionPermissions) {
        ArrayList<String> notGrantedPermissions = new ArrayList<>();
        String finalNotGrantedPermissions = "";
        for (int index = 0; index < mentionPermissions.length; index++) {
            String permission = mentionPermissions[index];
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
                // The first name is added without a separator and each later one after a comma,
                // giving a list such as "A,B,C" that the multiple branch reworks below.
                finalNotGrantedPermissions = finalNotGrantedPermissions == "" ? finalNotGrantedPermissions + resolvePermissionName(permission) : finalNotGrantedPermissions + "," + resolvePermissionName(permission);
            }
        }

        // When every permission is already granted nothing here runs, so permissions stays null
        // and the texts stay unset.
        if (notGrantedPermissions.size() != 0) {
            this.permissions = new String[notGrantedPermissions.size()];
            this.permissions = notGrantedPermissions.toArray(new String[0]);

            // A single missing permission gets its own code and texts; a permission with no case
            // in this switch leaves permissionType at 0 and the texts null.
            if (this.permissions.length == 1) {
                switch (this.permissions[0]) {
                    case Manifest.permission.READ_PHONE_STATE:
                        this.permissionType = PERMISSIONS_REQUEST_READ_PHONE_STATE;
                        this.title = activity.getString(R.string.title_allow_status_permission);
                        this.msgReason = activity.getString(R.string.msg_allow_status_permission);
                        // The settings text is the reason text, a blank line, then the hint on
                        // opening the app settings.
                        this.msgAppSetting = activity.getString(R.string.msg_allow_status_permission)+"\n\n"+activity.getString(R.string.open_app_settings_msg_for_status);

                        break;
                    case Manifest.permission.READ_CONTACTS:
                        this.permissionType = PERMISSIONS_REQUEST_READ_CONTACT;
                        this.title = activity.getString(R.string.title_allow_contact_permission);
                        this.msgReason = activity.getString(R.string.msg_allow_contact_permission);
                        this.msgAppSetting = activity.getString(R.string.msg_allow_contact_permission)+"\n\n"+activity.getString(R.string.open_app_settings_msg_for_contact);

                        break;
                    // WRITE_CONTACTS reuses the contact texts but keeps its own request code.
                    case Manifest.permission.WRITE_CONTACTS:
                        this.permissionType = PERMISSIONS_REQUEST_WRITE_CONTACT;
                        this.title = activity.getString(R.string.title_allow_contact_permission);
                        this.msgReason = activity.getString(R.string.msg_allow_contact_permission);
                        this.msgAppSetting = activity.getString(R.string.msg_allow_contact_permission)+"\n\n"+activity.getString(R.string.open_app_settings_msg_for_contact);

                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        this.permissionType = PERMISSIONS_REQUEST_FINE_LOCATION;
                        this.title = activity.getString(R.string.title_allow_location_permission);
                        this.msgReason = activity.getString(R.string.msg_allow_location_permission);
                        this.msgAppSetting = activity.getString(R.string.msg_allow_location_permission)+"\n\n"+activity.getString(R.string.open_app_settings_msg_for_location);

                        break;
                    case Manifest.permission.READ_SMS:
                        this.permissionType = PERMISSIONS_REQUEST_READ_SMS;
                        this.title = activity.getString(R.string.title_allow_read_sms_permission);
                        this.msgReason = activity.getString(R.string.msg_allow_read_sms_permission);
                        this.msgAppSetting = activity.getString(R.string.msg_allow_read_sms_permission)+"\n\n"+activity.getString(R.string.open_app_settings_msg_for_read_sms);
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        this.permissionType = PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
                        this.title = activity.getString(R.string.title_allow_read_write_external_storage_permission);
                        this.msgReason = activity.getString(R.string.msg_allow_write_external_storage_permission);
                        this.msgAppSetting = activity.getString(R.string.msg_allow_write_external_storage_permission)+"\n\n"+activity.getString(R.string.open_app_settings_msg_for_write_external_storage);
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        this.permissionType = PERMISSIONS_REQUEST_RECORD_AUDIO;
                        this.title = activity.getString(R.string.title_allow_record_audio_permission);
                        this.msgReason = activity.getString(R.string.msg_allow_record_audio_permission);
                        this.msgAppSetting = activity.getString(R.string.msg_allow_record_audio_permission)+"\n\n"+activity.getString(R.string.open_app_settings_msg_for_record_audio);
                        break;
                    case Manifest.permission.CAMERA:
                        this.permissionType = PERMISSIONS_REQUEST_CAMERA;
                        this.title = activity.getString(R.string.title_allow_camera);
                        this.msgReason = activity.getString(R.string.msg_allow_camera_permission);
                        this.msgAppSetting = activity.getString(R.string.msg_allow_camera_permission)+"\n\n"+activity.getString(R.string.open_app_settings_msg_for_camera);
                        break;

                }
            } else {
                this.permissionType = PERMISSIONS_REQUEST_MULTIPLE;
                this.title = activity.getString(R.string.title_allow_multiple_permissions);
                // Only the last comma becomes " and ": "A,B,C" turns into "A,B and C", and "A,B"
                // into "A and B"; if no comma is found the list is used as it is.
                int a = finalNotGrantedPermissions.lastIndexOf(",");
                String replaceFullName ;
                if(a>=0) replaceFullName = new StringBuilder(finalNotGrantedPermissions).replace(a, a + 1," and ").toString();
                else replaceFullName = finalNotGrantedPermissions;

                this.msgReason = activity.getString(R.string.txt_ajura_access) + replaceFullName;
                // The settings text for a set is built from the finished reason text, so both
                // dialogs name the same permissions.
                this.msgAppSetting = this.msgReason+"\n\n"+ activity.getString(R.string.open_app_settings_msg);
            }
        }
    }

    /**
     * Static check that needs no instance, for callers that only want the current state of one
     * permission.
     */
    public static boolean isGranted(Context context, String permission) {
        if (ActivityCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the stored flag for one permission; it returns false for any permission never saved
     * and for any permission without a case in the switch.
     */
    private boolean isPermissionAsked(String permission) {
        boolean isPermissionAskedPreviously = false;
        SharedPreferences appSharedPrefs = activity.getSharedPreferences(PERMISSION_PREFERENCES, Context.MODE_PRIVATE);
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_PHONE_STATUS, false);
                break;
            case Manifest.permission.READ_CONTACTS:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_READ_PHONE_CONTACT, false);
                break;
            case Manifest.permission.WRITE_CONTACTS:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_WRITE_PHONE_CONTACT, false);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_FINE_LOCATION, false);
                break;
            case Manifest.permission.READ_SMS:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_READ_SMS, false);
                break;
            case Manifest.permission.RECEIVE_SMS:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_RECEIVE_SMS, false);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_WRITE_EXTERNAL_STORAGE, false);
                break;
            case Manifest.permission.RECORD_AUDIO:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_RECORD_AUDIO, false);
                break;
            case Manifest.permission.CAMERA:
                isPermissionAskedPreviously = appSharedPrefs.getBoolean(PREFERENCES_PERMISSION_CAMERA, false);
                break;

        }
        return isPermissionAskedPreviously;
    }

    /**
     * Re-checks each stored permission, since the state may have changed after construction. Any
     * that is still missing makes the result false. If any missing one was asked before and gets
     * no rationale, the settings dialog is shown for the whole set and no system request is made.
     * The result is true only when all are granted by now.
     */
    private boolean requestMultiplePermission() {
        boolean areAllPermissionGranted = true;
        boolean showAppSettingsDialog = false;
        for (String permission : this.permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (isPermissionAsked(permission)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    } else {
                        // Asked before and rationale not shown: the user chose "never ask again"
                        showAppSettingsDialog = true;
                    }
                    // Both branches clear the flag, so any missing permission, asked before or
                    // not, leads to a dialog or a request below.
                    areAllPermissionGranted = false;
                } else {
                    areAllPermissionGranted = false;
                }
            }
        }
        if (!areAllPermissionGranted) {
            if (showAppSettingsDialog) {
                showAppSettingsDialog();
            } else {
                // The flag is written only when the system request is made, so the check on this call
                // still sees the earlier state. Every permission in the set is then marked, granted or not.
                for (String permission : this.permissions) {
                    savePermissionAsked(true, permission);
                }
                // With a Fragment the request goes through it, so the result callback arrives in
                // the Fragment rather than the Activity.
                if(fragment!=null){
                    fragment.requestPermissions(this.permissions, this.permissionType);
                }
                else {
                    ActivityCompat.requestPermissions(activity, this.permissions, this.permissionType);
                }

            }
        }
        return areAllPermissionGranted;
    }

    /**
     * The order of checks matters. Example: on a first call the rationale is false and the flag is
     * false, so the system request is made and the flag is set. After one denial the rationale is
     * true and the reason dialog shows. After a "don't ask again" denial the rationale is false
     * but the flag is true, so the settings dialog shows.
     */
    private void requestSinglePermission(String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Logger.logDebug(5, TAG, "shouldShowRequestPermissionRationale");
            showPermissionReason();
        } else if(isPermissionAsked(permission)){
            Logger.logDebug(5, TAG, "showAppSettingsDialog");
            showAppSettingsDialog();
        }
        else {
            Logger.logDebug(5, TAG, "Request permission");
            // The flag is written before the request, so the next call can tell a first request
            // from a blocked one.
            savePermissionAsked(true, permission);
            if(fragment!=null){
                fragment.requestPermissions(new String[]{permission}, this.permissionType);
            }
            else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, this.permissionType);
            }

        }
    }

    /**
     * Maps a permission to a display name from resources; both contact permissions share one name,
     * and a permission with no case returns null.
     */
    private String resolvePermissionName(String permission) {
        String permissionName = null;
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                permissionName = activity.getString(R.string.phone);
                break;
            case Manifest.permission.READ_CONTACTS:
                permissionName = activity.getString(R.string.contacts);
                break;
            case Manifest.permission.WRITE_CONTACTS:
                permissionName = activity.getString(R.string.contacts);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                permissionName = activity.getString(R.string.txt_location);
                break;
            case Manifest.permission.READ_SMS:
                permissionName = activity.getString(R.string.txt_sms);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionName = activity.getString(R.string.txt_storage);
                break;
            case Manifest.permission.RECORD_AUDIO:
                permissionName = activity.getString(R.string.txt_microphone);
                break;
            case Manifest.permission.CAMERA:
                permissionName = activity.getString(R.string.camera);
                break;

        }
        return permissionName;
    }

    /**
     * Writes the flag for one permission; a permission with no case writes nothing, but the editor
     * is still committed.
     */
    private void savePermissionAsked(boolean saveAsked, String permission) {
        SharedPreferences appSharedPrefs = activity.getSharedPreferences(PERMISSION_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                editor.putBoolean(PREFERENCES_PERMISSION_PHONE_STATUS, saveAsked);
                break;
            case Manifest.permission.READ_CONTACTS:
                editor.putBoolean(PREFERENCES_PERMISSION_READ_PHONE_CONTACT, saveAsked);
                break;
            case Manifest.permission.WRITE_CONTACTS:
                editor.putBoolean(PREFERENCES_PERMISSION_WRITE_PHONE_CONTACT, saveAsked);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                editor.putBoolean(PREFERENCES_PERMISSION_FINE_LOCATION, saveAsked);
                break;
            case Manifest.permission.READ_SMS:
                editor.putBoolean(PREFERENCES_PERMISSION_READ_SMS, saveAsked);
                break;
            case Manifest.permission.RECEIVE_SMS:
                editor.putBoolean(PREFERENCES_PERMISSION_RECEIVE_SMS, saveAsked);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                editor.putBoolean(PREFERENCES_PERMISSION_WRITE_EXTERNAL_STORAGE, saveAsked);
                break;
            case Manifest.permission.RECORD_AUDIO:
                editor.putBoolean(PREFERENCES_PERMISSION_RECORD_AUDIO, saveAsked);
                break;
            case Manifest.permission.CAMERA:
                editor.putBoolean(PREFERENCES_PERMISSION_CAMERA, saveAsked);
                break;
        }
        // commit writes synchronously, so a following isPermissionAsked read sees the new value.
        editor.commit();
    }


    /**
     * The Yes button opens the system page with this app's details, where the user can grant
     * permissions that can no longer be requested from inside the app.
     */
    private void showAppSettingsDialog() {
        if (dialog != null) { if (dialog.isShowing()) dialog.dismiss();
        }
        dialog = new DialogYesNo(activity, this.title, this.msgAppSetting, activity.getString(R.string.app_settings), activity.getString(R.string.not_now));
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens app Detail page

                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI names this app to the settings screen.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // The settings screen starts in a new task and is kept out of history and the
                // recent list, so leaving it returns to the app without leaving it on the back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);
                // The outcome on the settings page is not observed here; a later check or
                // requestPermission call sees the new state.
                dialog.dismiss();
            }
        });

        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * This method is to show the popup for permission
     */
    private void showPermissionReason() {
        // The previous dialog is closed first so that two dialogs are never shown on top of each
        // other.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Shows msgReason with Allow and Deny; Allow asks the system again for the same
        // permissions with the same request code.
        dialog = new DialogYesNo(activity, this.title, this.msgReason, activity.getString(R.string.allow), activity.getString(R.string.deny));
        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Fragment.requestPermissions throws IllegalStateException when the Fragment is
                // not attached; it is caught and logged, so the tap then does nothing.
                if(fragment!=null){try {
                    fragment.requestPermissions(permissions, permissionType);
                } catch (IllegalStateException e) {
                    Logger.logStackTrace(4,getTag(),e); }
                }
                else {
                    ActivityCompat.requestPermissions(activity, permissions, permissionType);
                }

            }
        });

        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the first permission is logged, even when the set holds several.
                Logger.logDebug(4,getTag(),"permission deny:"+permissions[0]);
            }
        });
        dialog.show();
    }

    /**
     * Entry point after construction. It returns true only when nothing was missing at
     * construction; otherwise it returns false, whether a dialog or system request was started or
     * an exception was caught and logged. The real result arrives in the permission result
     * callback with permissionType as the request code.
     */
    public boolean requestPermission() {
        try {
            if(permissions==null){return true;}
            else {
                if(permissions.length==1){
                    Logger.logDebug(5,TAG,"requestSinglePermission");
                    requestSinglePermission(this.permissions[0]);
                } else {
                    Logger.logDebug(5,TAG,"requestMultiplePermission");
                    requestMultiplePermission();
                }
            }
        } catch (Exception e){Logger.logStackTrace(4,TAG,e);
        }
        return false;
    }

}
