package com.w2.impl.engine.robots;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.w2.impl.engine.constants.RobotData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RobotControlTest {

    @Test
    public void advertisementGivesTypeAndFirmwareVersion() {
        RobotControl.setAdvertisementData(11, new byte[]{(byte) 0xE9, 0x03, 1, 2, 3, 4}, "Dash", false);
        RobotControl.setAdvertisementData(12, new byte[]{(byte) 0xD2, 0x07, 9, 0, 12, 0}, "Dot", false);
        assertEquals(RobotData.DASH, RobotControl.getRobotType(11));
        assertEquals("1.2.3", RobotControl.getFirmwareVersion(11));
        assertEquals(RobotData.DOT_DFU, RobotControl.getRobotType(12));
        assertEquals("9.0.12", RobotControl.getFirmwareVersion(12));

        RobotControl.setAdvertisementData(11, new byte[]{0x05, 0x00, 1, 1, 1, 1}, "Dash", false);
        assertEquals("a new advertisement replaces the old", RobotData.UNKNOWN, RobotControl.getRobotType(11));
    }

    @Test
    public void unknownOrShortDataGivesUnknown() {
        assertEquals(RobotData.UNKNOWN, RobotControl.getRobotType(21));
        assertEquals("0.0.0", RobotControl.getFirmwareVersion(21));
        RobotControl.setAdvertisementData(22, new byte[]{(byte) 0xE9}, "Short", false);
        assertEquals(RobotData.UNKNOWN, RobotControl.getRobotType(22));
    }

    @Test
    public void commandSetsBecomeOnePacketAndSensorPacketsJoin() {
        assertNull("nothing to send", RobotControl.serialize(1, "{}"));
        byte[][] packets = RobotControl.serialize(1, "{\"210\":{}}");
        assertEquals(1, packets.length);
        assertArrayEquals("{\"210\":{}}".getBytes(StandardCharsets.UTF_8), packets[0]);

        String joined = RobotControl.deserialize(1, new byte[][]{"{\"3000\":".getBytes(StandardCharsets.UTF_8),
                "{\"reflectance\":0.5}}".getBytes(StandardCharsets.UTF_8)});
        assertEquals("{\"3000\":{\"reflectance\":0.5}}", joined);
    }
}
