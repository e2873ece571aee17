/*
 * A command with no parameters: parseJson ignores its input, and toJson returns a new empty JSON
 * object on every call.
 */
package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONObject;

public class HeadBang implements RobotCommand {
	@Override
	public void parseJson(JSONObject json) {
		// ignore
	}

	@Override
	public JSONObject toJson() {
		// always empty
		return new JSONObject();
	}

}
