/*
 * Lazily creates and caches greenrobot EventBus instances: one bus per robot connection id, held
 * in a concurrent map, plus one shared system bus. Both getters check without a lock first, then
 * check again while holding the class lock. Concurrent first calls therefore end up with the same
 * bus. Every bus has event inheritance on, so a subscriber for a supertype also receives events of
 * its subtypes. No-subscriber messages and events are switched off on every bus.
 */
package com.w2.api.engine.events;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBusFactory {
    private static final Map<Integer, EventBus> robotBuses = new ConcurrentHashMap<Integer, EventBus>();
    private static volatile EventBus systemBus;

    public static final EventBus getRobotEventBus(int connectionId) {
        EventBus bus = robotBuses.get(connectionId);

        if (bus == null) {
            synchronized (EventBusFactory.class) {
                bus = robotBuses.get(connectionId);

                // This second lookup under the lock catches a bus that another thread created
                // between the first lookup and taking the lock.
                if (bus == null) {
                    bus = EventBus.builder().eventInheritance(true)
                            .logNoSubscriberMessages(false)
                            .sendNoSubscriberEvent(false)
                            .build();
                }
                robotBuses.put(connectionId, bus);
            }
        }

        return bus;
    }

    public static final EventBus getSystemBus() {
        if (systemBus == null) {
            synchronized (EventBusFactory.class) {
                if (systemBus == null) {
                    systemBus = EventBus.builder()
                            .eventInheritance(true)
                            .logSubscriberExceptions(true)
                            .logNoSubscriberMessages(false)
                            .sendNoSubscriberEvent(false)
                            .build();
                }
            }
        }

        return systemBus;
    }

}
