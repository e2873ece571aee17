package com.w2.api.engine.events;

import com.w2.api.engine.robots.Robot;

/**
 * Event bus class for Sensor scan feedback.
 *
 * @see com.w2.api.engine.events.RobotEvent
 */
public class RobotScannedEvent implements RobotDeviceEvent {

    private final Robot robot;

    /**
     * Carries only the scanned robot, fixed at construction.
     */
    public RobotScannedEvent(Robot robot) {
        super();

        this.robot = robot;
    }

    @Override
    public Robot getRobot() {
        return robot;
    }
}
