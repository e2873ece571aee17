/*
 * Pairs the connection state a robot was in when a failure happened with an APIException
 * describing that failure. The two convenience constructors build the cause from a message and an
 * error code, choosing BluetoothGattAPIException when a GATT status is supplied. Each of them
 * delegates to the two-argument constructor, so both fields are set in one place.
 */
package com.w2.api.engine.robots.connection;

import com.w2.api.engine.errorhandling.APIException;
import com.w2.api.engine.errorhandling.BluetoothGattAPIException;

public class RobotConnectionException {
    private final RobotConnectionState lastState;
    private final APIException cause;

    public RobotConnectionException(
            final RobotConnectionState lastState,
            final APIException cause) {
        this.lastState = lastState;
        this.cause = cause;
    }

    public RobotConnectionException(
            final String message,
            final RobotConnectionState lastState,
            final APIException.ErrorCode errorCode) {
        // Wraps the message and code in a plain APIException, with no GATT status attached.
        this(lastState, new APIException(errorCode, message));
    }

    public RobotConnectionException(
            final String message,
            final RobotConnectionState lastState,
            final APIException.ErrorCode errorCode,
            final int gattStatus) {
        this(lastState, new BluetoothGattAPIException(errorCode, message, gattStatus));
    }

    public APIException getCause() {
        return cause;
    }

    /**
     * Reads through to the cause, so a null cause passed to the first constructor throws
     * NullPointerException here.
     */
    public String getErrorMessage() {
        return cause.getMessage();
    }

    public RobotConnectionState getLastState() {
        return lastState;
    }
}
