package com.aldevan.provisioning;

/**
 * Request types, the fallback routes (ExceptionType) and the default servers of provisioning.
 * Every server is named by host name, so a hosts file can point it anywhere.
 */
public class ConfigurationConstants {

	public enum RequestType {
		PROV, BALANCE
	}

	/**
	 * What a failed provisioning request falls back to. The routes follow each other in this order:
	 * HARD_CODED_EX (the hard-coded server, or the one saved in the details file) goes on to the
	 * second hard-coded server or, after a saved one, the first hard-coded server; DNS_EX goes on to
	 * the provisioning domain through the system resolver; GOOGLE_DNS_EX to the same domain
	 * resolved by the public DNS API; NEW_DOMAIN_EX to the new domain; SAVED_DNS_EX to the address
	 * saved from an earlier resolution that answered; FREE_LIST to the free (proxy) list.
	 * PROV_PROXY_EX is a proxy of that list: its failure posts message 14 so the next one is tried.
	 * NONE has no fallback.
	 */
	public enum ExceptionType {
		NONE, HARD_CODED_EX, DNS_EX, GOOGLE_DNS_EX, NEW_DOMAIN_EX, SAVED_DNS_EX, FREE_LIST, PROV_PROXY_EX
	}

	public static final String HARD_CODED_HOST = "prov1.provisioning.example";
	public static final String SECOND_HARD_CODED_HOST = "prov2.provisioning.example";
	public static final String PROV_DOMAIN = "prov.provisioning.example";
	public static final String NEW_DOMAIN = "prov.provisioning-new.example";
	/**
	 * DNS-over-HTTPS JSON API; the name to resolve is appended.
	 */
	public static final String PUBLIC_DNS_URL = "https://public-dns.provisioning.example/resolve?type=A&name=";

	public static final int PROV_TCP_PORT = 9960;
	public static final int PROV_HTTP_PORT = 9980;
	public static final int BALANCE_TCP_PORT = 9961;
	public static final int BALANCE_HTTP_PORT = 9981;
}
