/*
 * Authenticates the app's sync account type for AccountManager. Adding an account returns an
 * intent to SubscriptionActivity only while no user id is stored, and returns null otherwise.
 * Token requests answer with the account name and type but no token string, and features are
 * always reported absent. Property editing throws, and the remaining operations return null or
 * defer to the base class.
 */
package com.renvenor.app.sync.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.subscription.SubscriptionActivity;

public class Authenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    private static final String TAG ="Authenticator";


    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Bundle reply = null;
        // With a stored user id the reply stays null and no activity is launched; without one,
        // AccountManager receives KEY_INTENT pointing at SubscriptionActivity.
        if(AppSharedPreferences.getUserId(mContext)==null) {

            Logger.logInfo(5, TAG, "addAccount");
            final Intent intent = new Intent(mContext, SubscriptionActivity.class);
            reply = new Bundle();
            reply.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return reply;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Logger.logInfo(5, TAG, "confirmCredentials");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Logger.logInfo(5, TAG, "editProperties");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        Logger.logInfo(5, TAG, "getAccountRemovalAllowed");
        // Defers to the base class, which allows removal by default.
        return super.getAccountRemovalAllowed(response, account);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Logger.logInfo(5, TAG, "getAuthToken");
        //Create our new AuthenticationToken which is just a Bundle

        final Bundle authToken = new Bundle();
        // The bundle carries only the name and type, and KEY_AUTHTOKEN is never set. The type is
        // always AccountGeneral.ACCOUNT_TYPE, whatever account.type holds.
        authToken.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        authToken.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE);
        return authToken;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Logger.logInfo(5, TAG, "getAuthTokenLabel");
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Logger.logInfo(5, TAG, "hasFeatures");
        final Bundle result = new Bundle();
        // Every requested feature set is answered as unsupported.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Logger.logInfo(5, TAG, "updateCredentials");
        return null;
    }

}
