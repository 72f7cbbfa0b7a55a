/*
 * Part of the operator-server stand-in: roaming by call forwarding to a DID (setup charge, DID and
 * forwarding code, travelling number, call priority), roaming through a GSM device, roaming
 * packages, roaming reminders, and global numbers.
 */
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.Req;
import stubs.backend.State.Subscriber;

class RoamingApi {

    static Object handle(Req r) throws Exception {
        JSONObject p = r.p;
        Subscriber s = r.sub;
        String did = State.digits(p.optString("did"));
        switch (r.name) {
            case "setupcharge":
                return new JSONObject().put("setupcharge", State.money(s.hadRoaming ? Data.moneySetting("roaming.setupCharge") : 0))
                        .put("status", s.hadRoaming ? 2 : 0);
            case "subscriberoaming":
                return "3".equals(p.optString("serviceid")) ? subscribeDevice(s, p) : subscribeRoaming(s);
            case "validatefwding":
                if (s.did == null || !s.did.equals(did)) {
                    return "UNSUBSCRIBE";
                }
                BackendServer.log("test call to +" + s.tnumber + " reached DID +" + s.did);
                s.forwardSuccess = 1;
                return "true";
            case "unsubscribe":
                return unsubscribe(s, did);
            case "updatetcnumber":
                return travelNumber(s, p, did);
            case "priority":
                if (roamingDid(s, did)) {
                    s.priority = p.optInt("priority");
                    return "success";
                }
                JSONObject number = globalNumber(s, did);
                if (number == null) {
                    return "UNSUBSCRIBE";
                }
                number.put("priority", p.optInt("priority"));
                return "success";
            case "packInfo":
                JSONArray packs = new JSONArray();
                for (Map<String, String> row : Data.rows("roaming_packs.csv", "countryISO", Data.iso3(p.optString("countryISO")))) {
                    packs.put(roamingPack(row));
                }
                return packs.length() == 0 ? "[]" : packs;
            case "getUserPack":
                return userPacks(s);
            case "choosepack":
                return choosePack(s, p);
            case "scheduleRoaming":
                return schedule(s, p);
            case "fetchDeviceInfo":
                Map<String, String> country = Data.country(s.countryIso);
                if (country == null || !Boolean.parseBoolean(country.get("deviceRoaming"))) {
                    return new JSONObject().put("status", "failure");
                }
                if (s.deviceId == null) {
                    s.deviceId = State.newNumber(country.get("dialCode"));
                    s.devicePassword = State.secret(10);
                }
                return new JSONObject().put("status", "success").put("userName", s.deviceId).put("password", s.devicePassword);
            case "sendEmail":
                String email = p.optString("email");
                if (s.deviceId == null) {
                    return "failure";
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return "INVALID";
                }
                BackendServer.log("e-mail to " + email + ": GSM device settings: user " + s.deviceId + ", password "
                        + s.devicePassword + ", server " + Data.setting("sip.host") + ":" + Data.setting("sip.port"));
                return "success";
            case "verifyDevice":
                return s.deviceId != null && s.deviceId.equals(p.optString("subscriberUserId")) ? "true" : "false";
            case "verifyDeviceFwding":
                if (!s.deviceRoaming || !s.deviceId.equals(p.optString("subscriberUserId"))) {
                    return "false";
                }
                BackendServer.log("test call to +" + s.deviceSim + " reached device " + s.deviceId);
                s.deviceForwardSuccess = 1;
                return "true";
            case "getGlobalPackage":
                JSONArray globalPacks = new JSONArray();
                for (Map<String, String> row : Data.rows("global_packs.csv", "countryISO", Data.iso3(String.valueOf(r.arg)))) {
                    globalPacks.put(new JSONObject().put("daysValid", row.get("daysValid")).put("charge", row.get("charge"))
                            .put("isAddressRequired", Integer.parseInt(row.get("isAddressRequired"))));
                }
                return globalPacks.length() == 0 ? "[]" : globalPacks;
            case "subscribeazura":
                return subscribeGlobalNumber(s, p);
            default:
                return BackendServer.UNKNOWN;
        }
    }

    static boolean roamingDid(Subscriber s, String did) {
        return (s.did != null && s.did.equals(did)) || (s.deviceRoaming && did.equals(s.deviceId));
    }

    static JSONObject globalNumber(Subscriber s, String did) {
        for (JSONObject g : s.globalNumbers) {
            if (g.optString("didNumber").equals(did)) {
                return g;
            }
        }
        return null;
    }

    /** A DID in the home country and the code that forwards the subscriber's calls to it; the first setup is free. */
    private static Object subscribeRoaming(Subscriber s) throws Exception {
        Map<String, String> country = Data.country(s.countryIso);
        if (country == null || !Boolean.parseBoolean(country.get("roaming"))) {
            return "{}";
        }
        if (s.did == null) {
            double charge = s.hadRoaming ? Data.moneySetting("roaming.setupCharge") : 0;
            if (s.balance < charge) {
                return "{}";
            }
            s.balance = State.round(s.balance - charge);
            s.did = State.newNumber(country.get("dialCode"));
            s.ussd = "**21*+" + s.did + "#";
            s.hadRoaming = true;
            s.forwardSuccess = 0;
            s.priority = 0;
        }
        return new JSONObject().put("did", s.did).put("ussd", s.ussd);
    }

