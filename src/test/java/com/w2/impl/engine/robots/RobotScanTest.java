package com.w2.impl.engine.robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.w2.api.engine.constants.RobotType;
import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.RobotScannedEvent;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.RobotManager;
import com.w2.api.engine.robots.RobotManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotScanTest {
    private final List<Robot> scanned = new CopyOnWriteArrayList<>();

    /**
     * Records the robot of each RobotScannedEvent, duplicates included, so the count below can
     * catch a repeated report.
     */
    public void onEvent(RobotScannedEvent event) {
        scanned.add(event.getRobot());
    }

    @Test
    public void aScanFindsEachRobotOnceWithItsAdvertisedData() {
        StandInRobot dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4).powerOn();
        StandInRobot dot = new StandInRobot("Dot", "C0:00:00:00:00:02", StandInRobot.DOT, 4, 5, 6, 0).powerOn();
        EventBusFactory.getSystemBus().register(this);

        RobotManager manager = RobotManagerFactory.getRobotManager(RuntimeEnvironment.getApplication());
        manager.startScan();
        Waiting.until("both robots", () -> scanned.size() == 2);
        Waiting.pause(300);
        manager.stopScan();

        assertEquals("one event a robot, however often it advertises", 2, scanned.size());
        assertEquals(2, manager.getRobots().size());
        Robot foundDash = manager.getRobot(dash.getRobotId());
        Robot foundDot = manager.getRobot(dot.getRobotId());
        assertEquals("Dash", foundDash.getName());
        assertEquals(RobotType.DASH, foundDash.getRobotType());
        assertEquals("1.2.3", foundDash.getFirmwareVersion());
        assertFalse(foundDash.isUnconfigured());
        assertEquals(RobotType.DOT, foundDot.getRobotType());
        assertEquals("4.5.6", foundDot.getFirmwareVersion());
        // Dot was built with colour id 0 and Dash with 4; only the robot with 0 is expected to be
        // unconfigured.
        assertTrue("no personality colour", foundDot.isUnconfigured());

        manager.startScan();
        manager.startScan();
        Waiting.pause(300);
        // Moves Robolectric's clock 3100 ms ahead without waiting that long in real time; the
        // check below expects the restarted scan to have stopped by then.
        ShadowSystemClock.advanceBy(Duration.ofMillis(3100));
        Waiting.pause(300);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertTrue("a scan started twice sleeps after its scan time", shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
