package com.brightcove.player.onceux.vmap;

import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.onceux.AdResponse;
import com.brightcove.player.onceux.Timeline;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The default implementation of {@link com.brightcove.player.onceux.AdResponse}
 * that loads the supplied xml into a VMAP binding.
 *
 */
public class VmapAdResponseImpl implements AdResponse {

	private static final String TAG = VmapAdResponseImpl.class.getSimpleName();

	/**
	 * The timeline computed from the vmap xml.
	 */
	private Timeline timeline;
	/**
	 * The xml bindings that were parsed from the vmap xml.
	 */
	private XppBase binding;
	/**
	 * The exception that was thrown.
	 */
	private Exception errorException;
	/**
	 * The error message.
	 */
	private String errorMessage;
	/**
	 * The url that was pinged.
	 */
	private String errorUrl;

	@Override
	public Exception getErrorException() {
		return errorException;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String getErrorUrl() {
		return errorUrl;
	}

	/**
	 * A computed timeline based on the loaded xml.
	 */
	@Override
	public Timeline getTimeline() {
		return timeline;
	}

	@Override
	public XppBase getBinding() {
		return binding;
	}

	/**
	 * Calls the provided URL for XML data and then constructs a VMAP object from it.
	 *
	 * @param url VMAP url, generally from an ad server
	 * @param headers headers to be passed to the server. If you want to pass an empty set of headers
	 *               you can use an empty {@link Properties} object.
	 */
	public VmapAdResponseImpl(String url, Properties headers) {
		// getXml returns null after recording the fetch error itself, and in that case no parsing
		// is attempted.
		String xml = getXml(url, headers);
		if (xml != null) {
			try {
				VMAP vmap = new VMAP(xml);
				vmap.parse();
				binding = vmap;
				// The timeline is built only after a successful parse. On any error both it and
				// binding stay null.
				timeline = new TimelineImpl(url, (VMAP) binding);
			} catch (XmlPullParserException xppe) {
				errorException = xppe;
				errorMessage = String.format("XML parsing exception occurred processing the ad server response from URL: %s", url);
				errorUrl = url;
			} catch (Exception e) {
				errorException = e;
				errorMessage = String.format("Unexpected exception occurred parsing the ad server response from URL: %s", url);
				errorUrl = url;
			}
		}
	}

	@Override
	public boolean hasError() {
		// Every error path sets the message, exception and URL together, so checking the message
		// alone is enough.
		return (errorMessage != null);
	}

	@Override
	public String toString() {
		String nl = "\n";
		StringBuilder builder = new StringBuilder("Ad response:" + nl);
		builder.append(String.format("Error exception: %s; ", errorException));
		builder.append(String.format("error message: %s; ", errorMessage));
		builder.append(String.format("error URL: %s" + nl, errorUrl));
		builder.append(String.format("Timeline:" + nl + "%s" + nl, timeline));
		builder.append(String.format("Binding: %s" + nl, binding));
		return builder.toString();
	}

	/**
	 * Returns the body of an HTTP response.
	 *
	 * @param url The VMAP url.
	 * @param headers The request headers.
	 * @return The response body as a String, <code>null</code> otherwise.
	 */
	private String getXml(String url, Properties headers) {
		URLConnection urlConnection = null;
		String xml = null;

		try {
			// Making HTTP request
			URL vmapContentUrl = new URL(url);
			urlConnection = vmapContentUrl.openConnection();

			// Send the custom headers and a referer
			if (urlConnection instanceof HttpURLConnection) {
				HttpURLConnection httpUrlConnection = (HttpURLConnection)urlConnection;
				// A null headers object throws inside the try and is recorded as a fetch error.
				for (String key : headers.stringPropertyNames()) {
					httpUrlConnection.setRequestProperty(key, headers.getProperty(key));
				}

				// This is set after the caller's headers, so it replaces any Referer among them.
				httpUrlConnection.setRequestProperty("Referer", "http://www.player-vendor.example");
				// The request must be sent after all request properties are set, because
				// properties cannot be changed once it is sent.
				httpUrlConnection.getResponseCode();
			}
			// read in the xml data
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), Charset.forName("UTF-8")));
			StringBuilder builder = new StringBuilder();
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					// readLine strips line terminators, so the XML is joined without newlines.
					builder.append(line);
				}
			} finally {
				reader.close();
			}
			xml = builder.toString();

			if (urlConnection instanceof	 HttpURLConnection) {
				HttpURLConnection httpUrlConnection = (HttpURLConnection)urlConnection;
				httpUrlConnection.getResponseCode();
				httpUrlConnection.getResponseMessage();
			}

		} catch (Exception e) {
			errorException = e;
			errorMessage = String.format("Unexpected exception occurred fetching the ad server response from url: %s", url);
			errorUrl = url;
		} finally {
			// This runs on success and on failure, so the connection is released either way.
			if (urlConnection != null && urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection)urlConnection).disconnect();
			}
		}
		return xml;
	}
}
