/*
 * Performs a blocking HTTPS POST of a JSON object and returns the status code as text plus the
 * HTML-decoded response body. Before connecting, it installs a CredentialAuthenticator for the
 * app_url server as the default for the whole process. It then adds the saved bearer token, the
 * JSON content and accept headers and the system user agent. On any exception it reports the error
 * and starts UiErrorRunnable on a new thread to show a connection-problem toast, returning
 * whatever was set before the failure.
 */
package app.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import com.crashlytics.android.Crashlytics;
import core.util.common.helpers.AppUtils;
import lorsadex.app.R;

public class ServicePoster {

	/**
	 * Holds the last token read from preferences; null until a request finds one.
	 */
	public String bearerToken = null;

	public String[] postRequest(String cUrl, JSONObject requestJson,
			Context cont, Activity activity) {
		SharedPreferences sp = cont.getSharedPreferences("user_data",
				Context.MODE_PRIVATE);
		String Text = "";
		String response = "";
		String responseCode = "";
		TimeUtils.initWebSession(cont);

		try {
			// Authenticator.setDefault applies to the whole process, so later connections made
			// anywhere in it also use this authenticator, which answers only server challenges
			// under app_url.
			Authenticator.setDefault(new CredentialAuthenticator(this, cont.getString(R.string.app_url)));
			URL url = new URL(cUrl);
			HttpsURLConnection conn = (HttpsURLConnection) url
					.openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/json");

			if (sp.contains("bearer")) {
				bearerToken = sp.getString("bearer", "");
				conn.setRequestProperty("Authorization", "Bearer " + bearerToken);
				log("Bearer sent");
			}
			
			conn.setRequestProperty("Accept", "application/json");
			// http.agent is the system's default user agent string.
			conn.setRequestProperty("User-agent", System.getProperty("http.agent"));
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.connect();
			// The body must be written in full and the writer closed before getResponseCode, which
			// completes the request and waits for the reply.
			OutputStream os = conn.getOutputStream();

			// OutputStreamWriter encodes the JSON in the platform default charset, which is UTF-8
			// on Android.
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os));
			writer.write(requestJson.toString());

			writer.close();

			// A 201 Created reply, for example, gives "201" and takes the success branch below.
			responseCode = conn.getResponseCode() + "";
			response = responseCode;
			log("Response Code:" + response);


			// read the output from the server
			if (responseCode.equals("201") || responseCode.equals("200")) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(),
								Charset.forName("UTF-8")));
				String line = null;
				while ((line = reader.readLine()) != null) {
					Text = Text + line;
				}
				reader.close();
			} else {
				// Error replies are read from the error stream in the default charset.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getErrorStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					Text = Text + line;
				}
				reader.close();
			}
			// Only the body's length is logged: log-in and activation replies carry the bearer.
			log("Response Body: " + Text.length() + " characters");

			// Entities are decoded after logging.
			Text = Html.fromHtml(Text).toString();
			// Reads the cookies kept for the request's address; the result is discarded.
			CookieManager.getInstance().getCookie(
					cUrl);

		} catch (Exception e) {
			// Any exception lands here, including a ClassCastException when the URL does not open
			// an HTTPS connection.
			e.printStackTrace();
			Crashlytics.logException(e);
			// UiErrorRunnable runs on this new thread and itself hands the toast to the activity's
			// UI thread.
			new Thread(new UiErrorRunnable(this, activity, cont)).start();
		}

		// A failure before a response code was read leaves "" as the code for the caller.
		return new String[] { response, Text };
	}
	
	public final void log(String message) {
		AppUtils.logWithTag("ServiceHandler######", message, "MyApp");
	}

}
