/*
 * Descriptor event for a descriptor write; it adds no fields, so its class alone separates it from
 * DescriptorReadEvent.
 */
package com.w2.impl.engine.events.btle;

import android.bluetooth.BluetoothGattDescriptor;

import com.w2.api.engine.robots.Robot;

public class DescriptorWriteEvent extends BaseDescriptorEvent
{
    public DescriptorWriteEvent(Robot robot, CharacteristicType characteristicType, BluetoothGattDescriptor descriptor, int status)
    {
        super(robot, characteristicType, descriptor, status);
    }
}
