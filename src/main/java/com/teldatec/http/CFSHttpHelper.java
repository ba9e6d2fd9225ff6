/*
 * Sends a form as a blocking HTTP POST and reduces the reply to its status code, wrapped in a
 * CFSHttpResponse. Names and values are URL-encoded as UTF-8 and joined into one body. The body's
 * byte length is fixed before it is streamed. The connection is disconnected in finally, whether
 * the exchange returns or throws.
 */
package com.teldatec.http;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls; run them off the UI thread.
 */
public class CFSHttpHelper {

	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * Posts the pairs as application/x-www-form-urlencoded and returns the response status. Throws
	 * when the server cannot be reached.
	 */
	public static CFSHttpResponse post(String url, List<NameValuePair> form) throws IOException {
		StringBuilder encoded = new StringBuilder();
		for (NameValuePair pair : form) {
			// The '&' goes before every pair but the first, so an empty list sends an empty body.
			if (encoded.length() > 0) {
				encoded.append('&');
			}
			encoded.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		byte[] data = encoded.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The exact byte count is declared, so the body streams without buffering and must
			// match data.length.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			return new CFSHttpResponse(connection.getResponseCode());
		} finally {
			connection.disconnect();
		}
	}
}
