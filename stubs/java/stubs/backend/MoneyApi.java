/*
 * Part of the operator-server stand-in: balance, credit transfers, out-call packages with renewal,
 * mobile top-up, reward points (daily check-in, redeem) and call rates. Every charge is taken from
 * the subscriber's balance.
 */
package stubs.backend;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.Req;
import stubs.backend.State.Subscriber;

class MoneyApi {

    static final long DAY = 24L * 60 * 60 * 1000;

    static Object handle(Req r) throws Exception {
        JSONObject p = r.p;
        Subscriber s = r.sub;
        switch (r.name) {
            case "getbalance":
                return BackendServer.error(0).put("balance", State.money(s.balance));
            case "transferCredit":
                return transfer(s, p);
            case "fetchTransferHistory":
                return transferHistory(s);
            case "getPopularOutPack":
                return outPacks("popular", "true", "");
            case "getOutPack":
                return outPacks("countryISO", String.valueOf(r.arg), "[]");
            case "buyOutPack":
                return buyOutPack(s, p);
            case "getSubOutPack":
                renewOutPacks(s);
                return s.outPacks.isEmpty() ? "[]" : new JSONArray(s.outPacks);
            case "renewOutPack":
                return renewOutPack(s, p);
            case "updateRenewStatus":
                JSONObject pack = outPack(s, p.optLong("packId"));
                if (pack == null) {
                    return "failure";
                }
                pack.put("autorenewal", !pack.getBoolean("autorenewal"));
                return "success";
            case "getMtuOperator":
                return mtuOperator(p);
            case "mobiletopup":
                return topUp(s, p);
            case "getFreeCredits":
                return BackendServer.error(0).put("rewardPoints", s.rewardPoints)
                        .put("timeToDailyCheckIn", hoursToCheckIn(s)).put("minPointsToRedeem", Data.intSetting("checkin.minPoints"));
            case "dailyCheckIn":
                if (hoursToCheckIn(s) != 0) {
                    return BackendServer.error(1);
                }
                s.lastCheckInDay = State.day(System.currentTimeMillis());
                s.rewardPoints += Data.intSetting("checkin.points");
                return BackendServer.error(0).put("credits", Data.intSetting("checkin.points"));
            case "redeemCredits":
                return redeem(s, p);
            case "countryrate":
                return outgoingRates();
            case "roamingRates":
                return roamingRates();
            case "getDestNumberCost":
                Map<String, String> rate = rateFor(State.digits(p.optString("destNum")));
                return rate == null ? BackendServer.error(1) : BackendServer.error(0).put("rate", Double.parseDouble(rate.get("ratePerMin")));
            default:
                return BackendServer.UNKNOWN;
        }
    }

    /** errorCode 0 moved, 25 the receiver is not a subscriber, 1 a bad amount or too little balance. */
    private static JSONObject transfer(Subscriber s, JSONObject p) throws Exception {
        Subscriber receiver = State.find(p.optString("receiverNumber"));
        if (receiver == null) {
            return BackendServer.error(25);
        }
        double amount;
        try {
            amount = Double.parseDouble(p.optString("amount"));
        } catch (NumberFormatException e) {
            return BackendServer.error(1);
        }
        if (receiver == s || amount < 1 || amount > s.balance) {
            return BackendServer.error(1);
        }
        s.balance = State.round(s.balance - amount);
        receiver.balance = State.round(receiver.balance + amount);
        String id = State.newTransactionId("TR");
        State.transfers.add(new JSONObject().put("payerNumber", s.tnumber).put("receiverNumber", receiver.tnumber)
                .put("transactionId", id).put("amount", State.money(amount)).put("remarks", p.optString("remarks"))
                .put("transactionDatetime", System.currentTimeMillis()).put("transactionStatus", 1));
        return BackendServer.error(0).put("transactionId", id);
    }

    private static JSONObject transferHistory(Subscriber s) throws Exception {
        JSONArray paid = new JSONArray();
        JSONArray received = new JSONArray();
        for (JSONObject t : State.transfers) {
            if (t.getString("payerNumber").equals(s.tnumber)) {
                paid.put(t);
            }
            if (t.getString("receiverNumber").equals(s.tnumber)) {
                received.put(t);
            }
        }
        return BackendServer.error(0).put("amountPaidBo", paid).put("amountReceivedBo", received);
    }

