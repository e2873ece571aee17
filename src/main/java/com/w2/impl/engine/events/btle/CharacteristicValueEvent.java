/*
 * Characteristic event carrying the characteristic's value bytes, copied when the event is built.
 */
package com.w2.impl.engine.events.btle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.w2.api.engine.robots.Robot;

public class CharacteristicValueEvent extends BaseCharacteristicEvent
{
    private final byte[] data;

    public CharacteristicValueEvent(Robot robot, CharacteristicType characteristicType, BluetoothGattCharacteristic characteristic, byte[] data)
    {
        super(robot, characteristicType, characteristic);
        // Cloning detaches the event from the caller's buffer, so later reuse of that array does
        // not change this event; a null data array throws here.
        this.data = data.clone();
    }

    public byte[] getData()
    {
        return data;
    }
}
