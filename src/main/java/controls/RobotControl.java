/*
 * Turns calls from the page's bridge into robot commands and sensor reports. Each command method
 * wraps its arguments in one command component inside a RobotCommandSet and passes it to send.
 * send resolves the comma-separated id list through selected and gives the same set to each
 * connected robot it finds. getSensorsData walks the same selection the other way: it reads the
 * newest snapshot in each robot's sensor history and builds a JSON object keyed by robot id. The
 * only state is the RobotManager given at construction, which is queried afresh on every call.
 */
package controls;

import com.w2.api.engine.components.commands.BodyLinearAngular;
import com.w2.api.engine.components.commands.EyeRing;
import com.w2.api.engine.components.commands.HeadBang;
import com.w2.api.engine.components.commands.HeadPosition;
import com.w2.api.engine.components.commands.LauncherFling;
import com.w2.api.engine.components.commands.LightMono;
import com.w2.api.engine.components.commands.LightRGB;
import com.w2.api.engine.components.commands.Speaker;
import com.w2.api.engine.components.sensors.Accelerometer;
import com.w2.api.engine.components.sensors.Distance;
import com.w2.api.engine.constants.RobotCommandId;
import com.w2.api.engine.constants.RobotSensorId;
import com.w2.api.engine.operators.RobotCommandSet;
import com.w2.api.engine.operators.RobotSensorSet;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.RobotManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the page's bridge calls do: each call sends one command set to every connected robot named
 * in selectedRobots, the robot ids separated by commas.
 */
public class RobotControl {
    /**
     * Queried on every call rather than cached, so a robot that connects or disconnects between
     * calls is picked up on the next call.
     */
    private final RobotManager robotManager;

    public RobotControl(RobotManager robotManager) {
        this.robotManager = robotManager;
    }

    public void playSound(String fileName, String selectedRobots) {
        send(new RobotCommandSet(RobotCommandId.SPEAKER, new Speaker(fileName)), selectedRobots);
    }

    public void setLeftEarColor(double red, double green, double blue, String selectedRobots) {
        send(new RobotCommandSet(RobotCommandId.LIGHT_RGB_LEFT_EAR, new LightRGB(red, green, blue)), selectedRobots);
    }

    public void setRightEarColor(double red, double green, double blue, String selectedRobots) {
        send(new RobotCommandSet(RobotCommandId.LIGHT_RGB_RIGHT_EAR, new LightRGB(red, green, blue)), selectedRobots);
    }

    public void setChestColor(double red, double green, double blue, String selectedRobots) {
        send(new RobotCommandSet(RobotCommandId.LIGHT_RGB_CHEST, new LightRGB(red, green, blue)), selectedRobots);
    }

    public void setWheelAttributes(double linear, double angle, String selectedRobots) {
        send(new RobotCommandSet(RobotCommandId.BODY_LINEAR_ANGULAR, new BodyLinearAngular(linear, angle)), selectedRobots);
    }

    /** Both angles in radians. */
    public void setHeadPosition(double tilt, double pan, String selectedRobots) {
        // Tilt and pan go into one set as two HeadPosition commands, so a single send carries
        // both.
        send(RobotCommandSet.emptySet().addCommandHeadPositionTiltAndPan(new HeadPosition(tilt), new HeadPosition(pan)), selectedRobots);
    }

    public void headBang(String selectedRobots) {
        send(new RobotCommandSet(RobotCommandId.MOTOR_HEAD_BANG, new HeadBang()), selectedRobots);
    }

    public void launcherFling(int power, String selectedRobots) {
        send(new RobotCommandSet(RobotCommandId.LAUNCHER_FLING, new LauncherFling(power)), selectedRobots);
    }

    public void setTailBrightness(double brightness, String selectedRobots) {
        send(new RobotCommandSet(RobotCommandId.LIGHT_MONO_TAIL, new LightMono(brightness)), selectedRobots);
    }

