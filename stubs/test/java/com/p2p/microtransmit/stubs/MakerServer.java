package com.p2p.microtransmit.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's servers that the code names: the update file
 * (GET http://www.app-update.example/app_version.txt, utils/VersionUtils), the apk download
 * (GET http://www.download-host.example/&lt;apk name&gt;, service/DownloadService) and the feedback
 * server (POST http://feedback-server.example:8090/weichuan/index.php, ui/activity/FeedBackActivity).
 * An HTTP server on 127.0.0.1 (the JDK's HttpServer) serves the files of the folder it is given by
 * the request's path (app_version.txt has the lines "version=..." and "name=...", the apk is whatever
 * file is named there), whatever the host. Each feedback form (r=comment) is kept in memory and
 * appended to FEEDBACK_FILE in the folder, then answered with {"ret":1}. start() points the JVM's
 * http:// requests at it as a proxy (http.proxyHost/http.proxyPort), so the URLs in the code stay;
 * the server takes proxy-form requests (absolute URI in the request line).
 */
public class MakerServer {

	public static final String FEEDBACK_PATH = "/weichuan/index.php";
	public static final String FEEDBACK_FILE = "feedback.txt";

	private static HttpServer server;
	private static File folder;
	private static final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();

	/** Starts on a free port; see start(File, int). */
	public static int start(File folder) throws IOException {
		return start(folder, 0);
	}

	/**
	 * Starts the server on 127.0.0.1:port (0 for a free port) serving the folder, and sets
	 * http.proxyHost/http.proxyPort to it. Forgets the feedbacks kept so far.
	 *
	 * @return the port it listens on
	 */
	public static synchronized int start(File dir, int port) throws IOException {
		stop();
		folder = dir;
		synchronized (feedbacks) {
			feedbacks.clear();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		int boundPort = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(boundPort));
		return boundPort;
	}

	/** Stops the server and clears http.proxyHost/http.proxyPort. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** The feedback forms received since start, each as its fields (comment still in Base64). */
	public static List<Map<String, String>> getFeedbacks() {
		synchronized (feedbacks) {
			return new ArrayList<Map<String, String>>(feedbacks);
		}
	}

	/** The text of a feedback's comment field (Base64, as the app sends it). */
	public static String decodeComment(Map<String, String> feedback) {
		String comment = feedback.get("comment");
		return comment == null ? null : new String(Base64.getMimeDecoder().decode(comment), StandardCharsets.UTF_8);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		// In proxy form the request line carries the absolute URI; only its path matters here.
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		if ("POST".equals(method) && FEEDBACK_PATH.equals(path)) {
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (!"comment".equals(form.get("r"))) {
				send(exchange, 200, "application/json", "{\"ret\":0}".getBytes("UTF-8"));
				return;
			}
			storeFeedback(form);
			send(exchange, 200, "application/json", "{\"ret\":1}".getBytes("UTF-8"));
			return;
		}
		File file = path == null ? null : new File(folder, path);
		if (!"GET".equals(method) || file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		String type = path.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/vnd.android.package-archive";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(file.toPath(), out);
		out.close();
	}

	private static void storeFeedback(Map<String, String> form) throws IOException {
		synchronized (feedbacks) {
			feedbacks.add(form);
			Files.writeString(new File(folder, FEEDBACK_FILE).toPath(), "timestamp=" + form.get("timestamp") + "\tuserid=" + form.get("userid")
					+ "\tplat_type=" + form.get("plat_type") + "\tcomment=" + decodeComment(form).replace("\n", "\\n") + "\n",
					StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** By hand: MakerServer FOLDER [PORT]; then run the JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. */
	public static void main(String[] args) throws IOException {
		int port = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Serving " + args[0] + " as the maker's servers on 127.0.0.1:" + port + " (use it as the HTTP proxy)");
	}
}
