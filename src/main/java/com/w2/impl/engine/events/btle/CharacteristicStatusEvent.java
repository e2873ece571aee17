/*
 * Characteristic event that also carries an integer status, stored once by the constructor; unlike
 * the descriptor events, the status lives in this subclass rather than in the base.
 */
package com.w2.impl.engine.events.btle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.w2.api.engine.robots.Robot;

public class CharacteristicStatusEvent extends BaseCharacteristicEvent
{
    private final int status;

    public CharacteristicStatusEvent(Robot robot, CharacteristicType characteristicType, BluetoothGattCharacteristic characteristic, int status)
    {
        super(robot, characteristicType, characteristic);
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }
}
