/*
 * Records one sighting of a robot during a Bluetooth scan: the device, signal strength,
 * advertisement bytes, robot type and when it was last seen. The discovery state is stored as
 * given, but it is overwritten to LOST once more than five seconds have passed since the sighting.
 */
package com.w2.impl.engine.robots;

import android.bluetooth.BluetoothDevice;

import com.w2.impl.engine.constants.RobotData;
import com.w2.utils.Preconditions;

public class DiscoveredRobot
{

    public enum DiscoveryState
    {
        UNKNOWN,
        LOST,
        DISCOVERED
    }

    /**
     * Age in milliseconds beyond which getState reports the robot as lost.
     */
    private final int lostTimeoutMillis = 5000;
    private final BluetoothDevice device;
    private final int rssi;
    private final long lastSeenMillis;
    private final byte[] advertisementData;
    private RobotData robotType;
    private DiscoveryState state;

    public DiscoveredRobot(BluetoothDevice device, int rssi, byte[] advertisementData, long lastSeenMillis, RobotData robotType, DiscoveryState state)
    {
        // Device and advertisement data must be non-null; rssi, type and state are not checked.
        Preconditions.checkNotNull(device);
        Preconditions.checkNotNull(advertisementData);

        this.device = device;
        this.rssi = rssi;
        this.lastSeenMillis = lastSeenMillis;
        this.advertisementData = advertisementData;
        this.robotType = robotType;
        this.state = state;
    }

    public String getAddress() {
        return device.getAddress();
    }

    protected BluetoothDevice getDevice() {
        return device;
    }

    public int getAddressHash()
    {
        return getAddress().hashCode();
    }

    public String getName() {
        return device.getName();
    }

    public long getLastSeenMillis()
    {
        return lastSeenMillis;
    }

    /**
     * Compares wall-clock time with lastSeenMillis, so lastSeenMillis must be on the
     * System.currentTimeMillis scale. For example, a robot seen at 10000 and checked at 15001
     * gives 5001 > 5000, so the state becomes LOST. That change is stored, and nothing here sets
     * the state back.
     */
    public DiscoveryState getState()
    {
        if (System.currentTimeMillis() - lastSeenMillis > lostTimeoutMillis) {
            state = DiscoveryState.LOST;
        }

        return state;
    }

}
