/*
 * Reads the amplitude from sensor JSON; a null object keeps the previous value, and a missing or
 * non-numeric key throws JSONException.
 */
package com.w2.api.engine.components.sensors;

import com.w2.api.engine.components.RobotSensor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Microphone reading: the sound amplitude, serialized as "amplitude".
 */
public abstract class Microphone implements RobotSensor {
    private double amplitude;

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (json != null) {
            amplitude = json.getDouble("amplitude");
        }
    }
}
