/*
 * Fetches a URL with a GET and returns the whole body as bytes.
 */
package net.ralnolin.ourspam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpLoader {

	/**
	 * The body of a GET of url; an error status or a failed connection throws.
	 */
	public static byte[] load(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 ends in an IOException carrying the URL and the code.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads in 8 KB chunks until end of stream.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Releases the connection whether reading succeeded or threw.
			connection.disconnect();
		}
	}
}
