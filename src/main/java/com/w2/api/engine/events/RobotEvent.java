package com.w2.api.engine.events;

import com.w2.api.engine.robots.Robot;

/**
 * An event about one robot, posted on an EventBus.
 */
public interface RobotEvent {
    /**
     * RobotManagerImpl builds its RobotScannedEvent from the newly made RobotImpl.
     */
    Robot getRobot();
}
