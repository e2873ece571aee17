package com.w2.api.engine.operators;

import com.w2.logging.LoggingHelper;
import com.w2.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sequence of Robot command sets, to be sent with a specified time between frames.
 * Command sets can be specified either by supplying
 * a list of CommandSetSequenceFrame instances (using the protected constructor)
 * or by calling addCommandSet() repeatedly until the
 * sequence of frames has been built.
 */
public class CommandSetSequence
{
    private final static String logTag = CommandSetSequence.class.getSimpleName();
    /**
     * Lower bound enforced only by addCommandSet; frames given to addFrame, the constructor or
     * fromJson are not checked against it.
     */
    public static final double COMMAND_DURATION_MIN_SECS = 0.03;

    /** The fixed frames included within this sequence */
    protected final List<CommandSetSequenceFrameFixed> fixedFrames = new ArrayList<>();


    /**  Creates an empty command set sequence */
    public CommandSetSequence() {
        this(new ArrayList<CommandSetSequenceFrame>());
    }

    /**
     * Creates a command set sequence with the specified initial frames.
     */
    protected CommandSetSequence(List<CommandSetSequenceFrame> frames) {
        fixedFrames.clear();
        for (CommandSetSequenceFrame frame : frames) {
            // Each frame starts where the previous one ends, so the order of the list decides the
            // timing.
            addFrame(frame);
        }
    }

    /** 
     * Add a command set to the next frame, to be sent during the specified duration.
     * NOTE: Duration of the frame cannot be lower than COMMAND_DURATION_MIN_SECS. 
     */
    public void addCommandSet(double durationSeconds, RobotCommandSet commandSet) {
        // A duration below the minimum is logged and dropped without an exception; exactly 0.03 s
        // is accepted.
        if (durationSeconds < COMMAND_DURATION_MIN_SECS) {
            LoggingHelper.e(logTag, "frame duration too short: minimum is " + COMMAND_DURATION_MIN_SECS + "s" +
                    ", requested is " + durationSeconds + "s.");
        } else if (commandSet == null || commandSet.getCommandIds().size() == 0) {
            LoggingHelper.i(logTag, "Cannot add an empty command set.");
        } else {
            addFrame(new CommandSetSequenceFrame(commandSet, durationSeconds));
        }
    }

    /** Appends the frame, starting where the current sequence ends */
    public void addFrame(CommandSetSequenceFrame frame) {
        // The wrapper reads this sequence's current total before it is added, so its start equals
        // the previous frame's finish. Frames of 0.5 s and 0.25 s start at 0 s and 0.5 s.
        CommandSetSequenceFrameFixed wrappedFrame = new CommandSetSequenceFrameFixed(frame, this);
        fixedFrames.add(wrappedFrame);
    }

    /**
     * A null argument leaves the frames untouched. Otherwise the existing frames are cleared
     * first, so a missing "data" array or a bad element leaves the sequence empty or holding only
     * the frames parsed so far.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if( json != null ) {
            this.fixedFrames.clear();

            List<CommandSetSequenceFrame> frames = new ArrayList<>();

            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CommandSetSequenceFrame newframe = new CommandSetSequenceFrame();
                // Frames read from JSON skip the minimum-duration and empty-set checks of
                // addCommandSet.
                newframe.fromJson(jsonObject);

                addFrame(newframe);
            }
        }
    }

    public long getDurationMillis() {
        // Truncates toward zero, so 1.2345 s gives 1234 ms.
        return (long) (this.getDurationSeconds() * 1000);
    }

    /** Returns the total duration of all frames, in seconds */
    public double getDurationSeconds() {
        // Frames are contiguous, so the last frame's finish is the total; an empty sequence lasts
        // 0.
        return this.fixedFrames.isEmpty() ? 0 : fixedFrames.get(fixedFrames.size() - 1).getFinishSecond();
    }

    /** Returns the Nth completely specified frame's settings, including calculated timings */
    public CommandSetSequenceFrameFixed getFixedFrame(int frameNumber) {
        return fixedFrames.get(frameNumber);
    }

    /** Returns the Nth frame's settings */
    public CommandSetSequenceFrame getFrame(int frameNumber) {
        return fixedFrames.get(frameNumber).getFrame();
    }

    /** Gets a complete list of the fixed frames that make up this sequence */
    public List<CommandSetSequenceFrameFixed> getFrames() {
        // Returns the internal list itself; frames added through it skip the start-time
        // calculation in addFrame.
        return this.fixedFrames;
    }

    /** Returns the number of frames in this command set sequence */
    public int size() {
        return fixedFrames.size();
    }

    /**
     * Only each frame's duration and commands are written; start times are rebuilt when fromJson
     * adds the frames again.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray frameArray = new JSONArray();
        for (CommandSetSequenceFrameFixed fixedFrame : fixedFrames)
            frameArray.put(fixedFrame.getFrame().toJson());
        json.put("data", frameArray);
        return json;
    }

    @Override public String toString()
    {
        return "overall duration: " + TimeFormatUtils.formatDuration(getDurationMillis()) +
               ", frame count: " + this.fixedFrames.size();
    }
}
