/*
 * Runs FilterApi's list and upload calls against a local server and reads the parsed results out
 * of FilterListParser. Every call reports through the one listener into the state and code fields.
 * A test that makes more than one call must set state back to null between them, or the next wait
 * returns at once on the old value.
 */
package com.obrara.mhm.network.api;

import static org.junit.Assert.assertEquals;

import com.obrara.mhm.ServerTestSupport;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.parser.FilterListParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterApiTest {
	private String state;
	private int code = -1;
	private final ErrorListener listener = (s, c) -> { state = s; code = c; };

	@Before
	public void setUp() {
		ServerTestSupport.start();
	}

	@After
	public void tearDown() {
		ServerTestSupport.stop();
	}

	/**
	 * Returns as soon as state is non-null. It only waits for a new reply if state was cleared
	 * first.
	 */
	private void await() {
		ServerTestSupport.await(() -> state != null);
	}

	@Test
	public void popularListComesInDownloadOrderWithTheNotice() {
		FilterListParser parser = new FilterListParser();
		FilterApi.requestFilterList(listener, parser, FilterApi.GUBUN_POPULAR, 10, 0);
		await();

		assertEquals("NETWORK_S_POPULAR_LIST_REQUSET_COMPLETE", state);
		assertEquals(10, parser.filterList.size());
		assertEquals("Amber Dusk", parser.filterList.get(0).mTitle);
		// The list reply also carries a notice, and its filter id is parsed along with the list.
		assertEquals(1, parser.noticeInfo.filterId);
	}

	@Test
	public void anUploadedFilterIsListedFirstUnderNewAndDuplicatesFail() throws Exception {
		File image = File.createTempFile("img", ".jpg");
		// Three bytes are enough to give the upload a real, non-empty file. The same path is
		// passed for both image arguments.
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		String path = image.getPath();

		FilterListParser upload = new FilterListParser();
		FilterApi.requestNewFilter(listener, upload, "Mine", "", "sig-mine", "ud", "{\"Brightness\":5}", path, path);
		await();
		assertEquals("NETWORK_S_NEW_FILTER_REQUSET_COMPLETE", state);
		assertEquals("Mine", upload.filterInfo.mTitle);

		state = null;
		FilterListParser newest = new FilterListParser();
		FilterApi.requestFilterList(listener, newest, FilterApi.GUBUN_NEW, 10, 0);
		await();
		assertEquals(upload.filterInfo.mServerId, newest.filterList.get(0).mServerId);

		state = null;
		// Same title "Mine" with a new signature: the server refuses it with code 8.
		FilterApi.requestNewFilter(listener, new FilterListParser(), "Mine", "", "other", "ud", "{}", path, path);
		await();
		assertEquals("NETWORK_S_NEW_FILTER_REQUSET_FAIL", state);
		assertEquals(8, code);

		state = null;
		// New title with the already used signature "sig-mine": refused with code 9. So a repeated
		// title and a repeated signature give different codes.
		FilterApi.requestNewFilter(listener, new FilterListParser(), "Other", "", "sig-mine", "ud", "{}", path, path);
		await();
		assertEquals(9, code);
	}
}
