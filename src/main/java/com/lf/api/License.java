/*
 * Validates a license key on a background thread and exposes the outcome through `state` and
 * `isLicenseValid()` on a shared singleton. `setLicense` stores the key and context and starts the
 * thread. The thread first tries a cached approval kept in the app's SharedPreferences, and
 * otherwise sends an HTTP GET to the validation endpoint, caching a hashed approval when the reply
 * is accepted. `setEnvironmentToLive` chooses the base URL and clears the cache whenever the
 * environment flips, so it should run before `setLicense`, because the thread reads `isLive` and
 * `C.BASEURL` when it runs.
 */
package com.lf.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lf.api.exceptions.InvalidLicenseException;
import com.lf.api.internalconstant.C;
import com.lf.api.utils.LFOauthHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class License {

	private String license;

	private static License _instance;

	private Context context;

	/**
	 * State codes: -1 before any request, -2 while the thread works, -3 when no 200 response
	 * arrives, and 0 once validated.
	 */
	public static final int NOT_VALID = -1;
	public static final int NETWORK_ERROR = -3;
	public static final int REQUESTING = -2;
	public static final int VALID = 0;

	/**
	 * Set to REQUESTING on the calling thread, then overwritten by the worker only on success or
	 * network failure; a rejected or unparsable reply leaves it at REQUESTING.
	 */
	public int state = NOT_VALID;

	/**
	 * Both fields must be set before submitting, because the worker thread reads `context` and
	 * `license`.
	 */
	public void setLicense(Context ctx, String _license) {

		license = _license;
		context = ctx;
		try {
			submitLicenseForValidation();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidLicenseException e) {
			e.printStackTrace();
		}
	}

	private void submitLicenseForValidation() throws IOException,
			InvalidLicenseException {

		state = REQUESTING;

		// Everything runs off the caller's thread, so `setLicense` returns at once and callers
		// must poll `state` or `isLicenseValid()`.
		new Thread() {
			public void run() {
				SharedPreferences sharedPrefs = context
						.getSharedPreferences(SP, Context.MODE_PRIVATE);

				String savedkey = sharedPrefs.getString(YEK, "");
				String dateString = sharedPrefs.getString(YEKETAD, "");
				Date now = new Date();
				// Reuse a recent cached validation made in the same environment
				if (savedkey.length() > 0 && dateString.length() > 0) {

					// A cache written under the other environment is ignored, so switching between
					// live and test always forces a network check.
					if (sharedPrefs.getBoolean(KEY_LASTENVIRONMENT_LIVE, false) == isLive) {
						Log.e("LICENSE", "checking locally");
						Log.e("prefs", "" + sharedPrefs.getBoolean(KEY_LASTENVIRONMENT_LIVE, false));

						// The date was stored as "year-month-day" from Date's getters, and the
						// matching setters restore it onto a copy of now's time of day. The
						// difference is therefore close to a whole number of days. For example, a
						// cache saved three days ago gives a difference of about 259200000 ms,
						// which is 3 days.
						String datear[] = dateString.split("-");
						Date persDate = new Date();
						persDate.setYear(Integer.parseInt(datear[0]));
						persDate.setMonth(Integer.parseInt(datear[1]));
						persDate.setDate(Integer.parseInt(datear[2]));

						long nowmilis = now.getTime();
						long prefsmilis = persDate.getTime();
						long dif = nowmilis - prefsmilis;

						int sec = (int) (dif / 1000);
						int min = sec / 60;
						int hour = min / 60;
						int days = hour / 24;
						// The approval flag lives under the hashed key itself. With the limit of
						// 20, a cache 19 days old is reused, while one 20 days old goes back to
						// the network.
						boolean storedval = sharedPrefs.getBoolean(savedkey,
								false);
						if (storedval && days < MAX_PERSISTENT_INFO_VALIDITY) {
							isvalid = true;
							License.getInstance().state = VALID;
							return;
						}
					}

				}

				// The base URL is read here at run time, so the environment chosen before this
				// thread runs decides the host.
				String url = C.BASEURL
						+ "web/api_developer/developer_service/validate_license";
				String query = "?licenseKey=" + license;
				url += query;

				final HttpResponse response = makeRequest("GET", url, null,
						LFOauthHelper.createSignInHeaderString(),
						"application/json");

				// A null response means `makeRequest` hit an exception or got an unsupported
				// request type; it falls to the network-error branch.
				if (response != null
						&& response.getStatusLine().getStatusCode() == 200) {
					String stringResponse = "";
					try {
						stringResponse = EntityUtils.toString(response
								.getEntity());
					} catch (ParseException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						JSONObject jobresponse = new JSONObject(stringResponse);
						Log.e("response", "value" + stringResponse);
						// A reply with no "status" field, or with status "0", counts as valid; any
						// other status leaves `isvalid` and `state` unchanged.
						if (!jobresponse.has("status")
								|| jobresponse.getString("status").equals("0")) {
							isvalid = true;

							// The hash of salt plus key is stored both as a boolean key set to
							// true and as the value under YEK, so a later run can find the key and
							// check the flag.
							String hsah = md5(SALT + license);
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.putBoolean(hsah, true);
							editor.putString(YEK, hsah);
							String datekey = now.getYear()
									+ "-"
									+ now.getMonth()
									+ "-"
									+ now.getDate();
							editor.putString(YEKETAD, datekey);
							editor.commit();
							Log.e("LICENSE", "shared preference written");
							License.getInstance().state = VALID;
						}
					} catch (JSONException e) {
						// A body that is not JSON (including the empty string left after a read
						// failure) ends the thread with `state` still REQUESTING.
						return;
					}
				} else {
					if (response != null) {
						try {
							String strresponse = EntityUtils.toString(response
									.getEntity());
							Log.e("networkError", strresponse);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					License.getInstance().state = NETWORK_ERROR;

				}
			}
		}.start();

	}

	private static String YEK = "yekyek";

	private static String YEKETAD = "YEKETAD";

	private static String SP = "sharepref";

	private String KEY_LASTENVIRONMENT_LIVE = "LAST_ENVIRONMENT_LIVE";

	private static String SALT = "asdf";

	/**
	 * The worker reports through this instance, so callers should configure and read the same
	 * singleton.
	 */
	public static synchronized License getInstance() {
		if (_instance == null)
			_instance = new License();
		return _instance;
	}

	private static int MAX_PERSISTENT_INFO_VALIDITY = 20;

	private static String ANALYTICS_ACOCUNT = "UA-XXXXXXXX-X";

	private static String CATEGORY = "License";

	/**
	 * Only ever set to true here; nothing shown resets it.
	 */
	private boolean isvalid = false;

	public Boolean isLicenseValid() {
		return isvalid;
	}

	/**
	 * Hex-encodes the 16-byte MD5 digest as 32 lowercase characters, high nibble first (byte 0x3A
	 * becomes "3a"); returns null if MD5 is unavailable.
	 */
	private String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes());
			byte[] a = digest.digest();
			int len = a.length;
			StringBuilder sb = new StringBuilder(len << 1);
			for (int i = 0; i < len; i++) {
				sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(a[i] & 0x0f, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null for any request type other than GET or POST, for a POST with no payload, and on
	 * any encoding or I/O exception.
	 */
	private static HttpResponse makeRequest(String requestType, String API,
			JSONObject payLoad, String headerString,
			String additionalHeaderString) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 8000);

		HttpClient httpClient = new DefaultHttpClient();

		if (requestType.equals("GET")) {
			String getURL = API;

			// Payload entries become query parameters, with values URL-encoded and keys left as
			// they are, in HashMap order; {a:"x y"} becomes API?a=x+y. The license check passes
			// null and builds its own "?licenseKey=" query.
			if (payLoad != null) {
				Iterator itr = payLoad.keys();
				HashMap<String, String> payLoadMap = new HashMap<String, String>();
				while (itr.hasNext()) {
					String key;
					try {
						key = (String) itr.next();
						payLoadMap.put(key, payLoad.getString(key));
					} catch (JSONException e) {
						return null;
					}
				}

				int i = 0;
				for (Map.Entry<String, String> param : payLoadMap.entrySet()) {
					if (i == 0) {
						getURL += "?";
					} else {
						getURL += "&";
					}
					try {
						getURL += param.getKey() + "="
								+ URLEncoder.encode(param.getValue(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						return null;
					}
					i++;
				}
			}

			HttpGet httpGet = new HttpGet(getURL);
			httpGet.setHeader("Authorization", headerString);

			if (additionalHeaderString != null) {
				httpGet.setHeader("ACCEPT", additionalHeaderString);
			}
			try {
				HttpResponse response = httpClient.execute(httpGet);
				return response;
			} catch (ClientProtocolException e) {
				return null;
			} catch (IOException e) {
				return null;
			}

		} else if (requestType.equals("POST")) {
			HttpPost httpPost = new HttpPost(API);
			httpPost.setHeader("Authorization", headerString);

			// A POST is only sent when a payload exists; otherwise control drops to the final
			// null.
			if (payLoad != null) {
				httpPost.setHeader("ACCEPT", "application/json");

				StringEntity entity;
				try {
					entity = new StringEntity(payLoad.toString());

					entity.setContentType("application/json");

					httpPost.setEntity(entity);

					HttpResponse response = httpClient.execute(httpPost);
					return response;
				} catch (UnsupportedEncodingException e) {
					return null;
				} catch (ClientProtocolException e) {
					return null;
				} catch (IOException e) {
					return null;
				}
			}
		}

		return null;
	}

	private boolean isLive = false;

	/**
	 * When the stored environment flag differs from `value`, the cached key and date are removed
	 * and the flag updated, forcing a fresh network validation. After the first block commits, the
	 * flag equals `value`, so at most one of the two blocks runs.
	 */
	public void setEnvironmentToLive(Context context, boolean value) {
		isLive = value;
		SharedPreferences sharedPrefs = context.getSharedPreferences(SP,
				Context.MODE_PRIVATE);

		if (!sharedPrefs.getBoolean(KEY_LASTENVIRONMENT_LIVE, false) && value){
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.remove(YEK);
			editor.remove(YEKETAD);
			editor.putBoolean(KEY_LASTENVIRONMENT_LIVE, value);
			editor.commit();
		}
		if (sharedPrefs.getBoolean(KEY_LASTENVIRONMENT_LIVE, false) && !value){
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.remove(YEK);
			editor.remove(YEKETAD);
			editor.putBoolean(KEY_LASTENVIRONMENT_LIVE, value);
			editor.commit();
		}
		// These are static fields, so the change affects every later request and the OAuth
		// redirect URL process-wide.
		if (value) {
			C.BASEURL = "https://www.service.example/";
		} else {
			C.BASEURL = "https://qa.service.example/";
		}
		VTManager.REDIRECT_OAUTH_URL = C.BASEURL + "blank.html";
	}

}
