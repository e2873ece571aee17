/*
 * Fills a characteristic's value just before BluetoothQueueWorker writes it.
 */
package com.w2.impl.engine.robots.connection;

import android.bluetooth.BluetoothGattCharacteristic;

public interface PacketWriter {
    public void writePacket(final BluetoothGattCharacteristic characteristic);

}
