/*
 * Reads a whole character stream into one String, line by line, and closes the stream afterwards.
 */
package com.obrara.mhm.network.util;

import com.obrara.mhm.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IoUtils {
	/**
	 * @param is
	 * @return String
	 */
	public static String readStreamToString(InputStream is) {
		// InputStreamReader without a charset decodes with the platform default charset.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = rd.readLine()) != null) {
				// Each line gets "\n" appended, so "\r\n" endings become "\n" and the last line
				// gains a trailing newline even when the input has none.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text gathered so far is still returned.
			Logger.error("NetUtils", "convertStreamToString failed", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {

			}
		}

		return sb.toString();
	}

}
