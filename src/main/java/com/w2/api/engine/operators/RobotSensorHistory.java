package com.w2.api.engine.operators;

/**
 * RobotSensorsHistory store a list of Past state of W2's Sensors.
 */
public abstract class RobotSensorHistory
{
    /**
     * Sets the maximum number of sensor sets that this instance can store.
     * oldest frames gets automatically removed if maximum number is reached
     * @param newLimitedSize the new maximum size of the history.
     */
    public abstract void setLimit(int newLimitedSize);

    /** 
     * Returns the number of historical frames that are recorded.
     */
    public abstract int getCount();

    /**
     * returns a clone of the last read state of the W2's sensors
     */
    public abstract RobotSensorSet getCurrentState();

    /**
     * returns a clone of the previous read state of the W2's sensors
     */
    public abstract RobotSensorSet getPreviousState();


    /**
     * Returns a clone of the read W2's sensors state at the specified index.
     *
     * @param index Index of the past sensor state. 0 corresponding to the most recent.
     * @return a clone of the W2 state at the specified index, in the history, or null if index is > history size.
     */
    public abstract RobotSensorSet pastStateAtIndex(int index);
}
