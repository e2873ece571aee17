/*
 * Abstract base for connection events: each one carries the robot, the connection state it moved
 * to and a text message, all fixed at construction. Subclasses choose the state they pass up. For
 * example, RobotConnected always reports Connected, while both RobotConnectionFailed and RobotLost
 * report Failed.
 */
package com.w2.api.engine.events.connection;

import com.w2.api.engine.events.RobotEvent;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.connection.RobotConnectionState;

/**
 * Event bus class for robot connection events.
 *
 * @see com.w2.api.engine.events.RobotEvent
 */
public abstract class RobotConnectionEvent implements RobotEvent {

    private final RobotConnectionState newState;
    private final Robot robot;
    private final String message;

    public RobotConnectionEvent(Robot robot, RobotConnectionState newState, String message) {
        super();

        this.robot = robot;
        this.newState = newState;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Get new connection state.
     *
     * @return Connection state.
     * @see com.w2.api.engine.robots.connection.RobotConnectionState
     */
    public RobotConnectionState getNewState() {
        return newState;
    }

    @Override
    public Robot getRobot() {
        return robot;
    }
}
