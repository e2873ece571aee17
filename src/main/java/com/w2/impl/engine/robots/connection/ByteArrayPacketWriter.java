/*
 * Supplies a fixed byte array as the characteristic's value. The array is kept by reference, so
 * any change made to it before writePacket runs is what gets sent.
 */
package com.w2.impl.engine.robots.connection;

import android.bluetooth.BluetoothGattCharacteristic;

public class ByteArrayPacketWriter implements PacketWriter {
    private final byte[] data;

    public ByteArrayPacketWriter(final byte[] data) {
        this.data = data;
    }

    @Override
    public void writePacket(final BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(data);
    }
}
