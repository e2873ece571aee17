package com.w2.api.engine.events;

/**
 * An event about a robot's device, such as its discovery by a scan.
 */
public interface RobotDeviceEvent extends RobotEvent {
}
