// Stand-in for Facebook Account Kit's AccountKit (sign-in service; no sign-in here): no user is
// ever signed in, so asking for the current account answers with an error.
package com.facebook.accountkit;

public final class AccountKit {

    private AccountKit() {
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED,
                "No user is signed in with Account Kit."));
    }
}
