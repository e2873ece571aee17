/*
 * Stand-in robot's side of a GATT connection (see StandInRobot): a shadow of BluetoothGatt whose
 * answers come later from the robot's own thread, and whose service cache refresh succeeds.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

@Implements(BluetoothGatt.class)
public class StandInGattShadow extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    private StandInRobot robot() {
        return StandInRobot.forGatt(gatt);
    }

    @Implementation
    protected boolean refresh() {
        return true;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        robot().discoverServices(gatt);
        return true;
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        return robot().services();
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService service : robot().services()) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        robot().writeDescriptor(gatt, descriptor);
        return true;
    }

    /**
     * Always true, even while an earlier request awaits its callback. Android's BluetoothGatt
     * returns false then.
     */
    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        robot().writeCharacteristic(gatt, characteristic);
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        robot().disconnect(gatt);
    }

    @Implementation
    @Override
    protected void close() {
        super.close();
        robot().close(gatt);
    }
}
