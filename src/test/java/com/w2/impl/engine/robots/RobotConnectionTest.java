package com.w2.impl.engine.robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.w2.api.engine.components.commands.LightRGB;
import com.w2.api.engine.constants.RobotCommandId;
import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.connection.RobotConnected;
import com.w2.api.engine.events.connection.RobotDisconnected;
import com.w2.api.engine.operators.RobotCommandSet;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.RobotManager;
import com.w2.api.engine.robots.RobotManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotConnectionTest {
    public final List<Object> systemEvents = new CopyOnWriteArrayList<>();

    public void onEvent(RobotConnected event) {
        systemEvents.add(event);
    }

    public void onEvent(RobotDisconnected event) {
        systemEvents.add(event);
    }

    @Test
    public void connectsSendsACommandSetAndDisconnects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInRobot dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4).powerOn();
        EventBusFactory.getSystemBus().register(this);

        RobotManager manager = RobotManagerFactory.getRobotManager(context);
        manager.startScan();
        Waiting.until("the robot to be found", () -> manager.getRobot(dash.getRobotId()) != null);
        Robot robot = manager.getRobot(dash.getRobotId());

        robot.connect(context);
        Waiting.until("RobotConnected", () -> systemEvents.stream().anyMatch(e -> e instanceof RobotConnected));
        assertTrue(robot.isConnected());

        robot.sendCommandSet(new RobotCommandSet(RobotCommandId.LIGHT_RGB_CHEST, new LightRGB(1, 0, 0.5)));
        Waiting.until("the command set to arrive", () -> dash.receivedCommandSets().size() == 1);
        assertEquals("{\"104\":{\"r\":1,\"g\":0,\"b\":0.5}}", dash.receivedCommandSets().get(0).toString());

        robot.disconnect();
        Waiting.until("RobotDisconnected", () -> systemEvents.stream().anyMatch(e -> e instanceof RobotDisconnected));
        assertTrue(!robot.isConnected() && !dash.isConnected());
    }
}
