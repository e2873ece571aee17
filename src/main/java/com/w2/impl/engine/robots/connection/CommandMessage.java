/*
 * Describes one queued write: the characteristic type to look up, the PacketWriter that fills its
 * value and the write type. It also keeps millisecond timestamps recorded as BluetoothQueueWorker
 * takes, sends and completes it.
 */
package com.w2.impl.engine.robots.connection;

import android.bluetooth.BluetoothGattCharacteristic;

import com.w2.impl.engine.events.btle.CharacteristicType;
import com.w2.utils.Preconditions;

public class CommandMessage {
    private final long createdTime;

    /**
     * Each stays 0 until its mark method is called.
     */
    private long processedTime;
    private long sentTime;
    private long completedTime;
    public final CharacteristicType characteristic;
    public final PacketWriter packetWriter;
    public final WriteType writeType;


    protected CommandMessage(CharacteristicType characteristic, PacketWriter packetWriter, WriteType writeType) {
        Preconditions.checkNotNull(characteristic, "Invalid CommandMessage: W2Characteristic cannot be null");
        Preconditions.checkNotNull(packetWriter, "Invalid CommandMessage: PacketWriter cannot be null");

        this.characteristic = characteristic;
        this.packetWriter = packetWriter;
        this.writeType = writeType == null ? WriteType.DEFAULT : writeType;

        this.createdTime = System.currentTimeMillis();
    }

    public void markSent() {
        sentTime = System.currentTimeMillis();
    }

    /**
     * Called by BluetoothQueueWorker as it dequeues the message, before the characteristic lookup,
     * so it is set even when nothing is written.
     */
    public void markProcessed() {
        processedTime = System.currentTimeMillis();
    }

    /**
     * Called only when a status event matches the pending message's characteristic.
     */
    public void markCompleted() {
        completedTime = System.currentTimeMillis();
    }

    public enum WriteType {
        DEFAULT,
        NO_RESPONSE,
        SIGNED;

        /**
         * Gives the Android write-type constant that BluetoothQueueWorker passes to setWriteType.
         */
        public int getValue() {
            switch ( this ) {
                case NO_RESPONSE:
                    return BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
                case SIGNED:
                    return BluetoothGattCharacteristic.WRITE_TYPE_SIGNED;
                case DEFAULT:
                default:
                    return BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            }
        }
    }
}
