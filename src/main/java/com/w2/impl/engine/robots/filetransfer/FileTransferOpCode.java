/*
 * Maps the one-byte opcodes of file-transfer control-point packets to named values.
 */
package com.w2.impl.engine.robots.filetransfer;

public enum FileTransferOpCode {
    START_FILE(0x01),
    INITIALIZE_PARAMS(0x02),
    RECEIVE_FIRMWARE_IMAGE(0x03),
    VALIDATE_FIRMWARE(0x04),
    ACTIVATE_RESET(0x05),
    RESET(0x06),
    REPORT_SIZE(0x07),
    REQUEST_RECEIPT(0x08),
    RESPONSE_CODE(0x10),
    RECEIPT(0x11);

    /**
     * Cached once so fromCode does not copy the values array on each call.
     */
    public static final FileTransferOpCode[] VALUES = FileTransferOpCode.values();

    private final int code;

    FileTransferOpCode(final int code) {
        this.code = code;
    }

    /**
     * Linear search. A code with no constant, such as 0x09, gives null, and 0x11 gives RECEIPT.
     */
    public static FileTransferOpCode fromCode(final int code) {
        for (final FileTransferOpCode value : VALUES) {
            if (value.getCode() == code) {
                return value;
            }
        }

        return null;
    }

    public int getCode() {
        return this.code;
    }
}
