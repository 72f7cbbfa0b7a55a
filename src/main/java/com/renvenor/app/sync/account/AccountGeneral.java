/*
 * Holds the sync account's name, type, token and token-type labels, and creates that account.
 * addAccount registers the account with AccountManager. Only when the account was newly added does
 * it turn on automatic sync for the contacts authority and trigger a refresh through SyncUtils.
 */
package com.renvenor.app.sync.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

import com.renvenor.app.Utility.Logger;
import com.renvenor.app.sync.syncadapter.SyncUtils;

/**
 * Inner data (tokens, account names, etc...).
 */
public class AccountGeneral {
    private static final String TAG ="Account General";

    /**
     * Account name
     */
    public static final String ACCOUNT_NAME = "RenveNor";

    /**
     * Account auth token
     */
    public static final String ACCOUNT_TOKEN = "YOUR_ACCOUNT_TOKEN";
    /**
     * Account type id
     */
    public static final String ACCOUNT_TYPE = "com.renvenor.app.network.sync.syncadapter";

    /**
     * Auth token types
     */
    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to a Sample account";

    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to a Sample account";

    /**
     * Returns a new Account on each call. Account equality compares name and type, so every result
     * refers to the same account.
     */
    public static Account GetAccount() {
        return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
    }

    public static void addAccount(Context context) {
        try {
            boolean result;
            Account account = GetAccount();
            AccountManager accountManager = AccountManager.get(context);
            // Returns false when the account already exists, so the sync setup below runs only on
            // first creation; no password or extras are stored.
            result = accountManager.addAccountExplicitly(account, null, null);
            Logger.logDebug(5,TAG,"Account created:" + result);
            if (result) {
                ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
            }
            if (result) {
                SyncUtils.TriggerRefresh();
            }
        } catch (Exception e) {
            Logger.logStackTrace(5,TAG,e);
        }

    }
}
