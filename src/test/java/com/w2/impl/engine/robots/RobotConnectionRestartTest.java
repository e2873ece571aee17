/*
 * Interrupts a connection while it is being made, in two ways. A disconnect right after connect
 * must end in one RobotDisconnected event, a Disconnected state and a disconnected GATT, with
 * nothing thrown on any thread. A second connect issued while service discovery is pending must
 * still end connected, with exactly one write worker thread for the robot.
 */
package com.w2.impl.engine.robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.connection.RobotDisconnected;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.connection.RobotConnectionState;
import com.w2.impl.engine.robots.connection.ConnectionStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotConnectionRestartTest {
    private final List<RobotDisconnected> disconnects = new CopyOnWriteArrayList<>();
    /**
     * Filled by the default uncaught handler, so exceptions thrown on callback threads are seen by
     * the test.
     */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    public void onEvent(RobotDisconnected event) {
        disconnects.add(event);
    }

    @Test
    public void aConnectionInterruptedWhileItIsMadeEndsOrRestartsCleanly() {
        StandInRobot dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4).powerOn();
        EventBusFactory.getSystemBus().register(this);
        // Installed before connecting, so exceptions from the whole sequence are captured.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        Robot robot = Waiting.found(dash);

        robot.connect(RuntimeEnvironment.getApplication());
        robot.disconnect();
        Waiting.until("RobotDisconnected", () -> disconnects.size() == 1);
        assertEquals(RobotConnectionState.Disconnected, robot.getState());
        assertFalse("the GATT that connected after the request is disconnected too", dash.isConnected());
        assertEquals("no callback threw", Collections.emptyList(), uncaught);

        robot.connect(RuntimeEnvironment.getApplication());
        // Waits for the exact step where service discovery is pending, so the next connect lands
        // in the middle of it.
        Waiting.until("service discovery", () -> robot.getState() == ConnectionStep.AWAITING_SERVICE_DISCOVERY, 0);
        robot.connect(RuntimeEnvironment.getApplication());
        Waiting.until("the robot to connect", robot::isConnected);
        // Restarting must not leave a second write worker behind.
        Waiting.until("one write worker", () -> workers("BTQueueWorker(Dash)") == 1);
    }

    /**
     * Counts live threads anywhere in the JVM whose name equals name exactly.
     */
    private static long workers(String name) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals(name) && thread.isAlive()).count();
    }
}
