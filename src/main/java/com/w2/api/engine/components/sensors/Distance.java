package com.w2.api.engine.components.sensors;

import com.w2.api.engine.components.RobotSensor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Infrared distance reading: the reflectance, serialized as "reflectance". A higher value means a
 * nearer object.
 */
public abstract class Distance implements RobotSensor {
    private double reflectance;

    public double getReflectance() {
        return reflectance;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (json != null) {
            // A missing or non-numeric "reflectance" throws JSONException and keeps the previous
            // value.
            reflectance = json.getDouble("reflectance");
        }
    }
}
