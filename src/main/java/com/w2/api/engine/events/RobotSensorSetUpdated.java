package com.w2.api.engine.events;

import com.w2.api.engine.operators.RobotSensorSet;
import com.w2.api.engine.robots.Robot;

/**
 * Event bus class for robot status updates.
 *
 * @see com.w2.api.engine.events.RobotEvent
 */
public class RobotSensorSetUpdated implements RobotEvent {

    /**
     * The sensor set reported with this update, held as given. Neither field is reassigned after
     * construction, so one event always describes one update.
     */
    private final RobotSensorSet robotSensorSet;
    private final Robot robot;

    /**
     * Constructor if robot is available.
     *
     * @param robot Current robot.
     * @param robotSensorSet Robot's sensor set.
     *
     * @see com.w2.api.engine.robots.Robot
     * @see com.w2.api.engine.operators.RobotSensorSet
     */
    public RobotSensorSetUpdated(Robot robot, RobotSensorSet robotSensorSet) {
        super();

        this.robotSensorSet = robotSensorSet;
        this.robot = robot;
    }

    @Override
    public Robot getRobot() {
        return robot;
    }

    public RobotSensorSet getRobotSensorSet() {
        return robotSensorSet;
    }
}
