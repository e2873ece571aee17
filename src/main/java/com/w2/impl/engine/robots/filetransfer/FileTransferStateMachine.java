/*
 * Drives one file transfer as a stateless4j state machine over FileTransferState and
 * FileTransferTrigger. Its onEvent handlers turn Bluetooth callbacks into triggers. Control-point
 * notifications are parsed with FileTransferPacket and their status is mapped to a trigger. Write
 * statuses on the control-point and packet characteristics, and reads and writes of the client
 * configuration descriptor, advance or fail the transfer, and a disconnect of this robot fires
 * RobotDisconnected. FileTransferQueueWorker calls startTransfer and uses isFinished to skip
 * finished transfers and to decide when to stop waiting.
 */
package com.w2.impl.engine.robots.filetransfer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.github.oxo42.stateless4j.StateMachine;
import com.w2.api.engine.errorhandling.APIException;
import com.w2.api.engine.events.connection.RobotDisconnected;
import com.w2.impl.engine.events.btle.CharacteristicStatusEvent;
import com.w2.impl.engine.events.btle.CharacteristicType;
import com.w2.impl.engine.events.btle.CharacteristicValueEvent;
import com.w2.impl.engine.events.btle.DescriptorReadEvent;
import com.w2.impl.engine.events.btle.DescriptorWriteEvent;
import com.w2.impl.engine.robots.GattUtil;
import com.w2.impl.engine.robots.RobotConnection;
import com.w2.impl.engine.robots.RobotImpl;
import com.w2.logging.LoggingHelper;
import com.w2.utils.Utils;

import java.util.Arrays;
import java.util.UUID;

public class FileTransferStateMachine {

    private StateMachine<FileTransferState, FileTransferTrigger> stateMachine;
    private RobotImpl robot;
    private RobotConnection robotConnection;
    /**
     * Events are routed by comparing a characteristic's UUID with the UUIDs of these two
     * characteristics.
     */
    private BluetoothGattCharacteristic packetCharacteristic;
    private BluetoothGattCharacteristic controlPointCharacteristic;
    /**
     * Short message set on each failure path; failTransfer logs a longer text that also names the
     * state.
     */
    private String errorMessage;
    /**
     * Set only by failTransfer; the other error paths change errorMessage alone and leave this as
     * it was.
     */
    private Exception error;
    /**
     * True when the first byte of the client configuration descriptor value read back is 1.
     */
    private boolean notificationsEnabled;

