/*
 * Collects the endpoint addresses, JSON field names and fixed text values that the web-task
 * classes share. They are interface constants, so they are implicitly public, static and final.
 * Most API_ endpoints are built by appending a path segment to URL_PREFIX. URL_PREFIX is assembled
 * once, when the interface is first initialized, from Constant's host, port and sub-prefix.
 * HTTPPostTask reads AUTH_KEY and VERSION to add the stored auth token and the app version to
 * every JSON body it posts.
 */
package com.renvenor.app.webtask;

import com.renvenor.app.Constant;

public interface APIConstants {

    /**
     * Each endpoint appends its path directly with no separator, so Constant.URL_SUB_PREFIX has to
     * end with a slash for the paths to be valid. The https scheme matches the HttpsURLConnection
     * cast in both task classes.
     */
    String URL_PREFIX = "https://" + Constant.IP + ":" + Constant.PORT + Constant.URL_SUB_PREFIX;

    String API_REQ_AUTH = URL_PREFIX + "auth";
    String API_REQ_OTP = URL_PREFIX + "reqotp";
    String API_RESEND_OTP = URL_PREFIX + "resendotp";
    String API_REQ_OTP_CALL = URL_PREFIX + "reqotpcall";
    String API_REGISTER = URL_PREFIX + "register";
    String API_SETUP_CHARGE = URL_PREFIX + "setupcharge";
    String API_SUBSCRIBE_ROAMING = URL_PREFIX + "subscriberoaming";
    String API_SUBSCRIBE_AJURA = URL_PREFIX + "subscribeazura";
    String API_TRAVELING_COUNTRY = URL_PREFIX + "updatetcnumber";
    String API_UNSUBSCRIBE_ROAMING = URL_PREFIX + "unsubscribe";
    String API_AJURA_CONTACTS = URL_PREFIX + "azuracontacts";
    /**
     * packInfo, choosepack and getUserPack each appear under two names (API_PACKAGE_LIST,
     * API_CHOOSE_PACK and API_GETUSERPACKS below). Each pair resolves to the same URL, so a path
     * change to one name must be repeated in the other.
     */
    String API_ROAMING_INCOMING_PACK_INFO=URL_PREFIX+"packInfo";
    String API_ROAMING_CHOOSE_INCOMING_PACK=URL_PREFIX+"choosepack";
    String API_ROAMING_GET_INCOMING_PACK=URL_PREFIX+"getUserPack";
    String API_ROAMING_PRIORITY=URL_PREFIX+"priority";
    String API_BALANCE = URL_PREFIX + "getbalance";
    String API_REQ_MTU_RECHARGE = URL_PREFIX + "mobiletopup";
    String API_GET_MTU_OPERATOR=URL_PREFIX+"getMtuOperator";
    String API_CHECK_RATES = URL_PREFIX + "countryrate";
    String API_ROAMING_RATES= URL_PREFIX+"roamingRates";
    String API_COUNTRY_LIST = URL_PREFIX + "countryList";
    String API_BUY_CREDITS=URL_PREFIX+"subsrechg";
    String API_GCM_REG = URL_PREFIX + "saveregkey";
    String API_CALL_BACK = URL_PREFIX +"callback";
    String API_SWITCH_CONFIG=URL_PREFIX+"switchconfig";
    String API_FORCE_UPDATE=URL_PREFIX+"checkVersion";
    String API_CALL_TYPE=URL_PREFIX+"calltype";
    String API_PACKAGE_LIST=URL_PREFIX+"packInfo";
    String API_CHOOSE_PACK=URL_PREFIX+"choosepack";
    String API_VOICE_MAIL=URL_PREFIX+"voicemail";
    String API_VALIDATE_FORWARDING=URL_PREFIX+"validatefwding";
    String API_GETUSERPACKS = URL_PREFIX + "getUserPack";
    String API_MATCH_OTP=URL_PREFIX+"verifyOtp";
    String API_SCHEDULE_ROAMING=URL_PREFIX+"scheduleRoaming";
    String API_UPLOAD_CHAT_IMAGE=URL_PREFIX+"uploadChatImage";
    String API_UPLOAD_IMAGE=URL_PREFIX+"uploadImage";
    String API_DOWNLOAD_IMAGE=URL_PREFIX+"fetchImage";
    String API_UPDATE_PROFILE=URL_PREFIX+"updateProfile";

