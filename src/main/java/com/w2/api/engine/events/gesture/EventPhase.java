package com.w2.api.engine.events.gesture;

/**
 * Defined event phases.
 *
 */
public enum EventPhase {

    /** Not executing. */
    IDLE,
    /** Started but not recognized. */
    STARTED,
    /** Established and recognized. */
    ESTABLISHED,
    /** gesture completed */
    COMPLETED,
    /** Was started, but got canceled. */
    CANCELLED;

    public int getValue() {
        // One bit per phase in declaration order, e.g. COMPLETED is 8.
        return 1 << this.ordinal();
    }

}
