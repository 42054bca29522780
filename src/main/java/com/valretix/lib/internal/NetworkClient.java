/*
 * Sends HTTP requests through Apache HttpClient and turns each response into a result object: the
 * body parsed into the requested type, a custom ResponseHandler's value, or a ServerError. The
 * handler overload of request runs execute() on a shared pool and posts the result through the
 * main looper's Handler. requestSync() runs the same steps on the calling thread. A RequestBuilder
 * describes a request, and Request sends it with a fresh client that has connect and read
 * timeouts.
 */
package com.valretix.lib.internal;

import android.os.Handler;
import android.os.Looper;

import com.valretix.lib.http.HttpResponse;
import com.valretix.lib.http.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The SDK's HTTP client on Apache HttpClient. Asynchronous requests run on a worker pool and hand
 * their result to a ResponseCallback on the main thread; synchronous ones return the result. A
 * result is the parsed body or a ServerError. Flag bit 1 turns a 401 into UNAUTHORIZED_ERROR.
 */
public final class NetworkClient {
	/**
	 * Callbacks posted here run on the UI thread, whatever thread started the request.
	 */
	static final Handler mainHandler = new Handler(Looper.getMainLooper());
	static final Options defaultOptions = new Options(15000);
	static final Options uploadOptions = new Options(60000);
	/**
	 * At most four requests run at once; further tasks wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);

	static final class Options {
		final int timeout;

		Options(int timeout) {
			this.timeout = timeout;
		}
	}

	public static void request(String method, String url, Object body, int flags, Type type,
			String userAgent, ResponseCallback callback) {
		// A null or HashMap body goes to TypedRequestTask; any other body goes through the
		// overload below with no handler, where it is sent as JSON text.
		if (body == null || body instanceof HashMap) {
			executor.execute(new TypedRequestTask(method, url, flags, (HashMap) body, type, callback));
		} else {
			request(method, url, body, flags, type, userAgent, false, null, callback);
		}
	}

	public static void request(final String method, final String url, final Object body, final int flags,
			final Type type, final String userAgent, boolean unused, final ResponseHandler handler,
			final ResponseCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = execute(method, url, body, flags, type, userAgent, handler);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The null check happens only after the request has run, so a null
						// callback still sends it and simply drops the result.
						if (callback == null) {
							return;
						}
						if (result instanceof ServerError) {
							callback.onError((ServerError) result);
						} else {
							callback.onSuccess(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs on the caller's thread and returns the same objects the callbacks receive, a
	 * ServerError included, instead of throwing.
	 */
	public static Object requestSync(String method, String url, Object body, int flags, Type type,
			String userAgent) {
		return execute(method, url, body, flags, type, userAgent, null);
	}

	private static Object execute(String method, String url, Object body, int flags, Type type,
			String userAgent, ResponseHandler handler) {
		RequestBuilder req = new RequestBuilder().method(method).url(url).flags(flags).userAgent(userAgent);
		// A HashMap body becomes query or form parameters; any other body is sent as its
		// toString() text, which only a POST uses.
		if (body instanceof HashMap) {
			req.params((HashMap) body);
		} else if (body != null) {
			req.json(body.toString());
		}
		HttpResponse response = req.build().execute();
		// A handler gets the raw response, failures included, and replaces both the 401 check and
		// the default parsing.
		if (handler != null) {
			return handler.handle(response);
		}
		// Only with bit 1 set does a 401 map to the shared UNAUTHORIZED_ERROR; otherwise the
		// parser turns it into a ServerError that holds the status and the body.
		if (response.statusCode == 401 && (flags & 1) != 0) {
			return ResponseParser.UNAUTHORIZED_ERROR;
		}
		return new ResponseParser(response).parseType(type);
	}

	public static final class RequestBuilder {
		private String method = "GET";
		private String url;
		private int flags;
		private HashMap params;
		private int timeout;
		private String fileName;
		private byte[] fileData;
		private String json;
		private String userAgent;

		public RequestBuilder method(String method) {
			this.method = method;
			return this;
		}

		public RequestBuilder url(String url) {
			this.url = url;
			return this;
		}

		public RequestBuilder flags(int flags) {
			this.flags = flags;
			return this;
		}

		public RequestBuilder params(HashMap params) {
			this.params = params;
			return this;
		}

