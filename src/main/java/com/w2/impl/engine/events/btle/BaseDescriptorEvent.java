/*
 * Descriptor counterpart of the characteristic event base. It keeps the robot, the
 * CharacteristicType the descriptor belongs to, the descriptor and an integer status, all final
 * and set only by the constructor. DescriptorReadEvent and DescriptorWriteEvent extend it without
 * adding fields, so only the class tells a read from a write.
 */
package com.w2.impl.engine.events.btle;

import android.bluetooth.BluetoothGattDescriptor;

import com.w2.api.engine.events.RobotEvent;
import com.w2.api.engine.robots.Robot;

public abstract class BaseDescriptorEvent implements RobotEvent
{
    private final Robot robot;
    private final CharacteristicType type;
    private final BluetoothGattDescriptor descriptor;
    private final int status;

    public BaseDescriptorEvent(final Robot robot, final CharacteristicType type, final BluetoothGattDescriptor descriptor, final int status)
    {
        this.robot = robot;
        this.type = type;
        this.descriptor = descriptor;
        this.status = status;
    }

    public CharacteristicType getType() {
        return type;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    public int getStatus()
    {
        return status;
    }

    @Override
    public Robot getRobot() {
        return robot;
    }
}
