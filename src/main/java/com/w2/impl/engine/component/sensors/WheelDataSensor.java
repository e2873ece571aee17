/*
 * Holds a left and a right wheel value parsed from the "dataL" and "dataR" JSON keys.
 */
package com.w2.impl.engine.component.sensors;

import com.w2.api.engine.components.RobotSensor;

import org.json.JSONException;
import org.json.JSONObject;

public class WheelDataSensor implements RobotSensor {

    private double dataL;
    private double dataR;

    public WheelDataSensor() {
        this(0,0);
    }

    public WheelDataSensor(double dataL, double dataR) {
        this.dataL = dataL;
        this.dataR = dataR;
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // Both keys are required; if "dataR" is missing, dataL has already been updated when
            // JSONException is thrown.
            dataL = jsonObject.getDouble("dataL");
            dataR = jsonObject.getDouble("dataR");
        }
    }
}
