/*
 * Performs a blocking HTTPS GET and returns a two-element array: the status code as text, and the
 * response body with HTML decoded. A bearer token saved under "bearer" in the user_data
 * preferences is sent when present and kept in bearerToken. Any exception is reported and starts a
 * thread running UiPostRunnable; the array then holds whatever was set before the failure, or
 * empty strings.
 */
package app.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import com.crashlytics.android.Crashlytics;
import core.util.common.helpers.AppUtils;

public class ServiceGetter {
	/**
	 * Holds the last token read from preferences; null until a request finds one.
	 */
	public String bearerToken = null;

	public String[] getRequest(String cUrl, String requestBody, Context cont,
			Activity activity) {
		SharedPreferences sp = cont.getSharedPreferences("user_data",
				Context.MODE_PRIVATE);
		String Text = "";
		String response = "";
		String responseCode = "";
		TimeUtils.initWebSession(cont);

		try {
			URL url = new URL(cUrl);
			HttpsURLConnection conn = (HttpsURLConnection) url
					.openConnection();
			// Connect and read each wait up to 30 seconds, blocking the calling thread for that
			// long.
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setUseCaches(false);
			conn.setDoInput(true);

			if (sp.contains("bearer")) {
				bearerToken = sp.getString("bearer",
						"");
				conn.setRequestProperty("Authorization", "Bearer "
						+ bearerToken);
				log("Bearer sent");
			} else {
				log("No bearer Sent");
			}
			conn.setRequestMethod("GET");
			conn.connect();

			// The code is kept as text, e.g. 404 becomes "404", and compared as strings below.
			responseCode = conn.getResponseCode() + "";

			response = responseCode;
			log("Response Code:" + response);

			// read the output from the server
			if (responseCode.equals("201") || responseCode.equals("200")) {
				// Success bodies are decoded as UTF-8.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(),
								Charset.forName("UTF-8")));
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are joined with no separator, so the body's line breaks are lost.
					Text = Text + line;
				}
				reader.close();
			} else {
				// Other codes read the error stream in the default charset; if the server sent no
				// error body, getErrorStream returns null and reading fails into the catch block.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getErrorStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					Text = Text + line;
				}
				reader.close();
			}
			// Html.fromHtml turns entities such as &amp; into characters and drops tags; the
			// second log decodes the already decoded text again.
			Text = Html.fromHtml(Text).toString();
			log("Response Body:" + Text);
			log("Decoded: " + Html.fromHtml(Text));

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			new Thread(new UiPostRunnable(this, activity, cont)).start();
		}

		// After a failure, response may already hold the code while Text holds only part of the
		// body.
		return new String[] { response, Text };
	}

	public final void log(String message) {
		AppUtils.logWithTag("ServiceHandler######", message, "MyApp");
	}

}
