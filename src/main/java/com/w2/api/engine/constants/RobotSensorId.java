/*
 * Lists the robot's sensor ids, each with the class used to read its JSON or null when the sensor
 * is not read. A sensor's JSON key is its value in decimal, for example ACCELEROMETER, 0x7D3, is
 * "2003".
 */
package com.w2.api.engine.constants;

import com.w2.api.engine.components.sensors.Accelerometer;
import com.w2.impl.engine.component.sensors.DistanceSensor;

/**
 * Identifies a robot sensor and the class that reads it. In JSON, a sensor's key is its value in
 * decimal. Sensors without a class are known but not read.
 */
public class RobotSensorId {
    /**
     * SENSOR_UNKNOWN has value 0 and no reader class.
     */
    public static final RobotSensorId SENSOR_UNKNOWN = new RobotSensorId(0, null);
    public static final RobotSensorId BUTTON_MAIN = new RobotSensorId(0x3E8, null);
    public static final RobotSensorId BUTTON_1 = new RobotSensorId(0x3E9, null);
    public static final RobotSensorId BUTTON_2 = new RobotSensorId(0x3EA, null);
    public static final RobotSensorId BUTTON_3 = new RobotSensorId(0x3EB, null);
    public static final RobotSensorId HEAD_POSITION_PAN = new RobotSensorId(0x7D0, null);
    public static final RobotSensorId HEAD_POSITION_TILT = new RobotSensorId(0x7D1, null);
    public static final RobotSensorId ACCELEROMETER = new RobotSensorId(0x7D3, Accelerometer.class);
    public static final RobotSensorId GYROSCOPE = new RobotSensorId(0x7D4, null);
    /**
     * The three distance sensors share DistanceSensor, so keys "3000", "3001" and "3002" are all
     * read by the same class.
     */
    public static final RobotSensorId DISTANCE_FRONT_LEFT_FACING = new RobotSensorId(0xBB8, DistanceSensor.class);
    public static final RobotSensorId DISTANCE_FRONT_RIGHT_FACING = new RobotSensorId(0xBB9, DistanceSensor.class);
    public static final RobotSensorId DISTANCE_BACK = new RobotSensorId(0xBBA, DistanceSensor.class);
    public static final RobotSensorId ENCODER_LEFT_WHEEL = new RobotSensorId(0xBBB, null);
    public static final RobotSensorId ENCODER_RIGHT_WHEEL = new RobotSensorId(0xBBC, null);

    /**
     * Public and without a getter, unlike sensorClass; callers read the value directly.
     */
    public final int value;
    private final Class<?> sensorClass;

    public RobotSensorId(int value, Class<?> sensorClass) {
        this.value = value;
        this.sensorClass = sensorClass;
    }

    /**
     * Null means the sensor is known but has no reader, so callers must check before using the
     * class.
     */
    public Class<?> getSensorClass() {
        return sensorClass;
    }
}
