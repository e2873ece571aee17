package com.w2.impl.engine.robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.w2.api.engine.components.sensors.Accelerometer;
import com.w2.api.engine.components.sensors.Distance;
import com.w2.api.engine.constants.RobotSensorId;
import com.w2.api.engine.events.EventBusFactory;
import com.w2.api.engine.events.RobotSensorSetUpdated;
import com.w2.api.engine.events.gesture.GestureEvent;
import com.w2.api.engine.events.gesture.GestureEventFactory;
import com.w2.api.engine.robots.Robot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotSensorTest {
    private final List<RobotSensorSetUpdated> updates = new CopyOnWriteArrayList<>();
    private final List<GestureEvent> gestures = new CopyOnWriteArrayList<>();

    public void onEvent(RobotSensorSetUpdated event) {
        updates.add(event);
    }

    public void onEvent(GestureEvent event) {
        gestures.add(event);
    }

    /**
     * Builds the JSON that StandInRobot.sendSensors splits over two notifications. The assertions
     * read "2003" back as the accelerometer and "3002" as DISTANCE_BACK. Both "3000" and "3001"
     * carry the front value.
     */
    static JSONObject readings(double x, double front, double back) throws Exception {
        return new JSONObject()
                .put("2003", new JSONObject().put("x", x).put("y", 0.0).put("z", 1.0))
                .put("3000", new JSONObject().put("reflectance", front))
                .put("3001", new JSONObject().put("reflectance", front))
                .put("3002", new JSONObject().put("reflectance", back));
    }

    @Test
    public void sensorPacketsReachTheHistoryAndASubscribedGesture() throws Exception {
        StandInRobot dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4).powerOn();
        Robot robot = Waiting.connected(dash);
        // Registers on the bus for this robot's id, which is known only after the scan has found
        // it.
        EventBusFactory.getRobotEventBus(robot.getRobotId()).register(this);
        GestureEvent objectInFront = GestureEventFactory.detectObjectFront(0.5, robot);
        // Listening starts before the first packet, so both packets are tested against the
        // threshold.
        objectInFront.startListening();

        // Front reflectance 0.2 is below the gesture's 0.5, so only an update should follow.
        dash.sendSensors(readings(0.25, 0.2, 0.9));
        Waiting.until("the first update", () -> updates.size() == 1);
        assertEquals(1, robot.getHistory().getCount());
        // assertSame means the event carries the very object that the history holds as its current
        // state, not an equal copy.
        assertSame(robot.getHistory().getCurrentState(), updates.get(0).getRobotSensorSet());
        Accelerometer accelerometer = (Accelerometer) robot.getHistory().getCurrentState().getSensor(RobotSensorId.ACCELEROMETER);
        assertEquals(0.25, accelerometer.getX(), 0);
        assertEquals(0.9, ((Distance) robot.getHistory().getCurrentState().getSensor(RobotSensorId.DISTANCE_BACK)).getReflectance(), 0);
        assertTrue("no object in front yet", gestures.isEmpty());

        // Front reflectance 0.8 passes 0.5, so this packet should fire the gesture as well as a
        // second update.
        dash.sendSensors(readings(0.25, 0.8, 0.9));
        Waiting.until("the gesture", () -> gestures.size() == 1);
        // The bus delivers the same GestureEvent instance that was subscribed, not a new one.
        assertSame(objectInFront, gestures.get(0));
        assertEquals(2, updates.size());
        assertEquals(2, robot.getHistory().getCount());
    }
}