    public void setEyesLightAndBrightness(boolean[] states, double brightness, String selectedRobots) {
        // EyeRing takes brightness before the states, the reverse of this method's parameter
        // order.
        send(new RobotCommandSet(RobotCommandId.EYE_RING, new EyeRing(brightness, states)), selectedRobots);
    }

    /**
     * The latest readings of the selected robots, keyed by robot id: the accelerometer's x, y
     * and z, and the reflectance of each distance sensor. Robots with no readings are left out.
     */
    public String getSensorsData(String selectedRobots) {
        JSONObject result = new JSONObject();
        try {
            for (Robot robot : selected(selectedRobots)) {
                // A robot with an empty history is left out of the result entirely, so
                // getCurrentState is only read once at least one snapshot has arrived.
                if (robot.getHistory().getCount() == 0) {
                    continue;
                }
                RobotSensorSet sensors = robot.getHistory().getCurrentState();
                JSONObject data = new JSONObject();
                // getSensor returns null for a sensor missing from the snapshot, so each part is
                // added only when present. A robot whose snapshot has none of these sensors still
                // appears, with an empty object.
                Accelerometer accelerometer = (Accelerometer) sensors.getSensor(RobotSensorId.ACCELEROMETER);
                if (accelerometer != null) {
                    data.put("accelerometer", new JSONObject()
                            .put("x", accelerometer.getX())
                            .put("y", accelerometer.getY())
                            .put("z", accelerometer.getZ()));
                }
                putReflectance(data, "distanceFrontLeft", sensors, RobotSensorId.DISTANCE_FRONT_LEFT_FACING);
                putReflectance(data, "distanceFrontRight", sensors, RobotSensorId.DISTANCE_FRONT_RIGHT_FACING);
                putReflectance(data, "distanceBack", sensors, RobotSensorId.DISTANCE_BACK);
                // Keyed by the decimal robot id, the same text the caller puts in selectedRobots,
                // although surrounding spaces are trimmed, so " 5" comes back under "5".
                result.put(String.valueOf(robot.getRobotId()), data);
            }
        } catch (JSONException e) {
            // A JSONException, which org.json throws for a NaN or infinite double, discards any
            // partial result. The empty object returned here is the same as for an empty or
            // unmatched selection.
            return "{}";
        }
        return result.toString();
    }

    /**
     * Adds one distance sensor's reflectance under key, only when the snapshot holds that sensor.
     * The cast relies on distance ids mapping to Distance components.
     */
    private static void putReflectance(JSONObject data, String key, RobotSensorSet sensors, RobotSensorId id) throws JSONException {
        Distance distance = (Distance) sensors.getSensor(id);
        if (distance != null) {
            data.put(key, distance.getReflectance());
        }
    }

    /**
     * The same commandSet instance goes to each selected robot in list order. An empty selection
     * sends nothing and reports nothing.
     */
    private void send(RobotCommandSet commandSet, String selectedRobots) {
        for (Robot robot : selected(selectedRobots)) {
            robot.sendCommandSet(commandSet);
        }
    }

    /** The connected robots among the ids; unknown ids and text that is not an id are skipped. */
    private List<Robot> selected(String selectedRobots) {
        List<Robot> robots = new ArrayList<>();
        if (selectedRobots == null) {
            return robots;
        }
        // split keeps inner empty pieces but drops trailing ones. For example, "1,,2" gives "1",
        // "" and "2", and the empty piece fails parseInt and is skipped. A null list returns
        // early, and an empty string gives one empty piece.
        for (String id : selectedRobots.split(",")) {
            try {
                Robot robot = robotManager.getRobot(Integer.parseInt(id.trim()));
                // Robots the manager knows but that are not connected are left out, both for
                // commands and for sensor reports.
                if (robot != null && robot.isConnected()) {
                    robots.add(robot);
                }
            } catch (NumberFormatException e) {
                // not a robot id
            }
        }
        return robots;
    }
}
