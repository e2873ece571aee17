/*
 * The host's part of the start: Robolectric stands in for Android, and StandInRobot for the robot.
 * Launches BlocklyActivity, opens the robot selection as the page does, chooses the robot, makes
 * a few bridge calls as the page does, and prints what the robot received and what getSensorsData
 * returned.
 * Run by the README's start command; not part of the test run.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenrevia.blocklify.BlocklyActivity;
import com.fenrevia.blocklify.BlockyJavascriptInterface;
import com.fenrevia.blocklify.R;
import com.w2.api.engine.robots.Robot;
import com.w2.api.engine.robots.RobotManagerFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BlocklifyStart {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        StandInRobot dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4).powerOn();
        BlocklyActivity activity = Robolectric.buildActivity(BlocklyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        BlockyJavascriptInterface page = (BlockyJavascriptInterface) shadowOf(webView).getJavascriptInterface("Android");
        System.out.println("Page loaded: " + shadowOf(webView).getLastLoadedUrl());

        page.externalGetRobots();
        waitFor(() -> activity.findViewById(R.id.robot_list) != null);
        ListView list = activity.findViewById(R.id.robot_list);
        waitFor(() -> list.getCount() > 0);
        System.out.println("Robots found: " + list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        System.out.println("Page told: " + shadowOf(webView).getLastEvaluatedJavascript());
        Robot robot = RobotManagerFactory.getRobotManager(activity).getRobot(dash.getRobotId());
        waitFor(robot::isConnected);
        System.out.println("Robot " + robot.getName() + " is " + robot.getState().name());

        String selected = String.valueOf(robot.getRobotId());
        page.setColor("COLOR_CHEST", "#00FF00", selected);
        page.playSound("SOUNDFILE_HI", selected);
        page.drive("20", "0", selected);
        page.moveHead("30", "-10", selected);
        page.setTailBrightness("50", selected);
        page.headBang(selected);
        dash.sendSensors(new JSONObject()
                .put("2003", new JSONObject().put("x", 0.02).put("y", -0.01).put("z", 0.98))
                .put("3000", new JSONObject().put("reflectance", 0.12))
                .put("3001", new JSONObject().put("reflectance", 0.10))
                .put("3002", new JSONObject().put("reflectance", 0.03)));
        waitFor(() -> dash.receivedCommandSets().size() >= 6 && robot.getHistory().getCount() > 0);

        System.out.println("The robot received:");
        for (JSONObject commandSet : dash.receivedCommandSets()) {
            System.out.println("  " + commandSet);
        }
        System.out.println("getSensorsData: " + page.getSensorsData(selected));
        dash.powerOff();
    }
}
