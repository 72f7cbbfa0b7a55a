package com.aldevan.provisioning;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;

/**
 * Entry point for the app: asks the provisioning server for the SIP switch address. Results reach
 * the Handler given to init as messages (see IncomingInformation and StartProv); on 12
 * onProvisioningSuccess gives {ip, port}.
 */
public class ProvisioningUtils {

	public static Handler handler_;
	public static SharedPreferences sharedpreferences;
	public static StartProv startProv = new StartProv();
	/**
	 * Context of the provisioning round; the app clears it when its service ends.
	 */
	public static Context conProv;
	public static volatile boolean isTalkingToProvisioning = false;
	public static volatile boolean isProvisioningSuccess = false;
	/**
	 * True once the free list is in use.
	 */
	public static volatile boolean isFree = false;

	/**
	 * userId names the subscriber in balance requests; null sends an empty one.
	 */
	public static void init(Context context, Handler handler, String opcode, String userId) {
		conProv = context;
		handler_ = handler;
		sharedpreferences = context.getSharedPreferences("provisioning", Context.MODE_PRIVATE);
		Transport_Type.transport = sharedpreferences.getInt("transport", Transport_Type.TCP);
		Transport_Type.httpEncoding = sharedpreferences.getInt("httpEncoding", 0);
		Information.opcode = opcode;
		Information.userId = userId;
	}

	public static void talkToProvisioning(Context context, String versionCode, String packageName) {
		conProv = context;
		isTalkingToProvisioning = true;
		isProvisioningSuccess = false;
		isFree = false;
		IncomingInformation.ignoreMoreReq = false;
		Transport_Type.provInfo = null;
		Transport_Type.networkOff = false;
		StartProv.bssCounter = 0;

		Information.createProvPacket(versionCode, packageName);

		Transport_Type.detailsHost = null;
		File details = new File(context.getFilesDir(), IncomingInformation.DETAILS_FILE);
		if (details.exists()) {
			try {
				FileInputStream in = new FileInputStream(details);
				byte[] data = new byte[(int) details.length()];
				int count = in.read(data);
				in.close();
				String host = new String(data, 0, Math.max(count, 0), "UTF-8").trim();
				if (!host.isEmpty()) {
					Transport_Type.detailsHost = host;
				}
			} catch (Exception e) {
			}
		}
		Transport_Type.readingFromFile = Transport_Type.detailsHost != null;

		new Transport_Type().sendHardCodedRequest(Information.getEncryptedProvPacket());
	}

	/**
	 * {switch ip, switch port} of the last successful reply, or null.
	 */
	public static String[] onProvisioningSuccess() {
		return isProvisioningSuccess && Transport_Type.provInfo != null ? Transport_Type.provInfo.clone() : null;
	}
}
