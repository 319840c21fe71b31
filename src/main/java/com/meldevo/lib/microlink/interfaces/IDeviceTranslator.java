package com.meldevo.lib.microlink.interfaces;

import com.meldevo.lib.microlink.Row;
import com.meldevo.lib.microlink.TimeoutException;

import java.io.IOException;

/**
 * The byte transport to a MicroLink device (serial port, USB, or the MicroLink master emulation).
 */
public interface IDeviceTranslator
{
    boolean isMicrolinkSupported();

    /**
     * openDevice reports no result, so isDeviceOpen is the way to check the state.
     */
    void openDevice();

    void closeDevice();

    boolean isDeviceOpen();

    /** Reads one row [rowNo][data][2-byte checksum] from the device. */
    Row readRow() throws IOException, TimeoutException;

    /** ACK 0xFE, NAK 0xFD or STOP 0xF7. */
    boolean writeSingleByteCommand(char command);

    /** A set message [row][offset][len][data][2-byte checksum]. */
    boolean writeMultiByteMessage(char[] message);

    /**
     * This is the pause wanted between writing to the device and reading from it.
     */
    int getDelayBetweenWriteAndRead();
}
