package com.w2.impl.engine.operators;

import com.w2.api.engine.operators.RobotSensorHistory;
import com.w2.api.engine.operators.RobotSensorSet;

import java.util.LinkedList;
import java.util.List;

/**
 * Newest-first sensor history capped at limit entries, 900 by default.
 */
public class LimitedSensorHistory extends RobotSensorHistory
{
    private final int DEFAULT_LIMIT = 900; //Allows the user to store up to 900 snapshots
    public int limit = DEFAULT_LIMIT; //The amount of snapshots the history stores

    private List<RobotSensorSet> states;

    public LimitedSensorHistory() {
        this.states = new LinkedList<>();
    }

    public void addState(RobotSensorSet state) {
        // remove oldest sensor sets while the limit, or more after it was lowered, is stored
        while (!states.isEmpty() && states.size() >= limit) {
            // The oldest entry sits at the end because new ones go in at index 0.
            states.remove(states.size()-1);
        }
        // add the sensor set at index 0, so the most recent sensor set is always at index 0
        states.add(0, state);
    }

    @Override
    public int getCount() {
        return states.size();
    }

    @Override
    public RobotSensorSet getCurrentState() {
        // Throws IndexOutOfBoundsException while the history is empty.
        return states.get(0);
    }

    @Override
    public RobotSensorSet getPreviousState() {
        // Needs at least two stored states, otherwise throws.
        return states.get(1);
    }

    @Override
    public RobotSensorSet pastStateAtIndex(int i) {
        // Index 0 is the newest state; LinkedList lookup walks the list, so cost grows with i.
        return states.get(i);
    }

    @Override
    public void setLimit(int amount){
        //We do not allow users to turn off logging
        if(amount != 0){
            this.limit = amount;
        }
    }
}
