package com.renvenor.app.sync.syncadapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.sync.account.AccountGeneral;

import java.util.ArrayList;

public class SyncUtils {

    /**
     * MIME type of the profile rows written below. CallIntentActivity only reacts to URIs of this
     * type.
     */
    public static String MIMETYPE = "vnd.android.cursor.item/com.renvenor.app.profile";

    private static final String TAG = "SyncUtils";

    public static void TriggerRefresh() {
        Bundle b = new Bundle();
        // A manual, expedited request asks the framework to run the sync now, regardless of the
        // auto-sync setting.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                AccountGeneral.GetAccount(),ContactsContract.AUTHORITY, b);
    }

    /**
     * With CALLER_IS_SYNCADAPTER set, the contacts provider does not mark the written rows dirty
     * for another upload.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        }
        return uri;
    }

    public static void deleteContact(Context context, String mobileNumber) {
        Logger.logDebug(5,TAG,"Deleting Synced contact");
        // Same filtering and normalisation as syncContacts, so the lookup value has the same form
        // as the stored numbers.
        if(mobileNumber.contains("*") || mobileNumber.contains("#")) {
            return;
        }
        String contactNumber = mobileNumber.replaceAll("[^+0-9]+","");
        contactNumber = ContactUtils.getContactAbs(context,contactNumber);
        Logger.logDebug(5,TAG,"contactNumber:"+contactNumber);

        //const check with mimetype
        String[] args = new String[]{ "PING" + contactNumber, MIMETYPE };

        final ContentResolver resolver = context.getContentResolver();

        Cursor c = null;

        try {
            c = resolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                    ContactsContract.Data.DATA1 + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                    args,
                    null);

            if (c == null || c.getCount() == 0) {
                Logger.logInfo(5,TAG,"No Data row found for contact:"+contactNumber);
                return;
            }

            // Only the raw contact of the first matching data row is deleted.
            c.moveToFirst();

            final long rawContactId = c.getLong(c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));

            Logger.logInfo(5,TAG,"rawContactId:"+rawContactId);
            // A delete through a sync-adapter URI removes the raw contact outright instead of only
            // flagging it as deleted.
            Uri rawContactURI = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();

            int num = resolver.delete(rawContactURI,ContactsContract.RawContacts._ID + "=?", new String[]{""+rawContactId});
            Logger.logInfo(5,TAG,"Deleting from :"+num);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Finds this account's raw contact by display name. If there is none, one batch creates the
     * raw contact, the settings row, the name row and the profile row. Otherwise it only adds a
     * profile row to the existing raw contact.
     */
    public static void updateContact(Context context, String mobileNumber) {
        Logger.logDebug(5,TAG,"Updating contact");

        String contactDisplayName = ContactUtils.getContactName(context,mobileNumber);

        Logger.logDebug(5,TAG,"displayName:"+contactDisplayName);

        final ContentResolver resolver = context.getContentResolver();

        Cursor c = null;
        final ArrayList<ContentProviderOperation> operationList =
                new ArrayList<ContentProviderOperation>();

        //if item in RawContact is not found then add new else upadte existing
        try{
            c = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts._ID},
                    ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? and " + ContactsContract.RawContacts.ACCOUNT_NAME + " = ? and " + "display_name=?",
                    new String[]{"com.renvenor.app.network.sync.syncadapter", "RenveNor", contactDisplayName},
                    null);

            if(c == null || c.getCount() == 0) { //No existing raw contact insert new
                Logger.logInfo(5,TAG,"adding raw contact");
                operationList.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.RawContacts.CONTENT_URI, true))
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "RenveNor")
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.renvenor.app.network.sync.syncadapter")
                        .build());
                operationList.add(ContentProviderOperation
                        .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI,true))
                        .withValue(ContactsContract.Settings.ACCOUNT_NAME,"RenveNor")
                        .withValue(ContactsContract.Settings.ACCOUNT_TYPE, "com.renvenor.app.network.sync.syncadapter")
                        .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE,1)
                        .build()
                );
                operationList.add(ContentProviderOperation
                        .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE,"vnd.android.cursor.item/name")
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactDisplayName)
                        .build());

                operationList.add(ContentProviderOperation
                        .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                        .withValue(ContactsContract.Data.DATA1, "PING"+mobileNumber)
                        .withValue(ContactsContract.Data.DATA2, mobileNumber)
                        .withValue(ContactsContract.Data.DATA3, context.getString(R.string.app_name)+" Call +" + mobileNumber)
                        .build());
            }else {
                Logger.logDebug(5,TAG,"updating raw contact");
                c.moveToFirst();
                Long id = c.getLong(c.getColumnIndex(ContactsContract.RawContacts._ID));

                //insert data
                Logger.logInfo(5,TAG,"updating raw contact");
                operationList.add(ContentProviderOperation
                        .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, id)
                        .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                        .withValue(ContactsContract.Data.DATA1, "PING"+mobileNumber)
                        .withValue(ContactsContract.Data.DATA2, mobileNumber)
                        .withValue(ContactsContract.Data.DATA3, context.getString(R.string.app_name)+" Call +" + mobileNumber)
                                .build());
            }
        }finally{
            if(c != null){
                c.close();
            }
        }
        try {

            // Every operation in the list runs in one batch. A failure is only logged, and no
            // retry is made here.
            resolver.applyBatch(ContactsContract.AUTHORITY, operationList);

            Logger.logInfo(5,TAG,"contact synced:");
        } catch (Exception e) {

            e.printStackTrace();

            Logger.logInfo(5,TAG,"Sync failed");
        }

    }
}