    private static JSONObject subscribeDevice(Subscriber s, JSONObject p) throws Exception {
        String sim = State.digits(p.optString("gsmDeviceSim"));
        if (s.deviceId == null || sim.length() < 7) {
            return new JSONObject().put("status", "failure");
        }
        s.deviceRoaming = true;
        s.deviceSim = sim;
        s.deviceForwardSuccess = 0;
        return new JSONObject().put("status", "success");
    }

    private static String unsubscribe(Subscriber s, String did) {
        if (roamingDid(s, did)) {
            if (did.equals(s.did)) {
                s.did = null;
                s.ussd = null;
                s.forwardSuccess = 0;
            } else {
                s.deviceRoaming = false;
                s.deviceSim = null;
                s.deviceForwardSuccess = 0;
            }
            s.travelNumber = null;
            s.travelIso = null;
            s.travelDid = null;
            s.priority = 0;
            return "success";
        }
        JSONObject number = globalNumber(s, did);
        if (number == null) {
            return "failed";
        }
        s.globalNumbers.remove(number);
        if (did.equals(s.callerId)) {
            s.callerId = null;
            s.callerIdStatus = 0;
        }
        return "success";
    }

    /**
     * serviceid 2 sets a global number's forwarding number ("1", "-1"). Otherwise it sets the
     * roaming travelling number and answers the call-through DID of that country, "0" when the
     * country has none, "1" when the number is removed (tcnumber 0), "UNSUBSCRIBE" without roaming.
     */
    private static String travelNumber(Subscriber s, JSONObject p, String did) throws Exception {
        String number = State.digits(p.optString("tcnumber"));
        if (p.optInt("serviceid") == 2) {
            JSONObject g = globalNumber(s, did);
            if (g == null || number.length() < 7) {
                return "-1";
            }
            g.put("destCountryNum2", number);
            g.put("priority", p.optInt("priority"));
            return "1";
        }
        if (!roamingDid(s, did)) {
            return "UNSUBSCRIBE";
        }
        if (number.equals("0")) {
            s.travelNumber = null;
            s.travelIso = null;
            s.travelDid = null;
            s.priority = 0;
            return "1";
        }
        if (number.length() < 7) {
            return "-1";
        }
        Map<String, String> country = Data.country(p.optString("countryISO"));
        if (country == null) {
            country = Data.countryOfNumber(number);
        }
        if (!number.equals(s.travelNumber) || s.travelIso == null || country == null || !country.get("iso").equals(s.travelIso)) {
            s.travelDid = country != null && Boolean.parseBoolean(country.get("didStatus")) ? State.newNumber(country.get("dialCode")) : null;
        }
        s.travelNumber = number;
        s.travelIso = country != null ? country.get("iso") : p.optString("countryISO");
        s.priority = p.optInt("priority", 1);
        return s.travelDid != null ? s.travelDid : "0";
    }

    static JSONObject roamingPack(Map<String, String> row) throws Exception {
        return new JSONObject().put("packId", Long.parseLong(row.get("packId"))).put("countryISO", row.get("countryISO"))
                .put("talkTime", Integer.parseInt(row.get("talkTime"))).put("buyingPrice", Double.parseDouble(row.get("buyingPrice")))
                .put("validity", Integer.parseInt(row.get("validity"))).put("type", Integer.parseInt(row.get("type")));
    }

    /** The roaming packs not yet expired (expired ones are dropped). */
    static List<JSONObject> currentRoamingPacks(Subscriber s) throws Exception {
        for (Iterator<JSONObject> it = s.roamingPacks.iterator(); it.hasNext(); ) {
            if (it.next().getLong("expirationDate") <= System.currentTimeMillis()) {
                it.remove();
            }
        }
        return s.roamingPacks;
    }

    private static JSONObject userPacks(Subscriber s) throws Exception {
        List<JSONObject> current = currentRoamingPacks(s);
        JSONObject reply = new JSONObject().put("currentPacks", new JSONArray(current));
        JSONObject incoming = packOfType(current, 1);
        if (incoming != null && packOfType(current, 2) == null) {
            JSONArray upsell = new JSONArray();
            for (Map<String, String> row : Data.rows("roaming_packs.csv", "countryISO", incoming.getString("countryISO"))) {
                if (row.get("type").equals("2")) {
                    upsell.put(roamingPack(row));
                }
            }
            reply.put("upsellPacks", upsell);
        }
        return reply;
    }

    private static JSONObject packOfType(List<JSONObject> packs, int type) {
        for (JSONObject pack : packs) {
            if (pack.optInt("type") == type) {
                return pack;
            }
        }
        return null;
    }

