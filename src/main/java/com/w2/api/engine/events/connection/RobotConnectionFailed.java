/*
 * Connection-failure event built from a RobotConnectionException. It reports the Failed state with
 * the exception's error message, and it also keeps the exception's APIException cause, that
 * cause's error code, and the state the connection was in before it failed.
 */
package com.w2.api.engine.events.connection;

import com.w2.api.engine.errorhandling.APIException;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.connection.RobotConnectionException;
import com.w2.api.engine.robots.connection.RobotConnectionState;

/**
 * Event bus class for robot connection failure.
 *
 * @see com.w2.api.engine.events.RobotEvent
 * @see com.w2.api.engine.robots.connection.RobotConnectionException
 */
public class RobotConnectionFailed extends RobotConnectionEvent {

    private final RobotConnectionState lastState;
    private final APIException cause;
    private final APIException.ErrorCode errorCode;

    public RobotConnectionFailed(Robot robot, RobotConnectionException e) {
        super(robot, RobotConnectionState.Failed, e.getErrorMessage());

        cause = e.getCause();
        lastState = e.getLastState();
        // The cause must be non-null here, because its error code is read during construction.
        errorCode = e.getCause().getErrorCode();
    }

    public APIException getCause() {
        return cause;
    }

    public APIException.ErrorCode getErrorCode() {
        return errorCode;
    }

    public RobotConnectionState getLastState() {
        return lastState;
    }

}
