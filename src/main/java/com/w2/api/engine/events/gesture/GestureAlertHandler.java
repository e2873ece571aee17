package com.w2.api.engine.events.gesture;

import com.w2.api.engine.operators.RobotSensorHistory;

/**
 * Decides, on each sensor update, whether a gesture event is to be posted.
 */
public interface GestureAlertHandler {
    /**
     * RobotImpl calls this after each new sensor set; true posts the event.
     */
    boolean shouldAlert(GestureEvent event, RobotSensorHistory history);
}
