/*
 * Robot position reading with x, y, a heading and a watermark, parsed from JSON with the heading
 * converted from degrees to radians.
 */
package com.w2.impl.engine.component.sensors;

import com.w2.api.engine.components.RobotSensor;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionSensor implements RobotSensor {

    private double angle;
    private double x;
    private double y;
    private int watermark;

    public PositionSensor() {
        this(0,0,0);
    }

    public PositionSensor(double x, double y, double angle) {
        this(x,y,angle,0);
    }

    public PositionSensor(double x, double y, double angle, int watermark) {
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.watermark = watermark;
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // For example, "ang": 180 becomes π. Every key is required, and a missing one throws
            // JSONException after the earlier fields have already been overwritten.
            angle = jsonObject.getDouble("ang")/180.0 * Math.PI;
            x = jsonObject.getDouble("x");
            y = jsonObject.getDouble("y");
            watermark = jsonObject.getInt("watermark");
        }

    }
}
