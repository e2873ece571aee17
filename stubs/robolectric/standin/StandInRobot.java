/*
 * Stand-in for a robot, the Bluetooth LE device that the library drives; these machines have none.
 * It runs on Robolectric's Bluetooth shadows, with StandInGattShadow as its side of the GATT
 * connection, and answers from its own thread, later than the call, as a real device does.
 *
 * While powered on and not connected it advertises to the adapter's scan callbacks: a flags
 * structure, the manufacturer data that the native stand-in reads (type code little-endian,
 * firmware major, minor and sub-minor, colour id), and the service UUID that
 * RobotControl.getServiceIds() gives. Its service has one characteristic per CharacteristicType
 * role (one may be left out), it keeps each command set written to COMMAND_CONTROL, and it sends
 * sensor JSON as a SENSOR_1_PACKET and SENSOR_2_PACKET notification pair.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.w2.impl.engine.events.btle.CharacteristicType;
import com.w2.impl.engine.robots.GattUuids;
import com.w2.impl.engine.robots.RobotControl;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInRobot {
    public static final int DASH = 1001;
    public static final int DOT = 1002;

    private static final Map<BluetoothGatt, StandInRobot> robotsByGatt = new ConcurrentHashMap<>();
    private static final long ANSWER_DELAY_MS = 20;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final BluetoothGattService service;
    private final ScheduledExecutorService thread;
    private final List<byte[]> commandWrites = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Set<BluetoothGatt> closedGatts = ConcurrentHashMap.newKeySet();
    private volatile BluetoothGatt gatt;
    private volatile boolean connected;

    /** A robot with every characteristic role. */
    public StandInRobot(String name, String address, int typeCode, int major, int minor, int subMinor, int colourId) {
        this(name, address, typeCode, major, minor, subMinor, colourId, null);
    }

    /** A robot whose service lacks the given role (none when null). */
    public StandInRobot(String name, String address, int typeCode, int major, int minor, int subMinor, int colourId,
                        CharacteristicType missing) {
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> onGattConnect(newGatt));

        byte[] payload = {(byte) typeCode, (byte) (typeCode >> 8), (byte) major, (byte) minor, (byte) subMinor, (byte) colourId};
        UUID serviceUuid = UUID.fromString(RobotControl.getServiceIds()[0]);
        scanRecord = scanRecord(payload, serviceUuid);

        service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (CharacteristicType type : CharacteristicType.values()) {
            if (type != missing) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                        UUID.fromString(RobotControl.getCharacteristicId(0, type)),
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
                characteristic.addDescriptor(new BluetoothGattDescriptor(GattUuids.CLIENT_CONFIG_UUID,
                        BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
                service.addCharacteristic(characteristic);
            }
        }
        thread = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread robotThread = new Thread(task, "StandInRobot(" + name + ")");
            robotThread.setDaemon(true);
            return robotThread;
        });
    }

    private static byte[] scanRecord(byte[] payload, UUID serviceUuid) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        record.write(payload.length + 1);
        record.write(0xFF);
        record.write(payload, 0, payload.length);
        byte[] uuid = ByteBuffer.allocate(16).putLong(serviceUuid.getMostSignificantBits())
                .putLong(serviceUuid.getLeastSignificantBits()).array();
        record.write(17);
        record.write(0x07);
        for (int i = 15; i >= 0; i--) {
            record.write(uuid[i]);
        }
        return record.toByteArray();
    }

    static StandInRobot forGatt(BluetoothGatt gatt) {
        return robotsByGatt.get(gatt);
    }

    /** The id that the library gives this robot: its address hash. */
    public int getRobotId() {
        return device.getAddress().hashCode();
    }

    /** Advertises every 100 ms while not connected. */
    public StandInRobot powerOn() {
        thread.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
        return this;
    }

    public void powerOff() {
        thread.shutdownNow();
    }

    private void advertise() {
        if (connected) {
            return;
        }
        List<BluetoothAdapter.LeScanCallback> callbacks;
        try {
            callbacks = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            return;
        }
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            // Every advertisement reports RSSI -60. A real scan reports the measured signal
            // strength.
            callback.onLeScan(device, -60, scanRecord);
        }
    }

    private void onGattConnect(BluetoothGatt newGatt) {
        robotsByGatt.put(newGatt, this);
        gatt = newGatt;
        // Every connect attempt succeeds after 20 ms. A real connection can fail with a status
        // other than GATT_SUCCESS, or time out.
        answer(newGatt, callback -> {
            connected = true;
            callback.onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        });
    }

    private interface Answer {
        void give(BluetoothGattCallback callback);
    }

    /**
     * Answers later, from this robot's thread; a closed GATT gets no answer. What a callback throws
     * goes to the thread's uncaught exception handler, as on a device's callback thread.
     */
    private void answer(BluetoothGatt to, Answer answer) {
        thread.schedule(() -> {
            if (!closedGatts.contains(to)) {
                try {
                    answer.give(((ShadowBluetoothGatt) Shadow.extract(to)).getGattCallback());
                } catch (RuntimeException e) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }, ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    List<BluetoothGattService> services() {
        return Collections.singletonList(service);
    }

    void discoverServices(BluetoothGatt from) {
        answer(from, callback -> callback.onServicesDiscovered(from, BluetoothGatt.GATT_SUCCESS));
    }

    void writeDescriptor(BluetoothGatt from, BluetoothGattDescriptor descriptor) {
        answer(from, callback -> callback.onDescriptorWrite(from, descriptor, BluetoothGatt.GATT_SUCCESS));
    }

    void writeCharacteristic(BluetoothGatt from, BluetoothGattCharacteristic characteristic) {
        if (characteristic == characteristic(CharacteristicType.COMMAND_CONTROL)) {
            commandWrites.add(characteristic.getValue().clone());
        }
        answer(from, callback -> callback.onCharacteristicWrite(from, characteristic, BluetoothGatt.GATT_SUCCESS));
    }

    void disconnect(BluetoothGatt from) {
        answer(from, callback -> {
            connected = false;
            callback.onConnectionStateChange(from, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
        });
    }

    void close(BluetoothGatt from) {
        closedGatts.add(from);
        if (from == gatt) {
            // Close by itself marks the robot disconnected, so it advertises again without any
            // disconnection callback.
            connected = false;
        }
    }

    private BluetoothGattCharacteristic characteristic(CharacteristicType type) {
        return service.getCharacteristic(UUID.fromString(RobotControl.getCharacteristicId(0, type)));
    }

    public boolean isConnected() {
        return connected;
    }

    /** Each command set written to COMMAND_CONTROL, as JSON; other writes (LED bytes) are left out. */
    public List<JSONObject> receivedCommandSets() {
        List<JSONObject> commandSets = new ArrayList<>();
        synchronized (commandWrites) {
            for (byte[] packet : commandWrites) {
                try {
                    commandSets.add(new JSONObject(new String(packet, StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    // not a command set
                }
            }
        }
        return commandSets;
    }

    /** Sends the sensor JSON split over a SENSOR_1_PACKET and a SENSOR_2_PACKET notification. */
    public void sendSensors(JSONObject sensors) {
        byte[] data = sensors.toString().getBytes(StandardCharsets.UTF_8);
        BluetoothGatt to = gatt;
        BluetoothGattCharacteristic first = characteristic(CharacteristicType.SENSOR_1_PACKET);
        BluetoothGattCharacteristic second = characteristic(CharacteristicType.SENSOR_2_PACKET);
        answer(to, callback -> {
            // Each half goes out in a single notification whatever its length. Over BLE at the
            // default MTU, a notification carries at most 20 bytes.
            first.setValue(Arrays.copyOfRange(data, 0, data.length / 2));
            callback.onCharacteristicChanged(to, first);
            second.setValue(Arrays.copyOfRange(data, data.length / 2, data.length));
            callback.onCharacteristicChanged(to, second);
        });
    }
}
