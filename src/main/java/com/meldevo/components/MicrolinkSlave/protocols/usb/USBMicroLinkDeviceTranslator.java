/*
 * Adapts a USB UPS to the MicroLink engine's IDeviceTranslator. Opening first runs detection and
 * remembers the serial number it finds, then opens the USB device. Reading drops the leading
 * report byte and trims each row to the length learned from row 0. Writing narrows chars to bytes
 * and turns a CommunicationException into false.
 */
package com.meldevo.components.MicrolinkSlave.protocols.usb;

import com.meldevo.components.MicrolinkSlave.Exceptions.CommunicationException;
import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolResourceLoader;
import com.meldevo.lib.microlink.Row;
import com.meldevo.lib.microlink.Row0;
import com.meldevo.lib.microlink.TimeoutException;
import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;
import com.meldevo.lib.microlink.interfaces.IMicroLinkTranslator;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MicroLink over USB (protocol 4): finds the UPS with DeviceDetector (the configured serial number first) and moves
 * rows through USBDeviceTranslator / the ApcUsb_ul natives. readMicrolinkRow returns [report byte][row ...]; the row
 * is cut to L+3 bytes with the row length L of the last row 0; fewer than 4 bytes mean a time-out.
 */
public class USBMicroLinkDeviceTranslator implements IDeviceTranslator
{
    private static final Logger theLogger = LogManager.getLogger(USBMicroLinkDeviceTranslator.class);

    private final USBDeviceTranslator theUsb;
    private final DeviceDetector theDetector;
    private final ICommParameters theCommParameters;
    private String theSerialNumber;
    /**
     * Until a row 0 is read, rows are trimmed to 8 + 3 = 11 characters.
     */
    private int theRowLength = 8;

    public USBMicroLinkDeviceTranslator(ICommParameters commParameters, IProtocolResourceLoader loader, IMicroLinkTranslator translator, String serialNumber)
    {
        theCommParameters = commParameters;
        theUsb = new USBDeviceTranslator(loader, translator);
        theDetector = new DeviceDetector(theUsb);
        // A null serial number lets the detector take the first UPS it finds.
        theSerialNumber = serialNumber;
    }

    @Override
    public boolean isMicrolinkSupported()
    {
        return true;
    }

    @Override
    public void openDevice()
    {
        // Detection runs on every open and prefers the remembered serial number.
        USBDeviceIdentity identity = theDetector.detect(theCommParameters, theSerialNumber);
        if (identity == null)
        {
            theLogger.debug("openDevice: no USB UPS found");
            // Nothing is thrown when no UPS is found; the device simply stays closed, as
            // isDeviceOpen then shows.
            return;
        }
        // The serial number is remembered so that a later reopen prefers this same UPS.
        theSerialNumber = identity.getUPSSerialNumber();
        try
        {
            theUsb.openDevice();
        }
        catch (DeviceOpenException e)
        {
            // An open failure is only logged; the caller sees it through isDeviceOpen.
            theLogger.debug("openDevice: " + e.getMessage());
        }
    }

    @Override
    public void closeDevice()
    {
        theUsb.closeDevice();
    }

    @Override
    public boolean isDeviceOpen()
    {
        return theUsb.isDeviceOpen();
    }

    @Override
    public Row readRow() throws IOException, TimeoutException
    {
        byte[] raw = theUsb.readMicrolinkRow();
        // Fewer than 5 bytes (the report byte plus 4 row bytes) are treated as a time-out.
        if (raw.length < 5)
        {
            throw new TimeoutException("no USB row");
        }
        // raw[1] is row[0], the row number. In row 0, raw[3] (row[2]) carries the row length.
        if (raw[1] == 0)
        {
            // The mask reads the byte as unsigned: 0xF0 gives 240, not -16.
            theRowLength = raw[3] & 0xFF;
        }
        // L + 3 is capped by the bytes received. With L = 8, a 65-byte buffer gives 11 chars,
        // while a 9-byte buffer gives 8.
        char[] row = new char[Math.min(theRowLength + 3, raw.length - 1)];
        for (int i = 0; i < row.length; i++)
        {
            // The index is shifted by one to skip the report byte, and each byte is widened
            // unsigned.
            row[i] = (char) (raw[i + 1] & 0xFF);
        }
        return row[0] == 0 ? new Row0(row) : new Row(row);
    }

    @Override
    public boolean writeSingleByteCommand(char command)
    {
        try
        {
            // Only the low 8 bits of the char are sent.
            theUsb.writeSingleByteCommand((byte) command);
            return true;
        }
        catch (CommunicationException e)
        {
            // A failed write is reported as false, not thrown.
            return false;
        }
    }

    @Override
    public boolean writeMultiByteMessage(char[] message)
    {
        byte[] bytes = new byte[message.length];
        for (int i = 0; i < message.length; i++)
        {
            // The cast keeps only the low 8 bits of each char.
            bytes[i] = (byte) message[i];
        }
        try
        {
            theUsb.writeMultiByteMessage(bytes);
            return true;
        }
        catch (CommunicationException e)
        {
            return false;
        }
    }

    @Override
    public int getDelayBetweenWriteAndRead()
    {
        // USB uses no extra pause between a write and the following read.
        return 0;
    }
}