    private static JSONObject packOf(Map<String, String> row) throws Exception {
        JSONObject pack = new JSONObject().put("packId", Long.parseLong(row.get("packId"))).put("packName", row.get("packName"))
                .put("countryISO", row.get("countryISO")).put("validity", Integer.parseInt(row.get("validity")))
                .put("buyingPrice", Double.parseDouble(row.get("buyingPrice"))).put("unlimited", Boolean.parseBoolean(row.get("unlimited")));
        if (!row.get("exceptionText").isEmpty()) {
            pack.put("exceptionText", row.get("exceptionText"));
        }
        return pack;
    }

    private static Object outPacks(String column, String value, String none) throws Exception {
        JSONArray packs = new JSONArray();
        for (Map<String, String> row : Data.rows("outcall_packs.csv", column, value)) {
            packs.put(packOf(row));
        }
        return packs.length() == 0 ? none : packs;
    }

    static JSONObject outPack(Subscriber s, long packId) {
        for (JSONObject pack : s.outPacks) {
            if (pack.optLong("packId") == packId) {
                return pack;
            }
        }
        return null;
    }

    /** Packs past their expiry renew themselves while auto-renew is on and the balance pays; others end. */
    static void renewOutPacks(Subscriber s) throws Exception {
        long now = System.currentTimeMillis();
        for (Iterator<JSONObject> it = s.outPacks.iterator(); it.hasNext(); ) {
            JSONObject pack = it.next();
            while (pack.getLong("expirationDate") <= now && pack.getBoolean("autorenewal") && s.balance >= pack.getDouble("buyingPrice")) {
                s.balance = State.round(s.balance - pack.getDouble("buyingPrice"));
                pack.put("expirationDate", pack.getLong("expirationDate") + pack.getInt("validity") * DAY);
            }
            if (pack.getLong("expirationDate") <= now) {
                it.remove();
            }
        }
    }

    private static String buyOutPack(Subscriber s, JSONObject p) throws Exception {
        Map<String, String> row = Data.row("outcall_packs.csv", "packId", p.optString("packId"));
        if (row == null) {
            return "failure";
        }
        renewOutPacks(s);
        JSONObject pack = packOf(row);
        if (outPack(s, pack.getLong("packId")) != null) {
            return "ALREADY EXIST";
        }
        if (s.balance < pack.getDouble("buyingPrice")) {
            return "INSUFFICIENT BALANCE";
        }
        if (pack.getBoolean("unlimited")) {
            // a new unlimited pack takes the place of any held for the same country
            for (Iterator<JSONObject> it = s.outPacks.iterator(); it.hasNext(); ) {
                JSONObject held = it.next();
                if (held.getString("countryISO").equals(pack.getString("countryISO"))) {
                    it.remove();
                }
            }
        }
        long now = System.currentTimeMillis();
        s.balance = State.round(s.balance - pack.getDouble("buyingPrice"));
        s.outPacks.add(pack.put("activationDate", now).put("expirationDate", now + pack.getInt("validity") * DAY)
                .put("autorenewal", true).put("displayAutorenewable", true)
                .put("availableTalktime", Integer.parseInt(row.get("talktime"))));
        return "success";
    }

    private static String renewOutPack(Subscriber s, JSONObject p) throws Exception {
        renewOutPacks(s);
        JSONObject pack = outPack(s, p.optLong("packId"));
        if (pack == null) {
            return "failure";
        }
        if (s.balance < pack.getDouble("buyingPrice")) {
            return "INSUFFICIENT BALANCE";
        }
        s.balance = State.round(s.balance - pack.getDouble("buyingPrice"));
        pack.put("expirationDate", pack.getLong("expirationDate") + pack.getInt("validity") * DAY);
        return "success";
    }

    /** The operator row serving a number: by the country's dialling code and the number's prefix. */
    private static Map<String, String> operatorOf(String countryCode, String number) {
        String code = State.digits(countryCode);
        String national = State.digits(number).replaceFirst("^0+", "");
        if (national.startsWith(code) && national.length() > code.length() + 6) {
            national = national.substring(code.length());
        }
        for (Map<String, String> country : Data.rows("countries.csv", "dialCode", code)) {
            for (Map<String, String> row : Data.rows("operators.csv", "countryISO", country.get("iso"))) {
                if (national.startsWith(row.get("prefix"))) {
                    return row;
                }
            }
        }
        return null;
    }

    /** priceMap: top-up amount in the operator's currency to what it costs from the balance. */
    private static JSONObject priceMap(Map<String, String> operator) throws Exception {
        JSONObject prices = new JSONObject();
        for (String pair : operator.get("priceMap").split(" ")) {
            String[] kv = pair.split("=");
            prices.put(kv[0], kv[1]);
        }
        return prices;
    }

