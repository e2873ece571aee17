package com.w2.api.engine.errorhandling;

/**
 * An error of the robot API, with its code and a description.
 */
public class APIException extends RuntimeException {

    public enum ErrorCode {
        BLUETOOTH_ERROR,
        CONNECTION_GATT_FAILURE,
        SERVICE_DISCOVERY_ERROR,
        FILE_TRANSFER_ERROR,
        SOUND_FILENAME_TOO_LONG,
        SOUND_DIRECTORYNAME_TOO_LONG
    }

    private final ErrorCode errorCode;

    /**
     * Unchecked, so methods may throw it without declaring it.
     */
    public APIException(ErrorCode errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    /**
     * Throws an APIException with the code and the description formatted from the arguments.
     */
    public static void throwException(ErrorCode errorCode, String format, Object... args) {
        // Never returns. A format that does not match args throws IllegalFormatException instead
        // of APIException.
        throw new APIException(errorCode, String.format(format, args));
    }

    public String getDescription() {
        return getMessage();
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
