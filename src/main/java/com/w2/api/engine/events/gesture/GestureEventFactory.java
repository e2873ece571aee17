package com.w2.api.engine.events.gesture;

import com.w2.api.engine.components.sensors.Accelerometer;
import com.w2.api.engine.components.sensors.Distance;
import com.w2.api.engine.constants.RobotSensorId;
import com.w2.api.engine.operators.RobotSensorHistory;
import com.w2.api.engine.operators.RobotSensorSet;
import com.w2.api.engine.robots.Robot;

/**
 * Factory for creating predefined gesture event object.
 *
 * <ul>
 * <li>DetectObjectBack: {@link #detectObjectBack}</li>
 * <li>DetectObjectFront: {@link #detectObjectFront}</li>
 * <li>MoveToDistance: {@link #moveToDistance}</li>
 * <li>OrientationPitchAndRoll: {@link #orientationPitchAndRoll}</li>
 * <li>OrientationShake: {@link #orientationShake}</li>
 * <li>GestureDrop: {@link #gestureDrop}</li>
 * <li>GestureSlide: {@link #gestureSlideAlongAxis}</li>
 * </ul>
 *
 * @see com.w2.api.engine.events.gesture.GestureEvent
 */
public class GestureEventFactory {

    /**
     * The string “x”.
     */
    static public final String WW_SENSOR_VALUE_AXIS_X = "x";
    /**
     * The string “y”.
     */
    static public final String WW_SENSOR_VALUE_AXIS_Y = "y";
    /**
     * The string “z”.
     */
    static public final String WW_SENSOR_VALUE_AXIS_Z = "z";

    static public final String PITCH_ROLL_GESTURE_EVENT = "OrientationPitchAndRoll";
    static public final String DROP_GESTURE_EVENT = "gestureDrop";
    static public final String SLIDE_ALONG_AXIS_GESTRUE_EVENT = "gestureSlide";
    static public final String SHAKE_GESTURE_EVENT = "OrientationShake";
    static public final String OBJECT_BACK_GESTURE_EVENT = "DetectObjectBack";
    static public final String OBJECT_IN_FRONT_GESTURE_EVENT = "DetectObjectFront";
    static public final String MOVE_TO_DISTANCE_GESTURE_EVENT = "MoveToDistance";

