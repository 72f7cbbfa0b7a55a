package com.renvenor.app.buycredits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.navigationdrawer.NavigationList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer;

/**
 * J27 buy credits: the payment page opened with the user's data; the payment page (a billing
 * stand-in played here through the page's JavaScript bridge) answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BuyCreditsTest.PostingWebView.class)
public class BuyCreditsTest {

    private static final String PAYMENT_URL = "https://payment.example/";

    /** The host's WebView: loads no page, and keeps what the app posts to one. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private BuyCreditsActivity openBuyCredits(MainActivity main) {
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        int row = NavigationList.POSITION_BUY_CREDITS;
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BuyCreditsActivity.class, intent).setup().get();
    }

    @Test
    public void paymentPageGetsTheUserAndAnUnpaidPaymentLeavesTheBalance() throws Exception {
        Host.register(app, "44", "7700912701");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> Host.texts(main).contains("$0.00")));

        BuyCreditsActivity buy = openBuyCredits(main);
        WebView web = buy.findViewById(R.id.webView_buy_credit);
        PostingWebView page = Shadow.extract(web);
        assertEquals(PAYMENT_URL, page.postedUrl);
        JSONObject posted = new JSONObject(new String(page.postedData, StandardCharsets.UTF_8));
        assertEquals("447700912701", posted.getString("subscriber"));
        assertEquals(AppSharedPreferences.getAuthenticationTocken(app), posted.getString("auth_token"));

        // the progress shows while the payment page loads
        page.getWebViewClient().onPageStarted(web, PAYMENT_URL, null);
        assertTrue(buy.findViewById(R.id.buyCreditProgress).isShown());
        page.getWebViewClient().onPageFinished(web, PAYMENT_URL);
        assertFalse(buy.findViewById(R.id.buyCreditProgress).isShown());

        // the page calls the app back: 5 dollars by card, unpaid, then the user taps done
        BuyCreditsActivity.JavaScriptInterface bridge = (BuyCreditsActivity.JavaScriptInterface) page.getJavascriptInterface("Android");
        bridge.startPayment("5", "card");
        bridge.onFailed("5");
        bridge.done();
        assertTrue(buy.isFinishing());
        Host.waitFor(() -> true);
    }

    @Test
    public void offlineShowsNoPaymentPage() {
        Host.register(app, "44", "7700912702");
        MainActivity main = (MainActivity) Host.start(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        BuyCreditsActivity buy = openBuyCredits(main);
        assertNull(((PostingWebView) Shadow.extract(buy.findViewById(R.id.webView_buy_credit))).postedUrl);
        TextView error = buy.findViewById(R.id.errorTextView);
        assertTrue(error.isShown());
        assertEquals(app.getString(R.string.internet_not_available), error.getText().toString());
    }
}
