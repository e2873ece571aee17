package com.w2.api.engine.robots;

import java.util.List;

/**
 * Finds robots by scanning and keeps the robots found. Get it from RobotManagerFactory.
 * Each robot found is announced by a RobotScannedEvent on the system bus.
 */
public abstract class RobotManager
{
    /** Starts scanning for robots. */
    public abstract void startScan();

    /** Stops scanning for robots. */
    public abstract void stopScan();

    /** Returns the robots found so far. */
    public abstract List<Robot> getRobots();

    /** Returns the robot with the given id, or null if none was found. */
    public abstract Robot getRobot(int robotId);
}
