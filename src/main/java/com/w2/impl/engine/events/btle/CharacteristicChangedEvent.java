/*
 * Signals a characteristic change and adds nothing to the base, so subscribers tell it apart from
 * other characteristic events only by its class.
 */
package com.w2.impl.engine.events.btle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.w2.api.engine.robots.Robot;

public class CharacteristicChangedEvent extends BaseCharacteristicEvent
{
    public CharacteristicChangedEvent(Robot robot, CharacteristicType characteristicType, BluetoothGattCharacteristic characteristic)
    {
        super(robot, characteristicType, characteristic);
    }
}
