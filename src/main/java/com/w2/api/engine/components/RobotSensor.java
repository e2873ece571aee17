package com.w2.api.engine.components;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sensor reading of a RobotSensorSet, read from the sensor JSON that the robot sends.
 */
public interface RobotSensor {
    /**
     * The sensors here keep their previous values when json is null.
     */
    void parseJson(JSONObject json) throws JSONException;
}
