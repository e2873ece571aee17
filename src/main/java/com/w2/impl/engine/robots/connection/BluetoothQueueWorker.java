/*
 * Runs GATT operations for one robot connection one at a time on a dedicated looper thread.
 * Messages posted to getHandler() are dispatched on msg.obj: a CommandMessage is written to its
 * characteristic, a WriteRequest enables notifications, and a DisconnectRequest disconnects. After
 * each operation the thread blocks on writeLatch for up to 1000 ms. Later messages stay queued
 * until an onEvent callback counts the latch down or the time runs out.
 */
package com.w2.impl.engine.robots.connection;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.w2.impl.engine.events.btle.CharacteristicStatusEvent;
import com.w2.impl.engine.events.btle.CharacteristicType;
import com.w2.impl.engine.events.btle.DescriptorWriteEvent;
import com.w2.impl.engine.robots.GattUtil;
import com.w2.impl.engine.robots.RobotConnection;
import com.w2.logging.LoggingHelper;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BluetoothQueueWorker extends HandlerThread {
    private final RobotConnection connection;
    private final String threadTag;
    private CountDownLatch writeLatch;
    /**
     * Set only while processCommand waits for a write response, so onEvent can tell whether a
     * status event has a command to match.
     */
    private CommandMessage pendingMessage;
    private Handler handler;

    public BluetoothQueueWorker(final RobotConnection connection) {
        super("BTQueueWorker(" + connection.getRobotEntry().getName() + ")");
        this.connection = connection;
        this.connection.setQueueWorker(this);
        writeLatch = new CountDownLatch(1);
        threadTag = String.format("BTQueueWorker(%s)", connection.getRobotEntry().getName());

        // The thread has to be started before getLooper(), which waits until the looper exists.
        start();

        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof CommandMessage) {
                    final CommandMessage message = (CommandMessage) msg.obj;
                    message.markProcessed();
                    processCommand(message);
                } else if (msg.obj instanceof WriteRequest) {
                    final WriteRequest request = (WriteRequest) msg.obj;
                    writeCharacteristicRequest(request);
                } else if (msg.obj instanceof DisconnectRequest) {
                    disconnectAndWait();
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    private BluetoothGattCharacteristic findCharacteristic(final CommandMessage queueMessage) {
        return connection.getCharacteristic(queueMessage.characteristic);
    }

    /**
     * Does nothing for a null characteristic and does not wait. Otherwise it asks GattUtil to
     * enable notifications and waits up to 1000 ms; a DescriptorWriteEvent counts this latch down.
     */
    private void writeCharacteristicRequest(final WriteRequest request) {
        if (request.characteristic != null) {
            writeLatch = new CountDownLatch(1);

            GattUtil.enableNotifications(connection.getGatt(), request.characteristic);

            try {
                writeLatch.await(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LoggingHelper.w(e, threadTag, "Timeout waiting for write response for message: %s", pendingMessage);
            } finally {
                pendingMessage = null;
            }
        }
    }

    /**
     * Disconnects and waits up to 1000 ms; only the onEvent handlers count the latch down, so the
     * wait ends early only if one of those events arrives.
     */
    private void disconnectAndWait() {
        writeLatch = new CountDownLatch(1);
        connection.getGatt().disconnect();

        try {
            writeLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LoggingHelper.w(e, threadTag, "Timeout waiting for write response for message: %s", pendingMessage);
        } finally {
            pendingMessage = null;
        }
    }

    /**
     * Looks up the connection's characteristic for the message's type; if there is none, the
     * message is dropped with no write and no wait. Otherwise it sets the write type, lets the
     * PacketWriter fill the value, issues the write and waits up to 1000 ms for a status event.
     */
    private void processCommand(final CommandMessage message) {
        final BluetoothGattCharacteristic characteristic = findCharacteristic(message);

        if (characteristic != null) {
            pendingMessage = message;
            // The latch is replaced before the write is issued, so a fast response counts down
            // this latch and not an earlier one.
            writeLatch = new CountDownLatch(1);

            characteristic.setWriteType(message.writeType.getValue());

            if (message.packetWriter != null) {
                message.packetWriter.writePacket(characteristic);
            }

            // A rejected write is only logged; the message is still marked sent and the thread
            // still waits up to 1000 ms.
            if (!connection.getGatt().writeCharacteristic(characteristic)) {
                final CharacteristicType type = connection.getCharacteristicForUuid(characteristic.getUuid());
                LoggingHelper.w(threadTag, "writeCharacteristic returned false for characteristic %s ( %s ) with value: %s",
                        type, characteristic.getUuid().toString(), Arrays.toString(characteristic.getValue()));
            }

            message.markSent();

            try {
                writeLatch.await(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LoggingHelper.w(e, threadTag, "Timeout waiting for write response for message: %s", pendingMessage);
            } finally {
                pendingMessage = null;
            }
        }
    }

    public void onEvent(final CharacteristicStatusEvent event) {
        // Read once: the worker thread clears the field when its wait ends.
        final CommandMessage pending = pendingMessage;
        // When nothing is pending, as during a notification or disconnect wait, the status event
        // is ignored and releases nothing.
        if (pending != null) {
            boolean responseMatches = false;

            // Matches by object identity against the connection's characteristic for the pending
            // type. Only a match marks the message completed, but any status event releases the
            // wait.
            if (event.getCharacteristic() == findCharacteristic(pending)) {
                responseMatches = true;
            }

            if (responseMatches) {
                pending.markCompleted();
            }

            writeLatch.countDown();
        }
    }

    /**
     * Counts down whatever the descriptor, so it releases the current wait of any kind.
     */
    public void onEvent(final DescriptorWriteEvent event) {
        writeLatch.countDown();
    }
}
