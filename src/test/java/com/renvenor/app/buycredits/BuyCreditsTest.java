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

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Buy credits: the payment page opened with the user's data; the payment page (the billing
 * stand-in, stubs.backend.Payment) answers unpaid through the page's JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BuyCreditsTest.PostingWebView.class)
public class BuyCreditsTest {

    private static final String PAYMENT_URL = "https://payment.example/";

    /**
     * The host's WebView, which renders no page: it posts what the app posts to the page's server,
     * keeps the page, and makes the calls of the app's bridge that the page names.
     */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;
        String page;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(postData);
                }
                try (Scanner in = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")
                        .useDelimiter("\\A")) {
                    page = in.hasNext() ? in.next() : "";
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        /** The user taps through the page: each bridge call it names (Android.name('arg', ...)) is made in order; the calls. */
        List<String> tapThrough() throws Exception {
            Object bridge = getJavascriptInterface("Android");
            List<String> calls = new ArrayList<>();
            Matcher call = Pattern.compile("Android\\.(\\w+)\\(([^)]*)\\)").matcher(page);
            while (call.find()) {
                String[] args = call.group(2).isEmpty() ? new String[0] : call.group(2).replace("'", "").split(",\\s*");
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(call.group(1)) && method.getParameterCount() == args.length) {
                        method.invoke(bridge, (Object[]) args);
                    }
                }
                calls.add(call.group(1) + "(" + String.join(", ", args) + ")");
            }
            return calls;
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
    public void paymentPageGetsTheUserAndTheBillingStandInAnswersUnpaid() throws Exception {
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

        // the billing stand-in's page: 5 dollars by card, answered unpaid, then the user taps done
        assertEquals(Arrays.asList("startPayment(5, card)", "onFailed(5)", "done()"), page.tapThrough());
        assertTrue(buy.isFinishing());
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
