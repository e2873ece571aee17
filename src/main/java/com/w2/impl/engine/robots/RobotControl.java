/*
 * Bridges Java to a native library that handles each robot's protocol. The robot handle passed to
 * every call selects the robot on the native side. The Java code here turns native results into
 * engine types: it maps the hardware type code to RobotData and each CharacteristicType to the
 * characteristic UUID string the native side reports. serialize and deserialize convert command
 * JSON into packets and packets back into JSON. The library loads when the class is initialized,
 * so the first use of any member triggers that load.
 */
package com.w2.impl.engine.robots;

import com.w2.impl.engine.constants.RobotData;
import com.w2.impl.engine.events.btle.CharacteristicType;
import com.w2.impl.utils.TimedLabel;
import com.w2.logging.LoggingHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RobotControl
{
    static {
        // Runs once at class initialization; if the library cannot be loaded, UnsatisfiedLinkError
        // is thrown and the class fails to initialize.
        System.loadLibrary("apicore-jni");
    }

    private static final TimedLabel serializeTimings = new TimedLabel("Timings:Serialize", true);

    private static final TimedLabel deserializeTimings = new TimedLabel("Timings:Deserialize", false);
    /**
     * Maps the native type code to RobotData: 1001 gives DASH, 1002 gives DOT, 2001 gives DASH_DFU
     * and 2002 gives DOT_DFU. Any other code is logged and becomes UNKNOWN, so the result is never
     * null.
     */
    public static RobotData getRobotType(final int robotHandle)
    {
        RobotData robotType;

        final int robotTypeValue = getRobotTypeFromHal(robotHandle);
        switch (robotTypeValue)
        {
            case 1001:
                robotType = RobotData.DASH;
                break;

            case 1002:
                robotType = RobotData.DOT;
                break;

            case 2001:
                robotType = RobotData.DASH_DFU;
                break;

            case 2002:
                robotType = RobotData.DOT_DFU;
                break;

            default:
                LoggingHelper.w(RobotControl.class.getSimpleName(), "Unknown robot type %s returned from HAL", robotTypeValue);
                robotType = RobotData.UNKNOWN;
                break;
        }

        return robotType;
    }

    public static native String[] getServiceIds();

    public static native String getDFUControlCharacteristicId(final int robotHandle);

    /**
     * Dispatches each type to its own native getter for this robot handle; the default branch
     * yields null, and getCharacteristicUuids skips null ids.
     */
    public static String getCharacteristicId(final int robotHandle, final CharacteristicType characteristicType)
    {
        String characteristicId;

        switch (characteristicType)
        {
            case SHELL_CONTROL:
                characteristicId = RobotControl.getShellControlCharacteristicId(robotHandle);
                break;

            case SHELL_PACKET:
                characteristicId = RobotControl.getShellPacketCharacteristicId(robotHandle);
                break;

            case DFU_CONTROL:
                characteristicId = RobotControl.getDFUControlCharacteristicId(robotHandle);
                break;

            case DFU_PACKET:
                characteristicId = RobotControl.getDFUPacketCharacteristicId(robotHandle);
                break;

            case FILE_TRANSFER_CONTROL:
                characteristicId = RobotControl.getFileTransferControlCharacteristicId(robotHandle);
                break;

            case FILE_TRANSFER_PACKET:
                characteristicId = RobotControl.getFileTransferPacketCharacteristicId(robotHandle);
                break;

            case COMMAND_CONTROL:
                characteristicId = RobotControl.getCommandCharacteristicId(robotHandle);
                break;

            case SENSOR_1_PACKET:
                characteristicId = RobotControl.getSensorCharacteristicId(robotHandle);
                break;

            case SENSOR_2_PACKET:
                characteristicId = RobotControl.getSensor2CharacteristicId(robotHandle);
                break;

            default:
                characteristicId = null;
                break;
        }

        return characteristicId;
    }

    static native String getShellControlCharacteristicId(final int robotHandle);

    static native String getShellPacketCharacteristicId(final int robotHandle);

    static native String getDFUPacketCharacteristicId(final int robotHandle);

    static native String getFileTransferControlCharacteristicId(final int robotHandle);

    static native String getFileTransferPacketCharacteristicId(final int robotHandle);

    static native String getCommandCharacteristicId(final int robotHandle);

    static native String getSensorCharacteristicId(final int robotHandle);
    
    static native String getSensor2CharacteristicId(final int robotHandle);

    static native int getRobotPersonalityColorId(final int robotHandle);

    static native int getRobotTypeFromHal(final int robotHandle);

    public static native void setAdvertisementData(final int robotHandle, final byte[] advertisementData, final String deviceName, final boolean supportsDualBand);

    static native int getRobotFirmwareVersionMajor(final int robotHandle);

    static native int getRobotFirmwareVersionMinor(final int robotHandle);

    static native int getRobotFirmwareVersionSubMinor(final int robotHandle);

    // Formats the firmware version as "major.minor.subminor"
    static String getFirmwareVersion(final int robotHandle)
    {
        return getRobotFirmwareVersionMajor(robotHandle) + "." + getRobotFirmwareVersionMinor(robotHandle) + "."
                + getRobotFirmwareVersionSubMinor(robotHandle);
    }

    /**
     * Declared static synchronized, so calls hold the RobotControl class lock, and serialize never
     * runs at the same time as itself or deserialize. It returns one byte array per packet, and
     * CommandWriter treats a null result as no packets.
     */
    static native synchronized byte[][] serialize(final int robotHandle, final String json);

    /**
     * Takes a batch of packets and returns JSON text, under the same class lock as serialize.
     */
    static native synchronized String deserialize(final int robotHandle, final byte[][] jsonPayloads);

    /**
     * Builds a lookup from characteristic UUID to CharacteristicType by asking for the id of every
     * enum value in declaration order; types whose id is null are left out.
     */
    public static Map<UUID, CharacteristicType> getCharacteristicUuids(final int robotHandle)
    {
        final Map<UUID, CharacteristicType> characteristicMap = new HashMap<>();

        for (final CharacteristicType type : CharacteristicType.values())
        {
            final String characteristicId = getCharacteristicId(robotHandle, type);

            if (characteristicId != null)
            {
                // UUID.fromString throws IllegalArgumentException on a malformed id, which aborts
                // the whole map. If two types report the same UUID, the later one in enum order
                // replaces the earlier.
                characteristicMap.put(UUID.fromString(characteristicId), type);
            }
        }

        return characteristicMap;
    }

}
