/*
 * Handles push messages that arrive as intents from a wakeful broadcast receiver, and turns each
 * one into app work or a user notification. onHandleIntent first hands messages whose "source"
 * extra is "revesdk" to the ReveChat SDK, and reports send-error and deleted-message types as
 * notifications. For a regular message, on a device that has a stored user id, it switches on the
 * integer "type" extra. Each type either starts a background refresh request, updates shared
 * preferences, broadcasts an intent, starts a service, or posts a notification through
 * sendNotification. The finally block releases the receiver's wake lock for every intent, whatever
 * path was taken.
 */
package com.renvenor.app.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.visitor.VisitorInfo;
import com.renvenor.app.Constant;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.balanceupdate.UpdateBalanceHTTPRequest;
import com.renvenor.app.buycredits.BuyCreditsActivity;
import com.renvenor.app.checkrates.OutgoingRatesHTTPRequestTask;
import com.renvenor.app.checkrates.RoamingRatesHTTPRequest;
import com.renvenor.app.dialer.contacts.ContactUtils;
import com.renvenor.app.myprofile.ProfileModel;
import com.renvenor.app.roaming.RoamingUtils;
import com.renvenor.app.roamingdevice.RoamingDeviceUtils;
import com.renvenor.app.service.RegisterService;
import com.renvenor.app.settings.NotificationModel;
import com.renvenor.app.subscription.CountryListHTTPRequest;
import com.renvenor.app.subscription.SwitchInfoHTTPRequest;
import com.renvenor.app.subscription.UserDetailHttpRequest;
import com.renvenor.app.support.SupportActivity;
import com.renvenor.app.support.SupportUtils;
import com.renvenor.app.sync.syncadapter.SyncUtils;
import com.renvenor.app.versionupdates.GetAppVersionHTTPRequest;
import com.renvenor.app.webtask.APIConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class GcmIntentService extends IntentService
{
	public static final String TAG = "GcmIntentService";

	/**
	 * Keys for the string extras of the incoming message bundle; each type branch reads only the
	 * key that belongs to it.
	 */
	private static final String KEY_TYPE = "type";
	private static final String KEY_CONTACTS = "contacts";
	private static final String KEY_INFO = "info";
	private static final String KEY_UPDATE = "update";
	/**
	 * Under this key the low-balance message carries a phone number, which the type 6 branch
	 * cleans and looks up in contacts.
	 */
	private static final String KEY_LOW_BAL_ON_ROAMING = "zeroBal";
	private static final String KEY_VOICE_MAIL = "voicemail";
	private static final String KEY_SUPPORT = "support";
	private static final String KEY_RENEWAL = "renew";
	private static final String KEY_TIMESTAMP = "timestamp";

	private static final String KEY_ROUTE_REGISTER = "routerRegister";
	private static final String KEY_CALLER_ID = "callIdStatus";
	private static final String KEY_CREDIT_TRANSFER = "creditTransfer";
	private static final String KEY_FAMILY_SHARING = "familyShare";

	/**
	 * Shared by both notification paths; random ids keep a new notification from replacing an
	 * earlier one, except on a chance collision.
	 */
	private static Random random = new Random();
	/**
	 * These service ids are compared case-insensitively against the "update" extra in the type 2
	 * branch; an id that matches none of them does nothing.
	 */
	private static String SERVICE_ID_OUTGOING_RATES = "AJ016";
	private static String SERVICE_ID_ROAMING_RATES = "AJ026";
	private static String SERVICE_ID_COUNTRY_LIST = "AJ027";
	private static String SERVICE_ID_SWITCH_INFO = "AJ005";
	private static String SERVICE_ID_APP_UPDATE = "AJ030";
	private static String SERVICE_ID_BALANCE_UPDATE = "AJ009";

	/**
	 * Written and read only by the type 2 branch. IntentService handles one intent at a time on
	 * its worker thread, so two messages never share this field at once.
	 */
	private String serviceRequest = null;

	public GcmIntentService()
	{
		// IntentService uses this name for its worker thread.
		super("GcmIntentService");
	}

	/**
	 * Returns true whenever the source is "revesdk", even with no stored profile; in that case the
	 * SDK is not called, but the message is still treated as handled and skips the app's own
	 * dispatch. A missing key, or any exception (such as a null source value), returns false.
	 */
	private boolean isReveChatSdkMessage(Bundle bundle)
	{
		try
		{
			if (bundle.containsKey("source")
					&& bundle.getString("source").equalsIgnoreCase("revesdk"))
			{
				Logger.logInfo(Log.INFO, TAG, "Message for ReveChat SDK");
				ProfileModel profileModel = AppSharedPreferences
						.getProfileInfo(this);
				if (profileModel != null)
				{
					// Init, visitor info and device token are all set before parseNotification, so
					// the SDK already knows who the notification is for.
					ReveChat.init(Constant.REVE_CHAT_ACCOUNT_ID);
					String name = profileModel.getUserName(), email = profileModel
							.getUserEmail(), phoneNumber = AppSharedPreferences
							.getUserId(this);
					VisitorInfo visitorInfo = new VisitorInfo.Builder()
							.name(name).email(email).phoneNumber(phoneNumber)
							.build();
					ReveChat.setVisitorInfo(visitorInfo);
					ReveChat.setDeviceTokenId(GetRegistrationId
							.getRegistrationId(this));
					ReveChat.parseNotification(this, bundle);
				}
				return true;
			}
		}
		catch (Exception e)
		{
			Logger.logStackTrace(Log.INFO, TAG, e);
		}
		return false;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// The try wraps the whole body so the finally block always runs and the wake lock is
		// released, even on an early exit or an exception.
		try
		{
		Logger.logInfo(Log.WARN, TAG, "onHandleIntent");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// A null or empty bundle skips all handling; only the wake lock release still happens.
		if (extras != null && !extras.isEmpty())
		{ // has effect of unparcelling Bundle
			if (!isReveChatSdkMessage(extras))
			{
				/**
				 * Filter messages based on message type. Since it is likely
				 * that GCM will be extended in the future with new message
				 * types, just ignore any message types you're not interested
				 * in, or that you don't recognize.
				 * **/
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType))
				{
					// fromActivity 0 makes the tap open MainActivity with fragment extra 0.
					sendNotification("Send error: " + extras.toString(), this,
							0);
				}
				else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType))
				{
					sendNotification("Deleted messages on server: "
							+ extras.toString(), this, 0);
					// If it's a regular GCM message, do some work.
				}
				else if (AppSharedPreferences.getUserId(this) != null)
				{
					if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
							.equals(messageType))
					{
						// This loop represents the service doing some work.
						for (int i = 0; i < 5; i++)
						{
							Log.i(TAG, "Working... " + (i + 1) + "/5 @ "
									+ SystemClock.elapsedRealtime());

							try
							{
								Thread.sleep(1);
							}
							catch (InterruptedException e)
							{
							}
						}
						Log.i(TAG,
								"Completed work @ "
										+ SystemClock.elapsedRealtime());

						String joineeNumber;
						String displayName;
						// -1 stays when the extra is missing or not numeric. For example, "abc"
						// throws, the exception is logged, and the switch falls to default.
						int type = -1;
						try
						{
							type = Integer.parseInt(extras.getString(KEY_TYPE));
						}
						catch (Exception e)
						{
							Logger.logStackTrace(Log.WARN, TAG, e);
							Logger.logError(Log.WARN, TAG, "Exception msg:" + e.getMessage());
						}
						Logger.logDebug(Log.WARN,
								TAG, "type : " + type);

						// May be null; every branch that uses it tests for null first, so a null
						// model suppresses all notifications that depend on it.
						NotificationModel notificationModel = AppSharedPreferences
								.getNotificationStatus(this);

						switch (type)
						{
							case 1: // new user joined

								// The joinee's own user id is ignored, so a device never announces
								// itself.
								joineeNumber = extras.getString(KEY_CONTACTS);
								String userId = AppSharedPreferences
										.getUserId(this);

								if (joineeNumber != null && userId != null
										&& !userId.equals(joineeNumber))
								{
									Logger.logInfo(Log.WARN, TAG,
											"joineeNumber:" + joineeNumber);

									displayName = ContactUtils.getContactName(
											this, joineeNumber);
									Logger.logInfo(Log.WARN, TAG,
											"displayName:" + displayName);

									String contactId = ContactUtils
											.getContactId(this, joineeNumber);
									// Only numbers already in the address book are handled. The
									// contact update runs whether or not general notifications are
									// enabled; only the notification depends on that flag.
									if (contactId != null)
									{
										Logger.logInfo(Log.WARN, TAG,
												"Calling updateAjuraContactList() from service");

										if (notificationModel != null && notificationModel.isGeneral())
                                        {
                                            sendNotification(displayName + " " + getString(R.string.gcm_user_added_msg),
                                                    this, 0);
                                        }
										updateAjuraContactList(this,
												Long.parseLong(contactId),
												joineeNumber);
										Logger.logInfo(Log.WARN, TAG,
												"updateAjuraContactList() called from service");

									}
									Log.i(TAG,
											"GCM Received: "
													+ extras.toString());
									Log.i(TAG,
											"GCM Received: "
													+ extras
															.getString(KEY_CONTACTS));
								}
								break;

							case 2: // service update request

								// Each recognised id first saves its "update available" flag and
								// then starts the matching request. The balance id sets no flag.
								serviceRequest = extras.getString(KEY_UPDATE);
								Logger.logDebug(Log.WARN, TAG,
										"serviceRequest : " + serviceRequest);

								if (serviceRequest != null)
								{
									if (serviceRequest
											.equalsIgnoreCase(SERVICE_ID_OUTGOING_RATES))
									{
										AppSharedPreferences
												.saveOutgoingRatesUpdateAvailable(
														this, true);
										new OutgoingRatesHTTPRequestTask(this,
												false, null).execute();

									}
									else if (serviceRequest
											.equalsIgnoreCase(SERVICE_ID_ROAMING_RATES))
									{
										AppSharedPreferences
												.saveRoamingRatesUpadeAvailable(
														this, true);
										new RoamingRatesHTTPRequest(this, null)
												.update();
									}
									else if (serviceRequest
											.equalsIgnoreCase(SERVICE_ID_COUNTRY_LIST))
									{
										AppSharedPreferences
												.saveCountryListUpadeAvailable(
														this, true);
										new CountryListHTTPRequest(this, null)
												.update();
									}
									else if (serviceRequest
											.equalsIgnoreCase(SERVICE_ID_SWITCH_INFO))
									{
										AppSharedPreferences
												.saveSwitchInfoUpadeAvailable(
														this, true);
										new SwitchInfoHTTPRequest(this)
												.getSwitchInfo();
									}
									else if (serviceRequest
											.equalsIgnoreCase(SERVICE_ID_APP_UPDATE))
									{
										AppSharedPreferences
												.saveAppUpdateAvailable(this,
														true);
										new GetAppVersionHTTPRequest(this)
												.getLatestVersion();
									}
									else if (serviceRequest
											.equalsIgnoreCase(SERVICE_ID_BALANCE_UPDATE))
									{
										new UpdateBalanceHTTPRequest(this)
												.update();
									}

								}

								break;

							case 3: // test call result

								// Any non-null value other than "200OK" (matched
								// case-insensitively) counts as a failed call forwarding test.
								// Roaming takes precedence over device mode, and when neither is
								// set the result is only logged.
								String testCall = extras
										.getString("FRDCHK");
								Logger.logInfo(Log.WARN, TAG, "Test Call:"
										+ testCall);
								if (testCall != null)
								{
									if (testCall
											.equalsIgnoreCase("200OK"))
									{
										Logger.logInfo(Log.WARN, TAG,
												"Test Call forwarding success");

										if (AppSharedPreferences
												.isRoamingAvailable(this))
										{
											RoamingUtils
													.notifyCallForwardingVerificationStatus(
															this, true);
										}
										else if (AppSharedPreferences
												.isDeviceAvailable(this))
										{
											RoamingDeviceUtils
													.notifyDeviceCallForwardingVerificationStatus(
															this, true);
										}
									}
									else
									{
										Logger.logInfo(Log.WARN, TAG,
												"Test Call forwarding failed");

										if (AppSharedPreferences
												.isRoamingAvailable(this))
										{
											RoamingUtils
													.notifyCallForwardingVerificationStatus(
															this, false);
										}
										else if (AppSharedPreferences
												.isDeviceAvailable(this))
										{
											RoamingDeviceUtils
													.notifyDeviceCallForwardingVerificationStatus(
															this, false);
										}
									}
								}
								break;

							case 4: // general info

								String info = extras
										.getString(KEY_INFO);
								Logger.logDebug(Log.WARN, TAG, "info:" + info);
								// The info text is shown as is; nothing is stored.
								if (notificationModel != null && notificationModel.isGeneral())
								{
									sendNotification(info, this, 0);
								}
								break;

							case 5: // renewal
								// The renewal flag and text are saved before the user detail
								// request starts, so the stored message is in place whatever the
								// request does.
								String renewalInfo = extras
										.getString(KEY_RENEWAL);
								AppSharedPreferences
										.saveRenewalInfoAvailable(this, true);
								AppSharedPreferences.saveRenewalMessage(this,
										renewalInfo);
								new UserDetailHttpRequest(this).execute(new String[]
																		   {APIConstants.API_REGISTER});
								break;

							case 6: // low balance on roaming

								// The character class removes letters, commas, apostrophes, spaces
								// and periods, so "Tel. 0123 456" becomes "0123456"; digits and
								// "+" are kept.
								String number = (extras
										.getString(KEY_LOW_BAL_ON_ROAMING))
										.replaceAll("[A-Z,a-z,' ',.]", "");
								Logger.logInfo(Log.WARN, TAG, "callerNumber:"
										+ number);

								String message = null;
								displayName = ContactUtils.getContactName(this,
										number);
								Logger.logInfo(Log.WARN, TAG, "displayName:"
										+ displayName);
								String contactId = ContactUtils.getContactId(
										this, number);
								Logger.logInfo(Log.WARN, TAG, "contactId:"
										+ contactId);
								// A known contact gets the personalised text unless the number is
								// "0"; an unknown number gets the generic low-balance text.
								if (contactId != null)
								{
									if (!number.equalsIgnoreCase("0"))
									{
										message = getString(R.string.gcm_low_bal_msg_1)
												+ " "
												+ displayName
												+ " "
												+ getString(R.string.gcm_low_bal_msg_2);
									}

								}
								else
								{
									message = getString(R.string.gcm_low_bal_msg);
								}
								NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

								// Unlike sendNotification, tapping this notification opens the
								// buy-credits screen; CLEAR_TOP with SINGLE_TOP reuses an existing
								// instance on top of the stack.
								Intent i = new Intent(this,
										BuyCreditsActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);

								// Request code 0 with FLAG_UPDATE_CURRENT means a later
								// low-balance notification replaces the extras of any pending
								// intent already made with that code.
								PendingIntent contentIntent = PendingIntent
										.getActivity(
												this,
												0,
												i,
												PendingIntent.FLAG_UPDATE_CURRENT);

								// notification sound is set explicitly
								Uri uri = RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

								NotificationCompat.Builder builder = new NotificationCompat.Builder(
										this);

								builder.setContentTitle(getString(R.string.ajura));
								builder.setContentText(message);
								builder.setSmallIcon(R.drawable.ic_notification_small);
								// The large icon is decoded only below Lollipop; newer versions
								// show just the small icon and the accent color.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
								{
									builder.setLargeIcon(BitmapFactory
											.decodeResource(getResources(),
													R.drawable.ic_notification_large));
								}
								builder.setAutoCancel(true);
								// Opaque ARGB accent color, the same value sendNotification uses.
								builder.setColor(0xFFB00000);
								builder.setStyle(new NotificationCompat.BigTextStyle()
										.bigText(message));
								builder.setSound(uri);
								builder.setContentIntent(contentIntent);
								int notificationId = random.nextInt();
								mNotificationManager.notify(notificationId,
										builder.build());
								break;

							case 7: // new voice mail

								String voiceMailInfo = extras
										.getString(KEY_VOICE_MAIL);
								if (notificationModel != null && notificationModel.isGeneral())
								{
									// fromActivity 2 opens MainActivity with fragment extra 2 and
									// gives this notification its own pending intent request code.
									sendNotification(voiceMailInfo, this, 2);
								}
								break;

							case 9: // support chat

								String supportMessage = extras
										.getString(KEY_SUPPORT);
								String timestamp = extras
										.getString(KEY_TIMESTAMP);
								Logger.logDebug(Log.WARN, TAG, "Timestamp : "
										+ timestamp + " Message : "
										+ supportMessage);

								// The message is stored before any notification, so the unseen
								// count read below already includes it. The timestamp extra must
								// parse as a long.
								SupportUtils.receiveGCMMessage(this,
										supportMessage,
										Long.parseLong(timestamp));

								// A notification is posted only when the support screen is not
								// showing. Old ones are cleared first, so at most one support
								// summary is visible.
								if (!SupportActivity.IS_SEEN)
								{
									int unseenChatCount = SupportUtils
											.getUnseenChatCount(this);
									SupportUtils.clearNotifications(this);
									if (notificationModel != null && notificationModel.isSupport())
									{
										// With a count of 1 the format gets the "new" and singular
										// "message" strings; with 3 it gets "3" and the plural
										// "messages" string.
										SupportUtils.showNotification(
												String.format(getString(R.string.support_chat_notification),
														(unseenChatCount == 1) ? getString(R.string.txt_new)
																: String.valueOf(unseenChatCount),
														(unseenChatCount == 1) ? getString(R.string.txt_message)
																: getString(R.string.txt_messages)),
												this, 4);
									}
								}
								break;

							case 10: // device registration
								// The registration message only starts RegisterService; this
								// service reads no extras for it.
								startService(new Intent(this,
										RegisterService.class));
								break;

							case 11: // device verification status
								Logger.logDebug(Log.WARN, TAG, "GCM MESSAGE_TYPE_DEVICE_VERIFICATION_STATUS");
								// Receivers get the integer parsed from the routerRegister extra
								// under "device_status".
								Intent intentDeviceVerification = new Intent(
										"com.renvenor.app.ACTION_DEVICE_VERIFICATION");
								intentDeviceVerification
										.putExtra(
												"device_status",
												Integer.parseInt(extras.getString(KEY_ROUTE_REGISTER)));
								sendBroadcast(intentDeviceVerification);
								break;

							case 12: // caller id status
								// The analytics event is always sent with its Action entry. Status
								// is added only for "1" and "2"; "0" also clears the stored caller
								// ID, and any other value changes nothing but still logs the
								// event.
								Map<String, String> analyticsEventMap = new HashMap<String, String>();
								analyticsEventMap.put(
										"Action",
										"Status Response");
								String callerIdStatus = extras.getString(KEY_CALLER_ID);
								Logger.logDebug(Log.WARN, TAG,
										"callerIdStatus : " + callerIdStatus);
								if (callerIdStatus != null
										&& callerIdStatus.equals("0"))
								{
									AppSharedPreferences.saveCallerIdStatus(
											this, 0);
									AppSharedPreferences.saveUserCallerID(this, null);
								}
								if (callerIdStatus != null
										&& callerIdStatus.equals("1"))
								{
									AppSharedPreferences.saveCallerIdStatus(
											this, 1);
									analyticsEventMap.put(
											"Status",
											"PENDING");
								}
								if (callerIdStatus != null
										&& callerIdStatus.equals("2"))
								{
									AppSharedPreferences.saveCallerIdStatus(
											this, 2);
									analyticsEventMap.put(
											"Status",
											"ACTIVATED");
								}
								AnalyticsEvent.addEvent(
										"Caller Id",
										analyticsEventMap);
								break;

							case 13: // credit transfer
								String creditTranferInfo = extras
										.getString(KEY_CREDIT_TRANSFER);
								Logger.logDebug(Log.WARN, TAG,
										"creditTranferInfo : "
												+ creditTranferInfo);

								// The balance refresh and the notification both need the important
								// flag enabled and a non-null payload.
								if(notificationModel != null && notificationModel.isImportant() && creditTranferInfo!=null)
								{
									new UpdateBalanceHTTPRequest(this).update();
									// The payload is "number|amount", and Pattern.quote keeps "|"
									// from acting as regex alternation. For example, "15551234|10"
									// gives sender "15551234" and amount "10".
									String[] creditTransfer = creditTranferInfo.split(Pattern.quote("|"));
									String senderNumber = creditTransfer[0];
									String amount = creditTransfer[1];
									String senderName = ContactUtils.getContactName(this, senderNumber);

									if(senderName!=null)
									{
										sendNotification(String.format(getString(R.string.gcm_msg_transfer_credit),
												senderName, amount), this, 5);
									}
									else
									{
										// With no contact name, the raw number is shown with a
										// leading "+".
										sendNotification(String.format(getString(R.string.gcm_msg_transfer_credit),
												"+" + senderNumber, amount), this, 5);
									}
								}

								break;

							case 14: // family sharing
								String familySharingInfo = extras.getString(KEY_FAMILY_SHARING);
								Logger.logDebug(Log.WARN, TAG,
										"familySharingInfo : "
												+ familySharingInfo);
								// The payload is "number|status". For example, "447700|3" picks
								// the "member removed" text; a status outside 1 to 4 posts
								// nothing.
								String[] familyInfo = familySharingInfo.split(Pattern.quote("|"));
								String number1 = familyInfo[0];
								int status = Integer.valueOf(familyInfo[1]);
								String name = ContactUtils.getContactName(this,number1);
								if(name == null)
								{
									name = "+" +  number1;
								}
								switch(status)
								{
									case 1: // member added
										sendNotification(String.format(getString(R.string.gcm_family_sharing_add),
												name), this, 0);
										break;

									case 2: // member modified
										sendNotification(String.format(getString(R.string.gcm_family_sharing_edit),
												name), this, 0);
										break;

									case 3: // member removed
										sendNotification(String.format(getString(R.string.gcm_family_sharing_remove),
												name), this, 0);
										break;

									case 4: // removed from parent's list
										sendNotification(String.format(getString(R.string.gcm_remove_from_parent_family_list),
												name), this, 0);
										break;
								}

								break;

							// This also catches type -1 from a missing or unparsable type extra,
							// and types 8 and above 14.
							default:
								Logger.logError(Log.WARN, TAG,
										"invalid type");
								break;
						}
					}
				}
			}
		}
		}
		finally
		{
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * fromActivity serves both as the fragment extra for MainActivity and as the pending intent
	 * request code. Calls with the same value share one pending intent, whose extras
	 * FLAG_UPDATE_CURRENT refreshes, while each call still posts a separate notification under a
	 * random id. It is static, so it can be called with any Context.
	 */
	public static void sendNotification(String msg, Context context,
										int fromActivity)
	{
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// CLEAR_TOP with SINGLE_TOP lets an existing MainActivity receive the intent instead of a
		// new one being stacked on top.
		Intent i = new Intent(context, MainActivity.class);

		i.putExtra("main_activity_fragment_to_display",
				fromActivity);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context, fromActivity, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// notification sound is set explicitly
		Uri uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setContentTitle(context.getString(R.string.ajura));
		builder.setContentText(msg);
		builder.setSmallIcon(R.drawable.ic_notification_small);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			builder.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_notification_large));
		}
		builder.setAutoCancel(true);
		builder.setColor(0xFFB00000);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
		builder.setSound(uri);
		builder.setContentIntent(contentIntent);
		// Random ids mean notifications are never collapsed into one; the id is logged, since
		// nothing else keeps it for later cancelling.
		int notificationId = random.nextInt();
		mNotificationManager.notify(notificationId, builder.build());
		Log.d("notificationId", notificationId + "");
	}



	/**
	 * It returns early when either argument is null. Otherwise it syncs the single contact for
	 * mobileNumber, then broadcasts the dialer contacts action so listening screens can reload.
	 * contactId is only checked and logged; the sync goes by number.
	 */
	public static void updateAjuraContactList(Context context,
												 Long contactId, String mobileNumber)
	{

		Logger.logInfo(Log.WARN, "GCM to UTILS",
				"Contact ContactUtils class method called");
		Logger.logInfo(Log.WARN, "GCM to UTILS", contactId + "");
		if (contactId == null || mobileNumber == null)
		{
			Logger.logInfo(Log.WARN, "GCM to UTILS",
					"contactId or contactNumber is null");
			return;
		}
		SyncUtils.updateContact(context, mobileNumber);
		context.sendBroadcast(new Intent("com.renvenor.app.dialer.contacts"));
	}
}