    String API_DELETE_IMAGE=URL_PREFIX+"deleteImage";
    String API_UPDATE_SUBSCRIBER_DETAILS=URL_PREFIX+"updateSubscriberDetails";
    /**
     * Unlike the others, this address uses plain http and a fixed port 8080, and it ignores
     * Constant.PORT and URL_SUB_PREFIX. It ends in '?', so query parameters can be appended
     * straight onto it.
     */
    String API_PAYPAL_URL = "http://"+Constant.IP+":8080/tp/rest/redirect?";
    String API_POPULAR_OUT_PACK = URL_PREFIX + "getPopularOutPack";
    String API_OUT_PACK_COUNTRY = URL_PREFIX + "getOutPack";
    String API_BUY_OUT_PACK = URL_PREFIX + "buyOutPack";
    String API_RENEW_OUT_PACK = URL_PREFIX + "renewOutPack";
    String API_SUBSCRIBED_OUT_PACK = URL_PREFIX + "getSubOutPack";
    String API_UPDATE_RENEW_STATUS = URL_PREFIX + "updateRenewStatus";
    String API_VERIFY_DEVICE = URL_PREFIX + "verifyDevice";
    String API_DEVICE_INFO=URL_PREFIX +"fetchDeviceInfo";
    String API_VERIFY_CALL_FORWARDING = URL_PREFIX +"verifyDeviceFwding";
    String API_SEND_EMAIL = URL_PREFIX +"sendEmail";
    String API_SET_CALLER_ID = URL_PREFIX+"setCallerId";
    String API_GET_AJURA_GLOBAL_PACKAGE = URL_PREFIX +"getGlobalPackage";

    String API_TRANSFER_CREDIT = URL_PREFIX + "transferCredit";
    String API_FETCH_TRANSFER_HISTORY=URL_PREFIX+"fetchTransferHistory";
    String API_FAMILY_LIST=URL_PREFIX+"familyDetails";

    String API_SUBS_FAMILY=URL_PREFIX+"subsFamily";
    String API_DELETE_FAMILY_MEMBER=URL_PREFIX+"deleteFamily";
    String API_DELETE_FAMILY_PARENT=URL_PREFIX+"deleteParent";
    String API_USE_VOUCHER=URL_PREFIX+"useVoucher";
    String API_SERVICE_VERSION= URL_PREFIX+"getServicesVersion";
    String API_CHECK_RATE = URL_PREFIX + "getDestNumberCost";
    String API_GET_FREE_CREDIT = URL_PREFIX + "getFreeCredits";
    String API_REDEEM_CREDIT = URL_PREFIX + "redeemCredits";
    String API_DAILY_CHECK_IN = URL_PREFIX + "dailyCheckIn";
    String API_GET_AD_NETWORKS = URL_PREFIX + "getAdNetworks";
    /**
     * Same path as API_USE_VOUCHER, so both names address one endpoint.
     */
    String API_PROMO_CODE = URL_PREFIX + "useVoucher";