    /**
     * Predefined gesture, drop gesture.
     *
     * @param robot Current robot to be bound for gesture generation.
     * @return drop gesture object.
     */
    public static GestureEvent gestureDrop(Robot robot) { // Accelerometer: Free fall
        // Free-fall detector: a near-zero total acceleration starts it, and a reading back above
        // 0.8 completes it. It returns true only on a phase change into a phase in the event's
        // mask.
        GestureEvent drop = new GestureEvent(DROP_GESTURE_EVENT, robot, new GestureAlertHandler() {

            @Override
            public boolean shouldAlert(GestureEvent event, RobotSensorHistory history) {
                boolean matches = false;
                double resultantForce;
                double deltaTime;
                double currentTime;

                RobotSensorSet sensorSet = history.getCurrentState();
                if (sensorSet == null) {
                    return false;
                }

                /* get current values */
                Accelerometer accelerometer = (Accelerometer) sensorSet.getSensor(RobotSensorId.ACCELEROMETER);
                assert (accelerometer != null);
                // Magnitude of the acceleration vector, e.g. (0.05, 0.05, 0.05) gives about 0.087,
                // which is under the 0.1 start threshold.
                resultantForce =
                        Math.sqrt(
                                accelerometer.getX() * accelerometer.getX() + accelerometer.getY() * accelerometer.getY()
                                        + accelerometer.getZ() * accelerometer.getZ());

                /* time elapsed */
                EventPhase evPhase = event.getPhase();

                // Seconds with a fractional part, e.g. 1500 ms becomes 1.5, to match the stored
                // last_transition_time.
                currentTime = (System.currentTimeMillis() / 1000.0);
                // The key is absent on first use, so the time since the last transition then
                // counts as zero.
                Double secs = (Double) event.getInformation().get("last_transition_time");
                if (secs != null) {
                    deltaTime = currentTime - secs;
                } else {
                    deltaTime = 0.0;
                }

                EventPhase nextPhase = null;

                switch (evPhase) {
                    case IDLE: {

						/* < 0.1g => STARTED */
                        if (resultantForce < 0.1) {
                            nextPhase = EventPhase.STARTED;
                        } else {
                            nextPhase = evPhase;
                        }
                    }
                    break;

                    case STARTED: {

                        // Time is checked first. Once 0.14 s pass since STARTED, the phase becomes
                        // ESTABLISHED whatever the force, so cancellation is only possible inside
                        // that window.
                        if (deltaTime > 0.14) {
                            nextPhase = EventPhase.ESTABLISHED;
                        } else if (resultantForce > 0.8) /* > 0.8g => CANCELLED */ {
                            nextPhase = EventPhase.CANCELLED;
                        } else {
                            nextPhase = evPhase;
                        }
                    }
                    break;

                    case ESTABLISHED: {
						/* > 0.8g => COMPLETED */
                        if (resultantForce > 0.8) {
                            nextPhase = EventPhase.COMPLETED;
                        } else {
                            nextPhase = evPhase;
                        }
                    }
                    break;

                    // Terminal phases reset to IDLE on the next sample. That reset is itself a
                    // phase change, but it alerts only if IDLE is in the mask.
                    case COMPLETED: {
                        nextPhase = EventPhase.IDLE;
                    }
                    break;

                    case CANCELLED: {
                        nextPhase = EventPhase.IDLE;
                    }
                    break;

                    default:
                        assert (false);
                        nextPhase = evPhase;
                        break;
                }

						/* new positions */
                boolean eventPhaseChange = (nextPhase != evPhase);
                if (eventPhaseChange) {
                    event.setPhase(nextPhase);

                    // Stored as Double because the lookup above casts to Double. Any other type
                    // under this key would throw ClassCastException.
                    event.getInformation().put("last_transition_time", new Double(currentTime));
                }

                matches = eventPhaseChange && event.isPhaseInMask(nextPhase);

                return matches;
            }
        });

        return drop;
    }

