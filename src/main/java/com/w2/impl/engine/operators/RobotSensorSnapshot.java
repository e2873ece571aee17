/*
 * Holds one set of a robot's sensor readings, keyed by sensor id value and stamped with the time
 * the object was created. fromJson builds the map from a JSON object whose keys are sensor ids. It
 * hands each entry to createSensor, which instantiates the sensor class registered for that id and
 * lets it parse its own sub-object. Callers look sensors up by RobotSensorId and compare snapshots
 * through their timestamps.
 */
package com.w2.impl.engine.operators;

import com.w2.api.engine.components.RobotSensor;
import com.w2.api.engine.constants.RobotSensorId;
import com.w2.api.engine.operators.RobotSensorSet;
import com.w2.impl.engine.constants.RobotSensorIds;
import com.w2.logging.LoggingHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RobotSensorSnapshot extends RobotSensorSet
{
    private static final String TAG = RobotSensorSnapshot.class.getSimpleName();

    private final Map<Integer, RobotSensor> sensors;
    /**
     * Construction time of this snapshot, which millisSinceState compares against another
     * snapshot.
     */
    private Date timestamp = new Date();

    public RobotSensorSnapshot(final Map<Integer, RobotSensor> sensors)
    {
        this.sensors = sensors;
    }

    /**
     * Returns null for a null id, for a missing sensor class, or for a class that is not a
     * RobotSensor. Otherwise it creates an instance with the no-argument constructor and lets that
     * instance parse jsonObject. Instantiation and access failures are logged and also yield null,
     * while a JSONException from parsing propagates to the caller.
     */
    protected static RobotSensor createSensor(RobotSensorId sensorId, JSONObject jsonObject) throws JSONException
    {
        RobotSensor sensor = null;
        if((sensorId == null) || (sensorId.getSensorClass() == null) || !RobotSensor.class.isAssignableFrom(sensorId.getSensorClass())) {
            return sensor;
        }

        try {
            sensor = (RobotSensor) sensorId.getSensorClass().newInstance();
            sensor.parseJson(jsonObject);
        } catch (InstantiationException e) {
            LoggingHelper.i(TAG, "Sensor event class not found");
        } catch (IllegalAccessException e) {
            LoggingHelper.e(e, TAG, "Error invoking method");
        }

        return sensor;
    }
    public static RobotSensorSnapshot fromJson(final JSONObject jsonObject) throws JSONException
    {
        final JSONArray keys = jsonObject.names();
        final Map<Integer, RobotSensor> sensorMap = new HashMap<>();

        // names() returns null for an empty JSON object, which gives an empty snapshot.
        for (int keyIndex = 0; keys != null && keyIndex < keys.length(); keyIndex++)
        {
            final String key = keys.getString(keyIndex);
            // Keys that match no known sensor id are skipped.
            RobotSensorId sensorId = RobotSensorIds.getByValue(key);

            if (sensorId != null)
            {
                RobotSensor sensor = createSensor(sensorId, jsonObject.getJSONObject(key));
                // An id whose class could not be built still gets an entry with a null value, so
                // getSensor returns null for it just as for an absent id.
                sensorMap.put(sensorId.value, sensor);
            }
        }

        return new RobotSensorSnapshot(sensorMap);
    }

    @Override
    public RobotSensor getSensor(RobotSensorId sensorId)
    {
        // Looks up by the id's integer value, the same key fromJson stores under; a null sensorId
        // throws.
        return sensors.get(sensorId.value);
    }

    @Override
    public Date getTimestamp()
    {
        return timestamp;
    }

    @Override
    public long millisSinceState(RobotSensorSet other)
    {
        // Positive when this snapshot was created after other, for example 1500 minus 1000 gives
        // 500. other must be a RobotSensorSnapshot, or the cast throws ClassCastException.
        return (this.timestamp.getTime() - ((RobotSensorSnapshot)other).timestamp.getTime());
    }

}
