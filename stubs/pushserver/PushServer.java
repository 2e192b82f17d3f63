// Stand-in for the push SDK's REST server, which can't be had here: JDK only, in memory.
// Run it alone with `java stubs/pushserver/PushServer.java PORT`; tests start it in-process.
//   POST /2.0/users/register?appKey=K&senderId=S      -> a new XID for a device of app K
//   POST /2.0/tags/XID/add|remove?appKey=K&tag=T      -> the XID's tags
//   POST /2.0/rn?appKey=K  (body: a message's JSON)   -> the new message's mid
//   GET  /2.0/rn/XID?appKey=K                         -> JSON array of app K's messages
//   GET  /2.0/rn/XID/details?appKey=K&mid=M           -> JSON array holding message M
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class PushServer {
	private final HttpServer http;
	private final Map<String, String> appKeyOfXid = new HashMap<>();
	private final Map<String, Set<String>> tagsOfXid = new HashMap<>();
	private final Map<String, Map<String, String>> messagesOfAppKey = new HashMap<>();
	private int lastMid = 0;

	private PushServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/2.0/", this::handle);
		http.start();
	}

	public static PushServer start(int port) throws IOException {
		return new PushServer(port);
	}

	public static void main(String[] args) throws IOException {
		PushServer server = start(Integer.parseInt(args[0]));
		System.out.println("push server on http://127.0.0.1:" + server.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The XID's tags, or null for an XID that never registered. */
	public synchronized Set<String> tags(String xid) {
		Set<String> tags = tagsOfXid.get(xid);
		return tags == null ? null : new TreeSet<>(tags);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/2.0/".length()).split("/");
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String appKey = query.getOrDefault("appKey", "");
		boolean post = exchange.getRequestMethod().equals("POST");
		boolean deviceOfApp = path.length > 1 && appKey.equals(appKeyOfXid.get(path[1]));
		Map<String, String> messages = messagesOfAppKey.computeIfAbsent(appKey, k -> new LinkedHashMap<>());
		if (appKey.isEmpty()) {
			answer(exchange, 400, "appKey missing");
		} else if (post && path[0].equals("users") && path.length == 2 && path[1].equals("register")) {
			String xid = UUID.randomUUID().toString();
			appKeyOfXid.put(xid, appKey);
			tagsOfXid.put(xid, new TreeSet<>());
			answer(exchange, 200, xid);
		} else if (post && path[0].equals("tags") && deviceOfApp && path.length == 3 && query.containsKey("tag")) {
			if (path[2].equals("add"))
				tagsOfXid.get(path[1]).add(query.get("tag"));
			else
				tagsOfXid.get(path[1]).remove(query.get("tag"));
			answer(exchange, 200, String.join(",", tagsOfXid.get(path[1])));
		} else if (post && path[0].equals("rn") && path.length == 1) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (!body.startsWith("{")) {
				answer(exchange, 400, "a JSON object is expected");
				return;
			}
			String mid = "m" + (++lastMid);
			String rest = body.substring(1).trim();
			messages.put(mid, "{\"mid\":\"" + mid + "\",\"date\":\"" + Instant.now() + "\""
					+ (rest.startsWith("}") ? "" : ",") + rest);
			answer(exchange, 200, mid);
		} else if (!post && path[0].equals("rn") && deviceOfApp && path.length == 2) {
			answer(exchange, 200, "[" + String.join(",", messages.values()) + "]");
		} else if (!post && path[0].equals("rn") && deviceOfApp && path.length == 3 && messages.containsKey(query.get("mid"))) {
			answer(exchange, 200, "[" + messages.get(query.get("mid")) + "]");
		} else {
			answer(exchange, 404, "not found");
		}
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
