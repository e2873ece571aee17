package com.w2.api.engine.components;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command that can be sent to a robot inside a RobotCommandSet, read from and written to JSON.
 */
public interface RobotCommand {
    /**
     * Sets this command's fields from json.
     */
    void parseJson(JSONObject json) throws JSONException;

    JSONObject toJson() throws JSONException;
}
