// Stand-in for Facebook Account Kit's AccountKitActivity (sign-in service; no sign-in here): the
// login screen. No one can sign in here, so it finishes at once with a cancelled login result
// under the extra "account_kit_log_in_result".
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION =
            "AccountKitActivity.AccountKitConfiguration";

    private static final String LOGIN_RESULT = "account_kit_log_in_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(LOGIN_RESULT, new AccountKitLoginResult(true));
        setResult(RESULT_CANCELED, data);
        finish();
    }

    public enum ResponseType {
        TOKEN
    }
}
