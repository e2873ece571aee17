/*
 * Stores a head angle in radians but exchanges it in degrees under the JSON key "degree".
 */
package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadPosition implements RobotCommand {
	/**
	 * The value is kept in radians, and getAngle and setAngle convert it, so 90 degrees is stored
	 * as about 1.5708.
	 */
	protected double radian;

	public HeadPosition() {
		this(0.0);
	}

	public HeadPosition(double radian) {
		this.radian = radian;
	}

	public double getAngle() {
		return Math.toDegrees(radian);
	}

	public double getRadian() {
		return radian;
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		if (null != json) {
			// A missing "degree" key sets the angle to 0 instead of keeping the previous one.
			double angle = 0.0;
			if (json.has("degree")) {
				angle = json.getDouble("degree");
			}

			setAngle(angle);
		}
	}

	public void setAngle(double degrees) {
		radian = Math.toRadians(degrees);
	}

	public void setRadian(double radian) {
		this.radian = radian;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("degree", getAngle());
		return json;
	}

}
