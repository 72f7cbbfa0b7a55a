/*
 * Part of the operator-server stand-in: what the operator's SIP switch decides, from this server's
 * state. The pjsua2 stand-in (stubs/java/org/pjsip/pjsua2), which has no network, asks it in process
 * for each REGISTER, each outgoing INVITE and each call's end. The switch's address is
 * sip:<sip.host>:<sip.port> of stubs/data/settings.properties, the one provisioning hands out.
 */
package stubs.backend;

import java.util.Map;

public class SipSwitch {

    /**
     * A REGISTER is answered 200 (true) when it is sent to the switch with the SIP user name (the
     * subscriber's number) and the password this server issued to that subscriber; else 403 (false).
     */
    public static boolean register(String registrar, String user, String password) {
        synchronized (State.class) {
            State.Subscriber s = State.find(user);
            boolean ok = registrar.equals("sip:" + Data.setting("sip.host") + ":" + Data.setting("sip.port"))
                    && s != null && s.password.equals(password);
            BackendServer.log("switch: REGISTER " + user + " at " + registrar + " -> " + (ok ? "200" : "403"));
            return ok;
        }
    }

    /**
     * The rate per minute of a call from a subscriber to what it dialled (the GSM and PING markers
     * left out), when there is one and the balance covers a minute of it; else null, and the switch
     * refuses the call. The subscriber's own voicemail box (VM<serial>P<number>) costs nothing.
     */
    public static Double callRate(String user, String dialled) {
        synchronized (State.class) {
            State.Subscriber s = State.find(user);
            Double rate = null;
            if (s != null && dialled.startsWith("VM") && State.digits(dialled.substring(dialled.indexOf('P') + 1)).equals(s.tnumber)) {
                rate = 0.0;
            } else if (s != null) {
                Map<String, String> row = MoneyApi.rateFor(State.digits(dialled));
                rate = row == null ? null : Double.parseDouble(row.get("ratePerMin"));
            }
            if (rate != null && s.balance < rate) {
                rate = null;
            }
            BackendServer.log("switch: INVITE " + user + " to " + dialled + " -> " + (rate != null ? "rate " + rate : "refused"));
            return rate;
        }
    }

    /** An answered call has ended: the subscriber is charged its started minutes at the call's rate. */
    public static void charge(String user, double rate, long millis) {
        synchronized (State.class) {
            State.Subscriber s = State.find(user);
            long minutes = (millis + 59999) / 60000;
            s.balance = State.round(s.balance - rate * minutes);
            BackendServer.log("switch: call of " + user + " ended after " + millis + " ms: " + minutes + " min at " + rate
                    + ", balance " + State.money(s.balance));
        }
    }
}
