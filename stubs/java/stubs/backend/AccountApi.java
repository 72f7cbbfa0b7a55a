/*
 * Part of the operator-server stand-in: registration (one-time code by "SMS" or call, written to
 * the server log), the account reply, profile and pictures, caller ID, push key, call back,
 * contacts that are subscribers, configuration and versions, support pictures and family sharing.
 */
package stubs.backend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.Req;
import stubs.backend.State.Otp;
import stubs.backend.State.Subscriber;

class AccountApi {

    static Object handle(Req r) throws Exception {
        JSONObject p = r.p;
        Subscriber s = r.sub;
        switch (r.name) {
            case "reqotp":
                return requestOtp(p);
            case "resendotp":
                return resendOtp(p, false);
            case "reqotpcall":
                return resendOtp(p, true);
            case "verifyOtp":
                return verifyOtp(p);
            case "auth":
                return auth(p);
            case "register":
                return s == null ? BackendServer.error(25) : account(s);
            case "switchconfig":
                return switchConfig();
            case "countryList":
                return countryList();
            case "getServicesVersion":
                return serviceVersions();
            case "checkVersion":
                return checkVersion(p);
            case "updateSubscriberDetails":
                s.version = p.optString("version");
                s.operatorId = p.optString("operatorId");
                s.osVersion = p.optString("osVersion");
                return "success";
            case "saveregkey":
                if (p.optString("notificationid").isEmpty()) {
                    return "failure";
                }
                s.pushKey = p.optString("notificationid");
                return "success";
            case "callback":
                return callBack(s, p);
            case "azuracontacts":
                return appContacts(s, p);
            case "updateProfile":
                return updateProfile(s, p);
            case "uploadImage":
                if (r.file == null || r.file.length == 0) {
                    return "fail";
                }
                s.picture = r.file;
                return "success";
            case "fetchImage":
                return s.picture;
            case "deleteImage":
                if (s.picture == null) {
                    return "fail";
                }
                s.picture = null;
                return "success";
            case "uploadChatImage":
                if (r.file == null || r.file.length == 0) {
                    return "fail";
                }
                s.chatImages.add(r.file);
                BackendServer.log("support received picture " + p.optString("gmtTimestamp") + " from +" + s.tnumber);
                return "success";
            case "setCallerId":
                return setCallerId(s, p);
            case "familyDetails":
                return familyDetails(s);
            case "subsFamily":
                return subsFamily(s, p);
            case "deleteFamily":
                JSONObject child = member(s, State.digits(p.optString("subscriberFamily")));
                return BackendServer.error(child != null && s.family.remove(child) ? 0 : 1);
            case "deleteParent":
                Subscriber parent = parentOf(s);
                return BackendServer.error(parent != null && parent.family.remove(member(parent, s.tnumber)) ? 0 : 1);
            default:
                return BackendServer.UNKNOWN;
        }
    }

    private static boolean validNumber(String digits) {
        return digits.length() >= 7 && digits.length() <= 15;
    }

    /** Sends a new code by "SMS": "success", "blocked" after too many requests, "false" for a bad number. */
    private static String requestOtp(JSONObject p) {
        String t = State.digits(p.optString("tnumber"));
        if (!validNumber(t)) {
            return "false";
        }
        Otp otp = State.otps.get(t);
        if (otp == null) {
            otp = new Otp();
            State.otps.put(t, otp);
        }
        if (++otp.requests > Data.intSetting("otp.maxRequests")) {
            return "blocked";
        }
        otp.code = State.newCode();
        otp.attempts = 0;
        otp.countryIso = p.optString("countryISO", null);
        otp.imei = p.optString("imei", "NA");
        BackendServer.log("SMS to +" + t + ": your verification code is " + otp.code);
        return "success";
    }

    /** Sends the code again by SMS, or by a voice call; only for a number that asked for a code. */
    private static String resendOtp(JSONObject p, boolean byCall) {
        String t = State.digits(p.optString("tnumber"));
        Otp otp = State.otps.get(t);
        if (otp == null || otp.code == null) {
            return byCall ? "false" : "failure";
        }
        if (++otp.requests > Data.intSetting("otp.maxRequests")) {
            return "blocked";
        }
        BackendServer.log((byCall ? "voice call to +" : "SMS to +") + t + ": your verification code is " + otp.code);
        return byCall ? "true" : "success";
    }

