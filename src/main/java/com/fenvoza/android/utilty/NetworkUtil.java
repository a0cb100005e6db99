/*
 * Sends a form-encoded POST to the server address plus a fixed path and returns the reply body
 * decoded as UTF-8. The three public methods differ only in that path. All of them go through
 * post, which turns every error into the same failure JSON built by fail. The call blocks until
 * the connect and read timeouts, so callers run it off the main thread, as OrderDetailActivity
 * does in an AsyncTask.
 */
package com.fenvoza.android.utilty;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import android.content.Context;

import com.fenvoza.hsk.app.R;
import com.lidroid.xutils.http.RequestParams;

/**
 * Blocking calls to the servers (account, exam, shop). The server address is the system property
 * "hsk.server". Never returns null: a failed call answers
 * {"_Status":"0","_Message":<message_net_fail>}.
 */
public class NetworkUtil {

	/** The servers' address: the system property "hsk.server", by default this machine. */
	public static String server() {
		// Read on every call, so setting the property later redirects the requests that follow.
		return System.getProperty("hsk.server", "http://127.0.0.1:8765");
	}

	public static String getContent(Context context, RequestParams params) {
		return post(context, "/account", params);
	}

	public static String getContentHSK(Context context, RequestParams params) {
		return post(context, "/hsk", params);
	}

	public static String getContentShop(Context context, RequestParams params) {
		return post(context, "/shop", params);
	}

	private static String post(Context context, String path, RequestParams params) {
		try {
			StringBuilder body = new StringBuilder();
			// Each pair is name then value, both URL-encoded and joined with &. For example, a=1
			// and b=x y give a=1&b=x+y. A null name or value throws inside encode and ends in the
			// failure reply.
			for (String[] p : params.getQueryStringParams()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
			URL url = new URL(server() + path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				// 10 s to connect and 30 s for each read before the call fails.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				// Any status other than 200, including other 2xx codes, counts as failure, and the
				// body is not read.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return fail(context);
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					reply.write(buffer, 0, n);
				}
				in.close();
				return new String(reply.toByteArray(), "UTF-8");
			} finally {
				// Runs on every path, including the early failure return.
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return fail(context);
		}
	}

	private static String fail(Context context) {
		// quote escapes the message, so quotes or backslashes in the string still leave the reply
		// valid JSON.
		return "{\"_Status\":\"0\",\"_Message\":" + JSONObject.quote(context.getString(R.string.message_net_fail)) + "}";
	}
}
