/*
 * Sensor id registry pairing numeric ids with the sensor classes that parse their JSON, plus a
 * lookup that scans a fixed list for the id whose decimal value matches a string. Three distance
 * ids share DistanceSensor.
 */
package com.w2.impl.engine.constants;

import com.w2.api.engine.constants.RobotSensorId;
import com.w2.impl.engine.component.sensors.BatterySensor;
import com.w2.impl.engine.component.sensors.DistanceSensor;
import com.w2.impl.engine.component.sensors.MicrophoneSensor;
import com.w2.impl.engine.component.sensors.PositionSensor;
import com.w2.impl.engine.component.sensors.WheelDataSensor;

public class RobotSensorIds extends RobotSensorId {

    protected RobotSensorIds() {
        super(0, null);
    }

    public static final RobotSensorId POSITION =  new RobotSensorId(0x7d2, PositionSensor.class);
    public static final RobotSensorId BATTERY =  new RobotSensorId(0xBBe, BatterySensor.class);
    public static final RobotSensorId WHEEL_DATA = new RobotSensorId(0xBBF, WheelDataSensor.class);
    public static final RobotSensorId MICROPHONE = new RobotSensorId(0xBBD, MicrophoneSensor.class);
    public static final RobotSensorId DISTANCE_PRIMARY = new RobotSensorId(0XBB8, DistanceSensor.class);
    public static final RobotSensorId DISTANCE_SECONDARY = new RobotSensorId(0xBB9, DistanceSensor.class);
    public static final RobotSensorId DISTANCE_TERTIARY = new RobotSensorId(0xBBA, DistanceSensor.class);


    /**
     * Only sensors listed here can be found by getByValue. The scan follows this order, so the
     * first entry wins if two share a value.
     */
    private static final RobotSensorId[] ALL_SENSORS = {
        SENSOR_UNKNOWN,
        BUTTON_MAIN,
        BUTTON_1,
        BUTTON_2,
        BUTTON_3,
        HEAD_POSITION_PAN,
        HEAD_POSITION_TILT,
        POSITION,
        ACCELEROMETER,
        GYROSCOPE,
        DISTANCE_PRIMARY,
        DISTANCE_SECONDARY,
        DISTANCE_TERTIARY,
        ENCODER_LEFT_WHEEL,
        ENCODER_RIGHT_WHEEL,
        MICROPHONE,
        BATTERY,
        WHEEL_DATA
    };

    /**
     * Compares decimal text, so "2002" finds POSITION (0x7d2) and "3006" finds BATTERY (0xBBE). A
     * hex string such as "0x7d2", or a null argument, matches nothing and yields null.
     */
    public static RobotSensorId getByValue(String value) {
        for(final RobotSensorId id : ALL_SENSORS) {
            if (String.valueOf(id.value).equals(value)) {
                return id;
            }
        }
        return null;
    }
}
