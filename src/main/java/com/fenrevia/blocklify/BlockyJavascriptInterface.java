/*
 * Lets JavaScript in an Android WebView drive robots. Each @JavascriptInterface method takes
 * string arguments from the page and turns them into numbers, booleans or colour parts. It then
 * forwards them, with the selectedRobots string, to the shared static WWConstants.robotControl,
 * which must be set before any robot command runs. getSensorsData is the only method that returns
 * data to the page. The Context is used to start activities.
 */
package com.fenrevia.blocklify;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.fenrevia.api.engine.components.commands.SpeakerConstants;

public class BlockyJavascriptInterface {
    Context context = null;
    BlockyJavascriptInterface(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void playSound(String sound, String selectedRobots) {
        try {
            // Turns a field name such as "SOUNDFILE_WOW" into its value "DASH_WOW_3". An unknown
            // name throws NoSuchFieldException, which the empty catch swallows.
            WWConstants.robotControl.playSound(SpeakerConstants.class.getField(sound).get(SpeakerConstants.class).toString(), selectedRobots);
        } catch (Exception ex) {
        }
        // do nothing for exception for now.
    }

    @JavascriptInterface
    public void setColor(String target, String colour, String selectedRobots) {
        // The colour is parsed before the switch, so a malformed colour throws even when the
        // target is unknown and nothing is sent.
        double[] rgb = WWConstants.getNormalizedRGB(colour);
        switch (target) {
            case "COLOR_LEFT_EAR":
                WWConstants.robotControl.setLeftEarColor(rgb[0], rgb[1], rgb[2], selectedRobots);
                break;
            case "COLOR_CHEST":
                WWConstants.robotControl.setChestColor(rgb[0], rgb[1], rgb[2], selectedRobots);
                break;
            case "COLOR_RIGHT_EAR":
                WWConstants.robotControl.setRightEarColor(rgb[0], rgb[1], rgb[2], selectedRobots);
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void drive(String sLinear, String sAngle, String selectedRobots) {
        double linear = Double.parseDouble(sLinear);
        double angle = Double.parseDouble(sAngle);

        WWConstants.robotControl.setWheelAttributes(linear, angle, selectedRobots);
    }

    @JavascriptInterface
    public void moveHead(String hor, String ver, String selectedRobots) {
        double pan = Double.parseDouble(hor);
        double tilt = Double.parseDouble(ver);

        // The vertical value goes first and the horizontal second, and each is converted from
        // degrees to radians; for example, ver "45" gives about 0.785.
        WWConstants.robotControl.setHeadPosition(Math.toRadians(tilt), Math.toRadians(pan), selectedRobots);
    }

    @JavascriptInterface
    public void headBang(String selectedRobots) {
        WWConstants.robotControl.headBang(selectedRobots);
    }

    @JavascriptInterface
    public void launcherFling(String power, String selectedRobots) {
        Integer dPower = Integer.valueOf(power);
        WWConstants.robotControl.launcherFling(dPower, selectedRobots);
    }

    @JavascriptInterface
    public void setTailBrightness(String brightness, String selectedRobots) {
        // Scales percent to a fraction with no clamping: "75" gives 0.75, and "150" gives 1.5.
        double dBrightness = Double.valueOf(brightness) / 100;
        WWConstants.robotControl.setTailBrightness(dBrightness, selectedRobots);
    }

    @JavascriptInterface
    //e.g. states "false,false,false,false,false,false,false,false,false,false,false,false", brightness "100"
    public void setEyesLightAndBrightness(String states, String brightness, String selectedRobots) {
        double dBrightness = Double.parseDouble(brightness)/100;
        String[] sStates = states.split(",");
        // Always twelve entries, and any state not sent stays false. More than twelve states throw
        // ArrayIndexOutOfBoundsException, and anything other than a case-insensitive "true"
        // becomes false.
        boolean[] bStates = new boolean[12];
        for(int i = 0; i < sStates.length; i++)
        {
            bStates[i] = Boolean.valueOf(sStates[i]);
        }

        WWConstants.robotControl.setEyesLightAndBrightness(bStates, dBrightness, selectedRobots);
    }

    @JavascriptInterface
    public String getSensorsData(String selectedRobots) {
        return WWConstants.robotControl.getSensorsData(selectedRobots);
    }

    @JavascriptInterface
    public void externalURI(String uri) {
        // The intent carries no explicit component or selector, so the system resolves it from the
        // URI alone.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void externalGetRobots() {
        if(context instanceof BlocklyActivity) {
            ((BlocklyActivity) context).gotoSelectFragment();
        }
    }
}