    /**
     * Only logs the new value of the packet characteristic; it fires no trigger.
     */
    private void logPacketUpdate(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] packetValue = characteristic.getValue();
        LoggingHelper.d("FileTransfer", "packetCharacteristic updated: %s", Utils.byteArrayToString(packetValue));
    }

    /**
     * Reads the state before firing, so the log names the state where the failure happened. In
     * SendingInitPacket with message m it logs "Error in state: SendingInitPacket --> m". The
     * local holds that logged text, while the field gets only the short message.
     */
    private void failTransfer(Exception exception, String message) {
        String errorMessage = String.format("Error in state: %s --> %s", stateMachine.getState().name(), message);
        if (exception != null) {
            LoggingHelper.e(exception, "FileTransfer", errorMessage);
        } else {
            LoggingHelper.e("FileTransfer", errorMessage);
        }
        this.errorMessage = message;
        this.error = exception;

        stateMachine.fire(FileTransferTrigger.ErrorOccurred);
    }

    private void handleControlPointData(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        FileTransferPacket packet = FileTransferPacket.parse(characteristic);
        // The status is decoded for every packet, but parse leaves it 0 for opcodes other than
        // RESPONSE_CODE. That gives UNKNOWN, which is read only in the RESPONSE_CODE branch. A
        // status byte of 10 or more throws before the switch.
        FileTransferStatus status = FileTransferStatus.fromCode(packet.status);

        switch ( packet.opCode ) {
            case RESPONSE_CODE:
                // For bytes {0x10, 0x04, 0x08} the status is EXISTS and ExistsResponseReceived
                // fires; status byte 1 gives SuccessResponseReceived.
                FileTransferTrigger nextEvent = null;

                // UNKNOWN ends the transfer like the error statuses.
                switch ( status ) {
                    case SUCCESS:
                        nextEvent = FileTransferTrigger.SuccessResponseReceived;
                        break;

                    case EXISTS:
                        nextEvent = FileTransferTrigger.ExistsResponseReceived;
                        break;

                    case INTERNAL_PACKET_LOSS:
                        nextEvent = FileTransferTrigger.InternalPacketLossResponseReceived;
                        break;

                    case NOT_SUPPORTED:
                    case CRC_ERROR:
                    case BAD_ADDRESS:
                    case INVALID_STATE:
                    case DATA_SIZE_EXCEEDS_LIMIT:
                    case OPERATION_FAILED:
                    default:
                        LoggingHelper.e("FileTransfer", "Read bad resp code: %s", status.name());
                        this.errorMessage = "Bluetooth Error";
                        nextEvent = FileTransferTrigger.ErrorOccurred;
                        break;
                }

                stateMachine.fire(nextEvent);
                break;

            case RECEIPT: {
                // Each receipt fires ReceiptReceived, whatever its receipt number.
                stateMachine.fire(FileTransferTrigger.ReceiptReceived);
                break;
            }

            // A RECEIVE_FIRMWARE_IMAGE packet counts as success without any status byte being
            // read.
            case RECEIVE_FIRMWARE_IMAGE:
                stateMachine.fire(FileTransferTrigger.SuccessResponseReceived);
                break;

            // Every other opcode, such as START_FILE or REPORT_SIZE, is ignored.
            default:
                break;

        }
    }

    /**
     * Handlers compare the event's gatt with this one by reference to ignore events from other
     * connections.
     */
    private BluetoothGatt getGatt() {
        return robotConnection.getGatt();
    }

    /**
     * Called by FileTransferQueueWorker on its own thread, after it has replaced its latch.
     */
    protected void startTransfer() {
        stateMachine.fire(FileTransferTrigger.StartTransfer);
    }


    /**
     * Read by FileTransferQueueWorker both before starting a transfer and in its event handler, to
     * decide when to stop waiting.
     */
    public boolean isFinished() {
        boolean result = false;

        switch ( stateMachine.getState() ) {
            case Canceled:
            case Failed:
            case Success:
                result = true;
                break;
        }

        return result;
    }

    public void onEvent(RobotDisconnected event) {
        // Compares robot IDs so disconnects of other robots are ignored.
        if (event.getRobot().getRobotId() == robot.getRobotId()) {
            stateMachine.fire(FileTransferTrigger.RobotDisconnected);
        }
    }

    public void onEvent(CharacteristicValueEvent event) {
        // The event's robot must be a RobotImpl, or the cast throws ClassCastException.
        BluetoothGatt gatt = ((RobotImpl) event.getRobot()).getConnection().getGatt();
        BluetoothGattCharacteristic characteristic = event.getCharacteristic();
        UUID characteristicUuid = characteristic.getUuid();

        // A value on the control-point characteristic is parsed and may advance the machine. One
        // on the packet characteristic is only logged, and any other characteristic is ignored.
        if (characteristicUuid == controlPointCharacteristic.getUuid()) {
            handleControlPointData(gatt, characteristic);
        } else if (characteristicUuid == packetCharacteristic.getUuid()) {
            logPacketUpdate(gatt, characteristic);
        }
    }

    public void onEvent(CharacteristicStatusEvent event) {
        BluetoothGatt gatt = ((RobotImpl) event.getRobot()).getConnection().getGatt();
        BluetoothGattCharacteristic characteristic = event.getCharacteristic();
        int status = event.getStatus();

        // The control-point branch also requires the event's gatt to be this transfer's; the
        // packet branch checks only the UUID.
        if ((gatt == getGatt()) && (characteristic.getUuid() == controlPointCharacteristic.getUuid())) {

            switch ( status ) {
                case BluetoothGatt.GATT_SUCCESS:
                    // A successful control-point write fires ControlPointWritten, the same trigger
                    // a successful packet write fires below.
                    stateMachine.fire(FileTransferTrigger.ControlPointWritten);
                    break;

                case BluetoothGatt.GATT_FAILURE:
                    LoggingHelper.e("FileTransfer", "onCharacteristicWrite received GATT_FAILURE status %d while in state: %s",
                            status, stateMachine.getState().name());
                    this.errorMessage = "Bluetooth Error";
                    stateMachine.fire(FileTransferTrigger.ErrorOccurred);
                    break;

                default: {
                    // Logs the characteristic's UUID, instance ID and value to identify the write
                    // that failed.
                    BluetoothGattCharacteristic writtenCharacteristic = event.getCharacteristic();
                    LoggingHelper.e("FileTransfer", "onCharacteristicWrite received status %d while in state: %s",
                            status, stateMachine.getState().name());
                    LoggingHelper.e("FileTransfer", "characteristicId uuid: %s instanceId: %d value: %s",
                            writtenCharacteristic.getUuid().toString(), writtenCharacteristic.getInstanceId(),
                            Arrays.toString(writtenCharacteristic.getValue()));
                    this.errorMessage = "Bluetooth Error";
                    stateMachine.fire(FileTransferTrigger.ErrorOccurred);
                    break;
                }
            }
        } else if (packetCharacteristic.getUuid() == characteristic.getUuid()) {

            switch ( status ) {
                // statuses 1 and 253 also count as a completed packet write
                case BluetoothGatt.GATT_SUCCESS:
                case 1:
                case 253:
                    stateMachine.fire(FileTransferTrigger.ControlPointWritten);
                    return;

                // Returns too, so ErrorOccurred fires once.
                case BluetoothGatt.GATT_FAILURE:
                    LoggingHelper.e("FileTransfer", "onCharacteristicWrite received GATT_FAILURE status %d while in state: %s",
                            status, stateMachine.getState().name());
                    this.errorMessage = "Bluetooth Error";
                    stateMachine.fire(FileTransferTrigger.ErrorOccurred);
                    return;

                default:
                    break;
            }

            // Reached for any other status, through the default case.
            LoggingHelper.e("FileTransfer", "onCharacteristicWrite received status %d while in state: %s",
                    status, stateMachine.getState().name());
            this.errorMessage = "Bluetooth Error";
            stateMachine.fire(FileTransferTrigger.ErrorOccurred);
        }
    }

    public void onEvent(DescriptorReadEvent event) {
        BluetoothGatt gatt = ((RobotImpl) event.getRobot()).getConnection().getGatt();
        BluetoothGattDescriptor desc = event.getDescriptor();

        // Reads of other descriptors, or from another connection, are ignored without logging.
        if ((gatt == getGatt()) && (GattUtil.isClientConfigDescriptor(desc))) {
            switch ( event.getStatus() ) {
                case BluetoothGatt.GATT_SUCCESS:
                    final byte[] value = desc.getValue();

                    // Only the value 1 counts. In the standard client configuration layout, {0x01,
                    // 0x00} means notifications are on, while {0x02, 0x00} for indications or
                    // {0x00, 0x00} leaves the flag false. An empty value throws
                    // ArrayIndexOutOfBoundsException.
                    this.notificationsEnabled = (value[0] == 1);

                    stateMachine.fire(FileTransferTrigger.DescriptorRead);
                    break;

                case BluetoothGatt.GATT_FAILURE:
                    LoggingHelper.e("FileTransfer",
                            "Failure while attempting to read Client Characteristic Configuration descriptor. Read returned GATT_FAILURE");
                    // Both failure paths fail the transfer with the same APIException and message;
                    // only the log differs.
                    failTransfer(new APIException(APIException.ErrorCode.FILE_TRANSFER_ERROR, "Failure while transferring file to robot"),
                            "An error occurred while transferring a file to the robot");
                    break;

                default:
                    LoggingHelper.e("FileTransfer",
                            "Unexpected status: %d in RobotDescriptorRead event. Descriptor: %s  value: %s  perms: %d",
                            event.getStatus(), desc.getUuid(), Arrays.toString(desc.getValue()), desc.getPermissions());
                    failTransfer(new APIException(APIException.ErrorCode.FILE_TRANSFER_ERROR, "Failure while transferring file to robot"),
                            "An error occurred while transferring a file to the robot");
                    break;
            }

        }
    }

    public void onEvent(DescriptorWriteEvent event) {
        BluetoothGatt gatt = ((RobotImpl) event.getRobot()).getConnection().getGatt();
        BluetoothGattDescriptor desc = event.getDescriptor();

        final int status = event.getStatus();

        // Only a client configuration descriptor write on this transfer's connection advances or
        // fails the machine; anything else is logged at debug level and dropped.
        if ((gatt == getGatt()) && (GattUtil.isClientConfigDescriptor(desc))) {


            switch ( status ) {
                case BluetoothGatt.GATT_SUCCESS:
                    final CharacteristicType type = event.getType();

                    // event.getType() must not be null here, since its name is logged.
                    LoggingHelper.d("FileTransfer", "Successfully set notifications to %s for %s", desc.getValue()[0] == 1, type.name());

                    // Any successful client configuration write fires CharacteristicsInitialized,
                    // whether it turned notifications on or off.
                    stateMachine.fire(FileTransferTrigger.CharacteristicsInitialized);
                    break;

                case BluetoothGatt.GATT_FAILURE:
                    LoggingHelper.w("FileTransfer", "Unexpected status in onDescriptorWrite: descriptor = %s, status = %d",
                            desc.getUuid(), status);
                    failTransfer(new APIException(APIException.ErrorCode.FILE_TRANSFER_ERROR, "Failure while transferring file to robot"),
                            "An error occurred while transferring a file to the robot");
                    break;

                default:
                    LoggingHelper.e("FileTransfer", "Unexpected status in RobotDescriptorWritten event: %d", event.getStatus());
                    failTransfer(new APIException(APIException.ErrorCode.FILE_TRANSFER_ERROR, "Failure while transferring file to robot"),
                            "An error occurred while transferring a file to the robot");
                    break;
            }
        } else {
            LoggingHelper.d("FileTransfer", "Descriptor doesn't represent the clientCharacteristicConfiguration: %s", desc.getUuid());
        }
    }

    /**
     * Cancelling is not terminal for isFinished, so a transfer in that state keeps
     * FileTransferQueueWorker waiting.
     */
    enum FileTransferState {
        Idle,
        CheckNotifications,
        EnableNotifications,
        SendingNotification,
        SendingInitOpCode,
        SendingInitPacket,
        SendingStartOpCode,
        SendingStartPacket,
        SendingReceiveCommand,
        SendingFileChunk,
        AwaitingReceipt,
        SendingValidationCommand,
        SendingReset,
        SendingResetAndActivate,
        Success,
        Failed,
        Cancelling,
        Canceled
    }

    enum FileTransferTrigger {
        CharacteristicsInitialized,
        StartTransfer,
        CancelTransfer,
        RobotDisconnected,
        SendNotification,
        SendStart,
        ControlPointWritten,
        DescriptorRead,
        ErrorOccurred,
        ReceiptReceived,
        ExistsResponseReceived,
        SuccessResponseReceived,
        InternalPacketLossResponseReceived,
        DataPacketWritten
    }
}
