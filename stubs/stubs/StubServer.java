/*
 * STAND-IN, not the real services: one small HTTP server on this machine that answers for the
 * servers the app and its libraries call (the whois page, the ad server, the offer-wall server and
 * the apk files). start() points the JVM proxy setting (http.proxyHost/http.proxyPort) at it, so
 * the code's own URLs reach it unchanged; it answers by path from the data files in stubs/data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StubServer {
	private static final Path DATA = Path.of("stubs", "data");
	private static HttpServer server;
	/** What was granted already: "player|package" for ads, "kind|id" for the offer wall. */
	private static final Set<String> granted = new HashSet<>();

	/** Starts the server once and points the JVM proxy setting at it; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", StubServer::handle);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
		}
		String port = String.valueOf(server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> q = params(uri.getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			String host = "http://" + (uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host"));
			if (path.equals("/whois.php")) {
				text(ex, 200, "text/html", whois(q.get("u")));
			} else if (path.equals("/ads/interactive") || path.equals("/ads/pop")) {
				text(ex, 200, "application/json", ads(host, Integer.parseInt(q.getOrDefault("count", "5"))));
			} else if (path.equals("/ads/report")) {
				text(ex, 200, "application/json", report(q.getOrDefault("player", ""), q.get("package")));
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", Files.readAllBytes(DATA.resolve("pop.png")), null);
			} else if (path.startsWith("/apk/")) {
				file(ex, path.substring(5), ex.getRequestHeaders().getFirst("Range"));
			} else if (path.startsWith("/norange/")) {
				file(ex, path.substring(9), null);
			} else if (path.startsWith("/redirect/")) {
				ex.getResponseHeaders().set("Location", host + "/apk/" + path.substring(10) + "?via=mirror");
				send(ex, 302, "text/plain", new byte[0], null);
			} else if (path.equals("/wall/list")) {
				text(ex, 200, "text/html", wall(host));
			} else if (path.equals("/wall/check")) {
				String[] offer = offer(q.get("appid"));
				boolean open = offer != null && !granted.contains("score|" + offer[0]);
				text(ex, 200, "application/json", "{\"status\":" + (open ? 1 : 0) + ",\"scoreid\":" + (open ? offer[0] : "0") + "}");
			} else if (path.equals("/wall/score") || path.equals("/wall/sign")) {
				String kind = path.substring(6) + "|" + q.get("did") + "|" + q.getOrDefault("signid", "");
				text(ex, 200, "application/json", wallScore(kind, offer(q.get("did"))));
			} else {
				text(ex, 404, "text/plain", "not found: " + path);
			}
		} catch (Exception e) {
			text(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static String whois(String domain) throws IOException {
		for (String[] r : rows("whois.txt")) {
			if (r[0].equalsIgnoreCase(domain)) {
				StringBuilder b = new StringBuilder("<b>Domain Name: " + r[0] + "</b>");
				for (int i = 1; i < r.length; i++) {
					b.append("<br>").append(r[i]);
				}
				return b.toString();
			}
		}
		return "No match for \"" + domain + "\".";
	}

	/** The ads of ads.txt (id|name|text|package|points), at most count of them. */
	private static String ads(String host, int count) throws IOException {
		StringBuilder b = new StringBuilder("[");
		for (String[] r : rows("ads.txt")) {
			if (count-- <= 0) {
				break;
			}
			b.append(b.length() > 1 ? "," : "").append(String.format(
					"{\"id\":%s,\"name\":\"%s\",\"text\":\"%s\",\"packageName\":\"%s\",\"points\":%s,"
							+ "\"downloadUrl\":\"%s/apk/%s.apk\",\"imageUrl\":\"%s/img/%s.png\"}",
					r[0], r[1], r[2], r[3], r[4], host, r[3], host, r[0]));
		}
		return b.append("]").toString();
	}

	private static synchronized String report(String player, String pkg) throws IOException {
		for (String[] r : rows("ads.txt")) {
			if (r[3].equals(pkg)) {
				if (!granted.add(player + "|" + pkg)) {
					return "{\"status\":0,\"message\":\"" + r[1] + " 的积分已经领取过了\"}";
				}
				return "{\"status\":1,\"points\":" + r[4] + "}";
			}
		}
		return "{\"status\":0,\"message\":\"未知的广告: " + pkg + "\"}";
	}

	/** offers.txt: appId|name|package|points|threshold|mode|tip */
	private static String[] offer(String appId) throws IOException {
		for (String[] r : rows("offers.txt")) {
			if (r[0].equals(appId)) {
				return r;
			}
		}
		return null;
	}

	private static String offerJson(String host, String[] r) {
		return String.format("{\"appId\":\"%s\",\"name\":\"%s\",\"packageName\":\"%s\",\"score\":%s,\"threshold\":%s,"
						+ "\"mode\":\"%s\",\"tip\":\"%s\",\"recordId\":%s,\"signRecordId\":%s,\"signId\":\"s%s\","
						+ "\"signInterval\":1,\"downloadUrl\":\"%s/apk/%s.apk\"}",
				r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[0], r[0], r[0], host, r[2]);
	}

	private static String wall(String host) throws IOException {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>"
				+ "function setbuttonstate(id,s){document.getElementById('o'+id).innerText='下载中';}"
				+ "</script></head><body>");
		for (String[] r : rows("offers.txt")) {
			b.append("<p>").append(r[1]).append(" +").append(r[3]).append("<button id='o").append(r[0])
					.append("' data-offer='").append(offerJson(host, r))
					.append("' onclick='hfsdk.downloadApp(this.dataset.offer)'>下载</button></p>");
		}
		return b.append("</body></html>").toString();
	}

	private static synchronized String wallScore(String kind, String[] offer) {
		if (offer == null) {
			return "{\"status\":0,\"message\":\"没有这个任务\"}";
		}
		if (!granted.add(kind)) {
			return "{\"status\":0,\"message\":\"" + offer[1] + " 的积分已经领取过了\"}";
		}
		granted.add("score|" + offer[0]);
		return "{\"status\":1,\"egg\":" + offer[3] + "}";
	}

	/** An apk of files.txt (name|size): its bytes computed from its name, honouring a Range. */
	private static void file(HttpExchange ex, String name, String range) throws IOException {
		long size = -1;
		for (String[] r : rows("files.txt")) {
			if (r[0].equals(name)) {
				size = Long.parseLong(r[1]);
			}
		}
		if (size < 0) {
			text(ex, 404, "text/plain", "no such file: " + name);
			return;
		}
		byte[] all = content(name, (int) size);
		if (range == null) {
			send(ex, 200, "application/vnd.android.package-archive", all, null);
			return;
		}
		// Only the forms bytes=start-end and bytes=start- are read here, and a start past the file
		// ends in a 500. A server following HTTP/1.1 also takes suffix ranges such as bytes=-500
		// and answers an unsatisfiable range with 416.
		String[] se = range.substring(6).split("-", -1);
		int start = Integer.parseInt(se[0]);
		int end = se[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(se[1]), all.length - 1);
		byte[] part = java.util.Arrays.copyOfRange(all, start, end + 1);
		send(ex, 206, "application/vnd.android.package-archive", part, "bytes " + start + "-" + end + "/" + all.length);
	}

	/** The bytes served for a file: a pattern made from its name, the same on every request. */
	public static byte[] content(String name, int size) {
		byte[] b = new byte[size];
		int h = name.hashCode();
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (h + i * 31 + (i >> 8));
		}
		return b;
	}

	private static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\\|"));
			}
		}
		return rows;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	private static void text(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, String contentRange) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (contentRange != null) {
			ex.getResponseHeaders().set("Content-Range", contentRange);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
