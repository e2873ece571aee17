/*
 * Carries a characteristic for BluetoothQueueWorker to enable notifications on; if it is null, the
 * worker skips the request without waiting.
 */
package com.w2.impl.engine.robots.connection;

import android.bluetooth.BluetoothGattCharacteristic;

public class WriteRequest {
    public BluetoothGattCharacteristic characteristic = null;
    public boolean responseRequired = false;

    public WriteRequest(final BluetoothGattCharacteristic characteristic, final boolean responseRequired) {
        this.characteristic = characteristic;
        this.responseRequired = responseRequired;
    }
}
