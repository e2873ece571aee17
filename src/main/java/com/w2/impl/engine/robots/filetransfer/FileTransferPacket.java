/*
 * Decodes a file-transfer control-point value into its opcode and the fields that opcode carries.
 */
package com.w2.impl.engine.robots.filetransfer;

import android.bluetooth.BluetoothGattCharacteristic;

public class FileTransferPacket {
    final FileTransferOpCode opCode;
    final int receiptNumber;
    final int offset;
    final int payload;
    final int status;

    /**
     * Parameter order differs from field order: offset comes second, before receiptNumber.
     */
    public FileTransferPacket(final FileTransferOpCode opCode, final int offset, final int receiptNumber, final int payload,
                              final int status) {
        this.opCode = opCode;
        this.receiptNumber = receiptNumber;
        this.offset = offset;
        this.payload = payload;
        this.status = status;
    }

    /**
     * Byte 0 is the opcode. RESPONSE_CODE reads payload and status from bytes 1 and 2, RECEIPT
     * reads a 32-bit receipt number from offset 1, and other opcodes leave the remaining fields 0.
     * For {0x10, 0x03, 0x01} this gives RESPONSE_CODE, payload 3, status 1; offset is always 0.
     */
    public static FileTransferPacket parse(final BluetoothGattCharacteristic characteristic) {
        int pos = 1;

        FileTransferOpCode opCode = FileTransferOpCode.fromCode(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));

        int payload = 0;
        int status = 0;
        int receiptNumber = 0;

        // An unknown opcode byte makes fromCode return null, and a switch on null throws
        // NullPointerException.
        switch ( opCode ) {
            case RESPONSE_CODE:
                payload = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, pos++);
                status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, pos++);
                break;

            case RECEIPT:
                receiptNumber = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, pos);
                break;
        }

        return new FileTransferPacket(opCode, 0, receiptNumber, payload, status);
    }
}
