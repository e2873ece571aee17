/*
 * Drives the whole path from the web page's JavaScript bridge to a StandInRobot. The activity
 * starts, the bridge asks for robots, the test picks the single robot on the selection screen and
 * waits for it to connect. Each bridge call is then checked against the JSON of the command set
 * the robot receives, which shows how the page's string arguments become command ids and values.
 * Finally, sensor JSON pushed from the robot is read back through getSensorsData.
 */
package com.fenrevia.blocklify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.w2.api.engine.robots.RobotManagerFactory;
import com.w2.impl.engine.robots.Waiting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class BlocklyActivityTest {
    private StandInRobot dash;
    private BlockyJavascriptInterface bridge;

    /** The JSON of the next command set that the robot receives. */
    private String next(Runnable bridgeCall) {
        // Takes the count before the call and reads the entry at that index, so the result is the
        // first set sent after the call even if more arrive. A call that sends nothing leaves the
        // wait unsatisfied.
        int before = dash.receivedCommandSets().size();
        bridgeCall.run();
        Waiting.until("a command set", () -> dash.receivedCommandSets().size() > before);
        return dash.receivedCommandSets().get(before).toString();
    }

    @Test
    public void bridgeCallsReachTheRobotChosenOnTheSelectionScreen() throws Exception {
        // Powered on before the activity is built, so the robot exists by the time the bridge asks
        // for robots.
        dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4).powerOn();
        BlocklyActivity activity = Robolectric.buildActivity(BlocklyActivity.class).setup().get();
        assertTrue(WWConstants.controlLoaded);
        WebView webView = activity.findViewById(R.id.webview);
        // Takes the object registered on the WebView under the JavaScript name "Android", which is
        // the object page scripts call.
        bridge = (BlockyJavascriptInterface) shadowOf(webView).getJavascriptInterface("Android");

        bridge.externalGetRobots();
        Waiting.until("the selection screen", () -> activity.findViewById(R.id.robot_list) != null);
        ListView list = activity.findViewById(R.id.robot_list);
        Waiting.until("the robot in the list", () -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        String selected = String.valueOf(dash.getRobotId());
        // Choosing a list item reports the choice to the page by evaluating setSelectedRobots with
        // the id as a string. The test reuses that string as the selection for every later call.
        assertEquals("setSelectedRobots(\"" + selected + "\")", shadowOf(webView).getLastEvaluatedJavascript());
        // The command checks below need a connected robot, so the test waits for the connection
        // first.
        Waiting.until("the robot to connect", () -> RobotManagerFactory.getRobotManager(activity).getRobot(dash.getRobotId()).isConnected());

        // Bridge arguments arrive as strings: "10" and "-5" become the body command under key 204
        // with the numbers unchanged.
        assertEquals("{\"204\":{\"linear_cm_s\":10,\"angular_cm_s\":-5}}", next(() -> bridge.drive("10", "-5", selected)));
        // moveHead("90", "45") yields two commands, 45 under 202 and 90 under 203. degree is
        // compared with a tolerance because angles pass through radians and back.
        JSONObject head = new JSONObject(next(() -> bridge.moveHead("90", "45", selected)));
        assertEquals(45, head.getJSONObject("202").getDouble("degree"), 1e-9);
        assertEquals(90, head.getJSONObject("203").getDouble("degree"), 1e-9);
        // Colours are hex strings with or without a leading #, and each channel is scaled from
        // 0–255 to 0–1, so #FF0000 gives r 1, g 0, b 0.
        assertEquals("{\"102\":{\"r\":1,\"g\":0,\"b\":0}}", next(() -> bridge.setColor("COLOR_LEFT_EAR", "#FF0000", selected)));
        assertEquals("{\"103\":{\"r\":0,\"g\":1,\"b\":0}}", next(() -> bridge.setColor("COLOR_RIGHT_EAR", "00FF00", selected)));
        assertEquals("{\"104\":{\"r\":0,\"g\":0,\"b\":1}}", next(() -> bridge.setColor("COLOR_CHEST", "#0000FF", selected)));
        assertEquals("{\"300\":{\"file\":\"SYSTDASH_HI_VO\",\"volume\":1}}", next(() -> bridge.playSound("SOUNDFILE_HI", selected)));
        assertEquals("{\"210\":{}}", next(() -> bridge.headBang(selected)));
        assertEquals("{\"212\":{\"power\":3}}", next(() -> bridge.launcherFling("3", selected)));
        // Percent strings are divided by 100: tail "50" arrives as 0.5 and eye brightness "40" as
        // 0.4.
        assertEquals("{\"105\":{\"brightness\":0.5}}", next(() -> bridge.setTailBrightness("50", selected)));
        JSONObject eyes = new JSONObject(next(() -> bridge.setEyesLightAndBrightness("true,false,true", "40", selected))).getJSONObject("100");
        assertEquals(0.4, eyes.getDouble("brightness"), 1e-9);
        // The three given states fill the first LEDs, and the 12-entry ring is padded with false.
        assertEquals("[true,false,true,false,false,false,false,false,false,false,false,false]", eyes.getJSONArray("index").toString());

        // All three calls run before the wait. If the unknown sound or the COLOR_TAIL target had
        // sent anything, that set would be seen first instead of the head bang.
        assertEquals("unknown sound and colour target send nothing", "{\"210\":{}}", next(() -> {
            bridge.playSound("SOUNDFILE_NO_SUCH_SOUND", selected);
            bridge.setColor("COLOR_TAIL", "#FFFFFF", selected);
            bridge.headBang(selected);
        }));

        // Keys: 2003 carries the accelerometer, and 3000, 3001 and 3002 carry the front-left,
        // front-right and back reflectances, as the assertions below confirm.
        dash.sendSensors(new JSONObject()
                .put("2003", new JSONObject().put("x", 0.1).put("y", 0.2).put("z", 1.0))
                .put("3000", new JSONObject().put("reflectance", 0.3))
                .put("3001", new JSONObject().put("reflectance", 0.4))
                .put("3002", new JSONObject().put("reflectance", 0.5)));
        // Readings arrive asynchronously. Until the first snapshot is in the history the robot is
        // left out and the result is {}.
        Waiting.until("the readings", () -> !bridge.getSensorsData(selected).equals("{}"));
        JSONObject readings = new JSONObject(bridge.getSensorsData(selected)).getJSONObject(selected);
        assertEquals(0.2, readings.getJSONObject("accelerometer").getDouble("y"), 0);
        assertEquals(0.3, readings.getDouble("distanceFrontLeft"), 0);
        assertEquals(0.4, readings.getDouble("distanceFrontRight"), 0);
        assertEquals(0.5, readings.getDouble("distanceBack"), 0);
        // An unknown id and non-numeric text both select nothing, so the result is an empty
        // object.
        assertEquals("{}", bridge.getSensorsData("12345,not-a-robot"));
    }
}
