package com.w2.utils;

/**
 * The time source of the library's timed work.
 */
public class Clock {
    public long millis() {
        return System.currentTimeMillis();
    }
}
