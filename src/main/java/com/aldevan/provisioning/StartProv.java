package com.aldevan.provisioning;

import android.os.Message;

import com.aldevan.provisioning.ConfigurationConstants.ExceptionType;
import com.aldevan.provisioning.ConfigurationConstants.RequestType;

/**
 * The last fallback routes: the address saved from an earlier resolution that answered, then the
 * free list, the proxy hosts ("freeList" in the preferences, one a line) a direct PROV reply
 * listed. Each proxy is tried in turn: a failed one posts message 14, on which the app calls
 * sendRequestBs(bssCounter) for the next.
 */
public class StartProv {

	/**
	 * Index of the next proxy of the free list.
	 */
	public static int bssCounter = 0;
	private static byte[] freePacket;

	private static String[] getFreeList() {
		String freeList = ProvisioningUtils.sharedpreferences.getString("freeList", "").trim();
		return freeList.isEmpty() ? new String[0] : freeList.split("\n");
	}

	/**
	 * Keeps the address a provisioning reply came from for the saved-DNS route, when a DNS route
	 * (the system resolver's or the public DNS API's) gave it.
	 */
	static void saveAnsweredDns(ExceptionType exceptionType, String host) {
		if (exceptionType == ExceptionType.GOOGLE_DNS_EX || exceptionType == ExceptionType.NEW_DOMAIN_EX) {
			ProvisioningUtils.sharedpreferences.edit().putString("savedDns", host).apply();
		}
	}

	public static void sendFromSavedDns(byte[] packet, String host) {
		String savedDns = ProvisioningUtils.sharedpreferences.getString("savedDns", null);
		if (savedDns != null && !savedDns.equals(host)) {
			new Transport_Type().send(packet, savedDns, RequestType.PROV, ExceptionType.FREE_LIST);
		} else {
			callFreeNow(packet);
		}
	}

	/**
	 * Starts on the free list with its first proxy. With no free list every route has failed:
	 * message 15.
	 */
	public static void callFreeNow(byte[] packet) {
		freePacket = packet;
		ProvisioningUtils.isFree = true;
		bssCounter = 0;
		if (getFreeList().length == 0) {
			if (ProvisioningUtils.handler_ != null) {
				Message.obtain(ProvisioningUtils.handler_, 15).sendToTarget();
			}
			return;
		}
		ProvisioningUtils.startProv.sendRequestBs(bssCounter);
	}

	/**
	 * Sends the request to proxy number index and moves bssCounter past it. Returns the transport
	 * used, or -1 when nothing was sent. Past the end of the list message 35 is posted, once.
	 */
	public int sendRequestBs(int index) {
		String[] freeList = getFreeList();
		if (freePacket == null || index >= freeList.length) {
			if (freePacket != null && index == freeList.length) {
				bssCounter = index + 1;
				if (ProvisioningUtils.handler_ != null) {
					Message.obtain(ProvisioningUtils.handler_, 35).sendToTarget();
				}
			}
			return -1;
		}
		bssCounter = index + 1;
		String host = freeList[index].trim();
		if (host.isEmpty()) {
			return -1;
		}
		return new Transport_Type().send(freePacket, host, RequestType.PROV, ExceptionType.PROV_PROXY_EX);
	}
}
