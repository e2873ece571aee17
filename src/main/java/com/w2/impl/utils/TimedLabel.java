/*
 * Stores a label and enabled flag, along with a new Clock and a retry limit that starts at 4.
 */
package com.w2.impl.utils;

import com.w2.utils.Clock;

public class TimedLabel {
    private final boolean enabled;
    private String label;
    private Clock clock = new Clock();
    private int retryLimit = 4;

    public TimedLabel(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }
}
