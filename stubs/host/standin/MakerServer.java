/*
 * Stand-in for the maker's servers (sign-in, channel links, UI pages, logs, and the SKU catalogue),
 * which can't be had here. A small HTTP server on a free local port keeps players, device keys,
 * game tokens and channel links in memory and computes every answer from the request. The SKU
 * server is HTTPS (the billing library builds https:// URLs) on another port, with a key made by
 * keytool at start; its catalogue is sku-catalogue.json beside this file. The console and the tests
 * start it, point the app's server settings at it and trust its key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import java.security.KeyStore;

public class MakerServer {
	private static MakerServer running;

	private final HttpServer server;
	private final String base;
	private final Map<String, String> playerOfDevice = new HashMap<String, String>();
	private final Map<String, String> tokenOfPlayer = new HashMap<String, String>();
	/** "channelCode:channelId" to player. */
	private final Map<String, String> links = new HashMap<String, String>();
	private int players;
	/** Every log received, as its form fields and "path". */
	public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** The one server of this process, started on first use. */
	public static synchronized MakerServer get() {
		if (running == null) {
			try {
				running = new MakerServer();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	private final HttpsServer skuServer;
	private final SSLContext skuTls;
	/** The catalogue's version, as the update check answers it. */
	public volatile String catalogueVersion;
	private final JSONArray catalogue;
	/** How many catalogue lists were sent. */
	public final AtomicInteger skuListsSent = new AtomicInteger();

	private MakerServer() throws Exception {
		JSONObject data = new JSONObject(new String(MakerServer.class.getResourceAsStream("sku-catalogue.json").readAllBytes(), "UTF-8"));
		catalogueVersion = data.getString("lastUpdate");
		catalogue = data.getJSONArray("products");
		skuTls = tls();
		skuServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		skuServer.setHttpsConfigurator(new HttpsConfigurator(skuTls));
		skuServer.createContext("/product/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "application/json", sku(exchange.getRequestURI().getPath(), form(exchange)).toString());
			}
		});
		skuServer.start();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = form(exchange);
				if (exchange.getRequestURI().getPath().equals("/uiview")) {
					send(exchange, "text/html", page(form));
					return;
				}
				JSONObject answer;
				try {
					answer = answer(exchange.getRequestURI().getPath(), form, exchange.getRemoteAddress().getAddress().getHostAddress());
				} catch (Exception e) {
					answer = result(500, String.valueOf(e), null);
				}
				send(exchange, "application/json", answer.toString());
			}
		});
		server.start();
	}

	private static void send(HttpExchange exchange, String type, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A UI view page: its id and player, a reward link and a close link. */
	private static String page(Map<String, String> form) {
		String title = "Page " + form.get("pageId");
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>for " + form.get("playerId")
				+ " (" + form.get("language") + ")</p><a href=\"zalvovan://reward\">Reward</a> <a href=\"zalvovan://close\">Close</a></body></html>";
	}

	/** A key pair for localhost made by keytool, as the SKU server's TLS context. */
	private static SSLContext tls() throws Exception {
		File store = File.createTempFile("sku-standin", ".p12");
		store.delete();
		store.deleteOnExit();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "sku",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "30",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "standin".toCharArray());
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("sku", keys.getCertificate("sku"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return context;
	}

	/** Sockets that trust the SKU server's key, for the app's HTTPS connections. */
	public SSLSocketFactory trust() {
		return skuTls.getSocketFactory();
	}

	/** host:port of the SKU server, for the app's SKU host setting. */
	public String skuHost() {
		return "localhost:" + skuServer.getAddress().getPort();
	}

	/** The update check answers the catalogue's version; the list gives a store's rows. */
	private JSONObject sku(String path, Map<String, String> form) {
		JSONObject answer = new JSONObject();
		try {
			if (empty(form.get("gameCode"))) {
				return answer.put("RESULTCODE", "1").put("RESULTMSG", "gameCode is required");
			}
			if (path.equals("/product/product_update_check")) {
				return answer.put("RESULTCODE", "0").put("LASTUPDATE", catalogueVersion);
			}
			if (path.equals("/product/product_list_select")) {
				JSONArray rows = new JSONArray();
				for (int i = 0; i < catalogue.length(); i++) {
					JSONObject row = catalogue.getJSONObject(i);
					if (row.getString("STORE_CD").equalsIgnoreCase(form.get("storeCd")) && row.getString("APP_NO").equals(form.get("gameCode"))) {
						rows.put(new JSONObject(row.toString()));
					}
				}
				for (int i = 0; i < rows.length(); i++) {
					rows.getJSONObject(i).put("TOTALROWS", rows.length());
				}
				skuListsSent.incrementAndGet();
				return answer.put("RESULTCODE", "0").put("LIST", rows);
			}
			return answer.put("RESULTCODE", "404").put("RESULTMSG", "No such service " + path);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The sign-in server's address, for the app's zone settings. */
	public String url() {
		return base;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		}
		Map<String, String> form = new HashMap<String, String>();
		String text = bytes.toString("UTF-8");
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query + "&") + text).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static JSONObject result(int code, String message, JSONObject data) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("resultCode", code);
			answer.put("resultMessage", message);
			answer.put("errorCode", code == 200 ? 0 : code);
			if (data != null) {
				answer.put("resultData", data);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	/** A session for the player: a new game token and the service URLs. */
	private JSONObject session(String player, Map<String, String> form, String clientIp) throws Exception {
		String token = UUID.randomUUID().toString();
		tokenOfPlayer.put(player, token);
		JSONObject urls = new JSONObject();
		urls.put("authUrl", base + "/auth");
		urls.put("logUrl", base + "/log");
		urls.put("uiviewUrl", base + "/uiview");
		JSONObject data = new JSONObject();
		data.put("playerId", player);
		data.put("gameToken", token);
		data.put("countryCode", form.containsKey("country") ? form.get("country") : "");
		data.put("clientIp", clientIp);
		data.put("urls", urls);
		return result(200, "OK", data);
	}

	private String newPlayer() {
		return String.format("P%08d", ++players);
	}

	private String accountOf(String player, String channelCode) {
		for (Map.Entry<String, String> link : links.entrySet()) {
			if (link.getValue().equals(player) && link.getKey().startsWith(channelCode + ":")) {
				return link.getKey().substring(channelCode.length() + 1);
			}
		}
		return "";
	}

	private synchronized JSONObject answer(String path, Map<String, String> form, String clientIp) throws Exception {
		String device = form.get("deviceKey");
		String player = form.get("playerId");
		String code = form.get("channelCode");
		String channelId = form.get("channelId");
		if (path.startsWith("/log/")) {
			Map<String, String> log = new HashMap<String, String>(form);
			log.put("path", path);
			logs.add(log);
			return result(200, "OK", null);
		}
		if (path.equals("/session/signIn")) {
			if (empty(form.get("gameCode")) || empty(device)) {
				return result(400, "gameCode and deviceKey are required", null);
			}
			if (!playerOfDevice.containsKey(device)) {
				playerOfDevice.put(device, newPlayer());
			}
			return session(playerOfDevice.get(device), form, clientIp);
		}
		if (path.equals("/auth/channel/load") || path.equals("/auth/channel/create")) {
			String linked = links.get(code + ":" + channelId);
			if (empty(device) || empty(channelId)) {
				return result(400, "deviceKey and channelId are required", null);
			}
			if (path.endsWith("load")) {
				if (linked == null || !linked.equals(player)) {
					return result(404, "The account is not linked to " + player, null);
				}
			} else {
				if (linked != null) {
					return result(409, "The account is linked to " + linked, null);
				}
				linked = newPlayer();
				links.put(code + ":" + channelId, linked);
			}
			playerOfDevice.put(device, linked);
			return session(linked, form, clientIp);
		}
		if (player == null || !String.valueOf(form.get("gameToken")).equals(tokenOfPlayer.get(player))) {
			return result(401, "Invalid game token", null);
		}
		if (path.equals("/auth/channel/player")) {
			JSONObject data = new JSONObject();
			String linked = links.get(code + ":" + channelId);
			data.put("playerId", linked == null ? "" : linked);
			data.put("channelId", accountOf(player, code));
			return result(200, "OK", data);
		}
		if (path.equals("/auth/channel/set")) {
			String account = form.get("9".equals(code) ? "qqOpenId" : "wechatOpenId");
			String target = form.get("targetPlayerId");
			if (empty(account) || empty(target)) {
				return result(400, "The channel account and target player are required", null);
			}
			String linked = links.get(code + ":" + account);
			if (linked != null && !linked.equals(target)) {
				return result(409, "The account is linked to " + linked, null);
			}
			if (!accountOf(target, code).isEmpty() && linked == null) {
				return result(409, target + " is linked to another account", null);
			}
			links.put(code + ":" + account, target);
			return result(200, "OK", null);
		}
		if (path.equals("/auth/channel/profiles")) {
			JSONArray found = new JSONArray();
			String key = "9".equals(code) ? "qqKey" : "wechatKey";
			for (String id : form.get("channelIds").split(",")) {
				if (links.containsKey(code + ":" + id)) {
					found.put(new JSONObject().put("playerId", links.get(code + ":" + id)).put(key, id));
				}
			}
			return result(200, "OK", new JSONObject().put("players", found));
		}
		return result(404, "No such service " + path, null);
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}
}
