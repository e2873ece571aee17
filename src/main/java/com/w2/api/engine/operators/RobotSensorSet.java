package com.w2.api.engine.operators;

import com.w2.api.engine.components.RobotSensor;
import com.w2.api.engine.constants.RobotSensorId;

import java.util.Date;

/**
 * The state of a robot's sensors at one moment.
 */
public abstract class RobotSensorSet
{
    /** Returns the reading of the given sensor, or null if this set has none. */
    public abstract RobotSensor getSensor(RobotSensorId sensorId);

    /** Returns when this set was read. */
    public abstract Date getTimestamp();

    /** Returns the milliseconds from the other set to this one, positive when this one is newer. */
    public abstract long millisSinceState(RobotSensorSet other);
}
