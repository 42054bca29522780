/*
 * Stand-in for the studio's web server and the ad server (ad and sign-in services, not rebuilt):
 * a small HTTP server on 127.0.0.1 port 80. stubs/hosts maps the hosts the code names to this
 * machine. Answers come from the data files stubs/server/*.json, which map a path to
 * {"status": n, "body": json-or-text} or {"file": "files/name"} (served with Range support);
 * a path with logic (sign-in) gets a Route. Tests may change an answer with answer(...) or route(...).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StandInServer {

	public static final File DIR = new File("stubs/server");

	/** What a route answers: a status and a body. */
	public static class Answer {
		public final int status;
		public final byte[] body;

		public Answer(int status, String body) {
			this(status, body.getBytes(StandardCharsets.UTF_8));
		}

		public Answer(int status, byte[] body) {
			this.status = status;
			this.body = body;
		}
	}

	/** A path whose answer needs logic. */
	public interface Route {
		Answer handle(String method, Map<String, String> params) throws Exception;
	}

	/** Every request seen, as "METHOD /path?query body". */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static final Map<String, JSONObject> answers = new HashMap<String, JSONObject>();
	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static HttpServer server;

	/**
	 * Starts the server on the address stubs/hosts gives (the file in -Djdk.net.hosts.file). A
	 * server that another class loader of this JVM started (a Robolectric sandbox) is stopped first.
	 */
	public static synchronized void start() throws Exception {
		reset();
		UserCenterRoutes.register();
		Object other = System.getProperties().get(StandInServer.class.getName());
		if (server != null && server == other) {
			return;
		}
		if (other != null) {
			((HttpServer) other).stop(0);
		}
		String hosts = new String(Files.readAllBytes(new File(System.getProperty("jdk.net.hosts.file")).toPath()));
		server = HttpServer.create(new InetSocketAddress(hosts.trim().split("\\s+")[0], 80), 0);
		server.createContext("/", StandInServer::serve);
		server.start();
		System.getProperties().put(StandInServer.class.getName(), server);
	}

	/** Reloads the data files and forgets the requests seen and the answers and routes tests set. */
	public static synchronized void reset() throws Exception {
		requests.clear();
		answers.clear();
		routes.clear();
		File[] files = DIR.listFiles((d, name) -> name.endsWith(".json"));
		for (File f : files) {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = data.keys(); it.hasNext();) {
				String path = it.next();
				answers.put(path, data.getJSONObject(path));
			}
		}
	}

	/** Whether a request seen since the last reset starts with prefix and holds each of parts. */
	public static boolean requested(String prefix, String... parts) {
		for (String r : new ArrayList<String>(requests)) {
			if (r.startsWith(prefix) && java.util.Arrays.stream(parts).allMatch(r::contains)) {
				return true;
			}
		}
		return false;
	}

	/** path answers through route, before any data file answer, until the next reset. */
	public static synchronized void route(String path, Route route) {
		routes.put(path, route);
	}

	/** For a test: path answers this status and body until the next reset. */
	public static synchronized void answer(String path, int status, String body) throws Exception {
		answers.put(path, new JSONObject().put("status", status).put("body", body));
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
		Answer answer;
		try {
			answer = answerFor(ex, path, query, body);
		} catch (Exception e) {
			answer = new Answer(500, String.valueOf(e));
		}
		if (answer == null) {
			answer = new Answer(404, "not found");
		}
		ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer.body);
		}
	}

	private static Answer answerFor(HttpExchange ex, String path, String query, String body) throws Exception {
		Route route;
		JSONObject data;
		synchronized (StandInServer.class) {
			route = routes.get(path);
			data = answers.get(path);
		}
		if (route != null) {
			Map<String, String> params = new HashMap<String, String>();
			decode(query, params);
			decode(body, params);
			return route.handle(ex.getRequestMethod(), params);
		}
		if (data == null) {
			return null;
		}
		if (data.has("file")) {
			byte[] bytes = Files.readAllBytes(new File(DIR, data.getString("file")).toPath());
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
				return new Answer(206, java.util.Arrays.copyOfRange(bytes, from, bytes.length));
			}
			return new Answer(200, bytes);
		}
		Object answerBody = data.opt("body");
		return new Answer(data.optInt("status", 200), answerBody == null ? "" : answerBody.toString());
	}

	private static void decode(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}
}
