/*
 * Distance sensor type that adds nothing to Distance; three distance sensor ids use it as their
 * class.
 */
package com.w2.impl.engine.component.sensors;

import com.w2.api.engine.components.sensors.Distance;

public class DistanceSensor extends Distance {
}
