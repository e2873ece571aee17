/*
 * Decodes control-point status bytes by ordinal, so reordering the constants changes what each
 * byte means.
 */
package com.w2.impl.engine.robots.filetransfer;

public enum FileTransferStatus {
    UNKNOWN,
    SUCCESS,
    INVALID_STATE,
    NOT_SUPPORTED,
    DATA_SIZE_EXCEEDS_LIMIT,
    CRC_ERROR,
    OPERATION_FAILED,
    BAD_ADDRESS,
    EXISTS,
    INTERNAL_PACKET_LOSS;

    public static final FileTransferStatus[] VALUES = FileTransferStatus.values();

    public static FileTransferStatus fromCode(final int code) {
        // fromCode(1) is SUCCESS and fromCode(8) is EXISTS; a code outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException.
        return VALUES[code];
    }
}
