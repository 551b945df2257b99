/*
 * Stand-in for the game's servers: the user center (passport.platform.example) and the push
 * server (passport.game.example, ep1.game.example), which stubs/hosts maps to 127.0.0.1. It serves
 * on 127.0.0.1:80 with the JDK's HTTP server and keeps its accounts in memory. It answers from
 * what it is sent; header p is not checked, only kept in lastKey.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merges the raw query and form body into one parameter map, collapses repeated slashes in the
 * path, and lets the synchronized answer method pick the reply by path, with null becoming a 404.
 * Logging in with a new fromid creates an account numbered 10001 plus the count of existing
 * accounts, with a random sign, and records it under the device's hw. The server list needs a
 * matching userId and sign, and debinding removes that account from the device.
 */
public class GameServer {
	/** The push message of each channel: {"title","content"}. */
	public static final Map<String, JSONObject> PUSH = new HashMap<>();
	/** Header p of the last request. */
	public static volatile String lastKey;
	/** Accounts by fromid (elexId): {"elexId","userId","sign"}. */
	private static final Map<String, JSONObject> accounts = new HashMap<>();
	/** The accounts logged in on each device, by hw and elexId. */
	private static final Map<String, Map<String, JSONObject>> devices = new HashMap<>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", GameServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		lastKey = exchange.getRequestHeaders().getFirst("p");
		String query = exchange.getRequestURI().getRawQuery() + "&"
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String answer = answer(path, params);
		byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static synchronized String answer(String path, Map<String, String> params) {
		String fromId = params.getOrDefault("fromid", "");
		String hw = params.getOrDefault("hw", "");
		Map<String, JSONObject> device = devices.computeIfAbsent(hw, k -> new LinkedHashMap<>());
		switch (path) {
		case "/user/getLoginInfo": {
			if (fromId.isEmpty()) return status(400);
			JSONObject account = accounts.get(fromId);
			boolean isNew = account == null;
			if (isNew) {
				account = new JSONObject(Map.of("elexId", fromId, "userId", String.valueOf(10001 + accounts.size()),
						"sign", UUID.randomUUID().toString().replace("-", "")));
				accounts.put(fromId, account);
			}
			device.put(fromId, account);
			return new JSONObject(Map.of("status", 200, "userId", account.optString("userId"),
					"sign", account.optString("sign"), "isNew", isNew ? 1 : 0, "notice", "")).toString();
		}
		case "/user/getServerList": {
			if (!isLogin(params.get("userId"), params.get("sign"))) return status(403);
			String channel = params.getOrDefault("channel", "");
			JSONArray list = new JSONArray();
			for (int id = 1; id <= 2; id++) {
				list.put(new JSONObject(Map.of("serverId", id, "name", channel + "-" + id, "ip", "127.0.0.1")));
			}
			return list.toString();
		}
		case "/user/getHwUsers":
			return new JSONArray(device.values()).toString();
		case "/user/debind337account": {
			JSONObject account = device.get(fromId);
			if (account == null || !account.optString("userId").equals(params.get("userid"))
					|| !account.optString("sign").equals(params.get("sign"))) return status(404);
			device.remove(fromId);
			return status(200);
		}
		case "/user1/getPushInfo": {
			JSONObject push = PUSH.get(params.getOrDefault("channel", ""));
			return push != null ? push.toString() : "{\"title\":\"\",\"content\":\"\"}";
		}
		default:
			return null;
		}
	}

	private static boolean isLogin(String userId, String sign) {
		for (JSONObject account : accounts.values()) {
			if (account.optString("userId").equals(userId) && account.optString("sign").equals(sign)) return true;
		}
		return false;
	}

	private static String status(int status) {
		return "{\"status\":" + status + "}";
	}
}
