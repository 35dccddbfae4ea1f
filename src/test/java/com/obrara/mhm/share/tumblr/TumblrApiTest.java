/*
 * Calls TumblrApi's authentication against a local server with right and wrong passwords. The
 * callback records every answer in results, and await polls until one arrives.
 */
package com.obrara.mhm.share.tumblr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrara.mhm.http.RequestThread;

import localserver.LocalServer;
import localserver.OldShareEndpoints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TumblrApiTest {
	final List<String> results = new ArrayList<String>();
	/**
	 * Records the code, plus the root element name of the returned document when there is one. So
	 * a success reads as the code followed by " tumblr", and a failure as the code alone.
	 */
	final TumblrApi api = new TumblrApi((code, doc) -> results.add(code + (doc == null ? "" : " " + doc.getRootElement().getName())));

	@After
	public void stopServer() {
		LocalServer.stop();
	}

	void await() throws InterruptedException {
		// Tries at most 300 times 10 ms, about 3 s. It idles the main looper on each pass so that
		// callbacks posted to it can run.
		for (int i = 0; i < 300 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void logsInWithTheAccountsPassword() throws Exception {
		RequestThread.baseUrl = LocalServer.start();
		api.reqAuthenticate(OldShareEndpoints.EMAIL, OldShareEndpoints.PASSWORD);
		await();
		assertEquals(List.of(TumblrApi.TUMBLR_AUTHRIZE_SUCCESS + " tumblr"), results);
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		RequestThread.baseUrl = LocalServer.start();
		api.reqAuthenticate(OldShareEndpoints.EMAIL, "wrong");
		await();
		assertEquals(List.of(TumblrApi.TUMBLR_AUTHRIZE_FAIL), results);
	}
}
