// Stand-in for the push SDK's HTTP helper (no registry serves the SDK). The system property
// xtify.server (for example http://127.0.0.1:8080) points the SDK's base URL at the stand-in server.
package com.xtify.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
	public static final String BASE_URL = "https://sdk.api.xtify.com";

	public static class Response {
		private final int code;
		private final String message;

		Response(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getHttpResponseCode() {
			return code;
		}

		/** The response body. */
		public String getResponseMessage() {
			return message;
		}
	}

	public static Response get(String url) throws IOException {
		return request("GET", url);
	}

	public static Response post(String url) throws IOException {
		return request("POST", url);
	}

	private static Response request(String method, String url) throws IOException {
		String server = System.getProperty("xtify.server");
		if (server != null && url.startsWith(BASE_URL))
			url = server + url.substring(BASE_URL.length());
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					body.write(buffer, 0, n);
				in.close();
			}
			return new Response(code, body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
