/*
 * Battery reading parsed from JSON into a charging flag, a discrete level and a voltage. All three
 * keys are required: org.json getters throw JSONException when a key is missing, and any fields
 * already assigned by then stay changed.
 */
package com.w2.impl.engine.component.sensors;

import com.w2.api.engine.components.RobotSensor;

import org.json.JSONException;
import org.json.JSONObject;

public class BatterySensor implements RobotSensor {

    public enum BatteryLevel {
        BATTERY_LEVEL_CRITICAL(0),
        BATTERY_LEVEL_LOW(1),
        BATTERY_LEVEL_WARNING(2),
        BATTERY_LEVEL_NORMAL(3);

        private final int code;

        BatteryLevel(int code) {
            this.code = code;
        }

        /**
         * Cached copy of values(), so lookups avoid cloning the array on every call.
         */
        public final static BatteryLevel[] VALUES = values();

        /**
         * Indexes by ordinal, not by code: 0 gives CRITICAL and 3 gives NORMAL, while anything
         * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         */
        public static BatteryLevel fromLevel(int level) {
            return VALUES[level];
        }
    }

    private boolean charging;
    private BatteryLevel level;
    private double voltage;

    public BatterySensor() {
        this(false, BatteryLevel.BATTERY_LEVEL_NORMAL, 0);
    }
    public BatterySensor(boolean charging, BatteryLevel level, double voltage) {
        this.charging = charging;
        this.level = level;
        this.voltage = voltage;
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // Only exactly 1 counts as charging; 0 and 2 both read as not charging.
            charging = jsonObject.getInt("chg") == 1;
            level = BatteryLevel.fromLevel(jsonObject.getInt("level"));
            voltage = jsonObject.getDouble("volt");
        }
    }
}
