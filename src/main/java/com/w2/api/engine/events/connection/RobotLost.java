package com.w2.api.engine.events.connection;

import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.connection.RobotConnectionState;

/**
 * Event bus class for robot connection lost.
 *
 * @see com.w2.api.engine.events.RobotEvent
 * @see com.w2.api.engine.events.connection.RobotConnectionEvent
 */
public class RobotLost extends RobotConnectionEvent {

    public RobotLost(Robot robot, String message) {
        // Uses Failed, the same state as RobotConnectionFailed, so listeners tell the two apart by
        // class.
        super(robot, RobotConnectionState.Failed, message);
    }

}
