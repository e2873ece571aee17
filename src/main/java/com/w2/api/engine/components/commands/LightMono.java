/*
 * Holds a single brightness, clamped to [0, 1], and exchanges it as the JSON key "brightness".
 */
package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class LightMono implements RobotCommand {
	/**
	 * This field is package-private, so assigning it directly bypasses the clamp in setBrightness.
	 */
	double brightness;

	public LightMono() {
		this(0.0);
	}

	public LightMono(double brightness) {
		setBrightness(brightness);
	}

	public double getBrightness() {
		return brightness;
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		if (null != json) {
			// A missing key gives 0.0, whereas EyeRing defaults to 1.0 in the same case.
			double newBrightness = 0.0;
			if (json.has("brightness")) {
				newBrightness = json.getDouble("brightness");
			}
			setBrightness(newBrightness);
		}
	}

	public void setBrightness(double brightness) {
		// For example, 2.0 is stored as 1.0 and -1.0 as 0.0.
		this.brightness = Math.max(0, Math.min(1, brightness));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("brightness", brightness);

		return json;
	}

}
