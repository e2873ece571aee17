package com.w2.impl.engine.constants;

/**
 * Declaration order fixes each ordinal, with UNKNOWN as ordinal 0.
 */
public enum RobotData {
    UNKNOWN,
    DASH,
    DOT,
    DASH_DFU,
    DOT_DFU
}
