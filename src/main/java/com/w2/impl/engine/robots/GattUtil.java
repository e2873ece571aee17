/*
 * Helpers for turning on notifications for a GATT characteristic. Enabling takes two steps. First,
 * setCharacteristicNotification registers the characteristic locally with the Android stack. Then
 * ENABLE_NOTIFICATION_VALUE is written to the characteristic's client configuration descriptor so
 * the remote device starts sending notifications.
 */
package com.w2.impl.engine.robots;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.w2.logging.LoggingHelper;

public class GattUtil {

    /**
     * Runs both steps in order; the result of the local registration is ignored, and the
     * descriptor write is attempted regardless.
     */
    public static void enableNotifications(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        enableCharacteristicNotification(gatt, characteristic);
        enableDescriptorNotifications(gatt, characteristic);
    }

    public static boolean isClientConfigDescriptor(final BluetoothGattDescriptor descriptor) {
        // True when the descriptor's UUID equals the client configuration descriptor UUID.
        return descriptor.getUuid().compareTo(GattUuids.CLIENT_CONFIG_UUID) == 0;
    }

    public static boolean enableCharacteristicNotification(final BluetoothGatt gatt, final BluetoothGattCharacteristic data) {
        return gatt.setCharacteristicNotification(data, true);
    }

    public static void enableDescriptorNotifications(final BluetoothGatt gatt, final BluetoothGattCharacteristic data) {
        final BluetoothGattDescriptor config = data.getDescriptor(GattUuids.CLIENT_CONFIG_UUID);
        // A characteristic without a client configuration descriptor is only logged, and no write
        // is made.
        if (config != null) {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            // writeDescriptor only starts the write, so true is not confirmation; the outcome
            // arrives later through the GATT callback.
            if (gatt.writeDescriptor(config)) {
                LoggingHelper.i("BTUtil", "Successfully registered for descriptor notifications on characteristic: %s", data.toString());
            } else {
                LoggingHelper.e("BTUtil", "gatt.writeDescriptor returned false while attempting to enable notifications for characteristic: %s", data.getUuid());
            }
        } else {
            LoggingHelper.w("BTUtil", "Unable to register for notifications on characteristics %s because there is no read descriptor", data.toString());
        }
    }
}
