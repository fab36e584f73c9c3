/*
 * A test HTTP client whose cookie manager carries the session cookie from one call to the next, so
 * a login is seen by later requests.
 */
package com.evvivex.jobs;

import com.evvivex.utils.JsonUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/* Sends real requests to the test application, keeping its session cookie. */
class Client {
	private final HttpClient http=HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private final String base;

	Client(int port) {
		this.base="http://127.0.0.1:"+port;
	}

	String url(String path) {
		return base+path;
	}

	HttpResponse<String> send(String path, byte[] body, String... headers) throws IOException, InterruptedException {
		HttpRequest.Builder request=HttpRequest.newBuilder(URI.create(url(path)));
		// Headers come as name and value pairs, and the builder rejects an odd count. The call is
		// skipped when no headers are given.
		if (headers.length>0) {
			request.headers(headers);
		}
		// A null body makes a GET with no body. Any other body, even an empty one, makes a POST.
		request.method(body==null ? "GET" : "POST", body==null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> json(String path, byte[] body, String... headers) throws IOException, InterruptedException {
		// A response body that is not JSON throws IllegalArgumentException from JsonUtils.
		return JsonUtils.json2Class(send(path, body, headers).body(), Map.class);
	}
}
