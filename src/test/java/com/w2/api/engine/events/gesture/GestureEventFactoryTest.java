/*
 * Feeds hand-built sensor snapshots into one shared LimitedSensorHistory. After every reading it
 * asks the gesture's alert handler whether it fires, then checks the answer and the gesture's
 * phase or information. The accelerometer sits under 2003 and distances under 3000–3002, with the
 * front value written to both front sensors. Drop and slide depend on elapsed time, so those tests
 * sleep between readings.
 */
package com.w2.api.engine.events.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.w2.impl.engine.operators.LimitedSensorHistory;
import com.w2.impl.engine.operators.RobotSensorSnapshot;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureEventFactoryTest {
    /**
     * Not final, so a test can swap in an empty history when earlier readings would skew a
     * gesture.
     */
    private LimitedSensorHistory history = new LimitedSensorHistory();

    /** Adds a reading to the history and asks the gesture whether it alerts. */
    private boolean read(GestureEvent gesture, double x, double y, double z, double front, double back) throws Exception {
        history.addState(RobotSensorSnapshot.fromJson(new JSONObject()
                .put("2003", new JSONObject().put("x", x).put("y", y).put("z", z))
                .put("3000", new JSONObject().put("reflectance", front))
                .put("3001", new JSONObject().put("reflectance", front))
                .put("3002", new JSONObject().put("reflectance", back))));
        // The handler gets the whole history, not just the new reading, so readings left over from
        // earlier calls affect the answer.
        return gesture.getShouldAlertHandler().shouldAlert(gesture, history);
    }

    private boolean accel(GestureEvent gesture, double x, double y, double z) throws Exception {
        return read(gesture, x, y, z, 0, 0);
    }

    @Test
    public void dropAlertsOnceAfterAFallLongerThanItsWindow() throws Exception {
        GestureEvent drop = GestureEventFactory.gestureDrop(null);
        // A reading near zero on every axis starts a fall. A landing at 1 before the window passes
        // cancels it, and the next reading stays quiet.
        assertFalse(accel(drop, 0, 0, 1));
        assertFalse(accel(drop, 0.05, 0.05, 0.05));
        assertEquals(EventPhase.STARTED, drop.getPhase());
        assertFalse("a landing inside the window cancels", accel(drop, 0, 0, 1));
        assertEquals(EventPhase.CANCELLED, drop.getPhase());
        assertFalse(accel(drop, 0, 0, 1));

        // This time the low reading is held across a 160 ms pause, so the fall becomes
        // ESTABLISHED. The landing after it alerts exactly once, then the gesture is idle again.
        assertFalse(accel(drop, 0, 0, 0.05));
        Thread.sleep(160);
        assertFalse(accel(drop, 0, 0, 0.05));
        assertEquals(EventPhase.ESTABLISHED, drop.getPhase());
        assertTrue(accel(drop, 0, 0, 1));
        assertFalse("back to idle", accel(drop, 0, 0, 1));
    }

    @Test
    public void slideAlertsWhenTheAxisSwingsBack() throws Exception {
        // An unaccepted axis name yields null instead of a gesture. "Z" with false gives the "-"
        // direction identifier.
        assertNull(GestureEventFactory.gestureSlideAlongAxis("w", true, null));
        GestureEvent slide = GestureEventFactory.gestureSlideAlongAxis("Z", false, null);
        assertEquals("gestureSlide -", slide.getIdentifier());
        // z below 1 starts the slide. After the pause, a reading of 1 does not alert, but swinging
        // past it to 1.5 does.
        assertFalse(accel(slide, 0, 0, 0.5));
        assertEquals(EventPhase.STARTED, slide.getPhase());
        Thread.sleep(160);
        assertFalse(accel(slide, 0, 0, 1));
        assertTrue(accel(slide, 0, 0, 1.5));
    }

    @Test
    public void pitchAndRollAlertOnEachTiltedReading() throws Exception {
        GestureEvent tilt = GestureEventFactory.orientationPitchAndRoll(null);
        // x at -0.85 counts as pitch Forward and y at 0.9 as roll Right, and each tilted reading
        // alerts on its own. 0.79 on x with -0.79 on y does not alert.
        assertTrue(accel(tilt, -0.85, 0, 0.5));
        assertEquals("Forward", tilt.getInformation().get("Pitch"));
        assertEquals("None", tilt.getInformation().get("Roll"));
        assertTrue(accel(tilt, 0.5, 0.9, 0));
        assertEquals("None", tilt.getInformation().get("Pitch"));
        assertEquals("Right", tilt.getInformation().get("Roll"));
        assertFalse(accel(tilt, 0.79, -0.79, 0));
    }

    @Test
    public void shakeAlertsWhenTheWindowAveragesOverItsThreshold() throws Exception {
        GestureEvent shake = GestureEventFactory.orientationShake(null);
        // After eight quiet readings, one hard reading leaves the window's average low, so there
        // is no alert.
        for (int i = 0; i < 8; i++) {
            assertFalse(accel(shake, 0, 0, 1));
        }
        assertFalse("one hard reading among quiet ones is no shake", accel(shake, 2, 2, 2));

        GestureEvent shaking = GestureEventFactory.orientationShake(null);
        // A fresh history keeps the quiet readings from the first gesture out of this average.
        history = new LimitedSensorHistory();
        for (int i = 0; i < 8; i++) {
            // Eight strong readings are not yet enough. The ninth alerts, and the tenth does not,
            // because the gesture fires once per shake.
            assertFalse("too few readings", accel(shaking, 1.5, 1, 1));
        }
        assertTrue(accel(shaking, 1.5, 1, 1));
        assertFalse("alerts once while the shaking lasts", accel(shaking, 1.5, 1, 1));
    }

    @Test
    public void objectsAreDetectedAboveTheThreshold() throws Exception {
        // A threshold of zero or below yields null. Detection is strictly above the threshold, so
        // 0.5 does not alert while 0.6 and 0.51 do. The sensor the gesture does not watch is
        // ignored.
        assertNull(GestureEventFactory.detectObjectFront(0, null));
        GestureEvent front = GestureEventFactory.detectObjectFront(0.5, null);
        assertFalse(read(front, 0, 0, 1, 0.5, 0.9));
        assertTrue(read(front, 0, 0, 1, 0.6, 0));

        assertNull(GestureEventFactory.detectObjectBack(-1, null));
        GestureEvent back = GestureEventFactory.detectObjectBack(0.5, null);
        assertFalse(read(back, 0, 0, 1, 0.9, 0.5));
        assertTrue(read(back, 0, 0, 1, 0, 0.51));
    }
}
