package com.renvenor.app.dialer.myapp;

import android.content.Context;

import com.renvenor.app.Constant;
import com.renvenor.app.Utility.Logger;

import java.io.File;
import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Class to handle all pjsua2 related task
 */
public class MyApp {
	public static Endpoint ep;
	/* Maintain reference to log writer to avoid premature cleanup by GC */
	private MyLogWriter logWriter;
	public ArrayList<MyAccount> accList = new ArrayList<MyAccount>();
	private ArrayList<MyAccountConfig> accCfgs = new ArrayList<MyAccountConfig>();
	private EpConfig epConfig = new EpConfig();
	private TransportConfig sipTpConfig = new TransportConfig();
	
	static {
		System.loadLibrary("pjsua2");
		System.out.println("Library loaded");
		ep = new Endpoint();
		
	}
	
	final public static boolean TRANSPORT_UDP = true;
	final public static boolean TRANSPORT_TCP = false;
	final public static boolean STUN_CAPABLE = false;
	
	final private String configName = "pjsua2.json";
	final private int SIP_PORT = 0;
	
	private String appDir;
	Context context;
	
	private static final String TAG = "MyApp";
	
	private void buildAccConfigs() {
		int i, j;
		accCfgs.clear();
		
		for (i = 0; i < accList.size(); i++) {
			MyAccount account = accList.get(i);
			MyAccountConfig accCfg = new MyAccountConfig();
			accCfg.accCfg = account.cfg;
			
			accCfg.buddyCfgs.clear();
			for (j = 0; j < account.buddyList.size(); j++) {
				MyBuddy bud = account.buddyList.get(j);
				accCfg.buddyCfgs.add(bud.cfg);
			}
			
			accCfgs.add(accCfg);
		}
	}
	
	private void loadConfig(String file) {
		ContainerNode root;
		JsonDocument json = new JsonDocument();
		
		try {
			/* Load file */
			json.loadFile(file);
			/* Read endpoint config */
			root = json.getRootContainer();
			epConfig.readObject(root);
			/* Read SIP transports config */
			ContainerNode sipTp = root.readContainer("SipTransport");
			sipTpConfig.readObject(sipTp);
			
			/* Read accounts config */
			accCfgs.clear();
			ContainerNode accs = root.readArray("accounts");
			while (accs.hasUnread()) {
				MyAccountConfig accCfg = new MyAccountConfig();
				accCfg.readObject(accs);
				accCfgs.add(accCfg);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		json.delete();
	}
	
	private void saveConfig(String file) {
		JsonDocument json = new JsonDocument();
		
		try {
			/* Write endpoint config */
			json.writeObject(epConfig);
			/* Write transport config */
			ContainerNode sipTp = json.writeNewContainer("SipTransport");
			sipTpConfig.writeObject(sipTp);
			
			/* Write account configs */
			buildAccConfigs();
			ContainerNode accs = json.writeNewArray("accounts");
			for (int i = 0; i < accCfgs.size(); i++) {
				accCfgs.get(i).writeObject(accs);
			}
			
			/* Save file */
			json.saveFile(file);
		} catch (Exception e) {}
		
		json.delete();
	}
	
	public MyAccount addAcc(AccountConfig cfg) {
		MyAccount acc = new MyAccount(context, cfg);
		try {
			acc.create(cfg);
		} catch (Exception e) {
			Logger.logStackTrace(5,TAG,e);
			return null;
		}
		accList.add(acc);
		return acc;
	}
	
	public void deinit() {
		saveConfig(appDir + "/" + configName);

		/* Try force GC to avoid late destroy of PJ objects as they should be 
		 * deleted before lib is destroyed.
		 */
		Runtime.getRuntime().gc();
		
		/* Shutdown pjsua */
		try {
			ep.libDestroy();
		} catch (Exception e) {
			Logger.logStackTrace(5,TAG,e);
		}
		
		/* Force delete Endpoint here, to avoid deletion from a non-
		 * registered thread (by GC?)
		 */
		ep.delete();
		
		ep = null;
	}
	
	public void delAcc(MyAccount acc) {
		accList.remove(acc);
	}
	
	/**
	 * Initializes the endpoint for non-main thread operation (see
	 * Endpoint::libInit())
	 *
	 * @param context
	 * @param appDir  Application dir where config files will be stored
	 */
	public void init(Context context, String appDir) {
		init(context, appDir, false);
	}
	
	public void init(Context context, String appDir, boolean mainThreadOnly) {
		this.context = context;
		this.appDir = appDir;
		if (ep == null)
			ep = new Endpoint();
		try {
			/* This may throw if shared lib is not loaded properly */
			ep.libCreate();
		} catch (Exception e) {
			return;
		}
		
		File f = new File(appDir + "/" + configName);
		if (f.exists()) {
			loadConfig(appDir + "/" + configName);
		} else {
			/* Let the system choose the SIP port */
			sipTpConfig.setPort(SIP_PORT);
		}
		
		/* Override log level setting */
		epConfig.getLogConfig().setLevel(Constant.LOG_LEVEL_PJSIP);
		epConfig.getLogConfig().setConsoleLevel(Constant.LOG_LEVEL_PJSIP);
		
		LogConfig log_cfg = epConfig.getLogConfig();
		
		logWriter = new MyLogWriter();
		log_cfg.setWriter(logWriter);
		log_cfg.setDecor(log_cfg.getDecor() &
				~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
						pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));
		
		/* Set user agent and threading */
		UaConfig ua_cfg = epConfig.getUaConfig();
		ua_cfg.setUserAgent("Pjsua2 Android " + ep.libVersion().getFull());
		if (mainThreadOnly) {
			/* Set thread count setting to 0 */
			ua_cfg.setThreadCnt(0);
			ua_cfg.setMainThreadOnly(true);
		}
		
		/* Init endpoint */
		try {
			ep.libInit(epConfig);
		} catch (Exception e) {
			return;
		}
		
		/* Create UDP transport */
		try {
			ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP,
					sipTpConfig);
		} catch (Exception e) {
			System.out.println(e);
		}
		
		/* Add accounts */
		for (int i = 0; i < accCfgs.size(); i++) {
			MyAccountConfig accCfg = accCfgs.get(i);
			MyAccount acc = addAcc(accCfg.accCfg);
			if (acc == null)
				continue;
			for (int j = 0; j < accCfg.buddyCfgs.size(); j++) {
				acc.addBuddy(accCfg.buddyCfgs.get(j));
			}
			
		}
		
		/* Start. Note that if there is error in this function, exception
		 * will be thrown
		 */
		try {
			ep.libStart();
		} catch (Exception e) {
		}
	}
	
}
