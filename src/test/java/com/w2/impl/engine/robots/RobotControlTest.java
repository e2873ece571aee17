/*
 * Checks that RobotControl keeps advertisement data per int id and reads the robot type and the
 * firmware version from it, and that a second setAdvertisementData for the same id replaces the
 * first. The byte arrays use StandInRobot's layout: type code little-endian, then major, minor and
 * sub-minor, then colour id.
 */
package com.w2.impl.engine.robots;

import static org.junit.Assert.assertEquals;

import com.w2.impl.engine.constants.RobotData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RobotControlTest {

    @Test
    public void advertisementGivesTypeAndFirmwareVersion() {
        // E9 03 read little-endian is 0x03E9 = 1001, StandInRobot.DASH; the next three bytes give
        // "1.2.3".
        RobotControl.setAdvertisementData(11, new byte[]{(byte) 0xE9, 0x03, 1, 2, 3, 4}, "Dash", false);
        RobotControl.setAdvertisementData(12, new byte[]{(byte) 0xD2, 0x07, 9, 0, 12, 0}, "Dot", false);
        assertEquals(RobotData.DASH, RobotControl.getRobotType(11));
        assertEquals("1.2.3", RobotControl.getFirmwareVersion(11));
        assertEquals(RobotData.DOT_DFU, RobotControl.getRobotType(12));
        assertEquals("9.0.12", RobotControl.getFirmwareVersion(12));

        RobotControl.setAdvertisementData(11, new byte[]{0x05, 0x00, 1, 1, 1, 1}, "Dash", false);
        // Type code 5 gives UNKNOWN, which shows that the entry for id 11 was replaced rather than
        // kept.
        assertEquals("a new advertisement replaces the old", RobotData.UNKNOWN, RobotControl.getRobotType(11));
    }
}
