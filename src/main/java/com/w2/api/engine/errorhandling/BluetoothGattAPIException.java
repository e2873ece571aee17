package com.w2.api.engine.errorhandling;

/**
 * An APIException caused by Bluetooth GATT, keeping the GATT status the stack reported.
 */
public class BluetoothGattAPIException extends APIException {
    /**
     * The stack's status, kept unchanged for the caller to inspect.
     */
    private final int gattStatus;

    public BluetoothGattAPIException(ErrorCode errorCode, String description, int gattStatus) {
        super(errorCode, description);
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() {
        return gattStatus;
    }
}
