package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher command that flings with the given power, serialized as "power".
 */
public class LauncherFling implements RobotCommand {
	/**
	 * No range is checked; the power is written to JSON as given.
	 */
	private int power;

	/**
	 * 0 by default, the same value parseJson gives for a missing key.
	 */
	public LauncherFling() {
		this(0);
	}

	public LauncherFling(int power) {
		this.power = power;
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		if (null != json) {
			// A missing key resets the power to 0; a null object keeps it.
			power = json.has("power") ? json.getInt("power") : 0;
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("power", power);
		return json;
	}

}
