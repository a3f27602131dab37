package com.valroren.nouneduportal.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpOperation's request: a GET of getUrl(), or a POST of getRequestBody() when the
 * operation has a body. Cookies the portal sets are kept for later requests of operations that
 * enable them.
 */
public class HttpClient {

	private static final CookieManager cookieManager = new CookieManager();

	/**
	 * Returns the reply's body. An error status from the server throws NetworkException; a
	 * connection that fails throws IOException.
	 */
	public static byte[] sendRequest(HttpOperation operation) throws IOException, NetworkException {
		URL url = new URL(operation.getUrl());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			URI uri = URI.create(url.toString());
			if (operation.isCookiesEnabled()) {
				for (Map.Entry<String, List<String>> header : cookieManager.get(uri, connection.getRequestProperties()).entrySet()) {
					for (String value : header.getValue()) connection.addRequestProperty(header.getKey(), value);
				}
			}
			String body = operation.getRequestBody();
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", operation.getRequestContentType());
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			if (operation.isCookiesEnabled()) {
				cookieManager.put(uri, connection.getHeaderFields());
			}
			if (status >= 400) {
				throw new NetworkException("HTTP " + status + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Runs the request on a background thread, marks the operation finished and hands the body,
	 * or null when the request failed, to responseReceived unless the operation was aborted.
	 */
	public static void enqueue(final HttpOperation operation) {
		new Thread() {
			@Override
			public void run() {
				byte[] body = null;
				try {
					body = sendRequest(operation);
				} catch (Exception e) {
					e.printStackTrace();
				}
				operation.finished = true;
				if (!operation.isAborted()) {
					operation.responseReceived(body);
				}
			}
		}.start();
	}
}
