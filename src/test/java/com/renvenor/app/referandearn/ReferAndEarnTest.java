package com.renvenor.app.referandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.faq.FaqFragment;
import com.renvenor.app.navigationdrawer.NavigationList;
import com.renvenor.app.webtask.APIConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Refer and earn and FAQ, from their drawer rows. */
@RunWith(RobolectricTestRunner.class)
public class ReferAndEarnTest {

    /** The next activity the screen started that is of the given kind (permission requests and the like skipped). */
    static Intent started(Activity activity, String action, Class<?> component) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (component != null ? intent.getComponent() != null && component.getName().equals(intent.getComponent().getClassName())
                    : action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("nothing started for " + (component != null ? component : action));
    }

    @Test
    public void referralCodeOfTheAccountIsSharedAndFaqPageShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.register(app, "44", "7700932001");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        main.onNavigationDrawerItemSelected(NavigationList.POSITION_REFER_AND_EARN);
        Activity refer = Robolectric.buildActivity(ReferAndEarnActivity.class, started(main, null, ReferAndEarnActivity.class)).setup().get();

        // the code is the account's, as the server holds it
        String code = Host.account().getString("referralCode");
        assertTrue(Host.texts(refer).contains(code));
        refer.findViewById(R.id.shareReferral).performClick();
        Intent share = started(refer, Intent.ACTION_CHOOSER, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(" " + code + " "));
        refer.findViewById(R.id.knowMore).performClick();
        assertEquals(APIConstants.URL_KNOW_MORE, started(refer, Intent.ACTION_VIEW, null).getDataString());

        main.onNavigationDrawerItemSelected(NavigationList.POSITION_FAQ);
        main.getSupportFragmentManager().executePendingTransactions();
        FaqFragment faq = (FaqFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(faq);
        WebView page = faq.getView().findViewById(R.id.faqWebView);
        assertEquals(FaqFragment.URL_FAQ, shadowOf(page).getLastLoadedUrl());
    }
}
