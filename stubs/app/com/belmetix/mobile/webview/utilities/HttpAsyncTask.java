/*
 * Stand-in for the Belmetix SDK's HTTP task: execute(url, followRedirects, headers) sends a GET
 * with the headers in the background and hands the answer's body to the listener, if there is
 * one, on the main thread. A request that fails gives no answer.
 */
package com.belmetix.mobile.webview.utilities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpAsyncTask extends AsyncTask<Object, Void, String> {

	public interface Listener {
		void onResponse(String body);
	}

	private final Listener mListener;

	public HttpAsyncTask(Listener listener) {
		mListener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected String doInBackground(Object... params) {
		try {
			final HttpURLConnection conn = (HttpURLConnection) new URL((String) params[0]).openConnection();
			conn.setInstanceFollowRedirects((Boolean) params[1]);
			for (Map.Entry<String, String> header : ((Map<String, String>) params[2]).entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			try (InputStream in = conn.getInputStream()) {
				final ByteArrayOutputStream body = new ByteArrayOutputStream();
				final byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
				return body.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.e("HttpAsyncTask", "GET " + params[0] + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (mListener != null && body != null) {
			mListener.onResponse(body);
		}
	}
}
