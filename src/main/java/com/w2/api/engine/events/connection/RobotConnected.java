package com.w2.api.engine.events.connection;

import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.connection.RobotConnectionState;

/**
 * Event bus class for robot connection success.
 *
 * @see com.w2.api.engine.events.RobotEvent
 * @see com.w2.api.engine.events.connection.RobotConnectionEvent
 */
public class RobotConnected extends RobotConnectionEvent {

    public RobotConnected(Robot robot, String message) {
        // State is always Connected. The message is passed through unchanged for listeners.
        super(robot, RobotConnectionState.Connected, message);
    }

}
