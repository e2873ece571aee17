/*
 * Named connection states built from a text label; the predefined constants are shared instances,
 * and the public constructor lets callers create further states. No equals is defined, so two
 * states compare equal only when they are the same object, not when their labels match.
 */
package com.w2.api.engine.robots.connection;

public class RobotConnectionState {
    public static final RobotConnectionState Idle = new RobotConnectionState("Idle");
    public static final RobotConnectionState Disconnected = new RobotConnectionState("Disconnected");
    public static final RobotConnectionState Connecting = new RobotConnectionState("Connecting");
    public static final RobotConnectionState Connected = new RobotConnectionState("Connected");
    public static final RobotConnectionState Disconnecting = new RobotConnectionState("Disconnecting");
    public static final RobotConnectionState Failed = new RobotConnectionState("Failed");
    public static final RobotConnectionState Other = new RobotConnectionState("Other");

    private final String label;

    public RobotConnectionState(final String label) {
        this.label = label;
    }

    /**
     * Returns the label given at construction, for example "Connecting" for Connecting.
     */
    public String name() {
        return label;
    }
}