    /**
     * Predefined gesture, slide gesture.
     *
     * @param axis    Slide gesture direction along axis (Accelerometer).
     * @param dirPlus True if gesture is in the positive direction of axis. False if gesture is in the negative direction of axis.
     * @param robot   Current robot to be bound for gesture generation.
     * @return slide gesture object, or null for an unknown axis.
     */
    public static GestureEvent gestureSlideAlongAxis(final String axis, final boolean dirPlus,
                                                        Robot robot) { // Accelerometer: Slide
        // The name carries the direction, e.g. "gestureSlide +" or "gestureSlide -".
        String name = (SLIDE_ALONG_AXIS_GESTRUE_EVENT + ((dirPlus) ? " +" : " -"));

        double valueInitial;        // Baseline reading of the chosen axis

        // The axis is matched case-insensitively, and any other string yields null instead of an
        // event. Z is measured from 1.0, X and Y from 0.0.
        if (axis.equalsIgnoreCase(WW_SENSOR_VALUE_AXIS_X)) {
            valueInitial = 0.0;
        } else if (axis.equalsIgnoreCase(WW_SENSOR_VALUE_AXIS_Y)) {
            valueInitial = 0.0;
        } else if (axis.equalsIgnoreCase(WW_SENSOR_VALUE_AXIS_Z)) {
            valueInitial = 1.0;
        } else {
            return null;
        }

        final double valueOrigin = valueInitial;
        final double valueDir = (dirPlus) ? +1.0 : -1.0;

        GestureEvent slideAlong = new GestureEvent(name, robot, new GestureAlertHandler() {

            @Override
            public boolean shouldAlert(GestureEvent event, RobotSensorHistory history) {
                boolean matches = false;
                double resultantForce = 0.0;
                double deltaTime;
                double currentTime;

                RobotSensorSet sensorSet = history.getCurrentState();
                if (sensorSet == null) {
                    return false;
                }
                /* get current values */
                Accelerometer accelerometer = (Accelerometer) sensorSet.getSensor(RobotSensorId.ACCELEROMETER);
                // Unlike the drop gesture, a missing accelerometer simply yields no alert.
                if (accelerometer == null) {
                    return false;
                }
                // The axis is tested again on each call. The factory already returned null for any
                // other value, so one branch always matches.
                if (axis.equalsIgnoreCase(WW_SENSOR_VALUE_AXIS_X)) {
                    resultantForce = accelerometer.getX();
                } else if (axis.equalsIgnoreCase(WW_SENSOR_VALUE_AXIS_Y)) {
                    resultantForce = accelerometer.getY();
                } else if (axis.equalsIgnoreCase(WW_SENSOR_VALUE_AXIS_Z)) {
                    resultantForce = accelerometer.getZ();
                }

                // Relative to origin and direction
                resultantForce = (resultantForce - valueOrigin) * valueDir;

						/* time elapsed */
                EventPhase currentPhase = event.getPhase();

                currentTime = (System.currentTimeMillis() / 1000.0);
                Double secs = (Double) event.getInformation().get("last_transition_time");

                if (secs != null) {
                    deltaTime = currentTime - secs;
                } else {
                    deltaTime = 0.0;
                }

                EventPhase nextPhase;
                switch (currentPhase) {
                    case IDLE: {

							/* > 0.3g => STARTED */
                        if (resultantForce > 0.3) {
                            nextPhase = EventPhase.STARTED;
                        } else {
                            nextPhase = currentPhase;
                        }
                    }
                    break;

                    case STARTED: {

                        // As in the drop gesture, the time test wins: 0.14 s after STARTED the
                        // phase is ESTABLISHED even if the reading has already reversed.
                        if (deltaTime > 0.14) {
                            nextPhase = EventPhase.ESTABLISHED;
                        } else if (resultantForce < -0.3) /* < -0.3g => CANCELLED */ {
                            nextPhase = EventPhase.CANCELLED;
                        } else {
                            nextPhase = currentPhase;
                        }
                    }
                    break;

                    case ESTABLISHED: {
						/* < -0.3g => COMPLETED */
                        if (resultantForce < -0.3) {
                            nextPhase = EventPhase.COMPLETED;
                        } else if (deltaTime > 0.70) {
                            nextPhase = EventPhase.CANCELLED;
                        } else {
                            nextPhase = currentPhase;
                        }
                    }
                    break;

                    case COMPLETED: {
                        nextPhase = EventPhase.IDLE;
                    }
                    break;

                    case CANCELLED: {
                        nextPhase = EventPhase.IDLE;
                    }
                    break;

                    default:
                        nextPhase = currentPhase;
                        break;
                }

						/* new positions */
                boolean eventPhaseChange = (nextPhase != currentPhase);
                if (eventPhaseChange) {
                    event.setPhase(nextPhase);

                    // Autoboxed to Double, which the cast earlier in this handler expects.
                    event.getInformation().put("last_transition_time", currentTime);
                }

                matches = eventPhaseChange && event.isPhaseInMask(nextPhase);

                return matches;
            }
        });

        return slideAlong;
    }

    /**
     * Predefined gesture, move to distance gesture. It never alerts.
     *
     * @param theta Expected distance between person and the robot.
     * @param robot Current robot to be bound for gesture generation.
     * @return move to distance gesture object.
     */
    public static GestureEvent moveToDistance(double theta, Robot robot) { // "NearFar": Compare DistanceEvent history
        // The name includes theta, e.g. 0.5 gives "MoveToDistance_0.5". The handler always returns
        // false, so theta has no other effect.
        GestureEvent moveToDist = new GestureEvent((MOVE_TO_DISTANCE_GESTURE_EVENT + "_" + theta), robot,
                new GestureAlertHandler() {

                    @Override
                    public boolean shouldAlert(GestureEvent event, RobotSensorHistory history) {
                        return false;
                    }
                });

        return moveToDist;
    }

