/*
 * Pairs each numeric command id with the class that carries its data, and converts between ids and
 * the decimal string keys of command JSON. Several ids share one class, such as the four LightRGB
 * lights, so the value, not the class, tells commands apart. Lookup from a key is delegated to
 * RobotCommandIds, which this class wraps so that a malformed key yields null.
 */
package com.w2.api.engine.constants;

import com.w2.api.engine.components.commands.BodyLinearAngular;
import com.w2.api.engine.components.commands.BodyWheels;
import com.w2.api.engine.components.commands.EyeRing;
import com.w2.api.engine.components.commands.HeadBang;
import com.w2.api.engine.components.commands.HeadPosition;
import com.w2.api.engine.components.commands.LauncherFling;
import com.w2.api.engine.components.commands.LightMono;
import com.w2.api.engine.components.commands.LightRGB;
import com.w2.api.engine.components.commands.Speaker;
import com.w2.impl.engine.constants.RobotCommandIds;

/**
 * Identifies a robot command and the class that carries it. In JSON, a command's key is its id
 * in decimal.
 */
public class RobotCommandId {
    /**
     * The hex values here become decimal JSON keys through getJsonKey, so EYE_RING is written as
     * "100".
     */
    public static final RobotCommandId EYE_RING = new RobotCommandId(0x00064, EyeRing.class);
    public static final RobotCommandId LIGHT_RGB_EYE = new RobotCommandId(0x00065, LightRGB.class);
    public static final RobotCommandId LIGHT_RGB_LEFT_EAR = new RobotCommandId(0x00066, LightRGB.class);
    public static final RobotCommandId LIGHT_RGB_RIGHT_EAR = new RobotCommandId(0x00067, LightRGB.class);
    public static final RobotCommandId LIGHT_RGB_CHEST = new RobotCommandId(0x00068, LightRGB.class);
    public static final RobotCommandId LIGHT_MONO_TAIL = new RobotCommandId(0x00069, LightMono.class);
    public static final RobotCommandId LIGHT_MONO_BUTTON_MAIN = new RobotCommandId(0x0006A, LightMono.class);
    public static final RobotCommandId HEAD_POSITION_TILT = new RobotCommandId(0x000CA, HeadPosition.class);
    public static final RobotCommandId HEAD_POSITION_PAN = new RobotCommandId(0x000CB, HeadPosition.class);
    public static final RobotCommandId BODY_LINEAR_ANGULAR = new RobotCommandId(0x000CC, BodyLinearAngular.class);
    public static final RobotCommandId MOTOR_HEAD_BANG = new RobotCommandId(0x000D2, HeadBang.class);
    public static final RobotCommandId BODY_WHEELS = new RobotCommandId(0x000D3, BodyWheels.class);
    public static final RobotCommandId LAUNCHER_FLING = new RobotCommandId(0x000D4, LauncherFling.class);
    public static final RobotCommandId SPEAKER = new RobotCommandId(0x0012C, Speaker.class);

    /**
     * Instances do not override equals, so two ids with the same value made separately are
     * different objects.
     */
    private final int value;
    private final Class<?> commandClass;

    public RobotCommandId(int value, Class<?> commandClass) {
        this.value = value;
        this.commandClass = commandClass;
    }

    /**
     * Returns the command with the given decimal key, or null when the key is not a known
     * command id.
     */
    public static RobotCommandId fromJsonKey(String key) {
        try {
            // Only a NumberFormatException is turned into null; any other failure of the lookup
            // passes to the caller.
            return RobotCommandIds.getById(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Class<?> getCommandClass() {
        return commandClass;
    }

    /**
     * Renders the value in decimal; for example LAUNCHER_FLING, 0x000D4, gives "212".
     */
    public String getJsonKey() {
        return String.valueOf(value);
    }
}
