/*
 * Abstract base for file-transfer events, which report their robot through the RobotEvent
 * interface.
 */
package com.w2.impl.engine.events.filetransfer;

import com.w2.api.engine.events.RobotEvent;
import com.w2.api.engine.robots.Robot;

public abstract class FileTransferEvent implements RobotEvent {
    private Robot robot;
    @Override
    public Robot getRobot() {
        return robot;
    }

}
