/*
 * Stand-in for the payment page BuyCreditsActivity posts to: POST https://payment.example/ with the
 * subscriber's number and auth token as JSON ({"subscriber", "auth_token"}), served on port 443 beside
 * the weather service. A subscriber whose token is the one this server issued gets the page; any
 * other post gets an error page. Billing is not rebuilt: the page offers one amount by card, and the
 * payment answers unpaid. The page speaks to the app through the calls its JavaScript bridge offers
 * (Android.startPayment, Android.onFailed, Android.done), named plainly in its buttons, in order.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import stubs.backend.BackendServer.Req;

class Payment implements HttpHandler {

    /** The amount the page offers, in US dollars. */
    static final String AMOUNT = "5";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/") || !ex.getRequestMethod().equals("POST")) {
            BackendServer.send(ex, BackendServer.UNKNOWN);
            return;
        }
        Req r = new Req();
        String subscriber;
        boolean signedIn;
        try {
            BackendServer.readParameters(ex, r);
        } catch (Exception e) {
            BackendServer.log("payment: unreadable post: " + e);
        }
        synchronized (State.class) {
            State.Subscriber s = State.find(r.p.optString("subscriber"));
            subscriber = s == null ? null : s.tnumber;
            signedIn = s != null && s.token != null && s.token.equals(r.p.optString("auth_token", null));
        }
        BackendServer.log("payment page for " + r.p.optString("subscriber") + " -> " + (signedIn ? "page, unpaid" : "error page"));
        String page = signedIn
                ? "<!DOCTYPE html>\n<html><body>\n<h1>Buy credits</h1>\n<p>+" + subscriber + "</p>\n"
                + "<button onclick=\"Android.startPayment('" + AMOUNT + "', 'card'); Android.onFailed('" + AMOUNT + "')\">"
                + "Pay US$" + AMOUNT + " by card</button>\n"
                + "<button onclick=\"Android.done()\">Done</button>\n</body></html>\n"
                : "<!DOCTYPE html>\n<html><body>\n<h1>Not signed in</h1>\n"
                + "<p>Open Buy credits again from the app.</p>\n</body></html>\n";
        BackendServer.send(ex, signedIn ? 200 : 403, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
