package com.aldevan.provisioning;

import com.aldevan.provisioning.ConfigurationConstants.ExceptionType;
import com.aldevan.provisioning.ConfigurationConstants.RequestType;

import java.net.InetAddress;

/**
 * Starts each request on its own thread, as Send_Tcp or Send_Http by the transport saved in the
 * preferences ("transport": 0 TCP, the default, or 1 HTTP; "httpEncoding": 1 for Base64 bodies),
 * and holds the state those threads share.
 */
public class Transport_Type {

	public static final int TCP = 0;
	public static final int HTTP = 1;

	static int transport = TCP;
	static int httpEncoding = 0;

	/**
	 * {switch ip, switch port} from the last provisioning reply, null until one came.
	 */
	public static String[] provInfo;
	public static boolean showInit = false;
	public static volatile boolean networkOff = false;
	public static String networReasonSet;
	public static volatile int balanceThreadRunning = 0;
	public static volatile int balanceSlotRestart = 0;
	/**
	 * True when the first server was read from the details file a former reply left.
	 */
	public static boolean readingFromFile = false;
	static String detailsHost;

	/**
	 * Returns the transport used, TCP or HTTP.
	 */
	int send(byte[] packet, String host, RequestType requestType, ExceptionType exceptionType) {
		boolean balance = requestType == RequestType.BALANCE;
		Runnable request;
		if (transport == HTTP) {
			Send_Http sendHttp = new Send_Http(packet, host, balance ? ConfigurationConstants.BALANCE_HTTP_PORT : ConfigurationConstants.PROV_HTTP_PORT, requestType, exceptionType);
			sendHttp.setEncodingVal(httpEncoding);
			request = sendHttp;
		} else {
			request = new Send_Tcp(packet, host, balance ? ConfigurationConstants.BALANCE_TCP_PORT : ConfigurationConstants.PROV_TCP_PORT, requestType, exceptionType);
		}
		new Thread(request).start();
		return transport;
	}

	/**
	 * First route: the server from the details file, else the hard-coded one.
	 */
	void sendHardCodedRequest(byte[] packet) {
		send(packet, readingFromFile ? detailsHost : ConfigurationConstants.HARD_CODED_HOST, RequestType.PROV, ExceptionType.HARD_CODED_EX);
	}

	/**
	 * After the server from the details file failed: the hard-coded server.
	 */
	public void sendProvisioningRequestFromDetailsElse(byte[] packet) {
		send(packet, ConfigurationConstants.HARD_CODED_HOST, RequestType.PROV, ExceptionType.DNS_EX);
	}

	/**
	 * After the hard-coded server failed: the second hard-coded server.
	 */
	public void sendProvisioningRequest(byte[] packet) {
		send(packet, ConfigurationConstants.SECOND_HARD_CODED_HOST, RequestType.PROV, ExceptionType.DNS_EX);
	}

	/**
	 * The provisioning domain through the system resolver; an address that answers is saved for
	 * the saved-DNS route. When the name does not resolve, the public DNS route follows at once.
	 */
	public void sendDnsRequest(byte[] packet) {
		String address;
		try {
			address = InetAddress.getByName(ConfigurationConstants.PROV_DOMAIN).getHostAddress();
		} catch (Exception e) {
			DnsResolverAPI.sendFromApi(packet, ConfigurationConstants.PROV_DOMAIN);
			return;
		}
		send(packet, address, RequestType.PROV, ExceptionType.GOOGLE_DNS_EX);
	}

	/**
	 * Starts the balance requests unless a balance thread runs; that one then starts its slots
	 * again.
	 */
	void sendBalanceRequest(String host) {
		if (balanceThreadRunning == 1) {
			balanceSlotRestart = 1;
			return;
		}
		IncomingInformation.stopBalanceRequest = false;
		send(Information.createBalancePacket(), host, RequestType.BALANCE, ExceptionType.NONE);
	}
}