		public RequestBuilder timeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public RequestBuilder file(String fileName, byte[] data) {
			this.fileName = fileName;
			this.fileData = data;
			return this;
		}

		RequestBuilder json(String json) {
			this.json = json;
			return this;
		}

		RequestBuilder userAgent(String userAgent) {
			this.userAgent = userAgent;
			return this;
		}

		public Request build() {
			return new Request(this);
		}
	}

	public static final class Request {
		private final RequestBuilder builder;

		Request(RequestBuilder builder) {
			this.builder = builder;
		}

		public HttpResponse execute() {
			// A positive timeout gets its own Options; 0, the default, falls back to 15000 ms.
			return executeWith(builder.timeout > 0 ? new Options(builder.timeout) : defaultOptions);
		}

		public HttpResponse executeWith(Options options) {
			HttpResponse response = new HttpResponse();
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, options.timeout);
			HttpConnectionParams.setSoTimeout(httpParams, options.timeout);
			// Each request gets a fresh client, shut down in the finally block, so no connection
			// outlives it.
			DefaultHttpClient client = new DefaultHttpClient(httpParams);
			try {
				HttpRequestBase request = createRequest();
				if (builder.userAgent != null) {
					request.setHeader("User-Agent", builder.userAgent);
				}
				org.apache.http.HttpResponse result = client.execute(request);
				response.statusCode = result.getStatusLine().getStatusCode();
				HttpEntity entity = result.getEntity();
				// A response with no entity leaves body null; error stays null whenever any status
				// arrived, even a 500.
				response.body = entity != null ? EntityUtils.toString(entity, "UTF-8") : null;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				// Both timeout exceptions are IOExceptions, so this catch must come before the
				// IOException one; after these catches statusCode stays -1.
				response.error = HttpResult.ERROR_TIMEOUT;
			} catch (IOException e) {
				response.error = HttpResult.ERROR_NETWORK;
			} catch (RuntimeException e) {
				response.error = HttpResult.ERROR_UNKNOWN;
			} finally {
				client.getConnectionManager().shutdown();
			}
			return response;
		}

		private HttpRequestBase createRequest() throws IOException {
			// Any method except POST, matched case-insensitively, is sent as a GET with the
			// parameters in the query string, and a file or JSON body is not sent.
			if (!"POST".equalsIgnoreCase(builder.method)) {
				String query = encode(builder.params);
				String url = builder.url;
				if (query.length() > 0) {
					// If the URL already has a query, "&" joins the new part: "a?x=1" with {y=2}
					// gives "a?x=1&y=2".
					url += (url.indexOf('?') < 0 ? "?" : "&") + query;
				}
				return new HttpGet(url);
			}
			HttpPost post = new HttpPost(builder.url);
			// Body priority: a file makes a multipart body, with params as extra text parts;
			// otherwise JSON; otherwise form params. A POST with none of these has no body.
			if (builder.fileData != null) {
				post.setEntity(multipart());
			} else if (builder.json != null) {
				StringEntity entity = new StringEntity(builder.json, "UTF-8");
				entity.setContentType("application/json; charset=UTF-8");
				post.setEntity(entity);
			} else if (builder.params != null) {
				post.setEntity(new UrlEncodedFormEntity(pairs(builder.params), "UTF-8"));
			}
			return post;
		}

		private ByteArrayEntity multipart() throws IOException {
			String boundary = UUID.randomUUID().toString();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (builder.params != null) {
				for (Object o : builder.params.entrySet()) {
					Map.Entry e = (Map.Entry) o;
					// Each parameter becomes a text part: a boundary line, a Content-Disposition
					// header with its name, a blank line, the value and CRLF.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ builder.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(builder.fileData);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
			entity.setContentType("multipart/form-data; boundary=" + boundary);
			return entity;
		}
	}

	private static List<NameValuePair> pairs(HashMap params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// String.valueOf turns a null key or value into "null"; the order follows the HashMap's
		// iteration.
		for (Object o : params.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			list.add(new BasicNameValuePair(String.valueOf(e.getKey()), String.valueOf(e.getValue())));
		}
		return list;
	}

	private static String encode(HashMap params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Null params give "", which createRequest takes to mean no query.
		if (params != null) {
			for (Object o : params.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder uses form encoding, so {q="a b"} gives "q=a+b".
				sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
