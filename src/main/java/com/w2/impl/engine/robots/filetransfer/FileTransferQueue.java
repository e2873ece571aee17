/*
 * Holds a robot's file transfers in a concurrent queue together with its connection. Constructing
 * it starts a FileTransferQueueWorker thread named after the robot and registered on that robot's
 * event bus.
 */
package com.w2.impl.engine.robots.filetransfer;

import com.w2.impl.engine.robots.RobotConnection;
import com.w2.impl.engine.robots.RobotImpl;

import java.util.concurrent.ConcurrentLinkedQueue;

public class FileTransferQueue {

    private final RobotImpl robot;
    private final RobotConnection robotConnection;
    private FileTransferQueueWorker queueWorker;
    private ConcurrentLinkedQueue<FileTransferStateMachine> transferQueue;

    public FileTransferQueue(RobotImpl robot, RobotConnection robotConnection) {
        this.robot = robot;
        this.robotConnection = robotConnection;
        this.transferQueue = new ConcurrentLinkedQueue<>();
        this.queueWorker = new FileTransferQueueWorker(this.robot.getRobotId(), this.robot.getRobotName());
    }
}
