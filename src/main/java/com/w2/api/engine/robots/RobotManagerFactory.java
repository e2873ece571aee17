package com.w2.api.engine.robots;

import android.content.Context;

import com.w2.impl.engine.robots.RobotManagerImpl;

public class RobotManagerFactory
{
    private static RobotManager manager = null;
    private static Context appContext = null;

    /**  Retrieves the singleton RobotManager, created with the application context
     * of the supplied context.
     *
     * @param appContext Cannot be null. Its application context is used.
     * @return The singleton instance of the robot manager.
     */
    public static synchronized RobotManager getRobotManager(Context appContext) {
        // Checked before getApplicationContext() is called on it.
        if (appContext == null) {
            throw new IllegalArgumentException("Context cannot be null! You must "+
                    "supply a valid Context when getting a RobotManager");
        }
        // Only the application context is kept, so a static field never holds on to an Activity.
        appContext = appContext.getApplicationContext();

        // Created once, with the first caller's context; later contexts are not used for the
        // manager.
        if (RobotManagerFactory.manager == null) {
            RobotManagerFactory.manager = new RobotManagerImpl(appContext);
        }

        // Keeps the first call's context only.
        if (RobotManagerFactory.appContext == null) {
            RobotManagerFactory.appContext = appContext;
        }

        return manager;
    }
}
