/*
 * Turns a command set into packets and sends them to the robot. The set's JSON text is serialized
 * by the native RobotControl.serialize for the given robot handle. Each resulting packet is then
 * written, in order, to the COMMAND_CONTROL characteristic through the RobotConnection.
 */
package com.w2.impl.engine.robots;

import com.w2.api.engine.operators.RobotCommandSet;
import com.w2.impl.engine.events.btle.CharacteristicType;
import com.w2.impl.engine.robots.connection.ByteArrayPacketWriter;
import com.w2.impl.engine.robots.connection.CommandMessage;
import com.w2.logging.LoggingHelper;
import com.w2.utils.Clock;

import java.util.Arrays;

final class CommandWriter {

    private final static String TAG = CommandWriter.class.getSimpleName();

    private final RobotConnection connection;

    public CommandWriter(final RobotConnection connection, final Clock clock) {
        this.connection = connection;
    }

    public void writeCommand(final int robotHandle, final RobotCommandSet commandSet, final CommandMessage.WriteType writeType) {
        final byte[][] commandPackets = RobotControl.serialize(robotHandle, commandSet.toJson().toString());

        // A null result means serialization produced no packets; the command is logged and
        // dropped.
        if (commandPackets == null) {
            LoggingHelper.w(TAG, "Got an empty packet for command %s", commandSet.toJson().toString());
        }

        else {

            LoggingHelper.d(TAG, "Writing %d packets", commandPackets.length);

            for (final byte[] commandPacket : commandPackets) {
                LoggingHelper.d(TAG, "Writing packet: %s", Arrays.toString(commandPacket));
                // Packets go out in array order, each wrapped in its own ByteArrayPacketWriter and
                // all using the same writeType.
                connection.writeCommand(CharacteristicType.COMMAND_CONTROL, new ByteArrayPacketWriter(commandPacket), writeType);
            }
        }
    }
}
