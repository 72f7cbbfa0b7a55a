package com.aldevan.provisioning;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * HTTP framing of a provisioning packet.
 *
 * Request: "GET /clientCGI HTTP/1.1", "Content-Type: application/octet-stream",
 * "Content-Transfer-Encoding: base64" when the body is Base64 (encoding 1), "Content-Length: n",
 * an empty line, then the body: the start delimiter "xxxxx" (delimiter mode) followed by the
 * encrypted packet, or its Base64 text with encoding 1.
 * Reply: "HTTP/1.1 200 OK", the same headers, then the body in the same form; a leading "xxxxx"
 * is optional and taken off.
 */
public class HttpWrapUnwrap {

	public static class HttpHeader {
		public String header;
	}

	/**
	 * Header lines of the last reply read.
	 */
	HttpHeader currentHeader = new HttpHeader();

	public byte[] httpWrapClientSide(byte[] data, int len, int encodingVal, boolean withDelimiter) throws IOException {
		int bodyLength = len + (withDelimiter ? Send_Http.HTTP_REQUEST_START_DELIMITER.length() : 0);
		String headers = Send_Http.HTTP_REQUEST_HEADER
				+ "Content-Type: application/octet-stream\r\n"
				+ (encodingVal == 1 ? "Content-Transfer-Encoding: base64\r\n" : "")
				+ "Content-Length: " + bodyLength + "\r\n\r\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(headers.getBytes("US-ASCII"));
		if (withDelimiter) {
			out.write(Send_Http.HTTP_REQUEST_START_DELIMITER.getBytes("US-ASCII"));
		}
		out.write(data, 0, len);
		return out.toByteArray();
	}

	/**
	 * Reads one reply, headers and body. The body length comes from Content-Length; without it,
	 * mode 1 (replies through a proxy or the SIP switch) reads to the end of the stream and mode 0
	 * reads no body. Returns null when the stream ends before the headers do.
	 */
	public byte[] receiveHttpMsg(InputStream in, int mode, int encodingVal) throws IOException {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		int matched = 0;
		while (matched < 4) {
			int b = in.read();
			if (b == -1) {
				return null;
			}
			message.write(b);
			matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
		}
		int contentLength = -1;
		for (String line : message.toString("US-ASCII").split("\r\n")) {
			if (line.toLowerCase().startsWith("content-length:")) {
				contentLength = Integer.parseInt(line.substring(15).trim());
			}
		}
		byte[] buffer = new byte[4096];
		if (contentLength >= 0) {
			int remaining = contentLength;
			while (remaining > 0) {
				int count = in.read(buffer, 0, Math.min(buffer.length, remaining));
				if (count == -1) {
					break;
				}
				message.write(buffer, 0, count);
				remaining -= count;
			}
		} else if (mode == 1) {
			int count;
			while ((count = in.read(buffer)) != -1) {
				message.write(buffer, 0, count);
			}
		}
		return message.toByteArray();
	}

	/**
	 * The body of a reply read by receiveHttpMsg, without the start delimiter. The header lines
	 * are kept in currentHeader.
	 */
	public byte[] httpUnwrapClientSide(byte[] message) throws IOException {
		if (message == null) {
			throw new IOException("no HTTP reply");
		}
		int bodyStart = -1;
		for (int i = 0; i + 3 < message.length; i++) {
			if (message[i] == '\r' && message[i + 1] == '\n' && message[i + 2] == '\r' && message[i + 3] == '\n') {
				bodyStart = i + 4;
				break;
			}
		}
		if (bodyStart == -1) {
			throw new IOException("no HTTP header end");
		}
		currentHeader.header = new String(message, 0, bodyStart, "US-ASCII");
		byte[] delimiter = Send_Http.HTTP_REQUEST_START_DELIMITER.getBytes("US-ASCII");
		if (message.length - bodyStart >= delimiter.length
				&& Arrays.equals(Arrays.copyOfRange(message, bodyStart, bodyStart + delimiter.length), delimiter)) {
			bodyStart += delimiter.length;
		}
		return Arrays.copyOfRange(message, bodyStart, message.length);
	}
}
