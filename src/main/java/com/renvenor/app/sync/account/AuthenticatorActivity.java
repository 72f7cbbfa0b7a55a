/*
 * Adds the sync account without showing any UI and returns its name, type and token as the
 * authenticator result. onCreate builds the result intent, registers the account, enables
 * automatic contacts sync and then finishes.
 */
package com.renvenor.app.sync.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;

import com.renvenor.app.Utility.Logger;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private AccountManager mAccountManager;

    private static final String TAG ="AuthenticatorActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logInfo(5, TAG, "oncreate");
        //Create the result intent
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, AccountGeneral.ACCOUNT_NAME);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE);
        intent.putExtra(AccountManager.KEY_AUTHTOKEN,  AccountGeneral.ACCOUNT_TOKEN);
        //Create our account object
        Account account = new Account(AccountGeneral.ACCOUNT_NAME, AccountGeneral.ACCOUNT_TYPE);
        //Get the AccountManager
        mAccountManager = AccountManager.get(this);
        //Add our new account created with AccountManager
        mAccountManager.addAccountExplicitly(account, null, null);
        // The addAccountExplicitly result is ignored, so sync is enabled even when the account
        // already existed.
        ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
        //Finish the activity.
        setAccountAuthenticatorResult(intent.getExtras());
        // The extras were passed to setAccountAuthenticatorResult just above, and finish()
        // delivers them to the waiting AccountManager response. Finishing without a stored result
        // would report a cancellation instead.
        setResult(RESULT_OK, intent);
        finish();
    }
}