    /** The auth token when the code matches; "mismatch", then "MAX ATTEMPT REACHED" which ends the code. */
    private static String verifyOtp(JSONObject p) {
        String t = State.digits(p.optString("tnumber"));
        if (!validNumber(t)) {
            return "invalidNumber";
        }
        Otp otp = State.otps.get(t);
        if (otp == null || otp.code == null) {
            return "failure";
        }
        if (!otp.code.equals(p.optString("otp"))) {
            if (++otp.attempts >= Data.intSetting("otp.maxAttempts")) {
                otp.code = null;
                return "MAX ATTEMPT REACHED";
            }
            return "mismatch";
        }
        State.otps.remove(t);
        return State.signIn(t, otp.countryIso, otp.imei).token;
    }

    /** Phone login already verified by the sign-in service: its access token gives an auth token. */
    private static JSONObject auth(JSONObject p) throws Exception {
        String t = State.digits(p.optString("tnumber"));
        if (!validNumber(t) || p.optString("accessToken").isEmpty()) {
            return BackendServer.error(1);
        }
        Subscriber s = State.signIn(t, p.optString("countryISO", null), p.optString("imei", "NA"));
        return BackendServer.error(0).put("authKey", s.token);
    }

    static JSONObject switchConfig() throws Exception {
        return new JSONObject().put("switchIP", Data.setting("sip.host")).put("switchPort", Data.setting("sip.port"));
    }

    /** The account as JSONReader.readSwitchDetailsAndStatus reads it. */
    static JSONObject account(Subscriber s) throws Exception {
        RoamingApi.renewGlobalNumbers(s);
        Map<String, String> country = Data.country(s.countryIso);
        JSONObject a = new JSONObject();
        a.put("switchconfig", switchConfig());
        a.put("status", country != null && Boolean.parseBoolean(country.get("roaming")));
        a.put("countryStatus", country != null && Boolean.parseBoolean(country.get("deviceRoaming")) ? 2 : 1);
        a.put("balance", State.round(s.balance));
        a.put("userPassword", s.password);
        a.put("name", s.name);
        a.put("email", s.email);
        a.put("birthdate", s.birthdate);
        a.put("referralCode", s.referralCode);
        a.put("isDefaultImage", s.picture == null ? 1 : 0);
        a.put("userType", s.userType);
        a.put("uniqueImei", s.uniqueImei);
        JSONArray operators = new JSONArray();
        for (Map<String, String> row : Data.rows("operators.csv", "countryISO", String.valueOf(s.countryIso))) {
            operators.put(row.get("operatorName"));
        }
        // the entry MyProfile selects while the subscriber has chosen none
        if (operators.length() > 0) {
            operators.put("others");
        }
        a.put("showOperator", operators.length() > 0 ? 1 : 0);
        a.put("operatorList", operators);
        a.put("userOperator", s.operator);
        a.put("callerIdStatus", s.callerIdStatus);
        a.put("callerId", s.callerId);
        if (s.did != null || s.deviceRoaming) {
            JSONObject roaming = new JSONObject();
            roaming.put("didNumber", s.did != null ? s.did : s.deviceId);
            roaming.put("destCountry", s.travelIso != null ? s.travelIso : "0");
            roaming.put("destCountryNum2", s.travelNumber != null ? s.travelNumber : "0");
            roaming.put("priority", s.priority);
            a.put(s.did != null ? "roamingbo" : "deviceroamingbo", roaming);
            a.put("ussd", s.ussd);
            a.put("isForwardSuccess", s.forwardSuccess);
            a.put("isDeviceForwardSuccess", s.deviceForwardSuccess);
        }
        JSONArray numbers = new JSONArray();
        for (JSONObject g : s.globalNumbers) {
            numbers.put(g);
        }
        a.put("azuranumberbo", numbers);
        JSONArray callThrough = new JSONArray();
        String access = country != null ? country.get("accessNumber") : "0";
        if (!"0".equals(access) || s.travelDid != null) {
            callThrough.put(new JSONObject().put("didNumber", access));
        }
        if (s.travelDid != null) {
            callThrough.put(new JSONObject().put("didNumber", s.travelDid));
        }
        a.put("callType", new JSONObject().put("callThrough", callThrough));
        JSONArray packs = new JSONArray();
        for (JSONObject pack : RoamingApi.currentRoamingPacks(s)) {
            Map<String, String> rate = Data.row("rates.csv", "countryISO", pack.getString("countryISO"));
            packs.put(new JSONObject().put("packId", pack.get("packId").toString())
                    .put("packName", Data.country(pack.getString("countryISO")).get("name") + (pack.getInt("type") == 1 ? " incoming" : " outgoing"))
                    .put("countryISO", pack.getString("countryISO"))
                    .put("numberPrefix", rate != null ? rate.get("numberPrefix") : "")
                    .put("talkTime", pack.get("talkTime").toString())
                    .put("activationDate", pack.get("activationDate").toString())
                    .put("expirationDate", pack.get("expirationDate").toString())
                    .put("isActivated", pack.getLong("activationDate") <= System.currentTimeMillis() ? "1" : "0"));
        }
        a.put("subsRoamingPack", packs);
        a.put("roamingSchedules", new JSONArray(s.schedules));
        return a;
    }

