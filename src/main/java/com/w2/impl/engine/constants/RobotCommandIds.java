/*
 * Command id registry pairing numeric ids with the command classes that parse and serialise them,
 * plus a lookup from a decimal id string to its RobotCommandId. The lookup table is filled on the
 * first getById call, from both the constants declared here and those referenced from the parent
 * class.
 */
package com.w2.impl.engine.constants;

import com.w2.api.engine.constants.RobotCommandId;
import com.w2.impl.engine.component.commands.BaseCommand;
import com.w2.impl.engine.component.commands.PowerCommand;
import com.w2.impl.engine.component.commands.PoseCommand;
import com.w2.impl.engine.component.commands.TimedHeadPosition;

import java.util.HashMap;
import java.util.Map;

public class RobotCommandIds extends RobotCommandId {
    /**
     * Exists only to satisfy the parent constructor; the class is used through its static members.
     */
    protected RobotCommandIds() { super(0, null); }

    public static final RobotCommandId POWER = new RobotCommandId(0x00001, PowerCommand.class);
    public static final RobotCommandId POSE = new RobotCommandId(0x000CD, PoseCommand.class);
    public static final RobotCommandId BASE = new RobotCommandId(0x00001388, BaseCommand.class);
    public static final RobotCommandId HEAD_TIMED_A = new RobotCommandId(0x000CE, TimedHeadPosition.class);
    public static final RobotCommandId HEAD_TIMED_B = new RobotCommandId(0x000CF, TimedHeadPosition.class);

    /**
     * Keys are the numbers written in populate, so a command constant that is never put there is
     * not found by getById.
     */
    private static Map<Integer,RobotCommandId> commandsById = new HashMap<>();

    /**
     * The string is read as decimal, so "205" finds POSE (0xCD) and "5000" finds BASE (0x1388). An
     * unregistered number returns null, and non-numeric text throws NumberFormatException.
     */
    public static RobotCommandId getById(String id) {
        populate();
        int cmdId = Integer.parseInt(id);
        return commandsById.get(cmdId);
    }

    // lazily fills the lookup table on first use
    private static void populate() {
        // The emptiness check means the table is built on the first call and reused on later
        // calls.
        if(commandsById.isEmpty()) {
            commandsById.put(0x00001, POWER);
            commandsById.put(0x00064, EYE_RING);
            commandsById.put(0x00065, LIGHT_RGB_EYE);
            commandsById.put(0x00066, LIGHT_RGB_LEFT_EAR);
            commandsById.put(0x00067, LIGHT_RGB_RIGHT_EAR);
            commandsById.put(0x00068, LIGHT_RGB_CHEST);
            commandsById.put(0x00069, LIGHT_MONO_TAIL);
            commandsById.put(0x0006A, LIGHT_MONO_BUTTON_MAIN);
            commandsById.put(0x000CA, HEAD_POSITION_TILT);
            commandsById.put(0x000CB, HEAD_POSITION_PAN);
            commandsById.put(0x000CC, BODY_LINEAR_ANGULAR);
            commandsById.put(0x000CD, POSE);
            commandsById.put(0x000CE, HEAD_TIMED_A);
            commandsById.put(0x000CF, HEAD_TIMED_B);
            commandsById.put(0x000d2, MOTOR_HEAD_BANG);
            commandsById.put(0x000D3, BODY_WHEELS);
            commandsById.put(0x000D4, LAUNCHER_FLING);
            commandsById.put(0x0012C, SPEAKER);
            commandsById.put(0x00001388, BASE);
        }
    }
}
