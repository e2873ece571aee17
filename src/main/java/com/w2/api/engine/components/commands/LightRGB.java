/*
 * Holds red, green and blue channel values and exchanges them as the JSON keys r, g and b.
 */
package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class LightRGB implements RobotCommand {
	private double red;
	private double green;
	private double blue;

	public LightRGB() {
		this(0.0, 0.0, 0.0);
	}

	/**
	 * These assignments skip the setters, so values outside [0, 1] passed here are kept until a
	 * setter or parseJson replaces them.
	 */
	public LightRGB(double red, double green, double blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public double getBlue() {
		return blue;
	}

	public double getGreen() {
		return green;
	}

	public double getRed() {
		return red;
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		if (null != json) {
			// Each missing channel key resets that channel to 0.0. For example {"r": 1} gives pure
			// red.
			double newRed = 0.0;
			double newGreen = 0.0;
			double newBlue = 0.0;

			if (json.has("r"))
				newRed = json.getDouble("r");
			if (json.has("g"))
				newGreen = json.getDouble("g");
			if (json.has("b"))
				newBlue = json.getDouble("b");

			setRed(newRed);
			setGreen(newGreen);
			setBlue(newBlue);
		}
	}

	public void setBlue(double blue) {
		// The setters clamp to [0, 1]. For example, 1.2 becomes 1.0.
		this.blue = Math.max(0, Math.min(1, blue));
	}

	public void setGreen(double green) {
		this.green = Math.max(0, Math.min(1, green));
	}

	public void setRed(double red) {
		this.red = Math.max(0, Math.min(1, red));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("r", red);
		json.put("g", green);
		json.put("b", blue);
		return json;
	}

}
