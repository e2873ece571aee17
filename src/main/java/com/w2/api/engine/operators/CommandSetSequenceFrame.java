package com.w2.api.engine.operators;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An individual frame of a Robot command set sequence.
 * <br/><br/>
 * Allows for a command set to be specified, plus a duration (in seconds).
 */
public class CommandSetSequenceFrame
{
    /** The commands to send to the Robot during this frame */
    private RobotCommandSet commandSet;

    /** The duration of this frame, in seconds */
    private double durationSeconds;

    /**
     * Leaves a null command set and zero duration until fromJson fills them.
     */
    protected CommandSetSequenceFrame() {
        this.commandSet = null;
        this.durationSeconds = 0;
    }

    public CommandSetSequenceFrame(RobotCommandSet commandSet, double durationSeconds) {
        this.commandSet = commandSet;
        this.durationSeconds = durationSeconds;
    }

    /**
     * Both fields are assigned only after "commands" and "duration" parse, so a JSONException
     * leaves the frame unchanged; a null argument does too.
     */
    public void fromJson( JSONObject json ) throws JSONException{
        if( json != null ) {
            RobotCommandSet commandSet = RobotCommandSet.emptySet();
            JSONObject jsonCommands = json.getJSONObject("commands");
            commandSet.fromJson(jsonCommands);
            double _durationSeconds = json.getDouble("duration");

            this.commandSet = commandSet;
            this.durationSeconds = _durationSeconds;
        }
    }

    public RobotCommandSet getCommandSet() {
        return this.commandSet;
    }

    public long getDurationMillis() {
        return (long) (this.durationSeconds * 1000);
    }

    public double getDurationSeconds() {
        return this.durationSeconds;
    }

    /**
     * With a null command set the "commands" key is omitted, and fromJson cannot read such an
     * object back.
     */
    public JSONObject toJson() throws JSONException{
        JSONObject json = new JSONObject();
        json.put("duration", durationSeconds);
        if( commandSet != null)
            json.put("commands", commandSet.toJson());
        return json;
    }
}
