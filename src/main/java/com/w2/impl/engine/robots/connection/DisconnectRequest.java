/*
 * Empty marker; BluetoothQueueWorker disconnects the GATT when one arrives as msg.obj.
 */
package com.w2.impl.engine.robots.connection;

public class DisconnectRequest {
}
