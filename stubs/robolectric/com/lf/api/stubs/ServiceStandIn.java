/*
 * Stand-in for the fitness web service at C.BASEURL, which can't be had here: one HTTP server on
 * 127.0.0.1 serving the paths the library names. It signs in its one account, issues and checks
 * its own tokens, stores the results posted to it and computes progress from them. Its licence
 * check always refuses.
 */
package com.lf.api.stubs;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServiceStandIn {

	/** Seconds an access token lives, as expires_in tells the client. */
	static final int TOKEN_LIFETIME = 30 * 24 * 60 * 60;
	private static final double KM_PER_MILE = 1.609344;
	private static final double KG_PER_POUND = 0.45359237;

	private static ServiceStandIn instance;

	private final HttpServer server;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> accessTokens = new HashMap<String, Long>();
	private final Set<String> refreshTokens = new HashSet<String>();
	/** Each stored result: time (ms), calories, distance (km), duration (s), weight lifted (kg). */
	private final List<double[]> results = new ArrayList<double[]>();
	private final JSONObject account = new JSONObject();
	private final JSONArray presets = new JSONArray();
	private int licenceChecks;

	/** The one server of this process, started on first use. */
	public static synchronized ServiceStandIn get() throws IOException {
		if (instance == null) {
			instance = new ServiceStandIn();
		}
		return instance;
	}

	private ServiceStandIn() throws IOException {
		try {
			account.put("userId", 51).put("nickName", "runner").put("emailAddress", "runner@example.org")
					.put("firstName", "Robin").put("lastName", "Runner").put("age", 34).put("gender", "f")
					.put("preferredUnit", "M").put("height", 170).put("heightUnit", "M")
					.put("weight", 62).put("weightUnit", "M").put("locationId", 317);
			presets.put(new JSONObject().put("workoutId", 901).put("workoutName", "Morning Hills")
					.put("unit", "M").put("time", 30).put("level", 6).put("goal", 1)
					.put("deviceType", new JSONArray().put(1)).put("filename", "MorningHills.xml")
					.put("presetFile", Base64.encodeToString(
							"<workout-preset><goal-type>1</goal-type><goal-value>1800</goal-value></workout-preset>"
									.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public synchronized int licenceChecks() {
		return licenceChecks;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
			params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
		}
		try {
			synchronized (this) {
				route(exchange, path, params, new String(body, StandardCharsets.UTF_8));
			}
		} catch (JSONException | RuntimeException e) {
			respond(exchange, 500, e.getMessage());
		}
	}

	private void route(HttpExchange exchange, String path, Map<String, String> params, String body)
			throws IOException, JSONException {
		if (path.equals("/web/api_developer/developer_service/validate_license")) {
			licenceChecks++;
			respond(exchange, 200, new JSONObject().put("status", "1").put("message", "License key not recognised.").toString());
		} else if (path.equals("/web/authorize")) {
			// the sign-in page: signs the account in and hands the client a one-time code
			String code = UUID.randomUUID().toString();
			codes.put(code, params.get("client_id"));
			redirect(exchange, params.get("redirect_uri") + "?code=" + code);
		} else if (path.equals("/web/requestaccess")) {
			String client = codes.remove(String.valueOf(params.get("code")));
			if (!"authorization_code".equals(params.get("grant_type")) || client == null || !client.equals(params.get("client_id"))) {
				redirect(exchange, params.get("redirect_uri") + "?error=access_denied");
			} else {
				redirect(exchange, issueTokens(params.get("redirect_uri")));
			}
		} else if (path.equals("/refreshaccess")) {
			if (!"refresh_token".equals(params.get("grant_type")) || !refreshTokens.remove(params.get("refresh_token"))) {
				respond(exchange, 401, "refresh token not recognised");
			} else {
				redirect(exchange, issueTokens(params.get("redirect_uri")));
			}
		} else if (path.startsWith("/web/api2/")) {
			Long expiry = accessTokens.get(params.get("access_token"));
			if (expiry == null || expiry < System.currentTimeMillis()) {
				respond(exchange, 401, "token rejected");
			} else {
				api(exchange, path.substring("/web/api2/".length()), params, body);
			}
		} else {
			respond(exchange, path.endsWith(".html") ? 200 : 404, "");
		}
	}

	private void api(HttpExchange exchange, String call, Map<String, String> params, String body)
			throws IOException, JSONException {
		if (call.equals("account")) {
			respond(exchange, 200, account.toString());
		} else if (call.equals("workout_preset/get_workouts")) {
			respond(exchange, 200, new JSONObject().put("workoutSegments", presets).toString());
		} else if (call.equals("progress")) {
			respond(exchange, 200, progress(params.get("timezone"), "I".equals(params.get("unit"))).toString());
		} else if (call.startsWith("workout_result/")) {
			String error = store(call.substring("workout_result/".length()), new JSONObject(body));
			respond(exchange, error == null ? 200 : 500, error == null ? "{\"status\":\"0\"}" : error);
		} else {
			respond(exchange, 404, "");
		}
	}

	/** Stores a posted result; the message of what is wrong with it, or null. */
	private String store(String kind, JSONObject result) throws JSONException {
		double[] stored;
		if (kind.equals("lifefitness")) {
			if (!result.has("resultXML")) {
				return "Result XML required.";
			}
			try {
				byte[] xml = Base64.decode(result.getString("resultXML"), Base64.DEFAULT);
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
				Element summary = (Element) doc.getElementsByTagName("workout-summary").item(0);
				double distance = Double.parseDouble(text(summary, "distance"));
				stored = new double[] {date(text(summary, "date-time")), Double.parseDouble(text(summary, "calories")),
						"1".equals(text(doc.getDocumentElement(), "units")) ? distance : distance * KM_PER_MILE,
						Double.parseDouble(text(summary, "elapsed-time")), 0};
			} catch (Exception e) {
				return "Result XML cannot be read: " + e.getMessage();
			}
		} else {
			String unit = result.optString("preferredUnit");
			if (result.optString("name").length() == 0) {
				return "Need workout name parameter.";
			} else if (!unit.equals("I") && !unit.equals("M")) {
				return "Unit should be I or M.";
			}
			double time;
			try {
				time = date(result.optString("datePerformed"));
			} catch (ParseException e) {
				return "Date is null or wrong format.";
			}
			if (kind.equals("manual_cardio")) {
				double distance = result.getDouble("distance");
				stored = new double[] {time, result.getDouble("calories"), unit.equals("M") ? distance : distance * KM_PER_MILE,
						result.getDouble("time"), 0};
			} else if (kind.equals("manual_strength")) {
				JSONArray sets = result.optJSONArray("strengthSets");
				if (sets == null || sets.length() == 0) {
					return "Need atleast 1 Strength Sets.";
				} else if (sets.length() > 5) {
					return "Reach maximum Strength Sets (max. 5).";
				}
				double lifted = 0;
				for (int i = 0; i < sets.length(); i++) {
					JSONObject set = sets.getJSONObject(i);
					if (set.getInt("setNumber") != i + 1) {
						return "The set numbers provided are not sequential.";
					}
					lifted += set.getInt("repetitionsCount") * set.getDouble("resistanceWeight");
				}
				stored = new double[] {time, 0, 0, 0, unit.equals("M") ? lifted : lifted * KG_PER_POUND};
			} else {
				return "Unknown result type.";
			}
		}
		results.add(stored);
		return null;
	}

	/** Totals of this week, month and year in the caller's time zone and unit. */
	private JSONObject progress(String zone, boolean imperial) throws JSONException {
		if (zone != null && zone.startsWith("GMT") && zone.length() > 3 && Character.isDigit(zone.charAt(3))) {
			zone = "GMT+" + zone.substring(3);
		}
		TimeZone tz = TimeZone.getTimeZone(zone == null ? "GMT" : zone);
		String[] periods = {"Week", "Month", "Year"};
		int[] fields = {Calendar.DAY_OF_WEEK, Calendar.DAY_OF_MONTH, Calendar.DAY_OF_YEAR};
		JSONObject progress = new JSONObject();
		for (int p = 0; p < periods.length; p++) {
			Calendar start = Calendar.getInstance(tz);
			start.set(fields[p], fields[p] == Calendar.DAY_OF_WEEK ? start.getFirstDayOfWeek() : 1);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			double[] totals = new double[5];
			Set<Integer> days = new HashSet<Integer>();
			for (double[] result : results) {
				if (result[0] >= start.getTimeInMillis()) {
					for (int i = 1; i < totals.length; i++) {
						totals[i] += result[i];
					}
					Calendar day = Calendar.getInstance(tz);
					day.setTimeInMillis((long) result[0]);
					days.add(day.get(Calendar.YEAR) * 1000 + day.get(Calendar.DAY_OF_YEAR));
				}
			}
			progress.put("caloriesThis" + periods[p], totals[1]);
			progress.put("distanceThis" + periods[p], imperial ? totals[2] / KM_PER_MILE : totals[2]);
			progress.put("durationThis" + periods[p], totals[3]);
			progress.put("weightLiftedThis" + periods[p], imperial ? totals[4] / KG_PER_POUND : totals[4]);
			progress.put("workoutDaysThis" + periods[p], days.size());
		}
		return progress;
	}

	private String issueTokens(String redirectUri) {
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, System.currentTimeMillis() + TOKEN_LIFETIME * 1000L);
		refreshTokens.add(refresh);
		return redirectUri + "?access_token=" + access + "&expires_in=" + TOKEN_LIFETIME + "&refresh_token=" + refresh;
	}

	private static double date(String text) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(text).getTime();
	}

	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && query.length() > 0) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		respond(exchange, 302, "");
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