    /**
     * AUTH_KEY and AUTH_TOCKEN hold the same field name, so either one addresses the field that
     * HTTPPostTask fills with the token and strips from its log copy. The explicit modifiers add
     * nothing, since interface fields are public static final anyway.
     */
    public static final String AUTH_KEY = "authKey";
    public static final String AUTH_TOCKEN = "authKey";
    public static final String MOBILE = "Mobile";
    String OTP = "otp";
    String ACCESS_TOKEN = "accessToken";
    String ORIGINATOR = "originator";
    String RECEIVER_NUMBER = "receiverNumber";
    String IS_CONTACT_UPDATE = "isContactUpdate";
    String CONTACTS = "contacts";
    String CALLER_ID = "callerId";
    String SUBSCRIBER_ID = "tnumber";
    String SUBSCRIPTION_ORIGINATOR = "ANDROID";
    String DESTINATION_ID = "destnumber";
    String NUMBER_PREFIX = "destNum";
    String DID_NUMBER = "did";
    String IMEI = "imei";
    String GCM_REG_ID = "notificationid";
    String SUB_USER_ID = "subscriberUserId";
    String FILE = "file";
    String TRAVELING_COUNTRY_NUMBER = "tcnumber";
    String COUNTRY_ISO = "countryISO";

    String OTP_MAX_ATTEMPT_REACHED = "MAX ATTEMPT REACHED";
    String MTU_RECHARGE_NO = "rechnum";
    String MTU_COUNTRY_CODE = "countryCode";
    String MTU_OPERATOR_ID = "operator";
    String MTU_AMOUNT = "amount";
    /**
     * MTU_CURRENCY below holds the same text, so both constants name one field.
     */
    String CURRENCY = "currency";
    String RATE = "rate";
    String SUCCESS = "success";
    String FAILURE = "failure";
    String RELATION = "relation";
    String SUBSCRIBER_FAMILY = "subscriberFamily";
    String UPSELL = "upsell";
    String GSM_DEVICE_SIM = "gsmDeviceSim";
    String MTU_MESSAGE = "messageStatus";
    String CALL_FORWARDING_STATUS = "isForwardSuccess";
    String MTU_TRANSACTION_ID = "transactionID";
    String MTU_CHARGED_AMOUNT = "amountCharged";
    String MTU_CURRENCY = "currency";
    String MTU_TALKTIME_VALUE = "talktimeValue";
    String DAYS = "days";
    String MISS_MATCH_OTP = "mismatch";
    String STATUS = "status";
    String REMARKS = "remarks";

    /**
     * FAIL, FAILED and FAILURE are three different strings, so an equals check against one will
     * not match the others.
     */
    String FAIL = "fail";
    String OPERATOR_ID = "operatorId";
    String PERMISSION="permissionIdList";

    /**
     * These upper-case values differ only by case from SUCCESS and FAIL above, so a case-sensitive
     * comparison against the wrong constant fails.
     */
    String ROAMING_SUCCESS = "SUCCESS";
    String ROAMING_FAIL = "FAIL";
    String ROAMING_UNSUBSCRIBED = "UNSUBSCRIBE";
    String PRIORITY = "priority";


    String CREDITS_TRANSACTION_ID = "tranid";
    /**
     * Same text as STATUS.
     */
    String CREDITS_STATUS = "status";
    String CREDITS_TRANSACTION_DATE = "trandate";

    String CREDITS_PAYMENT_TYPE = "paymentType";
    /**
     * A string rather than an int, so it must be compared as text.
     */
    String CREDITS_PAYMENT_BY_PAYPAL = "0";

    String FAILED = "failed";
    String PENDING = "PENDING";
    String PACKS = "packs";
    String PACK_ID = "packId";
    String EXTEND = "extend";

    String ERROR_CODE = "errorCode";

    String APP_VERSION = "version";
    /**
     * VERSION is the key HTTPPostTask fills with the app version on every request. APP_VERSION is
     * a separate field name.
     */
    String VERSION="versionId";
    String OS_VERSION = "osVersion";

    String TRUE="true";
    String FALSE="false";

    String NAME="name";
    String EMAIL="email";
    String BIRTHDATE="birthdate";
    String TIME_STAMP="gmtTimestamp";
    String DATE = "date";
    String MTU_PRICE_MAP="priceMap";
    String BLOCKED = "blocked";
    String SUB_CHOSEN_OP_ID = "subChosenOpId";
    String ACTIVATION_DATE="activationDate";
    String IS_DEVICE_ROAMING = "isDeviceRoaming";

