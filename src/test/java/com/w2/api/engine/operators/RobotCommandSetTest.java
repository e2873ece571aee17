/*
 * Checks how RobotCommandSet maps command ids to JSON keys. A set built with the add methods
 * serialises one key per command and parses back to identical JSON. Parsing adds to the existing
 * set and skips keys that are not known ids, and an id for which no command can be built produces
 * no key.
 */
package com.w2.api.engine.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.w2.api.engine.components.commands.BodyLinearAngular;
import com.w2.api.engine.components.commands.HeadPosition;
import com.w2.api.engine.components.commands.LauncherFling;
import com.w2.api.engine.components.commands.LightRGB;
import com.w2.api.engine.components.commands.Speaker;
import com.w2.api.engine.constants.RobotCommandId;
import com.w2.impl.engine.component.commands.PoseCommand;
import com.w2.impl.engine.constants.RobotCommandIds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RobotCommandSetTest {

    @Test
    public void severalCommandsGoToJsonAndBack() throws Exception {
        RobotCommandSet commands = RobotCommandSet.emptySet()
                .addCommandChestLight(new LightRGB(1, 0.5, 0))
                .addCommandSound(new Speaker("cool"))
                .addCommandBodyLinearAngular(new BodyLinearAngular(10, -2))
                .addCommandHeadPositionTilt(new HeadPosition(Math.toRadians(20)))
                .addCommand(RobotCommandId.LAUNCHER_FLING, new LauncherFling(4));
        JSONObject json = commands.toJson();
        // Five add calls give five keys. The speaker file is upper-cased and prefixed with the
        // SYST directory.
        assertEquals(5, json.length());
        assertEquals("SYSTCOOL", json.getJSONObject("300").getString("file"));
        assertEquals(10, json.getJSONObject("204").getDouble("linear_cm_s"), 0);

        RobotCommandSet parsed = RobotCommandSet.emptySet();
        parsed.fromJson(json);
        JSONObject again = parsed.toJson();
        assertEquals(json.length(), again.length());
        // Compared key by key: 104 chest light, 300 speaker, 204 body, 202 head tilt and 212
        // launcher, matching the add calls above.
        for (String key : new String[]{"104", "300", "204", "202", "212"}) {
            assertEquals(json.get(key).toString(), again.get(key).toString());
        }
        // Parsing builds the typed component for each id.
        assertTrue(parsed.getCommand(RobotCommandId.SPEAKER) instanceof Speaker);
        assertEquals("COOL", ((Speaker) parsed.getCommand(RobotCommandId.SPEAKER)).getFileName());
    }

    @Test
    public void keysThatAreNotCommandIdsAreSkipped() throws Exception {
        RobotCommandSet parsed = RobotCommandSet.emptySet();
        // "tail" and "99999" are not command ids and are skipped. 205 becomes a PoseCommand, and
        // 105 a tail light whose brightness 2 is clamped to 1.
        parsed.fromJson(new JSONObject("{\"tail\":{},\"99999\":{},\"205\":{\"degree\":90},\"105\":{\"brightness\":2}}"));

        assertEquals(2, parsed.getCommandIds().size());
        assertTrue(parsed.getCommand(RobotCommandIds.POSE) instanceof PoseCommand);
        assertEquals(1, parsed.getCommand(RobotCommandId.LIGHT_MONO_TAIL).toJson().getDouble("brightness"), 0);
        assertNull(RobotCommandId.fromJsonKey("tail"));

        // Parsing adds to the set rather than replacing it, so the two earlier commands remain.
        parsed.fromJson(new JSONObject());
        assertEquals("an empty object adds nothing", 2, parsed.getCommandIds().size());

        parsed.fromJson(new JSONObject("{\"5000\":{}}"));
        // 5000 yields no command object, so toJson still has only the two earlier keys.
        assertEquals("an id whose command can't be made is left out of the JSON", 2, parsed.toJson().length());
    }
}
