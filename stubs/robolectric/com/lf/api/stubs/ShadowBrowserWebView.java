/*
 * Stand-in for the WebView's browser, which Robolectric lacks: loadUrl and postUrl send the
 * request, on the main looper as a browser answers, and each redirect goes to the installed
 * WebViewClient's shouldOverrideUrlLoading; a redirect the client does not take is followed.
 */
package com.lf.api.stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowBrowserWebView extends ShadowWebView {

	@RealObject
	private WebView browser;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		load(url, null);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		load(url, postData);
	}

	private void load(final String url, final byte[] postData) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String location = request(url, postData);
				WebViewClient client = getWebViewClient();
				if (location != null && (client == null || !client.shouldOverrideUrlLoading(browser, location))) {
					loadUrl(location);
				}
			}
		});
	}

	/** Sends the request; the redirect's location, or null. */
	private static String request(String url, byte[] postData) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			if (postData != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(postData);
				out.close();
			}
			int status = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			connection.disconnect();
			return status / 100 == 3 ? location : null;
		} catch (IOException e) {
			return null;
		}
	}
}
