/*
 * Turns the JSON text of web responses into the app's model objects: country lists, call and
 * roaming rates, family members, switch details, packs, version info, top-up operators and balance
 * transfer history. Every method is static and works only on its input string, except the shared
 * logging TAG. Keys that a method treats as required are read with the throwing org.json getters,
 * so a missing or mistyped key ends the call with JSONException and discards any partial result.
 * Optional keys are wrapped in try/catch blocks that log the stack trace and keep a default of
 * null, 0 or false. readSwitchDetailsAndStatus and getOperatorList also have side effects: they
 * write operator, caller ID and device roaming flags through AppSharedPreferences and store the
 * operator list through ProfileUtils.
 */
package com.renvenor.app.webtask;

import android.content.Context;

import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.ajuranumber.AjuraGlobalNumberPackage;
import com.renvenor.app.ajuranumber.AjuraNumberModel;
import com.renvenor.app.balancetransfer.BalanceTransferModel;
import com.renvenor.app.checkrates.OutgoingRatesModel;
import com.renvenor.app.checkrates.RoamingRatesModel;
import com.renvenor.app.familysharing.FamilyMemberModel;
import com.renvenor.app.mtu.MTUGetOperator;
import com.renvenor.app.mtu.MTUResponse;
import com.renvenor.app.myprofile.ProfileUtils;
import com.renvenor.app.outcallpackages.OutcallPackageModel;
import com.renvenor.app.roaming.RoamingModel;
import com.renvenor.app.roamingpackage.RoamingPackageModel;
import com.renvenor.app.subscription.Country;
import com.renvenor.app.subscription.ResponseAccountCreate;
import com.renvenor.app.subscription.SwitchDetail;
import com.renvenor.app.versionupdates.NewVersion;
import com.renvenor.app.versionupdates.ServiceVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONReader {

	private final static String TAG = "JSONReader";

	/**
	 * Builds an MTUResponse from three required keys, transactionID, amountCharged and
	 * messageStatus, all read as text. Each value is logged right after it is read, so a response
	 * that lacks amountCharged still logs the transaction ID before the JSONException ends the
	 * call.
	 */
	public static MTUResponse checkMTUResponse(String result)
			throws JSONException {

		JSONObject jObject = new JSONObject(result);
		String transactionId = jObject.getString("transactionID");
		Logger.logDebug(5, TAG, "Transaction ID : "
				+ transactionId);
		String chargedAmount = jObject.getString("amountCharged");
		Logger.logDebug(5, TAG, "Charged Amount : "
				+ chargedAmount);
		String message = jObject.getString("messageStatus");
		Logger.logDebug(5, TAG, "Message : "
				+ message);

		MTUResponse response = new MTUResponse(transactionId, chargedAmount,
				message);

		return response;
	}

	/**
	 * Expects a top-level JSON array of country objects and keeps array order. An empty array "[]"
	 * gives an empty list. A missing key in any element throws, and the countries already read are
	 * lost with it.
	 */
	public static ArrayList<Country> fetchMainCountryList(String result)
			throws JSONException {

		ArrayList<Country> countryList = new ArrayList<Country>();
		Country mainCountryModel = null;

		JSONArray jsonArray = new JSONArray(result);
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String countryName = jsonObject.getString("countryName");
				String countryISO = jsonObject.getString("countryISO");
				String countryCode3Digit = jsonObject.getString("countryCode");
				// The boolean didStatus is folded into the int flag that the Country constructor
				// takes: true becomes 1 and false stays 0.
				boolean isDidAvailable = jsonObject.getBoolean("didStatus");
				int didStatus = 0;
				if (isDidAvailable) {
					didStatus = 1;
				}
				mainCountryModel = new Country(countryName, countryISO,
						countryCode3Digit, didStatus);
				countryList.add(mainCountryModel);
			}

		}
		return countryList;
	}

	/**
	 * All six fields are read with getString, so numeric values such as ratePerMin reach the model
	 * as their text form, for example 0.05 as "0.05". The list keeps server order, and a missing
	 * key in any element aborts the whole parse.
	 */
	public static ArrayList<OutgoingRatesModel> fetchOutgoingRatesFromRemote(
			String result) throws JSONException {

		ArrayList<OutgoingRatesModel> outgoingRateList = new ArrayList<OutgoingRatesModel>();
		OutgoingRatesModel outgoingRatesModel = null;

		JSONArray jsonArray = new JSONArray(result);
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String destination = jsonObject.getString("destinationName");
				String calltype = jsonObject.getString("callType");
				String costPerMinute = jsonObject.getString("ratePerMin");
				String destAccessCode = jsonObject.getString("numberPrefix");
				String rateStatus = jsonObject.getString("rateStatus");
				String countryISO = jsonObject.getString("countryISO");
				outgoingRatesModel = new OutgoingRatesModel(destination,
						calltype, costPerMinute, destAccessCode, rateStatus,
						countryISO);
				outgoingRateList.add(outgoingRatesModel);
			}
		}
		return outgoingRateList;
	}

	/**
	 * Follows the same pattern as the outgoing rates, one RoamingRatesModel per array element in
	 * server order. Every field is read as text, and every one of the six keys must be present in
	 * every element.
	 */
	public static ArrayList<RoamingRatesModel> fetchRoamingRatesFromRemote(
			String result) throws JSONException {

		/*
		 * [{"ajuraRoamingRates":"0.055","costSaved":"50.56","countryISO":"af",
		 * "countryName":"Afghanistan", "normalRoamingRates":"0.061",
		 * "type":"MTU"
		 */

		ArrayList<RoamingRatesModel> roamingRateList = new ArrayList<RoamingRatesModel>();
		RoamingRatesModel roamingRatesModel = null;

		JSONArray jsonArray = new JSONArray(result);
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String countryName = jsonObject.getString("countryName");
				String type = jsonObject.getString("type");
				String normalRoamingRates = jsonObject
						.getString("normalRoamingRates");
				String ajuraRoamingRates = jsonObject
						.getString("ajuraRoamingRates");
				String costSaved = jsonObject.getString("costSaved");
				String countryISO = jsonObject.getString("countryISO");

				roamingRatesModel = new RoamingRatesModel(countryName, type,
						normalRoamingRates, ajuraRoamingRates, costSaved,
						countryISO);
				roamingRateList.add(roamingRatesModel);
			}
		}
		return roamingRateList;
	}

	/**
	 * Reads only errorCode from a JSON object. The initial 0 is either overwritten or the call
	 * throws, so a missing key is never reported as code 0. getInt also accepts a numeric string
	 * such as "3".
	 */
	public static int getErrorCode(String result) throws JSONException {
		int errorCode = 0;
		JSONObject jObject = new JSONObject(result);
		errorCode = jObject.getInt("errorCode");
		return errorCode;
	}

	/**
	 * The family entries sit under the subsFamilyDetails array of an outer object. A response
	 * without that array throws before any member is built.
	 */
	public static ArrayList<FamilyMemberModel> getFamilyList(String result)
			throws JSONException {
		ArrayList<FamilyMemberModel> familyList = new ArrayList<FamilyMemberModel>();
		FamilyMemberModel familyMember = null;

		JSONObject jObject = new JSONObject(result);
		JSONArray jsonArray = jObject.getJSONArray("subsFamilyDetails");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String childDid = object.getString("subscriberFamily");
				JSONArray jsonPermission = object
						.getJSONArray("permissionIdList");
				// Copies permissionIdList into an int array of the same length. For example [2,5]
				// becomes {2,5}, and an empty list gives a zero-length array, not null.
				int[] permission = new int[jsonPermission.length()];
				for (int j = 0; j < jsonPermission.length(); j++) {
					permission[j] = jsonPermission.getInt(j);
				}
				long activationTime = object.getLong("activationTime");
				int relationId = object.getInt("relation");
				int status = object.getInt("status");

				familyMember = new FamilyMemberModel(childDid, permission,
						activationTime, relationId, status);
				familyList.add(familyMember);
			}
		}

		return familyList;
	}

	/**
	 * Returns null when parentNumber equals "-1" (compared ignoring case), so callers must check
	 * for null. Otherwise it builds a model from the parent number, the selfPermissionList ids and
	 * relationWithParent, and a missing key among these throws.
	 */
	public static FamilyMemberModel getParentInfo(String result)
			throws JSONException {
		FamilyMemberModel parentData = null;
		JSONObject jObject = new JSONObject(result);

		String parentDid = jObject.getString("parentNumber");
		if (parentDid.equalsIgnoreCase("-1")) {
			// user is a parent
		} else {
			JSONArray permissionIds = jObject
					.getJSONArray("selfPermissionList");
			int[] permissionIntIds = new int[permissionIds.length()];
			for (int i = 0; i < permissionIds.length(); i++) {
				permissionIntIds[i] = permissionIds.getInt(i);
			}
			int relationWithParent = jObject.getInt("relationWithParent");
			parentData = new FamilyMemberModel(parentDid, permissionIntIds,
					relationWithParent);
		}
		return parentData;
	}

	/**
	 * The port arrives as text and is converted with Integer.parseInt, so "5060" becomes 5060.
	 * Non-numeric text throws NumberFormatException, which is unchecked and is not covered by the
	 * declared JSONException.
	 */
	public static SwitchDetail getSwitchInfo(String result)
			throws JSONException {
		String switchIp = null;
		int switchPort = 0;
		JSONObject jObject = new JSONObject(result);
		switchIp = jObject.getString("switchIP");
		String port = jObject.getString("switchPort");
		switchPort = Integer.parseInt(port);
		Logger.logInfo(5, TAG, "Switch IP:" + switchIp);
		Logger.logInfo(5, TAG, "Switch port:" + switchPort);

		SwitchDetail detail = new SwitchDetail(switchIp, switchPort);
		return detail;
	}

	/**
	 * Each element gives one RoamingPackageModel. packId is read as a long, and buyingPrice is
	 * read as a double and narrowed to float, so 2 becomes 2.0f. All six keys are required in
	 * every element.
	 */
	public static ArrayList<RoamingPackageModel> getIncomingPackInfoList(
			String incomingPackList) throws JSONException {

		/*
		 * {"buyingPrice":2,"validity":30,"talkTime":20
		 * ,"countryISO":"IN","packId":100,"type":0}
		 */

		ArrayList<RoamingPackageModel> incomingPackInfoList = new ArrayList<RoamingPackageModel>();
		RoamingPackageModel incomingPackInfo = null;

		JSONArray jsonArray = new JSONArray(incomingPackList);
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				long packId = jsonObject.getLong("packId");
				String countryIso = jsonObject.getString("countryISO");
				int talktime = jsonObject.getInt("talkTime");
				float buyingPrice = (float) jsonObject.getDouble("buyingPrice");
				int validity = jsonObject.getInt("validity");
				int type = jsonObject.getInt("type");

				incomingPackInfo = new RoamingPackageModel(packId, countryIso,
						talktime, buyingPrice, validity, type);
				incomingPackInfoList.add(incomingPackInfo);
			}
		}
		return incomingPackInfoList;
	}

	/**
	 * Both fields of each package stay text. The resulting list is in the reverse of server order.
	 */
	public static ArrayList<AjuraGlobalNumberPackage> getGlobalPackList(
			String globalPackList) throws JSONException {
		AjuraGlobalNumberPackage globalPackItem = null;
		ArrayList<AjuraGlobalNumberPackage> globalPackList2 = new ArrayList<AjuraGlobalNumberPackage>();

		JSONArray jsonArray = new JSONArray(globalPackList);
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String daysValid = jsonObject.getString("daysValid");
				String charge = jsonObject.getString("charge");

				globalPackItem = new AjuraGlobalNumberPackage(daysValid, charge);
				globalPackList2.add(globalPackItem);
			}
			// Reversal happens after the loop, so a server array [a, b, c] is returned as [c, b,
			// a].
			Collections.reverse(globalPackList2);
		}
		return globalPackList2;
	}

	/**
	 * Looks only at the first array element. An empty array makes getJSONObject(0) throw
	 * JSONException. Only an isAddressRequired value of exactly 1 gives true; 0, 2 or any other
	 * number gives false.
	 */
	public static boolean isDocRequiredInGlobalPack(String result)
			throws JSONException {
		boolean isDocRequired = false;
		JSONArray jsonArray = new JSONArray(result);
		if (jsonArray != null) {
			JSONObject jObject = jsonArray.getJSONObject(0);
			int isRequired = jObject.getInt("isAddressRequired");
			if (isRequired == 1) {
				isDocRequired = true;
			}
		}
		return isDocRequired;
	}

	/**
	 * Logs the whole raw response before parsing it. Elements are read with getString, so a
	 * numeric entry such as 123 is returned as the text "123". Array order is kept.
	 */
	public static ArrayList<String> readAjuraContacts(String result)
			throws JSONException {
		Logger.logDebug(5, TAG, result);
		ArrayList<String> ajuraNum = new ArrayList<String>();
		JSONArray jArray = new JSONArray(result);
		for (int i = 0; i < jArray.length(); i++) {
			String number = jArray.getString(i);
			ajuraNum.add(number);
		}
		return ajuraNum;
	}

	/**
	 * Pairs the version text with the versioningType number, which is passed to NewVersion as its
	 * policy. Both keys are required.
	 */
	public static NewVersion getNewVersionDetails(String result)
			throws JSONException {

		JSONObject jObject = new JSONObject(result);
		String version = jObject.getString("version");
		int policy = jObject.getInt("versioningType");
		NewVersion newVersion = new NewVersion(version, policy);
		return newVersion;
	}

	/**
	 * The services sit under a required globalServices array. serviceID and serviceVersion are
	 * read as longs and serviceName as text, in array order.
	 */
	public static List<ServiceVersion> getServiceVersions(String result)
			throws JSONException {
		List<ServiceVersion> serviceVersionList = new ArrayList<ServiceVersion>();

		JSONObject jObject = new JSONObject(result);
		JSONArray jArray = jObject.getJSONArray("globalServices");
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObject2 = jArray.getJSONObject(i);
			long serviceId = jObject2.getLong("serviceID");
			String serviceName = jObject2.getString("serviceName");
			long version = jObject2.getLong("serviceVersion");
			ServiceVersion serviceVersion = new ServiceVersion(serviceId,
					serviceName, version);
			serviceVersionList.add(serviceVersion);
		}

		return serviceVersionList;
	}

	/**
	 * Splits one combined account response into a ResponseAccountCreate. Along the way it saves
	 * operator, caller ID and device roaming state to preferences. At top level only switchconfig,
	 * status, countryStatus and balance are required; almost every other key has its own try/catch
	 * with a default. Preferences are written partway through, so they stay written if a later
	 * required read, such as a key inside the roaming object, throws.
	 */
	public static ResponseAccountCreate readSwitchDetailsAndStatus(
			Context context, String result) throws JSONException {

		// Json Object for Switch Details (IP & PORT)
		JSONObject mainObject = new JSONObject(result);

		// Read without a catch, so a response lacking switchconfig aborts before any preference is
		// written.
		JSONObject switchObject = mainObject.getJSONObject("switchconfig");

		// Json Array for Global number also called ajuraNumberModels
		JSONArray ajuraNumberArray = null;
		try {
			// Optional array. When it is absent the variable stays null, the loop further down is
			// skipped, and the response gets an empty number list rather than null.
			ajuraNumberArray = mainObject.getJSONArray("azuranumberbo");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		// Json Object for Roaming Details
		JSONObject roamingObject = null;
		try {
			roamingObject = mainObject.getJSONObject("roamingbo");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		// deviceroamingbo is consulted only when roamingbo is absent. If both are present,
		// roamingbo wins.
		if (roamingObject == null) {
			try {
				roamingObject = mainObject.getJSONObject("deviceroamingbo");
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}
		}

		// Json Object for Call Type

		JSONObject callTypeObject = null;
		try {
			callTypeObject = mainObject.getJSONObject("callType");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		// Switch Details
		String switchIp = null, switchPortString = null;
		int switchPort = 0;

		switchIp = switchObject.getString("switchIP");
		switchPortString = switchObject.getString("switchPort");
		// The same text-to-int port conversion as getSwitchInfo. Non-numeric text throws
		// NumberFormatException.
		switchPort = Integer.parseInt(switchPortString);
		Logger.logDebug(5, TAG, "switchIp:" + switchIp);
		Logger.logDebug(5, TAG, "switchPort:" + switchPort);

		SwitchDetail detail = new SwitchDetail(switchIp, switchPort);

		boolean roamingAvailability = false;

		// The top-level status boolean becomes the roaming availability passed to the response
		// constructor.
		roamingAvailability = mainObject.getBoolean("status");
		Logger.logDebug(5, TAG, "roamingAvailability:" + roamingAvailability);

		int isDeviceRoamingAvailability = mainObject.getInt("countryStatus");
		Logger.logDebug(5, TAG, "deviceStatus:" + isDeviceRoamingAvailability);
		// Only countryStatus 2 writes true. Any other value writes nothing, so a true saved by an
		// earlier response is not cleared here.
		if (isDeviceRoamingAvailability == 2) {
			AppSharedPreferences.saveRoamingDeviceAvailablity(context, true);
		}

		float balance = 0F;
		balance = (float) mainObject.getDouble("balance");
		Logger.logDebug(5, TAG, "balance:" + balance);

		String password = null;
		try {
			// password and the profile fields after it are optional and stay null when absent. A
			// JSON null read through getString comes back as the text "null", which the setters
			// further down filter out.
			password = mainObject.getString("userPassword");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		String name = null;
		try {
			name = mainObject.getString("name");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		String email = null;
		try {
			email = mainObject.getString("email");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		String birthdate = null;
		try {
			birthdate = mainObject.getString("birthdate");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		String referralCode = null;
		try {
			referralCode = mainObject.getString("referralCode");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		int isDefaultImageInt = 0;
		try {
			isDefaultImageInt = mainObject.getInt("isDefaultImage");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		int userType = 0;
		try {
			userType = mainObject.getInt("userType");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		int uniqueImei = 0;
		try {
			uniqueImei = mainObject.getInt("uniqueImei");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		boolean isDefaultImage = false;
		// Only an isDefaultImage value of 1 sets the flag. A missing key or any other number
		// leaves it false.
		if (isDefaultImageInt == 1) {
			isDefaultImage = true;
		}

		int showOperator = 0;
		try {
			// A missing showOperator leaves 0, and that 0 is still saved below, so each call
			// overwrites the stored operator status.
			showOperator = mainObject.getInt("showOperator");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		// Save operator status
		AppSharedPreferences.saveShowOperatorStatus(context, showOperator);

		if (showOperator != 0) {
			String userOperator = null;
			try {
				userOperator = mainObject.getString("userOperator");
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}

			// Skips both a missing key (null) and a JSON null (the text "null"), which leaves any
			// previously saved operator in place.
			if (userOperator != null && !userOperator.equalsIgnoreCase("null")) {

				AppSharedPreferences.saveUserOperator(context, userOperator);
			}

			try {
				// The array is fully copied before the insert, so a bad element aborts the insert
				// and none of the list is stored. An empty array stores nothing.
				JSONArray operatorListArray = mainObject
						.getJSONArray("operatorList");
				int operatorListSize = operatorListArray.length();
				if (operatorListSize > 0) {
					String operatorList[] = new String[operatorListSize];
					for (int i = 0; i < operatorListSize; i++) {
						operatorList[i] = operatorListArray.getString(i);
					}
					ProfileUtils.insertMobileOperatorList(context,
							operatorList);
				}
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}
		}

		// Caller Id
		int callerIdStatus = 0;
		String callerId = null;
		try {
			// Both values share one try. If callerIdStatus is missing, callerId is never read and
			// the status stays 0. If only callerId is missing, the status keeps its value and
			// callerId stays null.
			callerIdStatus = mainObject.getInt("callerIdStatus");
			callerId = mainObject.getString("callerId");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		// A status of 0 clears the saved caller ID by storing null. Any nonzero status stores
		// callerId, which can itself be null in the case described above.
		if (callerIdStatus == 0) {
			AppSharedPreferences.saveUserCallerID(context, null);
		} else {
			AppSharedPreferences.saveUserCallerID(context, callerId);
		}

		// Save callerId permission status
		AppSharedPreferences.saveCallerIdStatus(context, callerIdStatus);

		// The constructor takes the switch detail, roaming flag, balance and password. The profile
		// fields that follow are applied only when present and not the text "null", so absent ones
		// keep the object's defaults.
		ResponseAccountCreate responseAccountCreate = new ResponseAccountCreate(
				detail, roamingAvailability, balance, password);
		if (name != null && !name.equalsIgnoreCase("null")) {
			responseAccountCreate.setUserName(name);
		}
		if (email != null && !email.equalsIgnoreCase("null")) {
			responseAccountCreate.setUserEmail(email);
		}
		if (birthdate != null && !birthdate.equalsIgnoreCase("null")) {
			responseAccountCreate.setUserBirthdate(birthdate);
		}
		if (referralCode != null && !referralCode.equalsIgnoreCase("null")) {
			responseAccountCreate.setReferralCode(referralCode);
		}
		responseAccountCreate.setIsDefaultImage(isDefaultImage);
		responseAccountCreate.setUserType(userType);
		responseAccountCreate.setUniqueImei(uniqueImei);

		// Roaming Details
		RoamingModel roamingModel = null;
		if (roamingObject != null) {
			// Once a roaming object exists, its didNumber, destCountry, destCountryNum2 and
			// priority are required. A missing one throws after the preferences above have already
			// been saved.
			String ajuraNumber = roamingObject.getString("didNumber");
			String countryIso = roamingObject.getString("destCountry");
			String forwardNumber = roamingObject.getString("destCountryNum2");
			int priority = roamingObject.getInt("priority");

			String ussd = null;
			try {
				// ussd and the forward-success flags are read from the top-level object, not from
				// the roaming object.
				ussd = mainObject.getString("ussd");
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}
			int isSuccess = 0;
			try {
				isSuccess = mainObject.getInt("isForwardSuccess");
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}
			// Falls back to isDeviceForwardSuccess when isForwardSuccess is 0 or missing. For
			// example, isForwardSuccess 0 with isDeviceForwardSuccess 1 gives 1.
			if (isSuccess == 0) {
				try {
					isSuccess = mainObject.getInt("isDeviceForwardSuccess");
				} catch (Exception e) {
					Logger.logStackTrace(5, TAG, e);
				}
			}

			Logger.logDebug(5, TAG, "ussd:" + ussd);
			Logger.logDebug(5, TAG, "didNumber:" + ajuraNumber);
			Logger.logDebug(5, TAG, "destCountryIso:" + countryIso);
			Logger.logDebug(5, TAG, "destCountryNumber:" + forwardNumber);
			Logger.logDebug(5, TAG, "priority:" + priority);

			roamingModel = new RoamingModel(ajuraNumber, countryIso,
					forwardNumber, priority, ussd, isSuccess);
		}

		// roamingModel is null when neither roaming object was present.
		responseAccountCreate.setRoamingModel(roamingModel);

		// AjuraNumber
		ArrayList<AjuraNumberModel> ajuraNumberList = new ArrayList<AjuraNumberModel>();
		if (ajuraNumberArray != null) {
			for (int i = 0; i < ajuraNumberArray.length(); i++) {
				// Each element is cast directly to JSONObject, so a non-object entry throws
				// ClassCastException rather than JSONException. All five keys are required per
				// entry.
				JSONObject ajuraNumberObject = (JSONObject) ajuraNumberArray
						.get(i);
				String ajuraNumber = ajuraNumberObject.getString("didNumber");
				String countryIso = ajuraNumberObject.getString("destCountry");
				String forwardNumber = ajuraNumberObject
						.getString("destCountryNum2");
				String renewalDate = ajuraNumberObject
						.getString("renewalDate");
				int priority = ajuraNumberObject.getInt("priority");

				Logger.logDebug(5, TAG, "index:" + i);
				Logger.logDebug(5, TAG, "ajuraNumber:" + ajuraNumber);
				Logger.logDebug(5, TAG, "countryIso:" + countryIso);
				Logger.logDebug(5, TAG, "forwardNumber:" + forwardNumber);
				Logger.logDebug(5, TAG, "renewalDate:" + renewalDate);
				Logger.logDebug(5, TAG, "priority:" + priority);
				AjuraNumberModel ajuraNumberModel = new AjuraNumberModel(
						ajuraNumber, forwardNumber, countryIso, renewalDate,
						priority);
				ajuraNumberList.add(ajuraNumberModel);
			}
		}
		responseAccountCreate.setAjuraNoModelList(ajuraNumberList);

		if (callTypeObject != null) {
			// When callType is present, its callThrough array is required. Element 0 supplies the
			// normal call-through DID and element 1, if any, the roaming one. Elements after the
			// second are ignored, and an empty array sets neither.
			JSONArray callThroughArray = callTypeObject
					.getJSONArray("callThrough");
			if (callThroughArray.length() == 0) {
				// Call Through DID doesn't exist
			} else {

				// Get Call Through DID
				JSONObject objectCallThroughDid = callThroughArray
						.getJSONObject(0);
				String callThroughDid = objectCallThroughDid
						.getString("didNumber");
				Logger.logDebug(5, TAG, "Call through DID: " + callThroughDid);
				responseAccountCreate.setCallThroughDid(callThroughDid);

				// Get Call Through DID for roaming
				if (callThroughArray.length() > 1) {
					JSONObject objectCallThroughDidRoaming = callThroughArray
							.getJSONObject(1);
					String callThroughDidRoaming = objectCallThroughDidRoaming
							.getString("didNumber");
					Logger.logDebug(5, TAG, "Call through DID Roaming: "
							+ callThroughDidRoaming);
					responseAccountCreate
							.setCallThroughDidRoaming(callThroughDidRoaming);
				}
			}
		}

		/*********** Active Roaming Pack Details *********************/

		// Json Array for Active Roaming Packs

		JSONArray activeRoamingArray = null;
		try {
			activeRoamingArray = mainObject.getJSONArray("subsRoamingPack");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		if (activeRoamingArray != null) {
			for (int i = 0; i < activeRoamingArray.length(); i++) {
				JSONObject roamingObj = (JSONObject) activeRoamingArray.get(i);
				// Fields are read but not used; a missing one throws
				roamingObj.getString("packId");
				roamingObj.getString("packName");
				roamingObj.getString("countryISO");
				roamingObj.getString("numberPrefix");
				roamingObj.getString("talkTime");
				// Both dates share one try, so a missing activationDate also skips the
				// expirationDate check. Only this pair may be absent without failing the call.
				try {
					roamingObj.getString("activationDate");
					roamingObj.getString("expirationDate");
				} catch (Exception e) {
					Logger.logStackTrace(5, TAG, e);
				}

				// isActivated is outside that try, so each active pack entry must carry it.
				roamingObj.getString("isActivated");
			}
		}

		// Add schedule list
		try {
			// setScheduleList runs only after the whole loop succeeds. A missing array or a
			// non-numeric entry leaves the schedule list unset rather than partly filled.
			ArrayList<Long> scheduleList = new ArrayList<Long>();
			JSONArray scheduleArray = mainObject
					.getJSONArray("roamingSchedules");
			for (int i = 0; i < scheduleArray.length(); i++) {
				// Add each item to arraylist
				scheduleList.add(scheduleArray.getLong(i));
			}

			// Set schedule list in response object
			responseAccountCreate.setScheduleList(scheduleList);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		return responseAccountCreate;
	}

	// Roming Pack .........

	public static ArrayList<RoamingPackageModel> getUserPack(String batchList)
			throws JSONException {

		// Upsell packs are added first, marked as not purchased, and current packs follow, marked
		// as purchased. An absent upsellPacks array just contributes nothing.
		ArrayList<RoamingPackageModel> userPackInfoList = new ArrayList<RoamingPackageModel>();
		RoamingPackageModel userPackInfo = null;

		JSONObject mainObject = new JSONObject(batchList);
		JSONArray upsellArray = null;
		try {
			upsellArray = mainObject.getJSONArray("upsellPacks");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}

		// Read outside any catch and before either loop, so a response lacking currentPacks throws
		// before any pack is added, including upsell packs.
		JSONArray currentPackArray = mainObject.getJSONArray("currentPacks");

		if (upsellArray != null) {
			for (int i = 0; i < upsellArray.length(); i++) {

				JSONObject jsonObject = upsellArray.getJSONObject(i);

				long packId = jsonObject.getLong("packId");
				String countryIso = jsonObject.getString("countryISO");
				int talktime = jsonObject.getInt("talkTime");
				float buyingPrice = (float) jsonObject.getDouble("buyingPrice");
				int validity = jsonObject.getInt("validity");
				int type = jsonObject.getInt("type");
				userPackInfo = new RoamingPackageModel(packId, countryIso,
						talktime, buyingPrice, validity, type);
				userPackInfo.setIsPurchased(false);
				userPackInfoList.add(userPackInfo);
			}
		}

		if (currentPackArray != null) {
			for (int i = 0; i < currentPackArray.length(); i++) {

				JSONObject jsonObject = currentPackArray.getJSONObject(i);

				long packId = jsonObject.getLong("packId");
				String countryIso = jsonObject.getString("countryISO");
				int talktime = jsonObject.getInt("talkTime");
				float buyingPrice = (float) jsonObject.getDouble("buyingPrice");
				int type = jsonObject.getInt("type");
				long activationDate = jsonObject.getLong("activationDate");
				long expirationDate = jsonObject.getLong("expirationDate");

				// Current packs get a validity of 0 and carry their activation and expiration
				// times through setters instead. Both times are required longs here.
				userPackInfo = new RoamingPackageModel(packId, countryIso,
						talktime, buyingPrice, 0, type);
				userPackInfo.setActivationDate(activationDate);
				userPackInfo.setExpirationDate(expirationDate);
				userPackInfo.setIsPurchased(true);
				userPackInfoList.add(userPackInfo);
			}
		}

		return userPackInfoList;
	}


	/**
	 * Performs the same operator handling as readSwitchDetailsAndStatus on a smaller response and
	 * returns nothing; all output goes to preferences and ProfileUtils.
	 */
	public static void getOperatorList(Context context, String result)
			throws JSONException {

		JSONObject mainObject = new JSONObject(result);

		int showOperator;
		try {
			showOperator = mainObject.getInt("showOperator");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
			// A missing or non-integer showOperator falls back to 0, which is then saved and skips
			// the operator reads.
			showOperator = 0;
		}

		// Save operator status
		AppSharedPreferences.saveShowOperatorStatus(context, showOperator);

		if (showOperator != 0) {
			String userOperator = null;
			try {
				userOperator = mainObject.getString("userOperator");
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}

			if (userOperator != null && !userOperator.equalsIgnoreCase("null")) {
				AppSharedPreferences.saveUserOperator(context, userOperator);
			}

			try {
				JSONArray operatorListArray = mainObject
						.getJSONArray("operatorList");
				int operatorListSize = operatorListArray.length();
				if (operatorListSize > 0) {
					String operatorList[] = new String[operatorListSize];
					for (int i = 0; i < operatorListSize; i++) {
						operatorList[i] = operatorListArray.getString(i);
					}
					ProfileUtils.insertMobileOperatorList(context,
							operatorList);
				}
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}
		}

		// countryStatus is required but read last. If it is missing, the operator preferences have
		// already been saved when the JSONException leaves the method.
		int isDeviceRoamingAvailability = mainObject.getInt("countryStatus");
		Logger.logDebug(5, TAG, "deviceStatus:" + isDeviceRoamingAvailability);
		if (isDeviceRoamingAvailability == 2) {
			AppSharedPreferences.saveRoamingDeviceAvailablity(context, true);
		}
	}

	/**
	 * Returns null unless operator, operatorName and currency are all something other than the
	 * text "null" and priceMap parsed into a map. All four keys must be present, or the method
	 * throws.
	 */
	public static MTUGetOperator getMTUOperator(String response) throws JSONException {
		
			MTUGetOperator mtuOperatorData = null;
			JSONObject jObject = new JSONObject(response);
			String operator = jObject.getString("operator"); // operator identifier
			String operatorName = jObject.getString("operatorName"); // operator name
			String priceMap = jObject.getString("priceMap"); // price map
			String currency = jObject.getString("currency"); // active currency for MTU payment
			            
			HashMap <Integer,Float> priceData=null;
			// priceMap holds a JSON object encoded as text. For example "{\"10\":\"9.5\"}" becomes
			// the map {10=9.5f}.
			if(priceMap != null && !priceMap.equalsIgnoreCase("null"))
			{
				priceData= new HashMap <Integer,Float>();
				// Parsed a second time from the string. If the server sent priceMap as a nested
				// object, getString has already turned it into its JSON text.
				JSONObject priceJsonObj=new JSONObject(priceMap);
				for(Iterator<String> iter = priceJsonObj.keys(); iter.hasNext();) 
					{
						String key = iter.next();
						String value = priceJsonObj.getString(key);
						// A key that is not an integer, or a value that is not a number, throws
						// NumberFormatException from valueOf, which escapes as an unchecked
						// exception.
						priceData.put(Integer.valueOf(key), Float.valueOf(value));
					}
			} 
					
			// An empty priceMap "{}" gives an empty but non-null map, so it still produces an
			// operator. Only a "null" text field or a missing map yields null.
			if(operator.equalsIgnoreCase("null") || operatorName.equalsIgnoreCase("null") || currency.equalsIgnoreCase("null") || priceData == null)
				return mtuOperatorData;
			else
			return mtuOperatorData = new MTUGetOperator(operator, operatorName, currency, priceData);
			

		}
	
	/**
	 * Five keys are required per package: packId, packName, countryISO, validity and buyingPrice.
	 * The rest are applied only when has() finds them, so absent ones keep whatever defaults
	 * OutcallPackageModel sets.
	 */
	public static ArrayList<OutcallPackageModel> getOutPackages(String packagesResponse) throws JSONException {

		        ArrayList<OutcallPackageModel> packageList = new ArrayList<OutcallPackageModel>();
				OutcallPackageModel data = null;
				JSONArray packageArray = new JSONArray(packagesResponse);
				
				if (packageArray != null) {
					for (int i = 0; i < packageArray.length(); i++) {
						JSONObject json_data = packageArray.getJSONObject(i);
						
						long id = json_data.getLong("packId");
						String packName = json_data.getString("packName");
						String countryIso = json_data.getString("countryISO");
						int validity = json_data.getInt("validity");
						float amount = (float)json_data.getDouble("buyingPrice");

						data= new OutcallPackageModel(id,packName, countryIso, validity, amount);
						
						if(json_data.has("activationDate"))
							data.setActivationDate(json_data.getLong("activationDate"));
						
						if(json_data.has("expirationDate"))
							data.setExpirationDate(json_data.getLong("expirationDate"));
						if(json_data.has("autorenewal"))
							data.setIsAutoRenewOn(json_data.getBoolean("autorenewal"));
						// The exceptionText value is what gets stored through setDiscount.
						if(json_data.has("exceptionText"))
							data.setDiscount(json_data.getString("exceptionText"));
						if(json_data.has("availableTalktime"))
							data.setTalkTimeRemaining(json_data.getInt("availableTalktime"));
						if(json_data.has("displayAutorenewable"))
							data.setDisplayAutoRenewable(json_data.getBoolean("displayAutorenewable"));
						if(json_data.has("unlimited"))
							data.setUnlimited(json_data.getBoolean("unlimited"));
						packageList.add(data);
					}
				}		
	
		return packageList;
		
	}
	
	
	
	/**
	 * Returns the required otp field as text. A missing key throws.
	 */
	public static String readOtp(String response) throws JSONException {
		JSONObject jObj = new JSONObject(response);
        String otpString = jObj.getString("otp");
		return otpString;
	}

	/**
	 * Returns sent transfers first, then received ones, each tagged TYPE_SENT or TYPE_RECEIVED.
	 * The counterparty number, receiverNumber for sent and payerNumber for received, goes into the
	 * same constructor slot.
	 */
	public static ArrayList<BalanceTransferModel> getTransferHistoryList(String batchList) throws JSONException {
		
		ArrayList<BalanceTransferModel> transList = new ArrayList<BalanceTransferModel>();
		BalanceTransferModel trans = null;
		
		JSONObject mainObject = new JSONObject(batchList);
		JSONArray amountPaidBoArray = null;
		JSONArray amountReceivedBoArray = null;
		
		try {
			   // Both arrays are read in one try. If amountPaidBo is missing, it stays null and
			   // amountReceivedBo is still read.
			   amountPaidBoArray = mainObject.optJSONArray("amountPaidBo");
			   amountReceivedBoArray = mainObject.getJSONArray("amountReceivedBo");
			   Logger.logDebug(5,TAG, "amountPaidBo : " + amountPaidBoArray);
			   Logger.logDebug(5,TAG, "amountReceivedBo : " + amountReceivedBoArray);
		}
		catch (Exception e)
		{
			// If amountReceivedBo is missing, getJSONArray throws and the error is logged here.
			// Received entries then stay null and only sent entries are returned.
			Logger.logStackTrace(5, TAG, e);
		}
		
		if(amountPaidBoArray != null)
		{
			for (int i = 0; i < amountPaidBoArray.length(); i++) {
				
				JSONObject json_data = amountPaidBoArray.getJSONObject(i);
				
				String receiverNumber = json_data.getString("receiverNumber");
				String transactionID = json_data.getString("transactionId");
				// The amount is read as text and parsed with Float.parseFloat, so "12.50" becomes
				// 12.5f. Non-numeric text throws NumberFormatException.
				float balance = Float.parseFloat(json_data.getString("amount"));		
				String remark = json_data.getString("remarks");
				long transactionTime = json_data.getLong("transactionDatetime");
				int transactionStatus = json_data.getInt("transactionStatus");
				Logger.logDebug(5,TAG, "transactionStatus: " + transactionStatus);
				trans = new BalanceTransferModel(receiverNumber, balance);
				trans.setRemark(remark);
				trans.setStatus(transactionStatus);
				trans.setTransactionId(transactionID);
				trans.setTime(transactionTime);
				// amount paid
				trans.setType(BalanceTransferModel.TYPE_SENT);
				transList.add(trans);
			}
		}
		
		if(amountReceivedBoArray != null)
		{
			for (int i = 0; i < amountReceivedBoArray.length(); i++) {

				JSONObject json_data = amountReceivedBoArray.getJSONObject(i);
				
				String senderNumber = json_data.getString("payerNumber");
				String transactionID = json_data.getString("transactionId");
				// Received entries use the same field rules as sent ones, and any missing key in
				// either array aborts the whole history.
				float balance = Float.parseFloat(json_data.getString("amount"));		
				String remark = json_data.getString("remarks");
				long transactionTime = json_data.getLong("transactionDatetime");
				int transactionStatus = json_data.getInt("transactionStatus");
				Logger.logDebug(5,TAG, "transactionStatus: " + transactionStatus);
				
				trans = new BalanceTransferModel(senderNumber, balance);
				trans.setRemark(remark);
				trans.setStatus(transactionStatus);
				trans.setTransactionId(transactionID);
				trans.setTime(transactionTime);
				// amount received
				trans.setType(BalanceTransferModel.TYPE_RECEIVED);
				transList.add(trans);
			}
		}
		return transList;
	}
	
}
