/*
 * Holds the latest acceleration reading from sensor JSON.
 */
package com.w2.api.engine.components.sensors;

import com.w2.api.engine.components.RobotSensor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acceleration along the robot's axes, in g, serialized as "x", "y" and "z".
 */
public class Accelerometer implements RobotSensor {
    private double x;
    private double y;
    private double z;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        if (json != null) {
            x = json.getDouble("x");
            y = json.getDouble("y");
            z = json.getDouble("z");
        }
    }
}
