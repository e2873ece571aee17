package com.w2.api.engine.operators;

import com.w2.api.engine.components.RobotCommand;
import com.w2.api.engine.components.commands.BodyLinearAngular;
import com.w2.api.engine.components.commands.BodyWheels;
import com.w2.api.engine.components.commands.EyeRing;
import com.w2.api.engine.components.commands.HeadBang;
import com.w2.api.engine.components.commands.HeadPosition;
import com.w2.api.engine.components.commands.LightMono;
import com.w2.api.engine.components.commands.LightRGB;
import com.w2.api.engine.components.commands.Speaker;
import com.w2.api.engine.constants.RobotCommandId;
import com.w2.logging.LoggingHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RobotCommandSet groups several RobotCommands together, so that you can send multiple commands to
 * a Robot at once.
 *
 * RobotCommandSet is not thread safe.
 */
public class RobotCommandSet
{
    private static final String logTag = RobotCommandSet.class.getSimpleName();
    /**
     * Holds at most one command per id; adding under an existing id replaces the earlier command.
     */
    private final Map<RobotCommandId, RobotCommand> commands;

    /**
     * Creates a new RobotCommandSet containing the supplied command.
     * @param id The command id. Cannot be null.
     * @param command The command. Cannot be null.
     */
    public RobotCommandSet(RobotCommandId id, RobotCommand command)
    {
        this.commands = new HashMap<>();
        commands.put(id, command);
    }

    /**  Alternative constructor to wrap the supplied concrete map. */
    public RobotCommandSet(Map<RobotCommandId, RobotCommand> commands){
        // The supplied map is stored as is, so changes made through either reference are shared.
        this.commands = commands;
    }

    /**
     * Returns null when the id or its command class is null, when the class is not a RobotCommand,
     * or when it cannot be instantiated. A JSONException from parseJson propagates.
     */
    private RobotCommand createCommand(RobotCommandId commandId, JSONObject commandData) throws JSONException {
        RobotCommand cmd = null;

        if( commandId != null && commandId.getCommandClass() != null) {

            Class<RobotCommand> baseCls = RobotCommand.class;
            Class<?> sourceCls = commandId.getCommandClass();
            if (baseCls.isAssignableFrom(sourceCls)) {
                try {
                    // Needs an accessible no-argument constructor; otherwise one of the catches
                    // below logs and null is returned.
                    cmd = (RobotCommand) sourceCls.newInstance();
                    cmd.parseJson(commandData);
                } catch (InstantiationException e) {
                    LoggingHelper.i(logTag, "Robot command class not found");
                } catch (IllegalAccessException e) {
                    LoggingHelper.e(e, logTag, "Error invoking method");
                }
            }
        }
        return cmd;
    }

    public static RobotCommandSet emptySet() {
        // Backed by a fresh mutable HashMap so the set can be filled afterwards.
        return new RobotCommandSet( new HashMap<RobotCommandId, RobotCommand>() );
    }

    /**
     * Returns this so calls can be chained.
     */
    public RobotCommandSet addCommand(RobotCommandId id, RobotCommand command)
    {
        this.commands.put(id, command);
        return this;
    }

    /** Convenience method for adding a command for BodyLinearAngular (body movement). */
    public RobotCommandSet addCommandBodyLinearAngular(BodyLinearAngular command) {
        this.commands.put(RobotCommandId.BODY_LINEAR_ANGULAR, command);
        return this;
    }

    /** Convenience method for adding a command for BodyWheels (body movement). */
    public RobotCommandSet addCommandBodyWheels(BodyWheels command) {
        this.commands.put(RobotCommandId.BODY_WHEELS, command);
        return this;
    }

    /** Convenience method for adding a command for LightRGB (chest light). */
    public RobotCommandSet addCommandChestLight(LightRGB command) {
        this.commands.put(RobotCommandId.LIGHT_RGB_CHEST, command);
        return this;
    }

    /** Convenience method for adding a command for LightRGB (eye light). */
    public RobotCommandSet addCommandEyeLight(LightRGB command) {
        this.commands.put(RobotCommandId.LIGHT_RGB_EYE, command);
        return this;
    }

    /** Convenience method for adding a command for EyeRing. */
    public RobotCommandSet addCommandEyeRing(EyeRing command)
    {
        this.commands.put(RobotCommandId.EYE_RING, command);
        return this;
    }

    /** Convenience method for adding a command for HeadBang (head movement). */
    public RobotCommandSet addCommandHeadBang(HeadBang command) {
        this.commands.put(RobotCommandId.MOTOR_HEAD_BANG, command);
        return this;
    }

    /** Convenience method for adding a command for HeadPosition (head pan // left-right movement). */
    public RobotCommandSet addCommandHeadPositionPan(HeadPosition command) {
        this.commands.put(RobotCommandId.HEAD_POSITION_PAN, command);
        return this;
    }

