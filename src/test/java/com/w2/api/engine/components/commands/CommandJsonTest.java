/*
 * Pins down how command components convert to and from JSON. Keys missing from parsed JSON reset
 * fields, out-of-range values are clamped, angles travel in degrees but are held in radians, and
 * bad speaker names raise APIException with a specific code. Each test builds components directly
 * and checks toJson output or getters, so no robot is involved.
 */
package com.w2.api.engine.components.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.w2.api.engine.errorhandling.APIException;
import com.w2.impl.engine.component.commands.PoseCommand;
import com.w2.impl.engine.component.commands.PowerCommand;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandJsonTest {

    @Test
    public void missingKeysResetAndValuesAreClamped() throws Exception {
        BodyLinearAngular body = new BodyLinearAngular(5, 5);
        // linear_cm_s is absent, so linear becomes 0 rather than keeping the 5 from the
        // constructor.
        body.parseJson(new JSONObject("{\"angular_cm_s\":3}"));
        assertEquals("{\"linear_cm_s\":0,\"angular_cm_s\":3}", body.toJson().toString());
        // A null object is ignored and leaves the previous values in place.
        body.parseJson(null);
        assertEquals(3, body.getAngularVelocity(), 0);

        LightRGB light = new LightRGB();
        // Channels are clamped to 0..1: 1.5 becomes 1, -1 becomes 0, and the missing b becomes 0.
        light.parseJson(new JSONObject("{\"r\":1.5,\"g\":-1}"));
        assertEquals("{\"r\":1,\"g\":0,\"b\":0}", light.toJson().toString());

        // The constructor clamps as well, so 3 is stored as brightness 1.
        LightMono mono = new LightMono(3);
        assertEquals(1, mono.getBrightness(), 0);

        BodyWheels wheels = new BodyWheels(1, 2);
        wheels.parseJson(new JSONObject("{\"right_cm_s\":-4}"));
        assertEquals("{\"left_cm_s\":0,\"right_cm_s\":-4}", wheels.toJson().toString());
    }

    @Test
    public void anglesTravelInDegreesAndAreKeptInRadians() throws Exception {
        HeadPosition head = new HeadPosition();
        head.parseJson(new JSONObject("{\"degree\":90}"));
        // 90 degrees is held as PI/2 radians and converted back to 90 on output.
        assertEquals(Math.PI / 2, head.getRadian(), 1e-12);
        assertEquals(90, head.toJson().getDouble("degree"), 1e-9);

        PoseCommand pose = new PoseCommand();
        // x, degree, mode and dir are given but y is not, so y comes out as 0.
        pose.parseJson(new JSONObject("{\"x\":3,\"degree\":180,\"mode\":1,\"dir\":2}"));
        JSONObject poseJson = pose.toJson();
        assertEquals(180, poseJson.getDouble("degree"), 1e-9);
        assertEquals(1, poseJson.getInt("mode"));
        assertEquals(2, poseJson.getInt("dir"));
        assertEquals(0, poseJson.getDouble("y"), 0);
    }

    @Test
    public void eyeRingSendsABitmapOrTheBlinkAnimation() throws Exception {
        EyeRing eyes = new EyeRing(0.3, new boolean[12]);
        // Parsing changes nothing unless index is present, so a brightness given alone is ignored.
        eyes.parseJson(new JSONObject("{\"brightness\":0.9}"));
        assertEquals("without index nothing changes", 0.3, eyes.getBrightness(), 0);

        // With index present, brightness is absent and comes out as 1. The three flags are padded
        // to 12, and animation is 0xFFFF whenever a bitmap is sent.
        eyes.parseJson(new JSONObject("{\"index\":[true,false,true]}"));
        JSONObject json = eyes.toJson();
        assertEquals(0xFFFF, json.getInt("animation"));
        assertEquals(1, json.getDouble("brightness"), 0);
        assertEquals(12, json.getJSONArray("index").length());
        assertTrue(json.getJSONArray("index").getBoolean(2));

        // The named blink file sends animation 1 and no bitmap. Any other name falls back to
        // 0xFFFF with all LEDs off.
        JSONObject blink = new EyeRing(EyeRing.EYEANIM_FULL_BLINK_FILE).toJson();
        assertEquals(1, blink.getInt("animation"));
        assertFalse(blink.has("index"));

        JSONObject otherName = new EyeRing("spin").toJson();
        assertEquals(0xFFFF, otherName.getInt("animation"));
        assertFalse("all LEDs off", otherName.getJSONArray("index").getBoolean(0));
    }

    @Test
    public void speakerJoinsDirectoryAndNameAndReadsThemBack() throws Exception {
        // The name is trimmed and both parts are upper-cased. The two-letter directory is padded
        // on the left with X to four characters, so " hello " in "ab" gives XXABHELLO.
        assertEquals("{\"file\":\"XXABHELLO\",\"volume\":0.5}", new Speaker(" hello ", "ab", 0.5).toJson().toString());

        Speaker parsed = new Speaker();
        // With no directory given, the constructor uses SYST and volume 1. Parsing splits file
        // after its first four characters into directory and name.
        parsed.parseJson(new Speaker("TRUCKHORN").toJson());
        assertEquals("SYST", parsed.getDirectory());
        assertEquals("TRUCKHORN", parsed.getFileName());
        assertEquals(1, parsed.getVolume(), 0);
    }

    @Test
    public void tooLongSpeakerNamesAreRejectedWithTheirCode() {
        // FIFTEEN_LETTERS, at 15 characters, is rejected as a name. SYSTEM, at six, is rejected as
        // a directory.
        assertErrorCode(APIException.ErrorCode.SOUND_FILENAME_TOO_LONG, () -> new Speaker("FIFTEEN_LETTERS"));
        assertErrorCode(APIException.ErrorCode.SOUND_DIRECTORYNAME_TOO_LONG, () -> new Speaker("COOL", "SYSTEM"));
        try {
            // During parsing the APIException arrives as the cause of a JSONException, so
            // parseJson callers only handle JSONException.
            new Speaker().parseJson(new JSONObject().put("file", "SYSTFIFTEEN_LETTERS"));
            fail("parsed a name that is too long");
        } catch (JSONException e) {
            assertEquals(APIException.ErrorCode.SOUND_FILENAME_TOO_LONG, ((APIException) e.getCause()).getErrorCode());
        }
    }

    /**
     * Passes only if call throws an APIException with exactly this code. Any other exception type
     * escapes and errors the test.
     */
    private static void assertErrorCode(APIException.ErrorCode code, Runnable call) {
        try {
            call.run();
            fail("no error for " + code);
        } catch (APIException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void powerModeOutOfRangeIsOff() throws Exception {
        // REBOOT_APP serialises as 2. An out-of-range 7 parsed afterwards becomes 0, which the
        // test name calls off.
        PowerCommand power = new PowerCommand(PowerCommand.PowerMode.REBOOT_APP);
        assertEquals(2, power.toJson().getInt("power"));
        power.parseJson(new JSONObject("{\"power\":7}"));
        assertEquals(0, power.toJson().getInt("power"));
    }
}
