package com.renvenor.app.sync.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableSyncedContact;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;
import com.renvenor.app.webtask.JSONReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define a sync adapter for the app.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = SyncAdapter.class.getSimpleName();
    /**
     * Set while syncContacts runs, so that an overlapping call returns early. It is cleared only
     * at the end of syncContacts.
     */
    public static boolean isAjuraUserCalled = false;

    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        Logger.logInfo(5, TAG, "Sync adapter created");

    }

    /**
     * Sends {"tnumber": userId, "contacts": [numbers], "isContactUpdate": "0"}. Returns the raw
     * response, or null when building or sending fails.
     */
    private static String httpRequest(Context context, JSONArray jsonArray){
        Logger.logDebug(5, TAG, "httpRequest:sending user");
        String jsonStr = null;
        try{
            JSONObject json = new JSONObject();
            json.put("tnumber", AppSharedPreferences.getUserId(context));
            json.put("contacts", jsonArray);
            json.put("isContactUpdate", "0");

            try {
                jsonStr = HTTPPostTask.httpConnection(context,APIConstants.API_AJURA_CONTACTS, json);
            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
            }
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }

        return jsonStr;
    }

    /**
     * This function will insert the given row in the synced contact table
     */
    private static void insertSyncedContactTable(Context context, ContentValues values){
        Logger.logDebug(5,TAG,"insertSyncedContactTable");

        try{
            Uri insertUri = context.getContentResolver().insert(TableSyncedContact.CONTENT_URI, values);
            Logger.logDebug(5,TAG,"insertUri:"+insertUri);
        }catch (Exception e){
            Logger.logStackTrace(5, TAG, e);
        }
    }

    /**
     * Linear, case-insensitive scan, so building the array costs O(n²) over all numbers.
     */
    private static boolean isAlreadInJsonArray(Context context, JSONArray jsonArray, String contactNumber) throws JSONException {
        boolean found = false;
        for(int itr = 0; itr < jsonArray.length(); itr++){
            if(jsonArray.get(itr).toString().equalsIgnoreCase(contactNumber)){
                found = true;
                break;
            }
        }
        Logger.logDebug(5, TAG, contactNumber+" Already in jsonArray:"+found);
        return found;
    }

    /**
     * True only when the synced table already holds a row with this number. A failed query counts
     * as not synced.
     */
    private static boolean isNumberAlreadySynced(Context context,String contactNumber){
        Cursor c = null;
        try{
            String []projection = {"contact_id"};
            String []selectionArgs = {contactNumber};


             c = context.getContentResolver().query(TableSyncedContact.CONTENT_URI,
                    projection,
                    "contact_number=?",
                    selectionArgs,
                    null);

            // The finally block still closes the cursor after this return.
            return (c != null && c.getCount() != 0);
        }catch (Exception e){
            Logger.logStackTrace(5,TAG,e);
        }finally {
            if(c != null){
                c.close();
            }
        }
        return false;
    }

    private static void notifyContactList(Context context){
        // Broadcast action for the contact list, telling it to refresh.
        Intent intent = new Intent("com.renvenor.app.dialer.contacts");
        context.sendBroadcast(intent);
    }

    /**
     * The literal "no contacts found" means the server matched nothing, so only the list is
     * refreshed. Otherwise every collected number is stored with is_ajura 1 or 0, and matched ones
     * also get a profile row.
     */
    private static void processHttpResponse(Context context, String result, ArrayList<ContentValues> syncedList){

        if(result.equalsIgnoreCase("no contacts found")){
            Logger.logDebug(5,TAG,"result:"+result);
            notifyContactList(context);
        }else {
            ArrayList<String> readRes = null;
            try {
                //read response return by the server
                readRes = JSONReader.readAjuraContacts(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ContentValues[]inSyncRows = new ContentValues[syncedList.size()];

            //search ajura contacts in user contacts
            for(int itr = 0; itr < syncedList.size(); itr++){
                ContentValues currValue = syncedList.get(itr);
                String currContactNo = currValue.getAsString("contact_number");
                boolean flag = false;
                for (int itr2 = 0; itr2 < readRes.size(); itr2++) {
                    // Exact, case-sensitive match against the server's list, unlike the
                    // case-insensitive dedupe check.
                    if (currContactNo.equals(readRes.get(itr2))) {
                        flag = true;
                        break;
                    }
                }

                //if found, send to contact list to update color of the number
                if (flag) {

                    //insert in db
                    currValue.put("is_ajura",1);
                    insertSyncedContactTable(context,currValue);
                    // Broadcasts once per matched number, not once per sync.
                    notifyContactList(context);

                    try {
                        SyncUtils.updateContact(context,currContactNo);
                    }catch (Exception e){
                        Logger.logStackTrace(5,TAG,e);
                    }

                } else {
                    //insert in db
                    currValue.put("is_ajura",0);
                    insertSyncedContactTable(context,currValue);
                }
            }
        }
    }

    //http request to check which contacts are syncd
    public static void syncContacts(Context context){
        // Skips the sync while another one is running, or before the user has an id.
        if(isAjuraUserCalled || AppSharedPreferences.getUserId(context)==null) {
            Logger.logDebug(5, TAG, "Sync already called or user not registered");
            return;
        }
        isAjuraUserCalled = true;
        JSONArray jsonArray = new JSONArray();
        ArrayList<ContentValues> syncedList = new ArrayList<ContentValues>();

        //fetch user contacts and check,which are already synced
        Cursor cursorContacts = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            cursorContacts = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);


            int phoneNoColumn = cursorContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int contactIdColumn = cursorContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);


            if (cursorContacts != null && cursorContacts.getCount() != 0) {
                while (cursorContacts.moveToNext()) {
                    String phoneNo = cursorContacts.getString(phoneNoColumn);
                    String contactId = cursorContacts.getString(contactIdColumn);

                    // Numbers containing * or # are never sent or stored.
                    if (phoneNo.contains("*") || phoneNo.contains("#")) {
                        continue;
                    }

                    //replace all other non number characters
                    String phoneNoAbs = phoneNo.replaceAll("[^+0-9]+", "");

                    // The synced table and the request both use this normalised form, so lookups
                    // must normalise the same way.
                    phoneNoAbs = ContactUtils.getContactAbs(context, phoneNoAbs);
                    Logger.logDebug(5, TAG, "phoneNoAbs:" + phoneNoAbs+"|| Contact Id:"+contactId);

                    // find out if any of the number of this contact is already synced
                    if(isNumberAlreadySynced(context, phoneNoAbs)){
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    values.put("contact_number", phoneNoAbs);
                    values.put("contact_id", contactId);
                    // One entry per phone row: a number shared by two contacts appears here twice
                    // but goes into the request only once.
                    syncedList.add(values);

                    //avoid adding duplicate entry in jsonArray
                    if(!isAlreadInJsonArray(context,jsonArray, phoneNoAbs)) {
                        jsonArray.put(phoneNoAbs); //add in jsonArray
                    }
                }
            }

        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        } finally {

            if (cursorContacts != null) {
                cursorContacts.close();
            }
        }

        //send contacts in JSONObject
        if(jsonArray.length() != 0) {
            Logger.logDebug(5, TAG, "jsonArray is not 0");
            String result = httpRequest(context,jsonArray);
            // A null result means the request failed. The list is still told to refresh.
            if(result != null) {
                processHttpResponse(context, result, syncedList);
            }else{
                //trigger refresh contact list
                notifyContactList(context);
            }
        }else{
            Logger.logDebug(5,TAG,"jsonArray is 0");
        }

        isAjuraUserCalled = false;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Logger.logInfo(5,TAG, "Sync start");
        // just sync contacts in background
        try {
            // Account, extras and provider are unused. Failures are logged and do not reach the
            // framework.
            syncContacts(getContext());
        }catch(Exception e){Logger.logStackTrace(5,TAG,e);}
        Logger.logInfo(5,TAG, "Sync end");

    }
}