    /** Convenience method for adding a command for HeadPosition (head tilt // front-back movement). */
    public RobotCommandSet addCommandHeadPositionTilt(HeadPosition command) {
        this.commands.put(RobotCommandId.HEAD_POSITION_TILT, command);
        return this;
    }

    /** Convenience method for adding commands for both tilt (front-back) and pan (left-right) head movement. */
    public RobotCommandSet addCommandHeadPositionTiltAndPan(HeadPosition commandTilt, HeadPosition commandPan) {
        this.commands.put(RobotCommandId.HEAD_POSITION_PAN, commandPan);
        this.commands.put(RobotCommandId.HEAD_POSITION_TILT, commandTilt);
        return this;
    }

    /** Convenience method for adding commands for left and right ear LED lights. */
    public RobotCommandSet addCommandLeftAndRightEarLight(LightRGB leftCommand, LightRGB rightCommand) {
        this.commands.put(RobotCommandId.LIGHT_RGB_RIGHT_EAR, rightCommand);
        this.commands.put(RobotCommandId.LIGHT_RGB_LEFT_EAR, leftCommand);
        return this;
    }

    /** Convenience method for adding a command for LightRGB (the Robot's left ear). */
    public RobotCommandSet addCommandLeftEarLight(LightRGB command) {
        this.commands.put(RobotCommandId.LIGHT_RGB_LEFT_EAR, command);
        return this;
    }

    /** Convenience method for adding a command for LightMono (button light). */
    public RobotCommandSet addCommandMainButtonLight(LightMono command) {
        this.commands.put(RobotCommandId.LIGHT_MONO_BUTTON_MAIN, command);
        return this;
    }

    /**  Convenience method for adding a command for LightRGB (the Robot's right ear). */
    public RobotCommandSet addCommandRightEarLight(LightRGB command)
    {
        this.commands.put(RobotCommandId.LIGHT_RGB_RIGHT_EAR, command);
        return this;
    }

    /** Convenience method for adding a command for the speaker. */
    public RobotCommandSet addCommandSound(Speaker command)
    {
        this.commands.put(RobotCommandId.SPEAKER, command);
        return this;
    }
    /** Convenience method for adding a command for LightMono (tail light). */
    public RobotCommandSet addCommandTailLight(LightMono command) {
        this.commands.put(RobotCommandId.LIGHT_MONO_TAIL, command);
        return this;
    }

    /** Removes all commands from this RobotCommandSet. */
    public RobotCommandSet clear()
    {
        this.commands.clear();
        return this;
    }

    /** returns a set view of all command entries in this command set  */
    public Set<Map.Entry<RobotCommandId, RobotCommand>> entrySet() {
        // A live view of the backing map: removing an entry here removes the command from the set.
        return commands.entrySet();
    }

    /**
     * Adds to the commands already present without clearing them; keys that fromJsonKey does not
     * recognise are skipped. The argument must not be null.
     */
    public void fromJson(JSONObject value) throws JSONException{
        final JSONArray names = value.names();
        // names() yields null for an empty object
        if (names == null) {
            return;
        }

        for( int i=0; i<names.length(); i++ ){
            String commandName = names.getString(i);

            RobotCommandId commandId = RobotCommandId.fromJsonKey(commandName);

            if( commandId != null ) {
                // When createCommand returns null the id is still stored, mapped to null, and
                // counts in getCommandIds.
                RobotCommand cmd = createCommand(commandId, value.getJSONObject(commandName));
                commands.put(commandId, cmd);
            }
        }
    }

    public RobotCommand getCommand(RobotCommandId id)
    {
        return this.commands.get(id);
    }

    /**
     * Returns the identifiers of the commands contained within this set.
     */
    public Set<RobotCommandId> getCommandIds()
    {
        // Live key set; CommandSetSequence.addCommandSet treats a set with an empty key set as
        // empty.
        return this.commands.keySet();
    }

    /**
     * Merges the contents of the supplied command set into this set.
     */
    public RobotCommandSet merge(RobotCommandSet commandSet)
    {
        // Entries from the argument overwrite entries with the same id here; the argument itself
        // is not changed.
        for (Map.Entry<RobotCommandId, RobotCommand> entry : commandSet.commands.entrySet()) {
            this.commands.put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * Removes the specified command from this set.
     */
    public void removeCommand(RobotCommandId id) {
        this.commands.remove(id);
    }

    /**
     * Never throws JSONException: on failure the partly built object is discarded and an empty one
     * is returned. Keys come from getJsonKey; an id stored without a command is left out.
     */
    public JSONObject toJson() {
        JSONObject _json;

        try {
            _json = new JSONObject();

            for (Map.Entry<RobotCommandId, RobotCommand> entry : this.commands.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                JSONObject commandJson = entry.getValue().toJson();
                _json.put(entry.getKey().getJsonKey(), commandJson);
            }
        } catch (JSONException e) {
            LoggingHelper.e(e, logTag, "Failed to serialize RobotCommandSet to json");
            _json = new JSONObject();
        }

        return _json;
    }
}
