/*
 * Microphone sensor type that adds no members to Microphone; it is registered as the class for the
 * microphone sensor id.
 */
package com.w2.impl.engine.component.sensors;

import com.w2.api.engine.components.sensors.Microphone;

public class MicrophoneSensor extends Microphone {
}
