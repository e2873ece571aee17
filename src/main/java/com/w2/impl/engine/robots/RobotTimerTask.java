/*
 * TimerTask that, when its timer fires, calls requestGattDisconnect on the robot it was built
 * with.
 */
package com.w2.impl.engine.robots;

import java.util.TimerTask;

class RobotTimerTask extends TimerTask {

    private RobotImpl robot;

    public RobotTimerTask(final RobotImpl robot)
    {
        this.robot = robot;
    }

    @Override
    public void run() {
        robot.requestGattDisconnect();
    }
}
