package com.aldevan.provisioning;

import java.io.IOException;
import java.net.Socket;

/**
 * Socket watchdog for one exchange of a Send_Tcp (rounds 2) or Send_Http (rounds 4) request: after
 * rounds times 10 seconds the socket is closed if it is still open, so an exchange that hangs
 * beyond its timeouts fails into the request's own error handling.
 */
public class Timer implements Runnable {

	private static final long ROUND_MILLIS = 10000;

	private final Socket socket;
	private final int rounds;

	public Timer(Socket socket, Runnable request, int rounds) {
		this.socket = socket;
		this.rounds = rounds;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(rounds * ROUND_MILLIS);
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		} catch (InterruptedException e) {
		} catch (IOException e) {
		}
	}
}
