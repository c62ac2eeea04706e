package com.lf.api.utils;

import android.content.Context;

import com.lf.api.models.WorkoutPreset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads workout presets as JSON: the default library shipped in the assets, or a list the service
 * sent. A device type of -1 takes every preset.
 */
public class WorkoutHelper {

	private static final String DEFAULT_LIBRARY = "default_workouts.json";

	private static WorkoutHelper _instance;

	private Context context;

	public static WorkoutHelper getInstance(Context pcontext) {
		getInstance().context = pcontext;
		return _instance;
	}

	public static synchronized WorkoutHelper getInstance() {
		if (_instance == null)
			_instance = new WorkoutHelper();
		return _instance;
	}

	public ArrayList<JSONObject> getDefaultLibraryWorkouts(int deviceType) {
		try {
			InputStream in = context.getAssets().open(DEFAULT_LIBRARY);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			return parseJsonStringToWorkouts(out.toString("UTF-8"), deviceType);
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<JSONObject>();
		}
	}

	/**
	 * The presets of a JSON array that are compatible with deviceType; a malformed array gives
	 * an empty list.
	 */
	public ArrayList<JSONObject> parseJsonStringToWorkouts(String json, int deviceType) {
		ArrayList<JSONObject> workouts = new ArrayList<JSONObject>();
		try {
			JSONArray presets = new JSONArray(json);
			for (int ctr = 0; ctr < presets.length(); ctr++) {
				JSONObject preset = presets.getJSONObject(ctr);
				if (deviceType == -1 || new WorkoutPreset(preset).isDeviceCompatible(deviceType)) {
					workouts.add(preset);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return workouts;
	}
}
