/*
 * Fluent builder that wraps a new CommandMessage in a pooled Android Message for
 * BluetoothQueueWorker.
 */
package com.w2.impl.engine.robots.connection;

import android.os.Message;

import com.w2.impl.engine.events.btle.CharacteristicType;

public class CommandMessageBuilder {
    private CharacteristicType characteristic;
    private CommandMessage.WriteType writeType;
    private PacketWriter packetWriter;

    private CommandMessageBuilder() {}

    public static CommandMessageBuilder create() {
        return new CommandMessageBuilder();
    }

    public CommandMessageBuilder setCharacteristic(final CharacteristicType characteristic) {
        this.characteristic = characteristic;
        return this;
    }

    public CommandMessageBuilder setWriteType(final CommandMessage.WriteType writeType) {
        this.writeType = writeType;
        return this;
    }

    public CommandMessageBuilder setPacketWriter(PacketWriter packetWriter) {
        this.packetWriter = packetWriter;
        return this;
    }

    /**
     * Uses Message.obtain with a null target and what 0. The worker dispatches on obj alone, so
     * the message must be sent through its Handler. An unset write type becomes DEFAULT, while an
     * unset characteristic or writer goes to CommandMessage's null checks.
     */
    public Message build() {
        return Message.obtain(null, 0, new CommandMessage(this.characteristic, this.packetWriter, this.writeType));
    }

}
