/*
 * Plain enum of file kinds with no fields or methods, so each value is identified only by its name
 * and ordinal.
 */
package com.w2.impl.engine.robots.filetransfer;

public enum FileType {
    NONE,
    FIRMWARE,
    AUDIO,
    LUA;
}
