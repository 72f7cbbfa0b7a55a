package com.aldevan.provisioning;

import java.util.Arrays;

/**
 * The request packets. infoWithoutChange keeps the plain PROV request, with room for the key byte
 * the encryption adds, so every retry encrypts it afresh (createRandomProv in Send_Tcp/Send_Http).
 */
public class Information {

	public static byte[] infoWithoutChange;
	static String opcode;
	static String userId;

	static void createProvPacket(String versionCode, String packageName) {
		PacketStructure packet = new PacketStructure(PacketStructure.PROV_REQUEST);
		packet.addAttribute(PacketStructure.OPCODE, opcode);
		packet.addAttribute(PacketStructure.VERSION_CODE, versionCode);
		packet.addAttribute(PacketStructure.PACKAGE, packageName);
		infoWithoutChange = packet.getPacket(1);
	}

	static byte[] getEncryptedProvPacket() {
		return encrypt(Arrays.copyOf(infoWithoutChange, infoWithoutChange.length));
	}

	static byte[] createBalancePacket() {
		PacketStructure packet = new PacketStructure(PacketStructure.BALANCE_REQUEST);
		packet.addAttribute(PacketStructure.OPCODE, opcode);
		packet.addAttribute(PacketStructure.USER, userId);
		return encrypt(packet.getPacket(1));
	}

	private static byte[] encrypt(byte[] plain) {
		int len = ContinuousEncryption.encrypt(plain, new PacketStructure().twoByteToInt(plain, 2));
		return Arrays.copyOfRange(plain, 0, len);
	}
}
