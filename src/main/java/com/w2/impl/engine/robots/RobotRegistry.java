package com.w2.impl.engine.robots;

import android.bluetooth.BluetoothDevice;

import com.w2.api.engine.robots.Robot;

/**
 * Looks up what is known of a robot by its id (its address hash).
 */
public interface RobotRegistry {
    /**
     * Null when no robot with this id has been scanned.
     */
    BluetoothDevice getDevice(int robotId);

    DiscoveredRobot getRobotEntry(int robotId);

    Robot getRobot(int robotId);
}
