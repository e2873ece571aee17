/*
 * Connects to a StandInRobot built with SENSOR_2_PACKET as an extra characteristic argument. It
 * checks that the attempt ends in one RobotConnectionFailed event with SERVICE_DISCOVERY_ERROR and
 * leaves the robot disconnected. The test registers itself on the system bus, which delivers the
 * event to onEvent.
 */
package com.w2.impl.engine.robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.w2.api.engine.errorhandling.APIException;
import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.connection.RobotConnectionFailed;
import com.w2.api.engine.robots.Robot;
import com.w2.impl.engine.events.btle.CharacteristicType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotConnectionFailedTest {
    /**
     * Written from the event callback and read by the waiting test, possibly on different threads,
     * hence a concurrent list.
     */
    private final List<RobotConnectionFailed> failures = new CopyOnWriteArrayList<>();

    public void onEvent(RobotConnectionFailed event) {
        failures.add(event);
    }

    @Test
    public void aRobotMissingAnExpectedCharacteristicFailsToConnect() {
        StandInRobot dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4,
                CharacteristicType.SENSOR_2_PACKET).powerOn();
        EventBusFactory.getSystemBus().register(this);
        // Waits until the robot has been found before connecting to it.
        Robot robot = Waiting.found(dash);

        robot.connect(RuntimeEnvironment.getApplication());
        Waiting.until("RobotConnectionFailed", () -> failures.size() == 1);

        assertEquals(APIException.ErrorCode.SERVICE_DISCOVERY_ERROR, failures.get(0).getErrorCode());
        assertFalse(robot.isConnected());
    }
}
