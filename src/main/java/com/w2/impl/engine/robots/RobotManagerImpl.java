/*
 * Finds robots over Bluetooth LE and keeps one RobotImpl per robot id, the advertised address
 * hash. The scan callback forwards each advertisement to the ScanResultThread's handler. That
 * thread replies through a Messenger to a dedicated HandlerThread, where onRobotDiscovered records
 * the entry and, the first time an id is seen, creates the robot and posts a RobotScannedEvent on
 * the system bus. Both maps are concurrent because the UI reads them while the reply thread writes
 * them. The manager also serves as the RobotRegistry its robots use to look up their device and
 * name.
 */
package com.w2.impl.engine.robots;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.RobotScannedEvent;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.RobotManager;
import com.w2.impl.engine.robots.scanner.BluetoothScanner;
import com.w2.impl.engine.robots.scanner.ScanResultThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans with BluetoothScanner; each advertisement goes to the ScanResultThread, which answers
 * with a DiscoveredRobot. One RobotImpl is made per robot id (the address hash).
 */
public class RobotManagerImpl extends RobotManager implements RobotRegistry {

    /**
     * Replaced on every advertisement, so getDevice and getRobotEntry return the latest discovery
     * for an id.
     */
    private final Map<Integer, DiscoveredRobot> entries = new ConcurrentHashMap<>();
    /**
     * Written only from the reply thread, so the check-then-put in onRobotDiscovered cannot create
     * two robots for one id.
     */
    private final Map<Integer, RobotImpl> robots = new ConcurrentHashMap<>();
    private final ScanResultThread scanResultThread = new ScanResultThread();
    private final BluetoothScanner scanner;
    private final Messenger replyTo;

    public RobotManagerImpl(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Started before the scanner exists, but its handler is only ready once the thread runs,
        // hence the null check in the callback.
        scanResultThread.start();

        HandlerThread replyThread = new HandlerThread("RobotManager");
        replyThread.start();
        replyTo = new Messenger(new Handler(replyThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only DiscoveredRobot replies are handled; other messages are ignored.
                if (msg.obj instanceof DiscoveredRobot) {
                    onRobotDiscovered((DiscoveredRobot) msg.obj);
                }
            }
        });

        scanner = new BluetoothScanner(adapter, new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The thread sets its handler once it runs; an advertisement before that is
                // dropped, and the robot's next one is taken.
                Handler handler = scanResultThread.handler;
                if (handler != null) {
                    // Message.obtain with a null target; sendMessage sets the handler as target,
                    // and replyTo tells the scan thread where to answer.
                    Message msg = Message.obtain(null, 0, new ScanResultThread.ScanResult(device, rssi, scanRecord));
                    msg.replyTo = replyTo;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void onRobotDiscovered(DiscoveredRobot discoveredRobot) {
        int robotId = discoveredRobot.getAddressHash();
        // The entry is stored before the robot is made, since RobotImpl.getName reads it from this
        // registry.
        entries.put(robotId, discoveredRobot);

        if (!robots.containsKey(robotId)) {
            RobotImpl robot = new RobotImpl(robotId, this);
            robots.put(robotId, robot);
            // Posted once per id, when the robot is first created; later advertisements only
            // update the entry.
            EventBusFactory.getSystemBus().post(new RobotScannedEvent(robot));
        }
    }

    @Override
    public void startScan() {
        scanner.startScan();
    }

    @Override
    public void stopScan() {
        scanner.stopScan();
    }

    @Override
    public List<Robot> getRobots() {
        // Returns a new list each call, so callers may change it, and its order follows the map,
        // not discovery.
        return new ArrayList<Robot>(robots.values());
    }

    @Override
    public Robot getRobot(int robotId) {
        return robots.get(robotId);
    }

    @Override
    public BluetoothDevice getDevice(int robotId) {
        DiscoveredRobot entry = entries.get(robotId);
        // Null when the id has never been discovered.
        return entry == null ? null : entry.getDevice();
    }

    @Override
    public DiscoveredRobot getRobotEntry(int robotId) {
        return entries.get(robotId);
    }
}
