/*
 * Part of the operator-server stand-in: its state. Subscribers by number (tnumber) with what the
 * server keeps for each, the one-time codes in flight, credit transfers, and the counter new
 * numbers (DIDs, device ids) are taken from. Seeded from stubs/data/subscribers.csv.
 */
package stubs.backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class State {

    static final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
    static final Map<String, Otp> otps = new HashMap<>();
    /** Credit transfers: payerNumber, receiverNumber, transactionId, amount, remarks, transactionDatetime, transactionStatus. */
    static final List<JSONObject> transfers = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static long nextNumber = 5000001;
    private static long nextTransaction = 1;

    static class Otp {
        String code;
        int attempts;
        int requests;
        String countryIso;
        String imei;
    }

    static class Subscriber {
        String tnumber, countryIso, token, password, imei, operatorId, version, osVersion, pushKey;
        double balance;
        int userType, uniqueImei;
        String name, email, birthdate, operator, referralCode;
        boolean referred;
        byte[] picture;
        final List<byte[]> chatImages = new ArrayList<>();
        String callerId;
        int callerIdStatus;
        // roaming by call forwarding to a DID
        String did, ussd, travelNumber, travelIso, travelDid;
        int priority, forwardSuccess;
        boolean hadRoaming;
        // roaming through a GSM device
        String deviceId, devicePassword, deviceSim;
        boolean deviceRoaming;
        int deviceForwardSuccess;
        final List<JSONObject> roamingPacks = new ArrayList<>();
        final List<Long> schedules = new ArrayList<>();
        /** Global numbers: didNumber, destCountry, destCountryNum2, renewalDate, priority, daysValid, charge. */
        final List<JSONObject> globalNumbers = new ArrayList<>();
        /** Out-call packs: the data row plus activationDate, expirationDate, autorenewal, availableTalktime. */
        final List<JSONObject> outPacks = new ArrayList<>();
        /** Family members: subscriberFamily, permissionIdList, activationTime, relation, status. */
        final List<JSONObject> family = new ArrayList<>();
        /** Top-up replies by the app's transaction id, with the day and amount charged. */
        final Map<String, JSONObject> topups = new LinkedHashMap<>();
        int rewardPoints;
        String lastCheckInDay;
    }

    static {
        for (Map<String, String> row : Data.rows("subscribers.csv")) {
            Subscriber s = create(row.get("tnumber"), null, "NA");
            s.name = row.get("name");
            s.email = row.get("email").isEmpty() ? null : row.get("email");
            s.balance = Double.parseDouble(row.get("balance"));
            s.userType = 0;
        }
    }

    /** Only the digits of a number: "+44 7700-900001" gives "447700900001". */
    static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    static Subscriber find(String number) {
        return subscribers.get(digits(number));
    }

    private static Subscriber create(String tnumber, String countryIso, String imei) {
        Subscriber s = new Subscriber();
        s.tnumber = tnumber;
        Map<String, String> country = Data.countryOfNumber(tnumber);
        s.countryIso = country != null ? country.get("iso") : countryIso;
        s.password = secret(12);
        s.referralCode = "RN" + secret(6).toUpperCase(Locale.US);
        s.userType = 1;
        s.uniqueImei = imei != null && !imei.equals("NA") && !imeiKnown(imei) ? 1 : 0;
        s.imei = imei;
        if (s.uniqueImei == 1) {
            s.balance = Data.moneySetting("signup.freeCredit");
        }
        subscribers.put(tnumber, s);
        return s;
    }

    private static boolean imeiKnown(String imei) {
        for (Subscriber other : subscribers.values()) {
            if (imei.equals(other.imei)) {
                return true;
            }
        }
        return false;
    }

    /** A verified number signs in: its account is made on first sign-in, and it gets a new token. */
    static Subscriber signIn(String tnumber, String countryIso, String imei) {
        Subscriber s = subscribers.get(tnumber);
        if (s == null) {
            s = create(tnumber, countryIso, imei);
        } else {
            s.userType = 0;
            if (imei != null) {
                s.imei = imei;
            }
        }
        s.token = secret(32);
        return s;
    }

    static String secret(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String newCode() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    /** A new number in the country with this dialling code, for a DID or a device. */
    static String newNumber(String dialCode) {
        return dialCode + "50" + (nextNumber++);
    }

    static String newTransactionId(String prefix) {
        return prefix + (nextTransaction++);
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static double round(double amount) {
        return Math.round(amount * 10000) / 10000.0;
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
