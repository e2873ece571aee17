/*
 * Parses sensor JSON into a RobotSensorSnapshot and reads sensors back by id. It then checks how
 * LimitedSensorHistory orders snapshots and keeps to its limit, including when the limit changes.
 */
package com.w2.impl.engine.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.w2.api.engine.components.sensors.Accelerometer;
import com.w2.api.engine.components.sensors.Distance;
import com.w2.api.engine.constants.RobotSensorId;
import com.w2.impl.engine.component.sensors.BatterySensor;
import com.w2.impl.engine.constants.RobotSensorIds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RobotSensorSnapshotTest {

    @Test
    public void snapshotIsReadBackBySensorId() throws Exception {
        // 2003 is the accelerometer, 3001 the front-right distance and 3006 the battery. "0xBB8"
        // is not a decimal key, so it is skipped.
        RobotSensorSnapshot snapshot = RobotSensorSnapshot.fromJson(new JSONObject(
                "{\"2003\":{\"x\":0.1,\"y\":-0.2,\"z\":0.9},\"3001\":{\"reflectance\":0.7},"
                        + "\"3006\":{\"chg\":1,\"level\":2,\"volt\":4.1},\"0xBB8\":{\"reflectance\":1},\"77\":{}}"));

        Accelerometer accelerometer = (Accelerometer) snapshot.getSensor(RobotSensorId.ACCELEROMETER);
        assertEquals(-0.2, accelerometer.getY(), 0);
        assertEquals(0.7, ((Distance) snapshot.getSensor(RobotSensorId.DISTANCE_FRONT_RIGHT_FACING)).getReflectance(), 0);
        // DISTANCE_SECONDARY resolves to the same entry as the front-right distance, so both ids
        // return one object.
        assertSame("the id shares its value", snapshot.getSensor(RobotSensorIds.DISTANCE_SECONDARY),
                snapshot.getSensor(RobotSensorId.DISTANCE_FRONT_RIGHT_FACING));
        assertTrue(snapshot.getSensor(RobotSensorIds.BATTERY) instanceof BatterySensor);
        assertNull("keys that are not decimal sensor ids are skipped", snapshot.getSensor(RobotSensorId.DISTANCE_FRONT_LEFT_FACING));
        assertNull(snapshot.getSensor(RobotSensorId.GYROSCOPE));
    }

    @Test
    public void historyKeepsTheNewestWithinItsLimit() throws Exception {
        LimitedSensorHistory history = new LimitedSensorHistory();
        history.setLimit(2);
        RobotSensorSnapshot[] snapshots = new RobotSensorSnapshot[3];
        for (int i = 0; i < 3; i++) {
            snapshots[i] = RobotSensorSnapshot.fromJson(new JSONObject("{\"3002\":{\"reflectance\":" + i + "}}"));
            history.addState(snapshots[i]);
            Thread.sleep(5);
        }
        // Setting the limit to 0 here leaves both kept snapshots in place, as the count below
        // shows.
        history.setLimit(0);

        assertEquals(2, history.getCount());
        assertSame(snapshots[2], history.getCurrentState());
        assertSame(snapshots[1], history.getPreviousState());
        // The 5 ms sleeps make the snapshot times differ, so the newest is measurably later than
        // the previous one.
        assertTrue(history.getCurrentState().millisSinceState(history.getPreviousState()) > 0);

        // After lowering the limit to 1, one more add leaves only that snapshot.
        history.setLimit(1);
        history.addState(snapshots[0]);
        assertEquals("a lowered limit drops the older states", 1, history.getCount());
        assertSame(snapshots[0], history.getCurrentState());
    }
}
