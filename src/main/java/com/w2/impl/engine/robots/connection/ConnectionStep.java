/*
 * Adds named connection states as RobotConnectionState subclasses: six shared constants for
 * clearing the service cache, requesting and awaiting service discovery, processing services,
 * resetting and auto-connecting. The public constructor allows further steps.
 */
package com.w2.impl.engine.robots.connection;

import com.w2.api.engine.robots.connection.RobotConnectionState;

public class ConnectionStep extends RobotConnectionState {
    public static final ConnectionStep CLEAR_SERVICE_CACHE = new ConnectionStep("ClearServiceCache");
    public static final ConnectionStep REQUESTING_SERVICE_DISCOVERY = new ConnectionStep("RequestingServiceDiscovery");
    public static final ConnectionStep AWAITING_SERVICE_DISCOVERY = new ConnectionStep("AwaitingServiceDiscovery");
    public static final ConnectionStep PROCESSING_SERVICES = new ConnectionStep("ProcessingServices");
    public static final ConnectionStep RESET_CONNECTION = new ConnectionStep("ResetConnection");
    public static final ConnectionStep AUTO_CONNECT = new ConnectionStep("AutoConnect");

    public ConnectionStep(String name) {
        super(name);
    }
}
