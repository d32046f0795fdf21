package com.p2p.microtransmit.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests through HttpURLConnection, so the JVM's proxy settings apply.
 */
public class WebUtils {

	private static final int TIMEOUT = 10000;

	private static WebUtils instance;

	private WebUtils() {
	}

	public static synchronized WebUtils getInstance() {
		if (instance == null) {
			instance = new WebUtils();
		}
		return instance;
	}

	/**
	 * Sends a GET request.
	 *
	 * @return the body of a 200 answer, or null when the request fails
	 */
	public String doGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readBody(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends the fields as a form (application/x-www-form-urlencoded, UTF-8) in a POST request.
	 *
	 * @return the body of the answer
	 * @throws IOException when the request fails or the server answers with an error
	 */
	public String doPost(String url, Map<String, String> form) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		byte[] data = query.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readBody(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
