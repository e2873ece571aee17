package com.w2.utils;

/**
 * The time source handed to the library's command writer.
 */
public class Clock {
}
