/*
 * A started service that registers the user's SIP account through the pjsua2 objects held by
 * RenveNorApplication. On creation it holds a partial wake lock and a full Wi-Fi lock for 20
 * seconds and sets up ProvisioningUtils with a Handler that delivers replies to handleMessage.
 * When Constant.isByteSaverEnabled is set, registration waits for provisioning: talkToProvisioning
 * runs, and on the START_APPLICATION reply the returned server address is saved, the application
 * is initialized and register is called. Without byte saver, onStartCommand initializes and
 * registers directly. Coordination uses the static ProvisioningUtils flags isTalkingToProvisioning
 * and isProvisioningSuccess.
 */
package com.renvenor.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.aldevan.provisioning.ProvisioningUtils;
import com.aldevan.provisioning.StartProv;
import com.renvenor.app.Constant;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.dialer.myapp.MyAccount;
import com.renvenor.app.myprofile.User;
import com.renvenor.app.subscription.SwitchDetail;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.SettingsTunnel;
import org.pjsip.pjsua2.StringVector;

public class RegisterService extends Service implements Handler.Callback {

    /**
     * Intent extra key for the Parcelable User read back in onStartCommand.
     */
    public static final String USER = "USER";
    static String logTag = "RegisterService";
    private PowerManager.WakeLock wakeLock;
    private static final String APP_WAKE_LOCK = "com.renvenor.app.wakelock";
    private static final String APP_WIFI_LOCK = "com.renvenor.app.wifilock";
    private WifiManager.WifiLock wifiLock;
    RenveNorApplication application;
    /**
     * A null user leaves the extra unset, so onStartCommand then reads null for it.
     */
    public static void startService(Context context, User user) {
        Intent intent = new Intent(context, RegisterService.class);
        if (user != null) {
            intent.putExtra(USER, user);
        }
        context.startService(intent);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger.logDebug(5, logTag, "handleMessage");
        // Any provisioning reply clears the in-progress flag first, so a later onStartCommand may
        // start provisioning or register again instead of skipping.
        ProvisioningUtils.isTalkingToProvisioning = false;
        try {
            if (msg.what == 11) {
                Logger.logDebug(5, logTag, "DISPLAY_STATUS");
            } else if (msg.what == 12) {
                Logger.logDebug(5, logTag, "START_APPLICATION");
                // data holds the server address and the port as strings. A null result
                // deinitializes the application instead of registering.
                String data[] = ProvisioningUtils.onProvisioningSuccess();
                if (data != null) {
                    String srvIp = data[0];
                    // parseInt throws NumberFormatException on a non-numeric port; the outer catch
                    // logs it and the message still counts as handled.
                    int srvPort = Integer.parseInt(data[1]);
                    AppSharedPreferences.saveServerInfo(this, new SwitchDetail(srvIp, srvPort));
                    application.initialize(this);
                    register(this, null);
                } else {
                    application.deInitialize();
                }
            } else if (msg.what == 13) {
                Logger.logDebug(5, logTag, "LOAD_SCREEN");
            } else if (msg.what == 21) {
                Logger.logDebug(5, logTag, "INVALID_OPCODE");
            } else if (msg.what == 22) {
                Logger.logDebug(5, logTag, "PROVISIONING_FAILED");
            } else if (msg.what == 24) {
                Logger.logDebug(5, logTag, "PROVISIONING_INCORRECT");
            } else if (msg.what == 23) {
                Logger.logDebug(5, logTag, "BALANCE_ERROR");
            } else if (msg.what == 25) {
                Logger.logDebug(5, logTag, "PROVISIONING_RTP_INCORRECT");
            } else if (msg.what == 0) {
                Logger.logDebug(5, logTag, "0");
            } else if (msg.what == 35) {
                Logger.logDebug(4, logTag, "Provisioning Failed");
            } else if (msg.what == 15) {
                Logger.logDebug(4, logTag, "Provisioning Communication Error");
            } else if (msg.what == 14) {

                // Sends the request up to 50 times back to back, with no delay. currentCount is
                // pre-incremented, so the attempts run 1 through 50, and the loop stops at the
                // first return other than -1. If all 50 attempts return -1, the loop simply ends.
                int currentCount = 0;
                while ((++currentCount <= 50)) {
                    int sentBy = ProvisioningUtils.startProv
                            .sendRequestBs(StartProv.bssCounter);
                    // Stop retrying once the request was sent by any means
                    if (sentBy != -1)
                        break;

                }
            } else if (msg.what == 30) {
                Logger.logDebug(4, logTag,
                        "Opcode not supported in UAE");
            }
        } catch (Exception e) {
            Logger.logStackTrace(4, logTag, e);
        }
        // Returning true marks every message as handled, including unknown codes and ones whose
        // handling threw.
        return true;
    }

