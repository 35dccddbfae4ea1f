/*
 * Sends one request per test through AuthApi or FilterApi to a local server that is started fresh
 * before each test and stopped after it. The test then waits until the shared listener has filled
 * in the state field. It checks the state name and code the listener got, and the fields the reply
 * left in the parser.
 */
package com.obrara.mhm.http;

import static org.junit.Assert.assertEquals;

import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.network.api.AuthApi;
import com.obrara.mhm.network.api.FilterApi;
import com.obrara.mhm.parser.ResultParser;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestThreadTest {
	private String state;
	/**
	 * Starts at -1, so asserting 0, 1 or 2 can only pass once the listener has written a code.
	 */
	private int code = -1;
	private final ErrorListener listener = (s, c) -> { state = s; code = c; };
	private LocalServer server;

	@Before
	public void setUp() {
		server = ServerTestSupport.start();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stop();
	}

	@Test
	public void replyFieldsReachTheParserAndTheSuccessState() {
		server.store().setAppVersion("2.1.0", 1);
		ResultParser parser = new ResultParser();
		AuthApi.requestAuth(listener, parser, "token", "2.0.0");
		ServerTestSupport.await(() -> state != null);

		assertEquals("STATE_AUTH_REQUSET_COMPLETE", state);
		assertEquals(0, code);
		assertEquals("2.1.0", parser.result.get("version"));
		assertEquals(1, parser.result.get("is_update_force"));
	}

	@Test
	public void anErrorReplyGivesTheFailStateWithItsCode() {
		FilterApi.requestMarketDownloadLog(listener, 999);
		ServerTestSupport.await(() -> state != null);

		assertEquals("NETWORK_S_LOG_FAIL", state);
		assertEquals(1, code);
	}

	@Test
	public void serverDownGivesTheFailStateAfterTheRetries() {
		// With the server stopped first, the request can get no reply, so the listener is reached
		// through the failure path.
		ServerTestSupport.stop();
		AuthApi.requestAuth(listener, new ResultParser(), "token", "2.0.0");
		ServerTestSupport.await(() -> state != null);

		assertEquals("STATE_AUTH_REQUSET_FAIL", state);
		assertEquals(2, code);
	}
}
