/*
 * Default RobotCommand base whose parseJson ignores its input and only logs an informational
 * message, leaving subclasses to supply real parsing.
 */
package com.w2.impl.engine.component.commands;

import com.w2.api.engine.components.RobotCommand;
import com.w2.logging.LoggingHelper;

import org.json.JSONObject;

public abstract class BaseCommand implements RobotCommand {
    @Override
    public void parseJson(JSONObject jsonObject) {
        LoggingHelper.i("ConfigureUserSettings","This method is not implemented");
    }
}
