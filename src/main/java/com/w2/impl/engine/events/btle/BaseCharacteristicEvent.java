/*
 * Base for robot events tied to one GATT characteristic. It holds the robot, the logical
 * CharacteristicType and the platform characteristic object, each in a final field set once by the
 * constructor and exposed through getters. Subclasses add only what their callback carries, such
 * as a status or a copied value.
 */
package com.w2.impl.engine.events.btle;

import android.bluetooth.BluetoothGattCharacteristic;

import com.w2.api.engine.events.RobotEvent;
import com.w2.api.engine.robots.Robot;

public abstract class BaseCharacteristicEvent implements RobotEvent
{
    private final Robot robot;
    private final CharacteristicType characteristicType;
    private final BluetoothGattCharacteristic characteristic;

    public BaseCharacteristicEvent(final Robot robot, final CharacteristicType characteristicType, final BluetoothGattCharacteristic characteristic)
    {
        this.robot = robot;
        this.characteristicType = characteristicType;
        this.characteristic = characteristic;
    }

    public CharacteristicType getCharacteristicType() { return this.characteristicType; }

    public BluetoothGattCharacteristic getCharacteristic()
    {
        return characteristic;
    }

    @Override
    public Robot getRobot() {
        return robot;
    }
}
