package com.p2p.microtransmit.shadows;

import com.p2p.microtransmit.jni.WcHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Stand-in for the native "http" library (com.p2p.microtransmit.jni.WcHttp, used through
 * trans/LocalHttpCenter), as a Robolectric shadow: from j_http_start until j_http_stop it serves the
 * folder last given to j_http_set_path over HTTP on 127.0.0.1:4434 (the JDK's HttpServer). A folder
 * is answered with its index.html; a missing file with 404.
 */
@Implements(WcHttp.class)
public class ShadowWcHttp {

	public static final int PORT = 4434;

	private static HttpServer server;
	private static volatile File folder;

	@Implementation
	protected static int j_http_init() {
		return 0;
	}

	/** The app passes the folder's path and its length. */
	@Implementation
	protected static int j_http_set_path(byte[] path, int length) {
		folder = new File(new String(path));
		return 0;
	}

	@Implementation
	protected static synchronized int j_http_start() {
		if (server != null) {
			return 0;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (IOException e) {
			return -1;
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return 0;
	}

	@Implementation
	protected static synchronized int j_http_stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		return 0;
	}

	/** Stops the server and forgets the folder; tests call it (Robolectric does not). */
	public static void reset() {
		j_http_stop();
		folder = null;
	}

	private static void serve(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath());
		if (file.isDirectory()) {
			file = new File(file, "index.html");
		}
		if (folder == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, file.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(file.toPath(), out);
		out.close();
	}
}
