// Stand-in for Facebook Account Kit's AccountKitCallback (sign-in service; no sign-in here): the
// answer to an Account Kit request.
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