    /**
     * Predefined gesture, pitch and roll gesture.
     *
     * @param robot Current robot to be bound for gesture generation.
     * @return pitch and roll gesture object.
     */
    public static GestureEvent orientationPitchAndRoll(Robot robot) { // Accelerometer: Orientation
        // Unlike the phase-based gestures, this alerts on every sample while tilted, ignores the
        // phase mask, and rewrites both Pitch and Roll each time.
        GestureEvent tilt = new GestureEvent(PITCH_ROLL_GESTURE_EVENT, robot, new GestureAlertHandler() {
            @Override
            public boolean shouldAlert(GestureEvent event, RobotSensorHistory history) {
                /* get current values */
                final double GravitationalTiltAccelMinimum = 0.80; // Minimum X/Y reading counted as a tilt

                RobotSensorSet sensorSet = history.getCurrentState();
                if (sensorSet == null) {
                    return false;
                }

                Accelerometer accelerometer = (Accelerometer) sensorSet.getSensor(RobotSensorId.ACCELEROMETER);
                assert (accelerometer != null);

                if (accelerometer == null) {
                    return false;
                }

                boolean matches = false;
                double absX;
                double absY;

                absX = Math.abs(accelerometer.getX());
                absY = Math.abs(accelerometer.getY());

                // Negative X reads as Forward and positive as Backward, e.g. -0.85 gives Forward.
                // A magnitude under 0.80, including exactly 0, gives None.
                if ((accelerometer.getX() < 0.00) && (absX >= GravitationalTiltAccelMinimum)) {
                    event.getInformation().put("Pitch", "Forward");
                    matches = true;
                } else if ((accelerometer.getX() > 0.00) && (absX >= GravitationalTiltAccelMinimum)) {
                    event.getInformation().put("Pitch", "Backward");
                    matches = true;
                } else {
                    event.getInformation().put("Pitch", "None");
                }

                // Y follows the same rule: -0.9 gives Left, 0.9 gives Right, 0.5 gives None. A
                // tilt on either axis alone is enough to match.
                if ((accelerometer.getY() < 0.00) && (absY >= GravitationalTiltAccelMinimum)) {
                    event.getInformation().put("Roll", "Left");
                    matches = true;
                } else if ((accelerometer.getY() > 0.00) && (absY >= GravitationalTiltAccelMinimum)) {
                    event.getInformation().put("Roll", "Right");
                    matches = true;
                } else {
                    event.getInformation().put("Roll", "None");
                }

                return matches;
            }
        });

        return tilt;
    }

    /**
     * Predefined gesture, shake gesture.
     *
     * @param robot Current robot to be bound for gesture generation.
     * @return shake gesture object.
     */
    public static GestureEvent orientationShake(Robot robot) { // Accelerometer: Shake

        // Window in milliseconds, compared with millisSinceState below.
        final double SAMPLE_TIME_WINDOW = 800;
        final double SHAKE_ACCEL_THRESHOLD = 2.0;
        final int MIN_SAMPLE_COUNT = 8;

        GestureEvent shake = new GestureEvent(SHAKE_GESTURE_EVENT, robot, new GestureAlertHandler() {
            @Override
            public boolean shouldAlert(GestureEvent event, RobotSensorHistory history) {
				/* get current values */

                boolean matches = false;
                boolean wasShaking;
                boolean nowShaking = false;

                Accelerometer accel = null;
                // Relies on the seed put in after construction. Without it, this unboxing throws
                // NullPointerException.
                wasShaking = ((Boolean) event.getInformation().get("WasShakingLastTime"))
                        .booleanValue();

                if (history.getCount() > 0) {
                    RobotSensorSet currentState = history.getCurrentState();
                    if (currentState == null) {
                        return false;
                    }

				/* Count the samples inside the time window */
                    double accelSum = 0.0;
                    int sampleCount;
                    // Counts samples from index 0 while each is within 800 ms of the current
                    // state, stopping at the first older one.
                    for (sampleCount = 0; sampleCount < history.getCount()
                            && currentState.millisSinceState(history.pastStateAtIndex(sampleCount)) <= SAMPLE_TIME_WINDOW;
                            sampleCount++) {
                        accel = (Accelerometer) history.pastStateAtIndex(sampleCount).getSensor(RobotSensorId.ACCELEROMETER);
                        assert (accel != null);
                        if (accel != null) {
                            accelSum += Math.abs(accel.getX()) + Math.abs(accel.getY())
                                    + Math.abs(accel.getZ());
                        }
                    }
                    // At least 9 samples in the window are needed. Example: 9 samples summing 20
                    // give 20 / 8 = 2.5, which is over 2.0, so the robot counts as shaking.
                    if (sampleCount > MIN_SAMPLE_COUNT) {
                        if (accelSum / (sampleCount - 1) > SHAKE_ACCEL_THRESHOLD) {
                            nowShaking = true;
                        }
                    }
                }
                event.getInformation().put("WasShakingLastTime", new Boolean(nowShaking));
                // Alerts only when shaking begins. Continued shaking stays silent until a
                // non-shaking call clears the flag, and an empty history also clears it.
                matches = !wasShaking && nowShaking;

                return matches;
            }
        });

		/* input variable for shake info */
        shake.getInformation().put("WasShakingLastTime", new Boolean(false));

        return shake;
    }