    private static JSONObject mtuOperator(JSONObject p) throws Exception {
        Map<String, String> operator = operatorOf(p.optString("countryCode"), p.optString("rechnum"));
        if (operator == null) {
            return new JSONObject().put("operator", JSONObject.NULL).put("operatorName", JSONObject.NULL)
                    .put("priceMap", JSONObject.NULL).put("currency", JSONObject.NULL);
        }
        return new JSONObject().put("operator", operator.get("operatorId")).put("operatorName", operator.get("operatorName"))
                .put("priceMap", priceMap(operator).toString()).put("currency", operator.get("currency"));
    }

    /**
     * messageStatus "1" recharged, "0" failed (unknown operator or amount), "2" too little balance,
     * "3" the number is not the operator's, "4" over the daily limit. A transaction id sent again
     * gets its first answer.
     */
    private static JSONObject topUp(Subscriber s, JSONObject p) throws Exception {
        String transactionId = p.optString("transactionID");
        JSONObject done = s.topups.get(transactionId);
        if (done != null) {
            return done.getJSONObject("reply");
        }
        Map<String, String> operator = null;
        for (Map<String, String> row : Data.rows("operators.csv", "operatorId", p.optString("operator"))) {
            operator = row;
        }
        String price = operator == null ? null : priceMap(operator).optString(p.optString("amount"), null);
        double cost = price == null ? 0 : Double.parseDouble(price);
        double spentToday = 0;
        for (JSONObject t : s.topups.values()) {
            if (t.getString("day").equals(State.day(System.currentTimeMillis()))) {
                spentToday += t.getDouble("charged");
            }
        }
        String status;
        if (price == null) {
            status = "0";
        } else if (operatorOf(p.optString("countryCode"), p.optString("rechnum")) != operator) {
            status = "3";
        } else if (spentToday + cost > Data.moneySetting("mtu.dailyLimit")) {
            status = "4";
        } else if (s.balance < cost) {
            status = "2";
        } else {
            status = "1";
            s.balance = State.round(s.balance - cost);
            BackendServer.log("top-up: " + p.optString("amount") + " " + operator.get("currency") + " to " + p.optString("rechnum")
                    + " (" + operator.get("operatorName") + ")");
        }
        double charged = status.equals("1") ? cost : 0;
        JSONObject reply = new JSONObject().put("transactionID", transactionId).put("amountCharged", State.money(charged))
                .put("messageStatus", status);
        s.topups.put(transactionId, new JSONObject().put("reply", reply).put("day", State.day(System.currentTimeMillis())).put("charged", charged));
        return reply;
    }

    /** 0 when a check-in is due (none yet today), else the whole hours left until midnight. */
    private static int hoursToCheckIn(Subscriber s) {
        if (!State.day(System.currentTimeMillis()).equals(s.lastCheckInDay)) {
            return 0;
        }
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return (int) Math.ceil((midnight.getTimeInMillis() - System.currentTimeMillis()) / 3600000.0);
    }

    private static JSONObject redeem(Subscriber s, JSONObject p) throws Exception {
        int points = p.optInt("rewardPoints");
        if (points < Data.intSetting("checkin.minPoints") || points > s.rewardPoints) {
            return BackendServer.error(1);
        }
        double credit = points * Data.moneySetting("checkin.pointValue");
        s.rewardPoints -= points;
        s.balance = State.round(s.balance + credit);
        return BackendServer.error(0).put("redeemedBalance", State.money(credit));
    }

    private static JSONArray outgoingRates() throws Exception {
        JSONArray rates = new JSONArray();
        for (Map<String, String> row : Data.rows("rates.csv")) {
            rates.put(new JSONObject(row));
        }
        return rates;
    }

    private static JSONArray roamingRates() throws Exception {
        JSONArray rates = new JSONArray();
        for (Map<String, String> row : Data.rows("roaming_rates.csv")) {
            double normal = Double.parseDouble(row.get("normalRoamingRates"));
            double ours = Double.parseDouble(row.get("ajuraRoamingRates"));
            rates.put(new JSONObject(row).put("costSaved", State.money((normal - ours) / normal * 100)));
        }
        return rates;
    }

    /** The rate whose number prefix is the longest prefix of the number, leaving out unavailable ones. */
    static Map<String, String> rateFor(String number) {
        Map<String, String> best = null;
        for (Map<String, String> row : Data.rows("rates.csv")) {
            String prefix = row.get("numberPrefix");
            if (!number.isEmpty() && number.startsWith(prefix) && !row.get("ratePerMin").equals("-1")
                    && (best == null || prefix.length() > best.get("numberPrefix").length())) {
                best = row;
            }
        }
        return best;
    }
}
