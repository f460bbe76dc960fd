/*
 * Fetches an ad document over HTTP in the background and parses it. start records the listener and
 * runs an AsyncTask: onPreExecute signals the start, doInBackground downloads and parses through
 * loadFromNetwork, and onPostExecute reports the parsed DaastObject or errorMessage. The parser
 * result and the error text are held in fields that the background step writes and the post step
 * reads.
 */
package kr.co.renrilio.lib.maap;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.renrilio.lib.maap.log.DevLog;
import kr.co.renrilio.lib.maap.object.DaastObject;

import org.xmlpull.v1.XmlPullParserException;

public class LoadDaast {

	final String TAG = getClass().getName();

	Context context;

	ResponseListener listener;

	protected interface ResponseListener {
		void onPreExecute();

		void onComplete(DaastObject daastObject);

		void onError(String message);
	}

	ParseDasst parseDasst;

	/**
	 * Stays "none" unless a caught exception overwrites it with its message, which may be null.
	 */
	String errorMessage = "none";

	protected void start(Context context, String params, ResponseListener listener) {

		this.context = context;

		this.listener = listener;

		GetAdResponseUrl getAdResponseUrl = new GetAdResponseUrl();
		// The URL goes in as the task's only parameter; doInBackground reads params[0].
		getAdResponseUrl.execute(params);
	}

	class GetAdResponseUrl extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (listener != null)
				listener.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			DevLog.Logging(TAG, "params : " + params[0]);

			return loadFromNetwork(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A true result means the ParseDasst constructor returned, so parseDasst holds the new
			// parse.
			if (listener != null) {
				if (result) {
					if (parseDasst != null)
						listener.onComplete(parseDasst.getDaastObject());
				} else {
					listener.onError(errorMessage);
				}
			}
		}
	}

	boolean loadFromNetwork(String params) {
		try {
			// Download and parse run together, so an IOException from either the network or the
			// stream, or an XmlPullParserException, becomes a false result.
			parseDasst = new ParseDasst(context, downloadUrl(params));
			return true;
		} catch (IOException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
			DevLog.LoggingError(TAG, e.getMessage());
			return false;
		} catch (XmlPullParserException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
			DevLog.LoggingError(TAG, e.getMessage());
			return false;
		}
	}

	/**
	 * Opens a GET request with a no-cache header and the shared timeouts, then returns the
	 * response stream for ParseDasst to read.
	 */
	static InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setReadTimeout(DaastManager.READ_TIMEOUT);
		conn.setConnectTimeout(DaastManager.CONNECT_TIMEOUT);

		conn.setRequestMethod("GET");
		conn.setRequestProperty("Cache-Control", "no-cache");

		conn.setDoInput(true);

		conn.connect();

		return conn.getInputStream();

	}
}
