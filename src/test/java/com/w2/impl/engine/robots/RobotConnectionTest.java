package com.w2.impl.engine.robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;

import com.w2.api.engine.components.commands.LightRGB;
import com.w2.api.engine.constants.RobotCommandId;
import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.connection.RobotConnectionEvent;
import com.w2.api.engine.events.connection.RobotConnected;
import com.w2.api.engine.events.connection.RobotDisconnected;
import com.w2.api.engine.operators.RobotCommandSet;
import com.w2.api.engine.robots.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotConnectionTest {
    private final List<RobotConnectionEvent> events = new CopyOnWriteArrayList<>();

    /**
     * Collects each RobotConnectionEvent posted to the system bus after register(this); the test
     * checks them by index, so their order counts.
     */
    public void onEvent(RobotConnectionEvent event) {
        events.add(event);
    }

    @Test
    public void connectsSendsACommandSetAndDisconnects() throws Exception {
        StandInRobot dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4).powerOn();
        // Registering before connecting makes RobotConnected, the first expected event, land at
        // index 0.
        EventBusFactory.getSystemBus().register(this);

        Robot robot = Waiting.connected(dash);
        Waiting.until("RobotConnected", () -> events.size() == 1);
        assertEquals(RobotConnected.class, events.get(0).getClass());
        assertEquals(robot, events.get(0).getRobot());

        RobotConnection connection = ((RobotImpl) robot).getConnection();
        // Repeats the services-discovered answer on the live gatt after the connection is already
        // up; the check below requires that this extra answer does not drop the robot.
        connection.onServicesDiscovered(connection.getGatt(), BluetoothGatt.GATT_SUCCESS);
        assertTrue("a late discovery answer keeps the connection", robot.isConnected());

        robot.sendCommandSet(new RobotCommandSet(RobotCommandId.LIGHT_RGB_CHEST, new LightRGB(1, 0, 0.5)));
        Waiting.until("the command set to arrive", () -> dash.receivedCommandSets().size() == 1);
        assertEquals("{\"104\":{\"r\":1,\"g\":0,\"b\":0.5}}", dash.receivedCommandSets().get(0).toString());

        robot.disconnect();
        Waiting.until("RobotDisconnected", () -> events.size() == 2);
        assertEquals(RobotDisconnected.class, events.get(1).getClass());
        assertFalse(robot.isConnected());
        assertFalse(dash.isConnected());
    }
}
