/*
 * Holds a linear and an angular velocity and converts them to and from a JSON object with the keys
 * linear_cm_s and angular_cm_s. Neither value is clamped, so negative or very large numbers pass
 * through unchanged.
 */
package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONException;
import org.json.JSONObject;

public final class BodyLinearAngular implements RobotCommand {
	private double linearVelocity;
	private double angularVelocity;

	public BodyLinearAngular() {
		this(0.0, 0.0);
	}

	public BodyLinearAngular(double linearVelocity, double angularVelocity) {
		setLinearVelocity(linearVelocity);
		setAngularVelocity(angularVelocity);
	}

	public double getAngularVelocity() {
		return angularVelocity;
	}

	public double getLinearVelocity() {
		return linearVelocity;
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		// A null object leaves both velocities as they were. Otherwise each absent key resets its
		// velocity to 0.0, so {"linear_cm_s": 10} gives linear 10.0 and angular 0.0.
		if (null != json) {
			double newLinVelocity = 0.0;
			double newAngVelocity = 0.0;

			if (json.has("linear_cm_s")) {
				newLinVelocity = json.getDouble("linear_cm_s");
			}

			if (json.has("angular_cm_s")) {
				newAngVelocity = json.getDouble("angular_cm_s");
			}

			setLinearVelocity(newLinVelocity);
			setAngularVelocity(newAngVelocity);
		}

	}

	public void setAngularVelocity(double angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	public void setLinearVelocity(double linearVelocity) {
		this.linearVelocity = linearVelocity;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("linear_cm_s", this.linearVelocity);
		json.put("angular_cm_s", this.angularVelocity);

		return json;
	}

}
