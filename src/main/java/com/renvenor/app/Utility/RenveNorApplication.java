/*
 * Application object that installs MultiDex, starts the analytics, crash reporting and ads SDKs
 * chosen by Constant flags, and holds the app-wide SIP objects. The SIP setup needs an order:
 * loadPjsipLib creates MyApp, then initialize(context) starts it and either reuses its first
 * account or creates one from createAccountConfig. deInitialize tears these down and clears the
 * fields, so the cycle can run again. The last registration status and flag are kept here for
 * other code to read and set.
 */
package com.renvenor.app.Utility;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.localytics.android.Localytics;
import com.renvenor.app.Constant;
import com.renvenor.app.dialer.myapp.MyAccount;
import com.renvenor.app.dialer.myapp.MyApp;
import com.vungle.publisher.VunglePub;

import io.fabric.sdk.android.Fabric;

import org.pjsip.pjsua2.AccountConfig;

public class RenveNorApplication extends MultiDexApplication {
    private static final String TAG = "RenveNorApplication";
    private Tracker mTracker;
    private MyApp app = null;
    private MyAccount account = null;
    /**
     * Either built by createAccountConfig for a new account or taken from an existing account's
     * cfg in initialize.
     */
    private AccountConfig accCfg = null;


    /******** Variables to store registration progress info *********/
    // Registration status from last Pjsip callback
    private String lastRegStatus = "";
    // Flag to indicate registration progress
    private boolean lastRegFlag = false;

    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Create an AccountConfig and configure it. Return the AccountConfig
     */
    public AccountConfig createAccountConfig() {
        Logger.logDebug(5, "RenveNorApplication", "createAccountConfig");
        /* Create Account Config */
        AccountConfig accCfg = new AccountConfig();

        accCfg.setIdUri("sip:localhost");

        accCfg.getNatConfig().setIceEnabled(false);

        return accCfg;
    }

    /**
     * The library object is deinitialized before the config and account objects are deleted. All
     * fields are reset afterwards, so loadPjsipLib makes a fresh MyApp. lastRegStatus ends as
     * null, not the empty string it starts with.
     */
    public void deInitialize(){
        Logger.logDebug(5, "RenveNorApplication", "deInitialize");
        if (app != null) {
            app.deinit();
        }
        // delete() releases the native objects behind these pjsua2 wrappers; the fields are nulled
        // below so they are not used again.
        if (accCfg != null)
            accCfg.delete();

        if (account != null)
            account.delete();

        app = null;
        account = null;
        accCfg = null;
        lastRegFlag = false;
        lastRegStatus = null;
    }

    public AccountConfig getAccCfg() {
        return accCfg;
    }

    public MyAccount getAccount() {
        return account;
    }

    public MyApp getApp() {
        return app;
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        }
        return mTracker;
    }

    public String getLastRegStatus() {
        return lastRegStatus;
    }


    /**
     * Needs loadPjsipLib first and uses the app's files directory for the library's data. Any
     * exception is logged and swallowed, so account may still be null afterwards, which the last
     * lines log.
     */
    public void initialize(Context context){
        Logger.logDebug(5, "RenveNorApplication", "initialize");
        try {
            app.init(context, getFilesDir().getAbsolutePath());
            try {

                // An empty account list means first use, so an account is created; otherwise the
                // first stored account and its config are reused.
                if (app.accList.size() == 0) {
                    Logger.logDebug(5, "RenveNorApplication", "create new account");
                    accCfg = createAccountConfig();
                    account = app.addAcc(accCfg);
                } else {
                    Logger.logDebug(5, "RenveNorApplication", "getting existing account");
                    account = app.accList.get(0);
                    accCfg = account.cfg;
                }

            } catch (Exception e) {
                Logger.logStackTrace(5, "RenveNorApplication", e);
            }
        } catch (Exception e) {
            Logger.logStackTrace(5, "RenveNorApplication", e);
        }
        if(account==null){
            Logger.logDebug(5,"RenveNorApplication","account null");
        } else {
            Logger.logDebug(5,"RenveNorApplication","account not null");
        }

    }

    public boolean isLastRegFlag() {
        return lastRegFlag;
    }

    /**
     * Creates MyApp only once; calling it again leaves the existing object in place.
     */
    public void loadPjsipLib() {
        if (app == null) {
            Logger.logDebug(5, "RenveNorApplication", "creating MyApp object");
            app = new MyApp();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Constant.ENABLE_FLURRY) {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(this, Constant.MY_FLURRY_APIKEY);
        }

        // If you're using crash logging...
        if (Constant.ENABLE_CRASHLYTICS_LOGGING) {
            Fabric.with(this, new Crashlytics());
            Logger.logDebug(5, "RenveNorApplication", "Crashlytics Initialized..");
        }

        // If you're using localytics logging...
        if (Constant.ENABLE_LOCALYTICS_LOGGING) {
            Localytics.autoIntegrate(this);
            Logger.logDebug(5, "RenveNorApplication", "Localytics Initialized..");
        }

        // Initialize the Mobile Ads SDK.
        if (Constant.ENABLE_ADMOB) {
            // The app ID passed to the ads SDK depends on ENABLE_ADMOB.
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        } else {
            MobileAds.initialize(this, "ca-app-pub-3940256099942544~3347511713");
        }



    }

    public void setAccCfg(AccountConfig accCfg) {
        this.accCfg = accCfg;
    }

    public void setAccount(MyAccount account) {
        this.account = account;
    }

    public void setApp(MyApp app) {
        this.app = app;
    }

    public void setLastRegFlag(boolean lastRegFlag) {
        this.lastRegFlag = lastRegFlag;
    }

    public void setLastRegStatus(String lastRegStatus) {
        this.lastRegStatus = lastRegStatus;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed here, before onCreate, so classes in the secondary dex files can
        // be loaded.
        MultiDex.install(this);
    }
}
