package com.w2.impl.engine.robots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.w2.api.engine.components.commands.HeadBang;
import com.w2.api.engine.components.commands.LightMono;
import com.w2.api.engine.constants.RobotCommandId;
import com.w2.api.engine.operators.CommandSetSequence;
import com.w2.api.engine.operators.RobotCommandSet;
import com.w2.api.engine.robots.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotSequenceTest {

    /**
     * Tail light, then head bang. The number passed for the first frame sets how long it lasts
     * before the next one starts, as the gap check in the test shows.
     */
    static CommandSetSequence twoFrames(double firstSeconds) {
        CommandSetSequence sequence = new CommandSetSequence();
        sequence.addCommandSet(firstSeconds, new RobotCommandSet(RobotCommandId.LIGHT_MONO_TAIL, new LightMono(1)));
        sequence.addCommandSet(0.2, new RobotCommandSet(RobotCommandId.MOTOR_HEAD_BANG, new HeadBang()));
        return sequence;
    }

    @Test
    public void framesArriveInOrderAtTheirStartAndACancelledSequenceSendsNoMore() throws Exception {
        StandInRobot dash = new StandInRobot("Dash", "C0:00:00:00:00:01", StandInRobot.DASH, 1, 2, 3, 4).powerOn();
        Robot robot = Waiting.connected(dash);

        CommandSetSequence sequence = twoFrames(0.6);
        robot.startCommandSetSequence(sequence);
        assertSame(sequence, robot.getCommandSetSequence());
        Waiting.until("the first frame", () -> dash.receivedCommandSets().size() == 1);
        long first = System.currentTimeMillis();
        Waiting.until("the second frame", () -> dash.receivedCommandSets().size() == 2);
        long gap = System.currentTimeMillis() - first;
        // With 0.6 s the gap should be about 600 ms; the range 400 to 1500 leaves room for 10 ms
        // polling and thread scheduling.
        assertTrue("second frame after " + gap + " ms", gap >= 400 && gap < 1500);
        // Checks the order by the key that each frame's command id gives in the sent JSON.
        assertTrue(dash.receivedCommandSets().get(0).has("105"));
        assertTrue(dash.receivedCommandSets().get(1).has("210"));
        Waiting.until("the sequence to end", () -> robot.getCommandSetSequence() == null);

        // A 1.0 s first frame gives the cancel time to land before the second frame is due.
        robot.startCommandSetSequence(twoFrames(1.0));
        Waiting.until("the first frame", () -> dash.receivedCommandSets().size() == 3);
        robot.cancelCommandSetSequence();
        assertNull(robot.getCommandSetSequence());
        // 1500 ms is longer than the 1.0 s first frame, so an uncancelled head bang would have
        // arrived; 3 is the two earlier frames plus this one.
        Waiting.pause(1500);
        assertEquals(3, dash.receivedCommandSets().size());
    }
}
