/*
 * Holds left and right wheel velocities and converts them to and from JSON under left_cm_s and
 * right_cm_s. The constructor, setters and parseJson store values without clamping, so negative or
 * very large velocities are kept as given.
 */
package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONException;
import org.json.JSONObject;

public final class BodyWheels implements RobotCommand {
	protected double leftWheelVelocity = 0;
	protected double rightWheelVelocity = 0;

	public BodyWheels() {
		this(0.0, 0.0);
	}

	public BodyWheels(double leftWheelVelocity, double rightWheelVelocity) {
		this.leftWheelVelocity = leftWheelVelocity;
		this.rightWheelVelocity = rightWheelVelocity;
	}

	public double getLeftWheelVelocity() {
		return leftWheelVelocity;
	}

	public double getRightWheelVelocity() {
		return rightWheelVelocity;
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		// A null object is ignored and keeps the current velocities.
		if (null != json) {
			// Each missing key falls back to 0.0. For example {"left_cm_s": 5} gives left 5.0 and
			// right 0.0, which overwrites any earlier right velocity.
			double newLeftWheelVelocity = 0.0, newRightWheelVelocity = 0.0;

			if (json.has("left_cm_s")) {
				newLeftWheelVelocity = json.getDouble("left_cm_s");
			}
			if (json.has("right_cm_s")) {
				newRightWheelVelocity = json.getDouble("right_cm_s");
			}

			leftWheelVelocity = newLeftWheelVelocity;
			rightWheelVelocity = newRightWheelVelocity;
		}
	}

	public void setLeftWheelVelocity(double leftWheelVelocity) {
		this.leftWheelVelocity = leftWheelVelocity;
	}

	public void setRightWheelVelocity(double rightWheelVelocity) {
		this.rightWheelVelocity = rightWheelVelocity;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("left_cm_s", leftWheelVelocity);
		json.put("right_cm_s", rightWheelVelocity);

		return json;
	}

}
