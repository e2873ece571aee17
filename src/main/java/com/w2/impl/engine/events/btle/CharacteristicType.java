/*
 * Names the logical GATT characteristics a robot can expose and picks the ones that apply to a
 * robot type; RobotControl maps each value to a concrete characteristic id.
 */
package com.w2.impl.engine.events.btle;

import com.w2.impl.engine.constants.RobotData;

public enum CharacteristicType
{
    SHELL_CONTROL,
    SHELL_PACKET,
    DFU_CONTROL,
    DFU_PACKET,
    FILE_TRANSFER_CONTROL,
    FILE_TRANSFER_PACKET,
    COMMAND_CONTROL,
    SENSOR_1_PACKET,
    SENSOR_2_PACKET;

    /**
     * Shared array returned for both DASH and DOT, without the two DFU values; every such caller
     * gets this same instance, so writing into it would change the result for all later callers.
     */
    private final static CharacteristicType[] DASH_CHARACTERISTICS = new CharacteristicType[]
            {
                    CharacteristicType.SHELL_CONTROL,
                    CharacteristicType.SHELL_PACKET,
                    CharacteristicType.FILE_TRANSFER_CONTROL,
                    CharacteristicType.FILE_TRANSFER_PACKET,
                    CharacteristicType.COMMAND_CONTROL,
                    CharacteristicType.SENSOR_1_PACKET,
                    CharacteristicType.SENSOR_2_PACKET
            };

    private final static CharacteristicType[] ALL_VALUES = CharacteristicType.values();

    /**
     * Returns DASH_CHARACTERISTICS for DASH and DOT, a new two-element array for the DFU types and
     * an empty array for any other type, so the result is never null. For example DOT_DFU gives
     * {DFU_CONTROL, DFU_PACKET}.
     */
    public final static CharacteristicType[] forRobotType(RobotData robotType)
    {
        CharacteristicType[] charTypes = null;

        switch (robotType)
        {
            case DASH:
            case DOT:
                charTypes = DASH_CHARACTERISTICS;
                break;

            case DASH_DFU:
            case DOT_DFU:
                charTypes = new CharacteristicType[]{DFU_CONTROL, DFU_PACKET};
                break;

            default:
                charTypes = new CharacteristicType[0];
                break;
        }

        return charTypes;
    }

    /**
     * Returns the declared constant name, for example SENSOR_1_PACKET.
     */
    @Override
    public String toString()
    {
        return name();
    }
}
