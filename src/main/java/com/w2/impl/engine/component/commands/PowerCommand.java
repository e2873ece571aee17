/*
 * Power command carrying one PowerMode, read from and written to JSON under the "power" key as the
 * mode's ordinal.
 */
package com.w2.impl.engine.component.commands;

import com.w2.api.engine.components.RobotCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerCommand implements RobotCommand {

    private PowerMode mode = null;

    /**
     * Ordinals 0 through 4 are the JSON values, so constant order matters.
     */
    public enum PowerMode {
        OFF,
        REBOOT_BL,
        REBOOT_APP,
        USER_DISCONNECTED,
        RESET_PERIPHERALS
    }

    public PowerCommand() {
        this(PowerMode.OFF);
    }
    public PowerCommand(PowerMode mode) {
        this.mode = mode;
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // A missing key and an out-of-range number both fall back to OFF: for example, 2 gives
            // REBOOT_APP, while 9 or -1 gives OFF.
            int modeNum = jsonObject.has("power") ? jsonObject.getInt("power") : 0;
            mode = (modeNum >= 0 && modeNum < PowerMode.values().length) ? PowerMode.values()[modeNum] : PowerMode.OFF;
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("power", mode.ordinal());
        return json;
    }
}
