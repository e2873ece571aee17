package com.w2.api.engine.robots;

import android.content.Context;

import com.w2.api.engine.constants.RobotType;
import com.w2.api.engine.events.gesture.GestureEvent;
import com.w2.api.engine.operators.CommandSetSequence;
import com.w2.api.engine.operators.RobotCommandSet;
import com.w2.api.engine.operators.RobotSensorHistory;
import com.w2.api.engine.robots.connection.RobotConnectionState;

/**
 * Represents a real or a virtual W2 robot. Classes implementing the W2 API
 * should provide implementations of the methods defined in this class.
 */
public abstract class Robot
{

    //////////////////////////////////////////////////////////////
    //
    //  Robot connection management
    //
    //////////////////////////////////////////////////////////////

    /**
     * Connects to this robot asynchronously. <br/>
     * Connection progression can be retrieved by listening to RobotConnectionEvent.
     *
     * @param appContext Required to get access to the app's internal data and resources (images, fonts, ...)
     */
    public abstract void connect(Context appContext);

    /**
     * Disconnects from this W2 robot or cancels the current connection attempt.
     * <br><br>
     * Note that even after disconnecting, this Robot instance will remain the same
     * (i.e. its ID, bluetooth address, name, etc. will all remain the same).
     */
    public abstract void disconnect();

    /** Returns a unique ID generated to designate this robot to the API. (access to robot info, ...) */
    public abstract int getRobotId();

    /** Returns this robot's name */
    public abstract String getName();

    /** Returns this robot's firmware version */
    public abstract String getFirmwareVersion();

    /** Returns this robot's type */
    public abstract RobotType getRobotType();

    /** For debugging-only, this is used to reset both client-side and firmware-side connection states. Use sparingly. */
    public abstract void reboot();
    
    /** For debugging-only, this is used to reset the client-side connection state. Use sparingly. */
    public abstract void resetState();

    /** Returns this robot current state */
    public abstract RobotConnectionState getState();

    /** Returns whether this robot is connected or not */
    public abstract boolean isConnected();

    /**
     * Each implementation decides what makes two Robot instances the same robot; the disconnect()
     * note says the ID, bluetooth address and name stay the same after disconnecting.
     */
    public abstract boolean isSameRobot(Robot otherRobot);

    /** Returns whether this robot has been configured or not. An unconfigured robot cannot be used. */
    public abstract boolean isUnconfigured();

    //////////////////////////////////////////////////////////////
    //
    //  Robot commands and sensor feedback
    //
    //////////////////////////////////////////////////////////////

    /** Returns the robot's sensor history */
    public abstract RobotSensorHistory getHistory();

    /** Sends the supplied command set to this robot */
    public abstract void sendCommandSet(RobotCommandSet robotCommandSet);

    //////////////////////////////////////////////////////////////
    //
    //  Command set sequence methods
    //
    //////////////////////////////////////////////////////////////

    /**
     * Stops any command set sequence that is currently running for this Robot, if any.
     */
    public abstract void cancelCommandSetSequence();

    /**
     * Gets the command set sequence that is currently running for this Robot, if any.
     * @return null if no sequence is currently executing
     */
    public abstract CommandSetSequence getCommandSetSequence();

    /**  Start the specified command set sequence to be executed over time on this Robot. */
    public abstract void startCommandSetSequence(CommandSetSequence commandSetSequence);

    //////////////////////////////////////////////////////////////
    //
    //  Event management for the gesture controller
    //
    //////////////////////////////////////////////////////////////

    public abstract void subscribeEvent(GestureEvent gestureEvent);
    /**
     * Counterpart of subscribeEvent; both take the GestureEvent instance itself.
     */
    public abstract void unsubscribeEvent(GestureEvent gestureEvent);
}
