package com.zentera.lol.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Plain GET requests; failures answer null or a code other than 200 instead of throwing.
 */
public class SimpleHttpClient {

	/**
	 * The response body, or null unless the server answers 200.
	 */
	public static InputStream getStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// On 200 the caller gets the open body stream and must close it.
			return conn.getResponseCode() == 200 ? conn.getInputStream() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONObject getJSON(String url) {
		try {
			InputStream in = getStream(url);
			// Null for a non-200 answer as well as for a body that is not a JSON object.
			return in == null ? null : new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The HTTP status code, or -1 when no answer comes.
	 */
	public static int getRespCode(String url) {
		try {
			// Any failure, a malformed url included, gives -1, which no HTTP status uses.
			return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
		} catch (Exception e) {
			return -1;
		}
	}
}
