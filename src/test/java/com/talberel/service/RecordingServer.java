/*
 * A test uses it in this order: get() for the shared instance, reset() before each test, reply()
 * to set answers by path suffix, then requests() or last() to read what arrived. The JDK
 * HttpServer's handler threads add to the request list and read the reply map while test threads
 * change both, so every access to them holds the instance lock.
 */
package com.talberel.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The tests' HTTP server on 127.0.0.1 (the port of the urls.link.base setting): it records each
 * request with its form fields and answers with the reply a test gives for the path's last part.
 * A path without a reply gets 404.
 */
public class RecordingServer {

	public static class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		public String get(String key) {
			return params.get(key);
		}
	}

	private static RecordingServer sServer;
	private final List<Request> mRequests = new ArrayList<Request>();
	/**
	 * Keyed by path suffix. When several keys match one path, handle keeps the last match met in
	 * this HashMap's iteration order.
	 */
	private final Map<String, Function<Request, String>> mReplies = new HashMap<String, Function<Request, String>>();
	public final int port;

	private RecordingServer(int port) throws Exception {
		this.port = port;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The one server of the test run, on the port that urls.link.base names. */
	public static synchronized RecordingServer get() throws Exception {
		if (sServer == null) {
			// Built once per test run, so later calls reuse the same bound socket. The port comes
			// from the URL in the urls.link.base system property; a base URL with port 8089 gives
			// 8089.
			sServer = new RecordingServer(URI.create(System.getProperty("urls.link.base")).getPort());
		}
		return sServer;
	}

	public synchronized void reset() {
		mRequests.clear();
		mReplies.clear();
	}

	public synchronized void reply(String name, String body) {
		// A fixed body, wrapped as a function that ignores the request.
		mReplies.put(name, r -> body);
	}

	public synchronized void reply(String name, Function<Request, String> answer) {
		mReplies.put(name, answer);
	}

	/** The requests made so far to paths ending in name, oldest first. */
	public synchronized List<Request> requests(String name) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : mRequests) {
			if (r.path.endsWith(name)) {
				list.add(r);
			}
		}
		return list;
	}

	/** The newest request to a path ending in name, or null. */
	public synchronized Request last(String name) {
		List<Request> list = requests(name);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
		}
		// Body fields are parsed after the query fields into the same map, so a body field
		// replaces a query field of the same name.
		parse(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
		String path = exchange.getRequestURI().getPath();
		Request request = new Request(path, params);
		Function<Request, String> answer = null;
		// Only recording the request and choosing the reply hold the lock. The chosen function
		// runs after the lock is released, so a slow reply does not hold up test threads reading
		// requests.
		synchronized (this) {
			mRequests.add(request);
			for (Map.Entry<String, Function<Request, String>> e : mReplies.entrySet()) {
				if (path.endsWith(e.getKey())) {
					answer = e.getValue();
				}
			}
		}
		String text = answer == null ? null : answer.apply(request);
		byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		// With no reply the status is 404 with an empty body; a length of -1 tells HttpServer that
		// no body follows, otherwise the exact byte count is sent.
		exchange.sendResponseHeaders(text == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parse(String form, Map<String, String> into) throws java.io.UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 drops pairs with no '=' or an empty name; a pair such as a=1=2 keeps 1=2 as
			// its value.
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
