/*
 * Abstract event that carries the robot and the command-set sequence whose activity it reports.
 * Both are set at construction and only read afterward; getRobot satisfies the robot-event
 * interface.
 */
package com.w2.api.engine.events;

import com.w2.api.engine.operators.CommandSetSequence;
import com.w2.api.engine.robots.Robot;

/**
 * Event Bus class for Sequence Activity Feedback.
 *
 * @see com.w2.api.engine.events.RobotEvent
 */

public abstract class RobotCommandSetSequenceActivity implements RobotEvent {

    private final Robot robot;
    private final CommandSetSequence sequence;

    public RobotCommandSetSequenceActivity(Robot robot, CommandSetSequence sequence) {
        super();
        this.robot = robot;
        this.sequence = sequence;
    }

    @Override
    public Robot getRobot() {
        return robot;
    }

    public CommandSetSequence getSequence() {
        return sequence;
    }

}