    /**
     * Predefined gesture, object behind the robot.
     *
     * @param threshold Reflectance above which an object is detected.
     * @param robot     Current robot to be bound for gesture generation.
     * @return object back gesture object, or null if the threshold is not positive.
     */
    public static GestureEvent detectObjectBack(final double threshold, Robot robot) { // "ObjectBackDistance": DistanceEvent 'reflectance'
        // A non-positive threshold returns null, so callers must check the result.
        if (threshold > 0.0) {
            final GestureEvent gesture = new GestureEvent(OBJECT_BACK_GESTURE_EVENT, robot, new GestureAlertHandler() {

                @Override
                public boolean shouldAlert(GestureEvent event, RobotSensorHistory history) {
                    RobotSensorSet sensorSet = history.getCurrentState();
                    if (sensorSet == null) {
                        return false;
                    }

                    Distance distance = (Distance) sensorSet.getSensor(RobotSensorId.DISTANCE_BACK);

                    // The test is strictly greater, so a reflectance equal to the threshold does
                    // not alert. A missing back sensor never alerts.
                    return distance != null && distance.getReflectance() > threshold;
                }
            });
            return gesture;
        }
        return null;
    }

    /**
     * Predefined gesture, object in front of the robot.
     *
     * @param threshold Reflectance above which an object is detected.
     * @param robot     Current robot to be bound for gesture generation.
     * @return object in front gesture object, or null if the threshold is not positive.
     */
    public static GestureEvent detectObjectFront(final double threshold, Robot robot) { // "ObjectFrontDistance": DistanceEvent 'reflectance'
        // A non-positive threshold returns null, so callers must check the result.
        if (threshold > 0.0) {
            final GestureEvent gesture = new GestureEvent(OBJECT_IN_FRONT_GESTURE_EVENT, robot, new GestureAlertHandler() {

                @Override
                public boolean shouldAlert(GestureEvent event, RobotSensorHistory history) {
                    RobotSensorSet sensorSet = history.getCurrentState();
                    if (sensorSet == null) {
                        return false;
                    }

                    /* get current values */
                    Distance distanceEventLeft = (Distance) sensorSet.getSensor(RobotSensorId.DISTANCE_FRONT_LEFT_FACING);
                    Distance distanceEventRight = (Distance) sensorSet.getSensor(RobotSensorId.DISTANCE_FRONT_RIGHT_FACING);
                    if (distanceEventLeft == null || distanceEventRight == null) {
                        return false;
                    }

                    double reflLeft = distanceEventLeft.getReflectance();
                    double reflRight = distanceEventRight.getReflectance();

                    // Both front sensors must exceed the threshold. One sensor alone, or either
                    // one missing, gives no alert.
                    return (reflLeft > threshold) && (reflRight > threshold);
                }
            });
            return gesture;
        }
        return null;
    }

}