    private static JSONArray countryList() throws Exception {
        JSONArray list = new JSONArray();
        for (Map<String, String> row : Data.rows("countries.csv")) {
            list.put(new JSONObject().put("countryName", row.get("name")).put("countryISO", row.get("iso"))
                    .put("countryCode", row.get("dialCode")).put("didStatus", Boolean.parseBoolean(row.get("didStatus"))));
        }
        return list;
    }

    private static JSONObject serviceVersions() throws Exception {
        String[] names = {"", "countryRates", "roamingRates", "countryList"};
        JSONArray services = new JSONArray();
        for (int id = 1; id <= 3; id++) {
            services.put(new JSONObject().put("serviceID", id).put("serviceName", names[id])
                    .put("serviceVersion", Long.parseLong(Data.setting("version." + id))));
        }
        return BackendServer.error(0).put("globalServices", services);
    }

    /** The latest version; versioningType 1 when the caller's version is below the oldest allowed, else 2. */
    private static JSONObject checkVersion(JSONObject p) throws Exception {
        boolean tooOld = compareVersions(p.optString("versionId", "0"), Data.setting("app.minVersion")) < 0;
        return new JSONObject().put("version", Data.setting("app.latestVersion")).put("versioningType", tooOld ? 1 : 2);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length ? Integer.parseInt(State.digits(x[i]).isEmpty() ? "0" : State.digits(x[i])) : 0;
            int yi = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (xi != yi) {
                return xi < yi ? -1 : 1;
            }
        }
        return 0;
    }

    /** The server calls the subscriber back and then the destination; only a destination with a rate. */
    private static String callBack(Subscriber s, JSONObject p) {
        String dest = State.digits(p.optString("destnumber"));
        if (!validNumber(dest) || MoneyApi.rateFor(dest) == null || s.balance <= 0) {
            return "failure";
        }
        BackendServer.log("call back: calling +" + s.tnumber + ", then +" + dest);
        return "success";
    }

    /** Which of the sent numbers are subscribers, as they were sent; "no contacts found" for none. */
    private static Object appContacts(Subscriber s, JSONObject p) {
        JSONArray sent = p.optJSONArray("contacts");
        JSONArray found = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            Subscriber other = State.find(sent.optString(i));
            if (other != null && other != s) {
                found.put(sent.optString(i));
            }
        }
        return found.length() == 0 ? "no contacts found" : found;
    }

    private static JSONObject updateProfile(Subscriber s, JSONObject p) throws Exception {
        String email = p.optString("email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.error(33).put("credits", 0);
        }
        Subscriber referrer = null;
        String code = p.optString("referralCode");
        if (!code.isEmpty()) {
            if (p.optInt("referralType", 1) == 2) {
                referrer = State.find(code);
            } else {
                for (Subscriber other : State.subscribers.values()) {
                    if (code.equalsIgnoreCase(other.referralCode)) {
                        referrer = other;
                    }
                }
            }
            if (referrer == null || referrer == s) {
                return BackendServer.error(34).put("credits", 0);
            }
        }
        s.name = p.optString("name");
        s.email = email;
        if (p.has("birthdate")) {
            s.birthdate = p.optString("birthdate");
        }
        if (p.has("subChosenOpId")) {
            s.operator = p.optString("subChosenOpId");
        }
        int credits = 0;
        if (referrer != null && !s.referred) {
            credits = Data.intSetting("referral.credit");
            s.referred = true;
            s.balance += credits;
            referrer.balance += credits;
        }
        return BackendServer.error(0).put("credits", credits);
    }

    /** Own number: "success" at once; a global number of the subscriber: "PENDING" until the operator approves it. */
    private static String setCallerId(Subscriber s, JSONObject p) {
        String id = State.digits(p.optString("callerId"));
        if ("1".equals(p.optString("isGlobalNumber"))) {
            if (RoamingApi.globalNumber(s, id) == null) {
                return "failure";
            }
            if (id.equals(s.callerId) && s.callerIdStatus == 2) {
                return "success";
            }
            s.callerId = id;
            s.callerIdStatus = 1;
            return "PENDING";
        }
        if (!id.equals(s.tnumber)) {
            return "failure";
        }
        s.callerId = null;
        s.callerIdStatus = 0;
        return "success";
    }

    static JSONObject member(Subscriber parent, String child) {
        for (JSONObject m : parent.family) {
            if (m.optString("subscriberFamily").equals(child)) {
                return m;
            }
        }
        return null;
    }

    static Subscriber parentOf(Subscriber child) {
        for (Subscriber other : State.subscribers.values()) {
            if (member(other, child.tnumber) != null) {
                return other;
            }
        }
        return null;
    }

    private static JSONObject familyDetails(Subscriber s) throws Exception {
        JSONObject reply = BackendServer.error(0).put("subsFamilyDetails", new JSONArray(s.family));
        Subscriber parent = parentOf(s);
        if (parent == null) {
            return reply.put("parentNumber", "-1");
        }
        JSONObject self = member(parent, s.tnumber);
        return reply.put("parentNumber", parent.tnumber).put("selfPermissionList", self.getJSONArray("permissionIdList"))
                .put("relationWithParent", self.getInt("relation"));
    }

    /** function 1 adds a member, 2 edits one; error codes as APIErrorCodes names them. */
    private static JSONObject subsFamily(Subscriber s, JSONObject p) throws Exception {
        String childNumber = State.digits(p.optString("subscriberFamily"));
        JSONArray permissions = p.optJSONArray("permissionIdList");
        boolean permissionsValid = permissions != null && permissions.length() > 0;
        for (int i = 0; permissionsValid && i < permissions.length(); i++) {
            permissionsValid = permissions.optInt(i) == 1 || permissions.optInt(i) == 2;
        }
        JSONObject existing = member(s, childNumber);
        if (p.optInt("function") == 2) {
            if (existing == null) {
                return BackendServer.error(1);
            }
            if (!permissionsValid) {
                return BackendServer.error(29);
            }
            existing.put("relation", p.optInt("relation")).put("permissionIdList", permissions);
            return BackendServer.error(0);
        }
        Subscriber child = State.find(childNumber);
        Subscriber myParent = parentOf(s);
        if (child == null) {
            return BackendServer.error(18);
        } else if (child == s) {
            return BackendServer.error(11);
        } else if (myParent == child) {
            return BackendServer.error(31);
        } else if (existing != null) {
            return BackendServer.error(32);
        } else if (parentOf(child) != null) {
            return BackendServer.error(28);
        } else if (!permissionsValid) {
            return BackendServer.error(29);
        } else if (s.family.size() >= Data.intSetting("family.maxChildren")) {
            return BackendServer.error(30);
        }
        s.family.add(new JSONObject().put("subscriberFamily", childNumber).put("permissionIdList", permissions)
                .put("activationTime", System.currentTimeMillis()).put("relation", p.optInt("relation")).put("status", 1));
        BackendServer.log("family: +" + s.tnumber + " added +" + childNumber);
        return BackendServer.error(0);
    }
}
