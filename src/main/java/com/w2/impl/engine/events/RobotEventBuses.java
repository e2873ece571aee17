package com.w2.impl.engine.events;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This utility class is responsible for managing a collection of {@link EventBus}es by Robot id.
 */
public class RobotEventBuses {

    /**
     * A map containing references to {@link EventBus}es that is keyed by robot id.
     */
    private static final Map<Integer, EventBus> buses = new ConcurrentHashMap<>();

    /**
     * This method is used to lookup an {@link EventBus} for a given robot id.
     * @param robotId The id of the robot the {@link EventBus} is associated with,
     * @return The {@link EventBus} for the robot id. The bus will be created on first lookup if one doesn't already exist.
     */
    public static final EventBus getEventBus(int robotId) {
        // Lock-free fast path: once a bus exists for this id, callers never enter the synchronized
        // block.
        EventBus result = buses.get(robotId);

        if (result == null) {
            synchronized (RobotEventBuses.class) {
                // Re-read under the lock so two threads racing on a new id end up sharing one bus
                // instead of each building their own.
                result = buses.get(robotId);

                if (result == null) {
                    result = EventBus.builder()
                            .eventInheritance(true)
                            .logNoSubscriberMessages(false)
                            .sendNoSubscriberEvent(false)
                            .build();
                }

                // Runs whether the bus was just built or found on the re-read, so an existing
                // entry is overwritten with the same instance.
                buses.put(robotId, result);
            }
        }

        return result;
    }
}
