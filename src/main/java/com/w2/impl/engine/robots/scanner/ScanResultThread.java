/*
 * Filters raw Bluetooth LE advertisement records on a dedicated looper thread and turns matching
 * ones into DiscoveredRobot objects. A caller posts a Message whose obj is a ScanResult and whose
 * replyTo is a Messenger. The handler reads the service UUID lists in the record and compares them
 * with the UUIDs from RobotControl.getServiceIds. It stores the advertising payload in
 * RobotControl under the hash of the device address, then sends the robot back with what set to 0.
 * The public handler stays null until run has executed on the new thread.
 */
package com.w2.impl.engine.robots.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.w2.impl.engine.constants.RobotData;
import com.w2.impl.engine.robots.DiscoveredRobot;
import com.w2.impl.engine.robots.RobotControl;
import com.w2.logging.LoggingHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ScanResultThread extends HandlerThread {
    /**
     * Built once when the class loads; an id that UUID.fromString can't parse makes class
     * initialization fail.
     */
    private static final UUID[] serviceUuids;

    static {
        String[] serviceIds = RobotControl.getServiceIds();
        serviceUuids = new UUID[serviceIds.length];
        for (int i = 0; i < serviceIds.length; i++) {
            serviceUuids[i] = UUID.fromString(serviceIds[i]);

        }
    }

    public Handler handler;

    public ScanResultThread() {
        super("LeScanCallbackThread");
    }

    /**
     * Returns null when no advertised UUID matches, and the handler then sends no reply.
     */
    private DiscoveredRobot parseScanResult(ScanResult result, long timestamp) {
        if (!hasKnownService(result.data)) {
            return null;
        }

        storeAdvertisement(result.device, result.rssi, result.data, false);

        // The robot type lookup and the stored advertisement both use the hashCode of the address
        // string as their key.
        RobotData type = RobotControl.getRobotType(result.device.getAddress().hashCode());

        DiscoveredRobot discoveredRobot = new DiscoveredRobot(result.device, result.rssi, result.data,
                timestamp, type, DiscoveredRobot.DiscoveryState.DISCOVERED);

        return discoveredRobot;
    }

    private void storeAdvertisement(BluetoothDevice device, int rssi, byte[] scanRecord, boolean asleep) {
        String localName = device.getName();
        byte[] data = extractPayload(scanRecord);
        RobotControl.setAdvertisementData(device.getAddress().hashCode(), data, localName, asleep);
    }

    private boolean hasKnownService(byte[] scanRecord) {
        for (UUID id : parseServiceUuids(scanRecord)) {
            for (UUID known : serviceUuids) {
                if (known.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies from index 5 up to, but not including, 5 + scanRecord[3] - 1; with scanRecord[3] = 6
     * that is indices 5 to 9, five bytes. The length byte is signed, so values of 128 or more go
     * negative and give an empty array, and copyOfRange pads with zeros past the end of the
     * record.
     */
    private byte[] extractPayload(byte[] scanRecord) {
        int start = 5;
        if (scanRecord.length < start) {
            return new byte[0];
        }
        int length = scanRecord[3];
        int end = start + length - 1;
        if (end < start) {
            return new byte[0];
        }
        byte[] data = Arrays.copyOfRange(scanRecord, start, end);
        return data;
    }

    /**
     * Walks the advertisement as a chain of structures, each a length byte, then a type byte, then
     * length - 1 data bytes, and collects the UUIDs from the 16-bit and 128-bit service lists.
     */
    private List<UUID> parseServiceUuids(byte[] advData) {
        int offset = 0;
        List<UUID> uuids = new ArrayList<>();
        while (offset < (advData.length - 2)) {
            int len = advData[offset++];
            // A zero length ends the walk at trailing padding, and a structure that would run past
            // the array ends it too.
            if (len <= 0 || offset + len > advData.length)
                break;
            int type = advData[offset++];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // len still counts the type byte, so len > 2 means two data bytes remain; with
                    // len = 5 and data 0D 18 0F 18, the loop yields 0x180D and 0x180F expanded
                    // into the Bluetooth base UUID.
                    while (len > 2) {
                        int uuid16 = advData[offset++] & 0xFF;
                        uuid16 += ((advData[offset++] & 0xFF) << 8);
                        len -= 2;
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:// Complete list of 128-bit UUIDs
                    // Loop through the advertised 128-bit UUID's.
                    while (len >= 16) {

                        // In little-endian order the first eight bytes are the low half, so the
                        // value read first into msb is passed as the least significant bits of the
                        // UUID.
                        try {
                            // Wrap the advData bytes to a byte
                            // buffer.
                            ByteBuffer buffer = ByteBuffer.wrap(advData, offset++, 16).order(
                                    ByteOrder.LITTLE_ENDIAN);

                            // Extract the MSB and LSB.
                            long msb = buffer.getLong();
                            long lsb = buffer.getLong();

                            // Create a new UUID from the long MSB and
                            // LSB values
                            // and add it to the list of UUID's.
                            uuids.add(new UUID(lsb, msb));

                        } catch (IndexOutOfBoundsException e) {
                            continue;
                        } finally {
                            // Move the offset to read the next uuid.
                            offset += 15;
                            len -= 16;
                        }
                    }
                    break;
                default:
                    // The type byte is already consumed, so len - 1 data bytes are skipped.
                    offset += (len - 1);
                    break;
            }
        }
        return uuids;
    }

    @Override
    public void run() {
        // The Handler below has no explicit looper, so it binds to the looper prepared here on
        // this thread.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof ScanResultThread.ScanResult) {
                    // The timestamp marks when this thread handles the result, not when the record
                    // arrived.
                    long foundAt = System.currentTimeMillis();
                    ScanResultThread.ScanResult scanResult = (ScanResultThread.ScanResult) msg.obj;

                    DiscoveredRobot discoveredRobot = parseScanResult(scanResult, foundAt);
                    if (discoveredRobot != null) {
                        try {
                            msg.replyTo.send(Message.obtain(null, 0, discoveredRobot ));
                        } catch (RemoteException e) {
                            LoggingHelper.e(e, "LeScanCallbackThread", "Failed to send response message after processing a ScannedRobot");
                        }
                    }
                }
            }
        };

        Looper.loop();
    }

    public static class ScanResult {
        public final BluetoothDevice device;

        public final int rssi;
        public final byte[] data;

        public ScanResult(BluetoothDevice device, int rssi, byte[] data) {
            this.device = device;
            this.rssi = rssi;
            this.data = data;
        }
    }
}
