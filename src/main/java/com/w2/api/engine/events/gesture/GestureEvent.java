/*
 * Per-robot gesture detector state: an identifier, a current phase, an information map that alert
 * handlers use as scratch storage between calls, and a bitmask choosing which phases count as
 * alerts. startListening stamps the start time and registers the event with the robot, and it does
 * so only once while active. stopListening clears the flag and timestamp and unregisters the
 * event.
 */
package com.w2.api.engine.events.gesture;

import com.w2.api.engine.events.RobotEvent;
import com.w2.api.engine.robots.Robot;
import com.w2.impl.engine.robots.RobotImpl;

import java.util.Date;
import java.util.HashMap;

/**
 * Event data for updated robot gesture.
 *
 * @see com.w2.api.engine.events.RobotEvent
 */
public class GestureEvent implements RobotEvent {

    private String identifier;
    private HashMap<String, Object> information;
    private EventPhase phase;
    private GestureAlertHandler shouldAlertHandler;
    private Date timestamp;
    private boolean active;
    private int eventPhaseMask;
    private Robot robot;

    public GestureEvent(String identifier, Robot robot, GestureAlertHandler shouldAlertHandler) {
        super();

        information = new HashMap<String, Object>();
        phase = EventPhase.IDLE;
        // By default only COMPLETED alerts: its ordinal is 3, so the mask is 1 << 3 = 8.
        eventPhaseMask = EventPhase.COMPLETED.getValue();

        this.identifier = identifier;
        this.robot = robot;
        this.shouldAlertHandler = shouldAlertHandler;
    }

    /**
     * Each phase owns one bit (1 << ordinal). For example, a mask of 8 | 16 = 24 accepts COMPLETED
     * and CANCELLED but not STARTED (2).
     */
    protected boolean isPhaseInMask(EventPhase phase) {
        return ((eventPhaseMask & phase.getValue()) != 0);
    }

    public int getEventPhaseMask() {
        return eventPhaseMask;
    }

    public String getIdentifier() {
        return identifier;
    }

    public HashMap<String, Object> getInformation() {
        return information;
    }

    public EventPhase getPhase() {
        return phase;
    }

    @Override
    public Robot getRobot() {
        return robot;
    }

    public GestureAlertHandler getShouldAlertHandler() {
        return shouldAlertHandler;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isActive() {
        return active;
    }

    public void setEventPhaseMask(int phaseMask) {
        eventPhaseMask = phaseMask;
    }

    public void setInformation(HashMap<String, Object> information) {
        this.information = information;
    }

    public void setPhase(EventPhase phase) {
        this.phase = phase;
    }

    public void setShouldAlertHandler(GestureAlertHandler shouldAlertHandler) {
        this.shouldAlertHandler = shouldAlertHandler;
    }

    public void startListening() {
        // This guard stops a repeated start from subscribing twice or resetting the timestamp. The
        // robot must be a RobotImpl because of the cast below.
        if (!active) {
            active = true;

            timestamp = new Date();

            ((RobotImpl) robot).subscribeEvent(this);
        }
    }

    public void stopListening() {
        active = false;

        timestamp = null;

        ((RobotImpl) robot).unsubscribeEvent(this);
    }

}
