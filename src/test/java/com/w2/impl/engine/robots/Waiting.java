package com.w2.impl.engine.robots;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.RobotManager;
import com.w2.api.engine.robots.RobotManagerFactory;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInRobot;

/** Waits for the library's threads, running the main looper's work meanwhile. */
public final class Waiting {
    private Waiting() {
    }

    public static void until(String what, BooleanSupplier condition) {
        // Polls every 10 ms by default.
        until(what, condition, 10);
    }

    /** Polls every pollMillis; 0 keeps up with a state that lasts only a few milliseconds. */
    public static void until(String what, BooleanSupplier condition, long pollMillis) {
        // Gives up after 20 s and fails the test with the awaited thing named.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            // Under Robolectric, work posted to the main looper runs only when the test idles it.
            // Without this, conditions that depend on that work never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            pause(pollMillis);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of cutting a wait short unnoticed.
            throw new AssertionError(e);
        }
    }

    /** Finds the stand-in robot with the manager's scan. */
    public static Robot found(StandInRobot standIn) {
        RobotManager manager = RobotManagerFactory.getRobotManager(RuntimeEnvironment.getApplication());
        manager.startScan();
        // The robot appears in the manager once one of its advertisements reaches the scan. The
        // scan is left running.
        until("the robot to be found", () -> manager.getRobot(standIn.getRobotId()) != null);
        return manager.getRobot(standIn.getRobotId());
    }

    /** Finds the stand-in robot with the manager's scan and connects it. */
    public static Robot connected(StandInRobot standIn) {
        Robot robot = found(standIn);
        robot.connect(RuntimeEnvironment.getApplication());
        until("the robot to connect", robot::isConnected);
        return robot;
    }
}