    /**
     * The service ids 1 to 3 and the request kinds 1 and 2 below overlap numerically, so a number
     * alone does not show which group it belongs to. As compile-time constants they are inlined
     * into callers, so changing a value means recompiling every reader.
     */
    int SERVICE_ID_ROAMING=1;
    int SERVICE_ID_AJURA=2;
    int SERVICE_ID_DEVICE=3;
    String SERVICE_ID="serviceid";
    String SERVICE_SETUP_CHARGE="setupcharge";
    String USSD="ussd";
    String MTU_OPERATOR_NAME="operatorName";
    int SERVICE_REQUEST_ADD=1;
    int SERVICE_REQUEST_EDIT=2;
    String USER_TASK="userTask";
    String TERMS_AND_CONDITION_GLOBAL_NUMBER="https://site.example/website/global-number-subscription/terms-and-conditions";

    String FUNCTION="function";
    String DELETE_SCHEDULE="deleteSchedule";
    String SCHEDULE_TIME="scheduleTime";
    String OLD_TIME="oldTime";

    String INVALID_NUMBER="invalidNumber";
    String IS_GLOBAL_NUMBER="isGlobalNumber";
    String TERMS_AND_CONDITION="https://www.company.example/terms-and-conditions";

    String REFERRAL_TYPE = "referralType";
    String URL_KNOW_MORE = "https://www.company.example/earn-free-credits";

    String REFERRAL_CODE = "referralCode";
    String PROMO_CODE = "voucherCode";

    String REWARD_POINT = "rewardPoints";
    String REWARD_MINIMUM_POINT = "minPointsToRedeem";
    /**
     * Same text as PROMO_CODE, so both name one request field.
     */
    String VOUCHER_CODE = "voucherCode";
    String INSUFFICIENT_BALANCE = "INSUFFICIENT_BALANCE";
    String REDEEMED_BALANCE = "redeemedBalance";

    /**
     * PROMO_CODE_SUCCESS and PROMO_CODE_FAIL repeat the text of ROAMING_SUCCESS and ROAMING_FAIL.
     */
    String PROMO_CODE_NOT_ALLOWED = "NOT_ALLOWED";
    String PROMO_CODE_INVALID = "INVALID";
    String PROMO_CODE_UNAUTHORIZED = "UNAUTHORIZED";
    String PROMO_CODE_ALREADY_USED = "ALREADY_USED";
    String PROMO_CODE_SUCCESS = "SUCCESS";
    String PROMO_CODE_FAIL = "FAIL";

    String DAYS_VALID = "daysValid";
    /**
     * These external addresses bypass URL_PREFIX and use plain http.
     */
    String API_CURRENCY_RATES = "http://themoneyconverter.com/rss-feed/USD/rss.xml";
    /**
     * Each weather template holds one %s for String.format: the q= forms take a city name, and the
     * id= forms take a numeric city id. All of them ask for units=metric, and the forecast forms
     * also fix mode=json and cnt=6.
     */
    String DAILY_WEATHER_MAP_API = "http://api.openweathermap.org/data/2.5/weather?q=%s&units=metric";
    String FORCAST_WEATHER_MAP_API = "http://api.openweathermap.org/data/2.5/forecast/daily?q=%s&mode=json&units=metric&cnt=6";
    String DAILY_WEATHER_MAP_API_FOR_CITY_ID = "http://api.openweathermap.org/data/2.5/weather?id=%s&units=metric";
    String FORCAST_WEATHER_MAP_API_FOR_CITY_ID = "http://api.openweathermap.org/data/2.5/forecast/daily?id=%s&mode=json&units=metric&cnt=6";
    /**
     * Both are compile-time constants that are true, so an if that tests them can be compiled away
     * in a reader, and flipping one needs every reader recompiled.
     */
    boolean authenticationEnable = true;
    boolean sslEnable = true;


    //Daily check in
    String TIME_TO_DAILY_CHECK_IN = "timeToDailyCheckIn";
    String DAILY_CHECK_IN_CREDIT = "credits";
}
