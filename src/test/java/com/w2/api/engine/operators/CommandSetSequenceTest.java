/*
 * Builds a sequence of timed command-set frames and checks which frames are kept and how their
 * start times add up. It then checks that the sequence survives a JSON round trip unchanged.
 */
package com.w2.api.engine.operators;

import static org.junit.Assert.assertEquals;

import com.w2.api.engine.components.commands.HeadBang;
import com.w2.api.engine.components.commands.LightMono;
import com.w2.api.engine.constants.RobotCommandId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandSetSequenceTest {

    @Test
    public void framesFollowEachOtherAndRoundTripThroughJson() throws Exception {
        CommandSetSequence sequence = new CommandSetSequence();
        sequence.addCommandSet(0.5, new RobotCommandSet(RobotCommandId.LIGHT_MONO_TAIL, new LightMono(0.25)));
        sequence.addCommandSet(0.01, new RobotCommandSet(RobotCommandId.MOTOR_HEAD_BANG, new HeadBang()));
        sequence.addCommandSet(0.5, RobotCommandSet.emptySet());
        sequence.addCommandSet(0.25, new RobotCommandSet(RobotCommandId.MOTOR_HEAD_BANG, new HeadBang()));

        // The 0.01 s head bang and the empty set are dropped and add no time. The kept frames
        // start at 0 and 0.5 s, so the total is 0.5 + 0.25 = 0.75 s, or 750 ms.
        assertEquals("too short and empty frames are dropped", 2, sequence.size());
        assertEquals(0.5, sequence.getFixedFrame(1).getStartSecond(), 0);
        assertEquals(750, sequence.getDurationMillis());
        assertEquals("overall duration: 0:00.750, frame count: 2", sequence.toString());

        CommandSetSequence parsed = new CommandSetSequence();
        parsed.fromJson(sequence.toJson());
        assertEquals(2, parsed.size());
        assertEquals(0.5, parsed.getFixedFrame(1).getStartSecond(), 0);
        assertEquals(0.75, parsed.getDurationSeconds(), 0);
        // Comparing the serialised text checks the parsed copy frame by frame, not just its size
        // and duration.
        assertEquals(sequence.toJson().toString(), parsed.toJson().toString());
    }
}