    /** userTask choose (new packs from a date), upsell (add the outgoing pack), extend (more days); price is per day. */
    private static String choosePack(Subscriber s, JSONObject p) throws Exception {
        if (s.did == null && !s.deviceRoaming) {
            return "UNSUBSCRIBE";
        }
        String task = p.optString("userTask");
        List<JSONObject> current = currentRoamingPacks(s);
        List<JSONObject> chosen = new ArrayList<>();
        JSONArray ids = p.optJSONArray("packs");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Map<String, String> row = Data.row("roaming_packs.csv", "packId", ids.optString(i));
            if (row == null) {
                return "FAIL";
            }
            chosen.add(roamingPack(row));
        }
        int days = 0;
        try {
            days = Integer.parseInt(p.optString("daysValid"));
        } catch (NumberFormatException e) {
            // stays 0
        }
        long now = System.currentTimeMillis();
        double cost = 0;
        if (task.equals("choose") && !chosen.isEmpty() && days > 0) {
            long activation = p.optLong("activationDate", now);
            for (JSONObject pack : chosen) {
                cost += pack.getDouble("buyingPrice") * days;
                pack.put("activationDate", activation).put("expirationDate", activation + days * MoneyApi.DAY);
            }
        } else if (task.equals("upsell") && !chosen.isEmpty() && packOfType(current, 1) != null) {
            // the pack for its own validity, as the app quotes it: validity times the price per day
            long from = Math.max(now, packOfType(current, 1).getLong("activationDate"));
            for (JSONObject pack : chosen) {
                cost += pack.getDouble("buyingPrice") * pack.getInt("validity");
                pack.put("activationDate", from).put("expirationDate", from + pack.getInt("validity") * MoneyApi.DAY);
            }
            chosen.addAll(0, current);
        } else if (task.equals("extend") && !current.isEmpty() && days > 0) {
            for (JSONObject pack : current) {
                cost += pack.getDouble("buyingPrice") * days;
            }
            if (s.balance >= cost) {
                for (JSONObject pack : current) {
                    pack.put("expirationDate", pack.getLong("expirationDate") + days * MoneyApi.DAY);
                }
            }
            chosen = new ArrayList<>(current);
        } else {
            return "FAIL";
        }
        if (s.balance < cost) {
            return "INSUFFICIENT_BALANCE";
        }
        s.balance = State.round(s.balance - cost);
        s.roamingPacks.clear();
        s.roamingPacks.addAll(chosen);
        return "SUCCESS";
    }

    /** deleteSchedule 1 removes a reminder time, 0 adds one (replacing oldTime when given); "fail" when not found or past. */
    private static String schedule(Subscriber s, JSONObject p) {
        long time = p.optLong("scheduleTime");
        if ("1".equals(p.optString("deleteSchedule"))) {
            return s.schedules.remove(time) ? "success" : "fail";
        }
        if (time <= System.currentTimeMillis()) {
            return "fail";
        }
        if (p.has("oldTime") && !s.schedules.remove(p.optLong("oldTime"))) {
            return "fail";
        }
        if (!s.schedules.contains(time)) {
            s.schedules.add(time);
        }
        return "success";
    }

    private static Object subscribeGlobalNumber(Subscriber s, JSONObject p) throws Exception {
        Map<String, String> pack = null;
        for (Map<String, String> row : Data.rows("global_packs.csv", "countryISO", Data.iso3(p.optString("countryISO")))) {
            if (row.get("daysValid").equals(p.optString("daysValid"))) {
                pack = row;
            }
        }
        Map<String, String> country = Data.country(p.optString("countryISO"));
        if (pack == null || country == null || s.balance < Double.parseDouble(pack.get("charge"))) {
            return "{}";
        }
        int days = Integer.parseInt(pack.get("daysValid"));
        s.balance = State.round(s.balance - Double.parseDouble(pack.get("charge")));
        JSONObject number = new JSONObject().put("didNumber", State.newNumber(country.get("dialCode")))
                .put("destCountry", country.get("iso")).put("destCountryNum2", s.tnumber)
                .put("renewalDate", State.day(System.currentTimeMillis() + days * MoneyApi.DAY)).put("priority", 0)
                .put("daysValid", days).put("charge", Double.parseDouble(pack.get("charge")));
        s.globalNumbers.add(number);
        return new JSONObject().put("didNumber", number.getString("didNumber")).put("renewalDate", number.getString("renewalDate"));
    }

    /** Global numbers past their renewal date renew from the balance for another period, or end. */
    static void renewGlobalNumbers(Subscriber s) throws Exception {
        String today = State.day(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (Iterator<JSONObject> it = s.globalNumbers.iterator(); it.hasNext(); ) {
            JSONObject g = it.next();
            while (g.getString("renewalDate").compareTo(today) < 0 && s.balance >= g.getDouble("charge")) {
                s.balance = State.round(s.balance - g.getDouble("charge"));
                g.put("renewalDate", State.day(format.parse(g.getString("renewalDate")).getTime() + g.getInt("daysValid") * MoneyApi.DAY));
            }
            if (g.getString("renewalDate").compareTo(today) < 0) {
                it.remove();
            }
        }
    }
}
