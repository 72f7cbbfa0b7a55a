package com.aldevan.provisioning;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds and reads provisioning packets. The format, for both ends:
 *
 * Plain packet
 *   byte 0      version, 1
 *   byte 1      packet type: 1 PROV request, 2 PROV reply, 3 BALANCE request, 4 BALANCE reply
 *   bytes 2-3   length of the whole plain packet, header included, big-endian
 *   bytes 4..   attributes, one after another: type (1 byte), value length (2 bytes, big-endian),
 *               value (UTF-8 text). An attribute type may repeat (PROXY).
 *
 * Attributes
 *   1 OPCODE, 2 VERSION_CODE, 3 PACKAGE (PROV request); 1 OPCODE, 4 USER (BALANCE request);
 *   10 RESULT ("0" done, "1" invalid opcode, "2" opcode not supported, anything else failed);
 *   11 SWITCH_IP, 12 SWITCH_PORT, 13 SIG_ATTEMPT (1 or 2 tries per proxy), 14 BALANCE_SERVER (host
 *   for BALANCE requests), 15 BALANCE_MODE ("0" direct, "1" through the SIP switch, "2" through a
 *   proxy), 16 PROXY (host of the free list, repeated), 17 PROV_SERVER (host to try first next
 *   time) in a PROV reply; 10 RESULT and 18 BALANCE (text, e.g. "12.50") in a BALANCE reply.
 *
 * On the wire every packet is encrypted by ContinuousEncryption: one random key byte K, then each
 * plain byte XOR the previous encrypted byte (K for the first), so the wire packet is one byte
 * longer than the plain one.
 *
 * TCP framing: 2-byte big-endian length, then the encrypted packet; the reply is framed the same.
 * HTTP framing: see HttpWrapUnwrap. A proxy answering a balance request in proxy mode puts 0x7E and
 * a 2-byte big-endian length before the encrypted packet (BalanceProxy).
 */
public class PacketStructure {

	public static final int VERSION = 1;
	public static final int HEADER_LENGTH = 4;

	public static final int PROV_REQUEST = 1;
	public static final int PROV_REPLY = 2;
	public static final int BALANCE_REQUEST = 3;
	public static final int BALANCE_REPLY = 4;

	public static final int OPCODE = 1;
	public static final int VERSION_CODE = 2;
	public static final int PACKAGE = 3;
	public static final int USER = 4;
	public static final int RESULT = 10;
	public static final int SWITCH_IP = 11;
	public static final int SWITCH_PORT = 12;
	public static final int SIG_ATTEMPT = 13;
	public static final int BALANCE_SERVER = 14;
	public static final int BALANCE_MODE = 15;
	public static final int PROXY = 16;
	public static final int PROV_SERVER = 17;
	public static final int BALANCE = 18;

	private byte[] buffer = new byte[512];
	private int length = HEADER_LENGTH;

	public PacketStructure() {
	}

	public PacketStructure(int packetType) {
		buffer[0] = VERSION;
		buffer[1] = (byte) packetType;
	}

	public void addAttribute(int type, String value) {
		byte[] data;
		try {
			data = (value == null ? "" : value).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			data = new byte[0];
		}
		if (length + 3 + data.length > buffer.length) {
			buffer = Arrays.copyOf(buffer, (length + 3 + data.length) * 2);
		}
		buffer[length] = (byte) type;
		buffer[length + 1] = (byte) ((data.length >> 8) & 0xff);
		buffer[length + 2] = (byte) (data.length & 0xff);
		System.arraycopy(data, 0, buffer, length + 3, data.length);
		length += 3 + data.length;
	}

	/**
	 * The plain packet with its length filled in, followed by spare bytes for the encryption.
	 */
	public byte[] getPacket(int spare) {
		buffer[2] = (byte) ((length >> 8) & 0xff);
		buffer[3] = (byte) (length & 0xff);
		return Arrays.copyOf(buffer, length + spare);
	}

	public int twoByteToInt(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
	}

	/**
	 * Attributes of a plain packet of len bytes, by type. A truncated attribute ends the reading.
	 */
	public HashMap<Integer, ArrayList<String>> parseAttributes(byte[] packet, int len) {
		HashMap<Integer, ArrayList<String>> attributes = new HashMap<Integer, ArrayList<String>>();
		int offset = HEADER_LENGTH;
		while (offset + 3 <= len) {
			int type = packet[offset] & 0xff;
			int valueLength = twoByteToInt(packet, offset + 1);
			if (offset + 3 + valueLength > len) {
				break;
			}
			String value;
			try {
				value = new String(packet, offset + 3, valueLength, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				value = "";
			}
			if (!attributes.containsKey(type)) {
				attributes.put(type, new ArrayList<String>());
			}
			attributes.get(type).add(value);
			offset += 3 + valueLength;
		}
		return attributes;
	}
}
