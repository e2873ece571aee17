/*
 * HeadPosition variant that adds a duration, reading and writing the angle and time under the
 * "degree" and "time" JSON keys. The angle passes to and from the inherited setAngle and getAngle
 * without any unit conversion.
 */
package com.w2.impl.engine.component.commands;

import com.w2.api.engine.components.commands.HeadPosition;

import org.json.JSONException;
import org.json.JSONObject;

public class TimedHeadPosition extends HeadPosition {

    private double time;

    public TimedHeadPosition() {
        this(0, 0);
    }

    public TimedHeadPosition(final double angle, final double time) {
        super(angle);
        this.time = time;
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // Absent keys become 0, so parsing an empty object resets both angle and time.
            double degree = jsonObject.has("degree") ? jsonObject.getDouble("degree") : 0;
            double time = jsonObject.has("time") ? jsonObject.getDouble("time") : 0;
            setAngle(degree);
            this.time = time;
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("degree", getAngle());
        json.put("time", time);
        return json;
    }
}