    /**
     * Each acquire sits in its own try, so a failure on the wake lock does not stop the Wi-Fi lock
     * from being taken.
     */
    public void lock() {
        Logger.logDebug(5, logTag, "lock");
        try {
            wakeLock.acquire();
        } catch (Exception e) {
            Logger.logStackTrace(5, logTag, e);
        }
        try {
            wifiLock.acquire();
        } catch (Exception e) {
            Logger.logStackTrace(5, logTag, e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        Logger.logDebug(5, logTag, "onCreate");
        application =(RenveNorApplication) getApplication();

        // Both locks must exist before lock() runs, because lock() calls acquire on them directly.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
                APP_WIFI_LOCK);

        PowerManager pm = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                APP_WAKE_LOCK);
        lock();

        // The no-argument Handler uses the looper of the thread running onCreate, the main thread.
        // After 20000 ms unlock releases both locks, which keeps the device awake for about 20
        // seconds around registration.
        Handler locker = new Handler();
        // Wake the device for 20 seconds
        locker.postDelayed(new Runnable() {

            @Override
            public void run() {
                unlock();

            }
        }, 20000); // 20 seconds
        // new Handler(this) routes provisioning replies to handleMessage. getRegistrationInfo must
        // return non-null here, or the getUserId call throws out of onCreate.
        ProvisioningUtils.init(this, new Handler(this), Constant.OPCODE,
                AppSharedPreferences.getRegistrationInfo(this).getUserId());

        super.onCreate();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Logger.logDebug(5, logTag, "onDestroy");
        // Drops the static provisioning connection reference so it does not outlive this service.
        ProvisioningUtils.conProv = null;
        unlock();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(5, logTag, "onStartCommand");
        User user = null;
        try {
            // If reading the extra throws, the catch logs it and user stays null.
            user = (User) intent.getParcelableExtra(USER);
        } catch (Exception e) {
            Logger.logStackTrace(5, logTag, e);
        }
        // When getApp() returns null, the pjsip library is loaded first. The service then either
        // begins provisioning (byte saver) or initializes and registers directly.
        if (application.getApp() == null) {
            application.loadPjsipLib();

           if (Constant.isByteSaverEnabled) {
                // With no internet nothing starts; a later start, such as the one from
                // NetworkChangeReceiver when back online, tries again.
                if (AppUtils.isInternetAvailable(this))
                ProvisioningUtils.talkToProvisioning(this, AppUtils.getVersionCode(this), "com.renvenor.app");
            } else {
                application.initialize(this);
                register(this, user);
            }
        }else{
            if (Constant.isByteSaverEnabled) {
                // During a provisioning exchange, register is skipped. After a successful
                // exchange, register runs. Otherwise provisioning is started again, if online.
                if (!ProvisioningUtils.isTalkingToProvisioning) {
                    if (ProvisioningUtils.isProvisioningSuccess){
                        register(this, user);

                    } else {
                        if (AppUtils.isInternetAvailable(this))
                        ProvisioningUtils.talkToProvisioning(this, AppUtils.getVersionCode(this), "com.renvenor.app");
                    }
                } else {
                    Logger.logDebug(5, logTag, "talking with server.so not calling register");
                }
            } else {
                register(this, user);
            }

        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
        // requests are pending.
        return START_NOT_STICKY;
    }

    /**
     * Does nothing unless the stored registration info has both a user id and a server; every
     * failure inside is logged rather than thrown.
     */
    public void register(Context context, User temp_user) {
        Logger.logDebug(5, logTag, "in regiter function");
        try {
            User user = AppSharedPreferences.getRegistrationInfo(context);

            if (user != null && user.getUserId() != null
                    && user.getServer() != null) {
                MyAccount acc = application.getAccount();
                if (acc == null) {
                    Logger.logDebug(5, logTag, "account null");
                }

                AccountConfig acc_cfg = application.getAccCfg();

                // The registration timeout is only logged, not changed.
                long timeOut = acc_cfg.getRegConfig().getTimeoutSec();
                Logger.logDebug(5, logTag, "timeOut:" + timeOut);

                // Example: with display name Desk, user id 1001 and server srv, acc_id becomes
                // "Desk"<sip:1001@srv>. Without a display name it is <sip:1001@srv>, and registrar
                // is sip:srv.
                String acc_id = null;
                if (user.getDisplayName() != null) {
                    Logger.logDebug(5, logTag, "displayName not null");
                    acc_id = "\"" + user.getDisplayName() + "\"" + "<sip:"
                            + user.getUserId() + "@" + user.getServer() + ">";
                } else {
                    acc_id = "<sip:" + user.getUserId() + "@"
                            + user.getServer() + ">";
                }

                String registrar = "sip:" + user.getServer();
                Logger.logInfo(5, logTag, "acc_id" + acc_id);
                Logger.logInfo(5, logTag, "registrar" + registrar);
                Logger.logInfo(5, logTag, "user.getUserId()"
                        + user.getUserId());

                if (Constant.isByteSaverEnabled) {
                    // With byte saver on, the tunnel caller id is set to the user id before the
                    // account is modified.
                    SettingsTunnel.setCallerId(user.getUserId());
                }
                // The previous id and registrar URIs are read only to be logged before they are
                // overwritten.
                String acc_id_pre = acc_cfg.getIdUri();
                String registrar_pre = acc_cfg.getRegConfig().getRegistrarUri();

                Logger.logInfo(5, logTag, "acc_id_pre" + acc_id_pre);
                Logger.logInfo(5, logTag, "registrar_pre"
                        + registrar_pre);

                acc_cfg.setIdUri(acc_id);
                acc_cfg.getRegConfig().setRegistrarUri(registrar);
                AuthCredInfoVector creds = acc_cfg.getSipConfig().getAuthCreds();
                // Clearing first keeps repeated register calls from piling up credentials. An
                // empty user id leaves none, and any other id adds one Digest entry for realm "*"
                // with data type 0 and the stored password.
                creds.clear();
                if (!user.getUserId().equals("")) {
                    String password = user.getPassword();
                    // The log shows only whether a password exists, never its value.
                    Logger.logDebug(5, logTag, "password:" + (password != null ? "***" : null));
                    creds.add(new AuthCredInfo("Digest", "*", user.getUserId(), 0,
                            password));
                }
                StringVector proxies = acc_cfg.getSipConfig().getProxies();
                // The proxy list is also reset and then holds only the registrar URI.
                proxies.clear();
                if (registrar != null && registrar.length() != 0) {
                    proxies.add(registrar);
                }
                // ICE is turned off for this account on every register call.
                acc_cfg.getNatConfig().setIceEnabled(false);
                // The last registration status is reset to empty before the new config is applied.
                application.setLastRegStatus("");
                try {
                    Logger.logDebug(5, logTag, " modifing Account");
                    // modify applies the changed config to the existing account. An exception here
                    // is logged, and register returns without retrying.
                    acc.modify(acc_cfg);
                } catch (Exception e) {
                    Logger.logStackTrace(5, logTag, e);
                }

            }
        } catch (Exception e) {
            Logger.logStackTrace(5, logTag, e);
        }

    }

    /**
     * The isHeld checks let unlock run from both the 20-second timer and onDestroy without
     * releasing a lock that is no longer held.
     */
    public void unlock() {
        Logger.logDebug(5, logTag, "unlock");
        try {

            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Logger.logStackTrace(5, logTag, e);
        }
        try {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            Logger.logStackTrace(5, logTag, e);
        }
    }

}
