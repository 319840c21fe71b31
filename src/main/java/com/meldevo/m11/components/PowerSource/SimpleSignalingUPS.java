/*
 * Drives a UPS that reports its state only through serial modem-control lines. openDevice reads
 * the port name from the settings data model, connects at 2400 baud and drops DTR. queryDevice
 * then turns the CTS and DCD lines into one of four status codes, and writeToDevice raises DTR for
 * "TurnOff". The port field is guarded by the object monitor, while lockDevice and unlockDevice
 * hold a separate ReentrantLock so one caller can keep the device across several calls.
 */
package com.meldevo.m11.components.PowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceOpenException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;

import java.util.concurrent.locks.ReentrantLock;

import gnu.io.NRSerialPort;
import gnu.io.SerialPort;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple signalling on the configured UPS serial port: CTS = on battery, DCD = low battery; DTR turns the UPS off.
 */
public class SimpleSignalingUPS implements ISimpleSignalingUPS
{
    private static final Logger theLogger = LogManager.getLogger(SimpleSignalingUPS.class);

    private final ReentrantLock theLock = new ReentrantLock();
    /**
     * Null while closed; isDeviceOpen, queryDevice and writeToDevice all decide on this field
     * alone, so closeDevice makes later queries and writes throw.
     */
    private NRSerialPort thePort;

    public synchronized void openDevice() throws DeviceOpenException
    {
        // A second open does nothing, so the port already connected is kept and its DTR line is
        // left as it is.
        if (thePort != null)
        {
            return;
        }
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        String portName = settings == null ? null : settings.getUPSCommunicationPort();
        if (portName == null)
        {
            throw new DeviceOpenException("No UPS communication port configured");
        }
        NRSerialPort port = new NRSerialPort(portName, 2400);
        if (!port.connect())
        {
            throw new DeviceOpenException("Cannot open " + portName);
        }
        // DTR is held low while running, since raising it is the turn-off signal that
        // writeToDevice sends.
        port.getSerialPortInstance().setDTR(false);
        thePort = port;
        theLogger.info("Simple signalling UPS on " + portName);
    }

    public synchronized void closeDevice()
    {
        if (thePort != null)
        {
            thePort.disconnect();
            thePort = null;
        }
    }

    public synchronized boolean isDeviceOpen()
    {
        return thePort != null;
    }

    public void lockDevice() throws DeviceClosedException, InterruptException
    {
        try
        {
            // The wait is interruptible, so a thread blocked behind another holder can be
            // cancelled; the interrupt comes back as InterruptException.
            theLock.lockInterruptibly();
        }
        catch (InterruptedException e)
        {
            throw new InterruptException(e.getMessage());
        }
        if (!isDeviceOpen())
        {
            // The lock is given back before throwing, so a failed lockDevice does not leave the
            // caller holding it.
            theLock.unlock();
            throw new DeviceClosedException("Simple signalling port is closed");
        }
    }

    public void unlockDevice()
    {
        // Calling this without holding the lock does nothing instead of throwing
        // IllegalMonitorStateException.
        if (theLock.isHeldByCurrentThread())
        {
            theLock.unlock();
        }
    }

    public synchronized String queryDevice(String aFQUID) throws DeviceClosedException
    {
        if (thePort == null)
        {
            throw new DeviceClosedException("Simple signalling port is closed");
        }
        SerialPort port = thePort.getSerialPortInstance();
        boolean onBattery = port.isCTS();
        boolean lowBattery = port.isCD();
        // Example: CTS set and DCD clear gives "2", both set gives "5", only DCD set gives "6",
        // neither gives "1".
        return onBattery ? (lowBattery ? "5" : "2") : (lowBattery ? "6" : "1");
    }

    public synchronized void writeToDevice(String aCommand) throws DeviceClosedException
    {
        if (thePort == null)
        {
            throw new DeviceClosedException("Simple signalling port is closed");
        }
        // Any other command is accepted and ignored without error.
        if ("TurnOff".equals(aCommand))
        {
            thePort.getSerialPortInstance().setDTR(true);
        }
    }
}
