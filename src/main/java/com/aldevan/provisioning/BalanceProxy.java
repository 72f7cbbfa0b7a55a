package com.aldevan.provisioning;

import java.util.Arrays;

/**
 * A proxy answering a balance request puts 0x7E and a 2-byte big-endian length in front of the
 * balance server's packet. getProxyPacket takes that packet out; data without the marker is
 * returned as it is.
 */
public class BalanceProxy {

	private static final int PROXY_MARKER = 0x7E;

	public static byte[] getProxyPacket(byte[] data, int len) {
		if (len >= 3 && (data[0] & 0xff) == PROXY_MARKER) {
			int innerLength = new PacketStructure().twoByteToInt(data, 1);
			return Arrays.copyOfRange(data, 3, Math.min(len, 3 + innerLength));
		}
		return Arrays.copyOf(data, len);
	}
}
