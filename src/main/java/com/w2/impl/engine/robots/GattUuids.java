/*
 * Holds the standard client characteristic configuration descriptor UUID that GattUtil uses to
 * enable notifications.
 */
package com.w2.impl.engine.robots;

import java.util.UUID;

public class GattUuids {

    public static final UUID CLIENT_CONFIG_UUID = new UUID(0x0000290200001000L, 0x800000805f9b34fbL);

}
