package com.torberel.mobileenterprise;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

/** Each test runs the app against its own stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected PushServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, so each test gets its own server.
		server = PushServer.start(0);
		// Set in @Before, so it is in place before any launch.
		System.setProperty("xtify.server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Posts a rich notification for the app's key, as a marketer's console would; returns its mid. */
	protected String postMessage(String json) throws IOException {
		URL url = new URL("http://127.0.0.1:" + server.port() + "/2.0/rn?appKey=mobileenterprise-appkey");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// The reply body is the new message's mid. HttpURLConnection throws here on an error
		// status.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
