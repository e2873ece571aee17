/*
 * Describes a ring of 12 LEDs, a brightness and an optional animation name, and converts them to
 * and from JSON. If the name is "full_blink", toJson sends animation code 0x01. Otherwise it sends
 * code 0xFFFF together with an "index" array of 12 booleans. parseJson reads LED states from an
 * array or from an object of booleans, plus a brightness that is clamped to [0, 1].
 */
package com.w2.api.engine.components.commands;

import com.w2.api.engine.components.RobotCommand;
import com.w2.utils.Preconditions;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EyeRing implements RobotCommand {

    public static final String EYEANIM_FULL_BLINK_FILE = "full_blink";
    /**
     * toJson and the index checks need at least 12 entries. The array constructors keep the
     * caller's array reference, so later changes by either side are shared.
     */
    private boolean[] ledValues;
    private double brightness;
    /**
     * A null name, or any name other than full_blink, selects the bitmap animation.
     */
    private String animationFile;

    /**
     * The possible eye animations that can be displayed.
     *
     */
    private enum EyeAnimation {
        EYE_ANIM_NONE(0x00),
        EYE_ANIM_FULl_BLINK(0x01),
        EYE_ANIM_BITMAP(0xFFFF);

        /**
         * This is the number sent under "animation".
         */
        private final int value;

        private EyeAnimation(int value) {
            this.value = value;
        }

    }

    /**
     * Constructor.
     */
    public EyeRing() {
        this(0.0, new boolean[getLedCount()]);
    }

    /**
     * Constructor.
     *
     * @param brightness 0 to 1, 0 = lowest, 1 = highest
     * @param ledValues true = on, false = off
     */
    public EyeRing(double brightness, boolean[] ledValues) {
        setBrightness(brightness);
        this.ledValues = ledValues;
    }

    /**
     * Constructor.
     *
     * @param filename The precached animation file
     */
    public EyeRing(String filename) {
        // All LEDs start off, so a name other than EYEANIM_FULL_BLINK_FILE is sent as a dark
        // bitmap.
        this();
        animationFile = filename;
    }

    /**
     * Constructor
     *
     * @param ledValues true = on, false = off
     */
    public EyeRing(boolean[] ledValues) {
        // Brightness stays at the field default of 0.0 and animationFile stays null.
        this.ledValues = ledValues;
    }

    private static int getLedCount() {
        return 12;
    }

    /**
     * Returns null for null input. A JSONArray maps element i to LED i, and a JSONObject fills
     * LEDs in the order that names() lists its keys. Any other value, and any entries not
     * supplied, leave LEDs off. More than 12 entries throws ArrayIndexOutOfBoundsException.
     */
    private static boolean[] parseLeds(Object jsonLeds) throws JSONException {
        boolean[] result = null;
        if (null != jsonLeds) {
            result = new boolean[getLedCount()];

            if (jsonLeds instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) jsonLeds;
                for (int i = 0; i < jsonArray.length(); i++) {
                    result[i] = jsonArray.getBoolean(i);
                }
            } else if (jsonLeds instanceof JSONObject) {
                JSONObject jsonObjects = (JSONObject) jsonLeds;
                JSONArray jsonArray = jsonObjects.names();
                for (int i = 0; i < jsonArray.length(); i++) {
                    result[i] = jsonObjects.getBoolean(jsonArray.getString(i));
                }
            }
        }
        return result;
    }

    private EyeAnimation resolveAnimation() {
        EyeAnimation result = EyeAnimation.EYE_ANIM_BITMAP;

        if (null != animationFile && animationFile.equals(EYEANIM_FULL_BLINK_FILE)) {
            result = EyeAnimation.EYE_ANIM_FULl_BLINK;
        }

        return result;
    }

    public String getAnimationFile() {
        return animationFile;
    }

    public double getBrightness() {
        return brightness;
    }

    public boolean getLedValue(int index) {
        Preconditions.checkArgument(index >= 0 && index < getLedCount(), "getting LED value that is out of bounds!");
        return ledValues[index];
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // Without an "index" key nothing changes, not even brightness. With it, a missing
        // "brightness" defaults to 1.0, and animationFile is left as it was.
        if (null != json && json.has("index")) {
            boolean[] newLedValues = parseLeds(json.get("index"));
            double newBrightness = 1.0;
            if (json.has("brightness")) {
                newBrightness = json.getDouble("brightness");
            }

            setBrightness(newBrightness);
            ledValues = newLedValues;
        }
    }

    public void setAllLeds(boolean turnOn) {
        Arrays.fill(this.ledValues, turnOn);
    }

    public void setAnimationFile(String filename) {
        animationFile = filename;
    }

    public void setBrightness(double brightness) {
        // For example, 1.5 is clamped to 1.0 and -0.2 to 0.0.
        this.brightness = Math.max(0, Math.min(1, brightness));
    }

    public void setLedValue(int index, boolean isOn) {
        Preconditions.checkArgument(index >= 0 && index < getLedCount(), "setting LED value that is out of bounds!");
        ledValues[index] = isOn;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        EyeAnimation anim = resolveAnimation();
        result.put("animation", anim.value);
        result.put("brightness", brightness);

        // A full-blink command carries no LED states.
        if (anim == EyeAnimation.EYE_ANIM_BITMAP) {
            JSONArray idx = new JSONArray();
            for (int i = 0; i < getLedCount(); i++) {
                idx.put(getLedValue(i));
            }
            result.put("index", idx);
        }

        return result;
    }
}
