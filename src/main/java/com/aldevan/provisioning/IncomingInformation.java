package com.aldevan.provisioning;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads PROV and BALANCE replies (see PacketStructure) and reports them to
 * ProvisioningUtils.handler_: 12 switch address ready, 21 invalid opcode, 30 opcode not
 * supported, 22 provisioning refused, 24 unreadable reply, 11 balance (obj: the balance text),
 * 23 balance error.
 */
public class IncomingInformation {

	/**
	 * Set once a provisioning reply is taken, so the other routes still running drop theirs.
	 */
	public static volatile boolean ignoreMoreReq = false;
	public static volatile boolean stopBalanceRequest = false;
	/**
	 * Balance mode from the PROV reply: through the SIP switch, or through a proxy.
	 */
	public static volatile boolean balSipFlag = false;
	public static volatile boolean BalProxyFlag = false;

	static final String DETAILS_FILE = "provisioning_details";

	/**
	 * Header lines of the HTTP reply that carried this information in free mode.
	 */
	String freeHeader;

	private static String first(HashMap<Integer, ArrayList<String>> attributes, int type) {
		ArrayList<String> values = attributes.get(type);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static void post(int what, Object obj) {
		Handler handler = ProvisioningUtils.handler_;
		if (handler != null) {
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	/**
	 * A reply through a proxy (viaProxy) keeps the free list it came through; a direct reply
	 * replaces it with the PROXY hosts it lists.
	 */
	public void processInformation(byte[] data, int len, boolean viaProxy) {
		synchronized (IncomingInformation.class) {
			if (ignoreMoreReq) {
				return;
			}
			byte[] packet = Arrays.copyOf(data, len);
			int plainLength = ContinuousEncryption.decrypt(packet, len);
			if (plainLength < PacketStructure.HEADER_LENGTH || packet[1] != PacketStructure.PROV_REPLY) {
				post(24, null);
				return;
			}
			HashMap<Integer, ArrayList<String>> attributes = new PacketStructure().parseAttributes(packet, plainLength);
			String result = first(attributes, PacketStructure.RESULT);
			if (!"0".equals(result)) {
				ignoreMoreReq = true;
				post("1".equals(result) ? 21 : ("2".equals(result) ? 30 : 22), null);
				return;
			}
			String switchIp = first(attributes, PacketStructure.SWITCH_IP);
			String switchPort = first(attributes, PacketStructure.SWITCH_PORT);
			if (switchIp == null || switchPort == null) {
				post(24, null);
				return;
			}
			ignoreMoreReq = true;
			Transport_Type.provInfo = new String[]{switchIp, switchPort};

			SharedPreferences.Editor editor = ProvisioningUtils.sharedpreferences.edit();
			String sigAttempt = first(attributes, PacketStructure.SIG_ATTEMPT);
			if (sigAttempt != null) {
				editor.putInt("sigAttempt", Integer.parseInt(sigAttempt));
			}
			if (!viaProxy && attributes.containsKey(PacketStructure.PROXY)) {
				StringBuilder freeList = new StringBuilder();
				for (String proxy : attributes.get(PacketStructure.PROXY)) {
					freeList.append(proxy).append('\n');
				}
				editor.putString("freeList", freeList.toString());
			}
			editor.apply();

			String provServer = first(attributes, PacketStructure.PROV_SERVER);
			if (provServer != null && ProvisioningUtils.conProv != null) {
				try {
					FileOutputStream out = new FileOutputStream(new File(ProvisioningUtils.conProv.getFilesDir(), DETAILS_FILE));
					out.write(provServer.getBytes("UTF-8"));
					out.close();
				} catch (Exception e) {
				}
			}

			String balanceMode = first(attributes, PacketStructure.BALANCE_MODE);
			balSipFlag = "1".equals(balanceMode);
			BalProxyFlag = "2".equals(balanceMode);

			ProvisioningUtils.isProvisioningSuccess = true;
			post(12, null);

			String balanceServer = first(attributes, PacketStructure.BALANCE_SERVER);
			if (balanceServer != null) {
				new Transport_Type().sendBalanceRequest(balanceServer);
			}
		}
	}

	public void processBalanceInformation(byte[] data, int len) {
		byte[] packet = Arrays.copyOf(data, len);
		int plainLength = ContinuousEncryption.decrypt(packet, len);
		if (plainLength < PacketStructure.HEADER_LENGTH || packet[1] != PacketStructure.BALANCE_REPLY) {
			post(23, null);
			return;
		}
		HashMap<Integer, ArrayList<String>> attributes = new PacketStructure().parseAttributes(packet, plainLength);
		String balance = first(attributes, PacketStructure.BALANCE);
		if ("0".equals(first(attributes, PacketStructure.RESULT)) && balance != null) {
			post(11, balance);
		} else {
			stopBalanceRequest = true;
			post(23, null);
		}
	}
}
