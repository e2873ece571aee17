package com.w2.api.engine.constants;

/**
 * The kinds of robot.
 */
public enum RobotType {
    /**
     * Given for any robot data other than DASH, DOT and their DFU forms.
     */
    UNKNOWN,
    DASH,
    DOT
}
