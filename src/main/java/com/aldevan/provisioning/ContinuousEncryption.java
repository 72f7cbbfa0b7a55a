package com.aldevan.provisioning;

import java.util.Random;

/**
 * The protocol's packet encryption, in place: a random key byte K is put in front, and each plain
 * byte is XORed with the encrypted byte before it (K for the first). Each call picks a new K, so
 * the same packet never goes out twice alike.
 */
public class ContinuousEncryption {

	private static final Random random = new Random();

	/**
	 * Encrypts the first len bytes of data. Returns the encrypted length, len + 1, or -1 when data
	 * has no room for the key byte.
	 */
	public static int encrypt(byte[] data, int len) {
		if (len < 0 || data.length < len + 1) {
			return -1;
		}
		System.arraycopy(data, 0, data, 1, len);
		data[0] = (byte) (1 + random.nextInt(255));
		for (int i = 1; i <= len; i++) {
			data[i] = (byte) (data[i] ^ data[i - 1]);
		}
		return len + 1;
	}

	/**
	 * Decrypts the first len bytes of data. Returns the plain length, len - 1, or -1 when there is
	 * nothing to decrypt.
	 */
	public static int decrypt(byte[] data, int len) {
		if (len < 1 || data.length < len) {
			return -1;
		}
		for (int i = len - 1; i >= 1; i--) {
			data[i] = (byte) (data[i] ^ data[i - 1]);
		}
		System.arraycopy(data, 1, data, 0, len - 1);
		return len - 1;
	}
}
