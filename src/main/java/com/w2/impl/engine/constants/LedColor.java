/*
 * LED colour choices, each built with its position from 0 to 6 stored in rgb, beside a static
 * table of seven integers in the same order.
 */
package com.w2.impl.engine.constants;

public enum LedColor {
    NONE(0),
    YELLOW(1),
    GREEN(2),
    ORANGE(3),
    BLUE(4),
    RED(5),
    PURPLE(6);

    private static int[] RGB_VALUES = {11840376,16752896,2227979,16724480,43007,16711680,16711850};

    private int rgb;

    LedColor(int rgb) {
        this.rgb = rgb;
    }
}
