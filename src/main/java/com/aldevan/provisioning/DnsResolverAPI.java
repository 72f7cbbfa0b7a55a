package com.aldevan.provisioning;

import com.aldevan.provisioning.ConfigurationConstants.ExceptionType;
import com.aldevan.provisioning.ConfigurationConstants.RequestType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fallback routes that do not trust the device's resolver: the provisioning domain resolved by a
 * public DNS-over-HTTPS JSON API ({"Answer":[{"type":1,"data":"address"}]}), then the new domain.
 */
public class DnsResolverAPI {

	private static String resolveFromApi(String name) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(ConfigurationConstants.PUBLIC_DNS_URL + name).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			JSONArray answers = new JSONObject(out.toString("UTF-8")).optJSONArray("Answer");
			for (int i = 0; answers != null && i < answers.length(); i++) {
				JSONObject answer = answers.getJSONObject(i);
				if (answer.optInt("type") == 1) {
					return answer.getString("data");
				}
			}
		} catch (Exception e) {
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * After the system resolver's address failed (host). An unresolved name goes on to the new
	 * domain at once.
	 */
	public static void sendFromApi(byte[] packet, String host) {
		String address = resolveFromApi(ConfigurationConstants.PROV_DOMAIN);
		if (address == null) {
			sendFromNewDomain(packet, host);
			return;
		}
		new Transport_Type().send(packet, address, RequestType.PROV, ExceptionType.NEW_DOMAIN_EX);
	}

	public static void sendFromNewDomain(byte[] packet, String host) {
		new Transport_Type().send(packet, ConfigurationConstants.NEW_DOMAIN, RequestType.PROV, ExceptionType.SAVED_DNS_EX);
	}
}
