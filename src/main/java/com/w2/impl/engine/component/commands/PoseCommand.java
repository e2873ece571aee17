/*
 * Robot pose command holding a target position, heading, duration, mode, direction and
 * heading-wrap flag, filled from JSON or setters and written back out as JSON. The heading is kept
 * in radians internally while the JSON form uses degrees, so parseJson converts on the way in and
 * toJson converts on the way out. Mode and direction travel as enum ordinals.
 */
package com.w2.impl.engine.component.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class PoseCommand implements RobotCommand {

    private double x;
    private double y;
    /**
     * Holds radians once parseJson has run; setDegree stores its argument as given, with no
     * conversion.
     */
    private double degree;
    private double time;
    private PoseMode mode;
    private PoseDirection direction;
    private boolean wrapTheta;

    /**
     * The ordinal order is the JSON encoding used by parseJson and toJson, so reordering constants
     * changes the meaning of stored numbers.
     */
    public enum PoseMode {
        WW_POSE_MODE_GLOBAL,
        WW_POSE_MODE_RELATIVE_COMMAND,
        WW_POSE_MODE_RELATIVE_MEASURED,
        WW_POSE_MODE_SET_GLOBAL
    }

    public enum PoseDirection {
        WW_POSE_DIRECTION_FORWARD,
        WW_POSE_DIRECTION_BACKWARD,
        WW_POSE_DIRECTION_INFERRED
    }

    /**
     * Defaults to the origin, zero heading and time, global mode, forward direction and no
     * wrapping.
     */
    public PoseCommand() {
        this(0, 0,0,0,PoseMode.WW_POSE_MODE_GLOBAL,PoseDirection.WW_POSE_DIRECTION_FORWARD, false);
    }
    public PoseCommand(double x, double y, double degree, double time, PoseMode mode, PoseDirection direction, boolean wrapTheta) {
        this.x = x;
        this.y = y;
        this.degree = degree;
        this.time = time;
        this.mode = mode;
        this.direction = direction;
        this.wrapTheta = wrapTheta;
    }

    public void setTime(double time) { this.time = time; }
    public void setDirection(PoseDirection direction) { this.direction = direction; }
    public void setMode(PoseMode mode) { this.mode = mode; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setDegree(double degree) { this.degree = degree; }

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // Each missing key falls back to zero, false or the first enum constant rather than
            // keeping the current field value.
            double x = jsonObject.has("x") ? jsonObject.getDouble("x") : 0;
            double y = jsonObject.has("y") ? jsonObject.getDouble("y") : 0;
            double degree = jsonObject.has("degree") ? jsonObject.getDouble("degree") : 0;
            double time =  jsonObject.has("time") ? jsonObject.getDouble("time") : 0;
            // The integer indexes values() directly, so a negative or out-of-range number throws
            // ArrayIndexOutOfBoundsException before any field has been changed.
            PoseMode mode = jsonObject.has("mode") ? PoseMode.values()[jsonObject.getInt("mode")] : PoseMode.WW_POSE_MODE_GLOBAL;
            PoseDirection direction = jsonObject.has("dir") ? PoseDirection.values()[jsonObject.getInt("dir")] : PoseDirection.WW_POSE_DIRECTION_FORWARD;
            boolean wrapTheta = jsonObject.has("wrap_theta")? jsonObject.getBoolean("wrap_theta") : false;

            // stored internally in radians
            degree = degree/180.0 * Math.PI;

            setX(x);
            setY(y);
            // For example, "degree": 90 arrives here as about 1.5708 radians, and toJson turns it
            // back into 90.
            setDegree(degree);
            setTime(time);
            setMode(mode);
            setDirection(direction);
            this.wrapTheta = wrapTheta;
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("x", x);
        json.put("y", y);
        // Converts radians back to degrees, so π becomes 180.0; a value set directly through
        // setDegree is treated as radians here too.
        json.put("degree", degree/Math.PI * 180);
        json.put("time", time);
        // A null mode or direction throws NullPointerException at these ordinal calls.
        json.put("mode", mode.ordinal());
        json.put("dir", direction.ordinal());
        json.put("wrap_theta", wrapTheta);
        return json;
    }
}
