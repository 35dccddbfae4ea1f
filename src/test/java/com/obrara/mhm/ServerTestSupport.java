package com.obrara.mhm;

import static org.junit.Assert.assertTrue;

import com.obrara.mhm.http.RequestThread;

import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.shadows.ShadowLooper;

/** Starts the local server, points the app's base URL at it, and waits on the main looper. */
public final class ServerTestSupport {
	private ServerTestSupport() {
	}

	public static LocalServer start() {
		// From here on the app's requests go to the local server.
		RequestThread.baseUrl = LocalServer.start();
		return LocalServer.get();
	}

	public static void stop() {
		LocalServer.stop();
	}

	/** Lets a reply that is already parsed reach the main looper. */
	public static void settle() {
		// A fixed 300 ms with sleeps, so a reply parsed on another thread has time to post.
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is restored so the caller can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// The condition is checked once more, so a timeout fails with "timed out".
		assertTrue("timed out", condition.getAsBoolean());
	}
}
