package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource;

import com.meldevo.components.MicrolinkMaster.IDeviceListener;
import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceOpenException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IAdapterPowerSource;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.BitFieldTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.CommandTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.EnumTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.FloatTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.StringTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.TurnOffCountdownSettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.TurnOnCountdownSettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.VoltageACSettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.DOCreatorUtils;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;

import gnu.io.NRSerialPort;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A UPS-Link UPS on a serial port (ProtocolId 6): 2400 baud 8N1; each command is a character (or a few) that the UPS
 * answers with a line ending in CR LF. "Y" enters smart mode ("SM"), Ctrl-Z lists the allowed setting values, "-"
 * steps the setting last read. The master FQUIDs are read and written through the FQUNDataTranslator table.
 */
public class SerialPowerSource implements IAdapterPowerSource, IUPSCommunicator, ISerialUPS
{
    final private static Logger theLogger = LogManager.getLogger(SerialPowerSource.class);

    private static final String kComponentName = "SerialPowerSource";
    public static final ComponentID kComponentID = new ComponentID(kComponentName);

    private static final int kBaudRate = 2400;
    private static final long kFirstCharTimeout = 1000;
    private static final long kCharTimeout = 250;
    private static final long kDetectInterval = 2000;
    /** characters the UPS sends on its own (on battery, back on line, low battery, ...) */
    private static final String kAlertChars = "!$%+?=*&|";

    private final String thePortName;
    private NRSerialPort thePort;
    protected InputStream theInput;
    protected OutputStream theOutput;
    private final ReentrantLock theLock = new ReentrantLock();
    private final HashMap<String, IFQUIDDataTranslator> theTranslators = new HashMap<String, IFQUIDDataTranslator>();

    private IDeviceListener theMaster = null;
    private volatile String theSeries = null;
    private volatile boolean theStoppedFlag = false;
    private Thread theDetector = null;

    public SerialPowerSource(String aPortName)
    {
        thePortName = aPortName;
        theTranslators.put("02:04.09.40", new StringTranslator("n", 14));
        theTranslators.put("02:04.09.44", new StringTranslator("\u0001", 32));
        theTranslators.put("02:04.09.03:10[00].02:4A", new StringTranslator("b", 16));
        theTranslators.put("02:04.82", new StringTranslator("c", 8));
        theTranslators.put("02:04.0A", new BitFieldTranslator("Q", "04AE", 0x08, 1, 0x10, 2));
        theTranslators.put("02:04.34", new BitFieldTranslator("Q", "0005", 0x80, 2));
        theTranslators.put("02:04.36", new BitFieldTranslator("Q", "0001", 0x20, 0));
        theTranslators.put("02:04.06.16", new BitFieldTranslator("Q", "0071", 0x08, 0));
        theTranslators.put("02:04.05.13", new BitFieldTranslator("Q", "002E", 0x01, 1));
        theTranslators.put("02:04.05.20", new FloatTranslator("f", 2, 9, 1, 1));
        theTranslators.put("02:04.05.21", new FloatTranslator("B", 2, 5, 1, 1));
        theTranslators.put("02:04.05.22", new FloatTranslator("C", 2, 7, 1, 1));
        theTranslators.put("02:04.05.9F", new FloatTranslator("j", 4, 0, 0, 60));
        theTranslators.put("02:04.06.25", new FloatTranslator("L", 2, 6, 1, 1));
        theTranslators.put("02:04.06.27", new FloatTranslator("F", 2, 7, 1, 1));
        theTranslators.put("02:04.07.25", new FloatTranslator("O", 2, 6, 1, 1));
        theTranslators.put("02:04.07.27", new FloatTranslator("F", 2, 7, 1, 1));
        theTranslators.put("02:04.07.28", new FloatTranslator("P", 2, 8, 1, 1));
        theTranslators.put("02:04.0A.0D", new EnumTranslator("u"));
        theTranslators.put("02:04.0A.0E", new EnumTranslator("l"));
        theTranslators.put("02:04.3E.30", new EnumTranslator("e"));
        theTranslators.put("02:04.3E.B8", new TurnOffCountdownSettingTranslator("p"));
        theTranslators.put("02:04.3E.B9", new TurnOnCountdownSettingTranslator("r"));
        theTranslators.put("02:04.05.10", new CommandTranslator("0001", "W"));
        theTranslators.put("02:04.05.12", new CommandTranslator("0003", "D", "D"));
        theTranslators.put("02:04.0B.3B", new CommandTranslator("0001", "A"));
        theTranslators.put("02:04.B5", new CommandTranslator("51CC", null, null, "KK", null, null, null, "S"));
        try
        {
            theTranslators.put("02:04.07.2C", new VoltageACSettingTranslator());
        }
        catch (Exception e)
        {
            theLogger.error("No output voltage setting translator: " + e);
        }
    }

    // ---- IAdapterPowerSource

    public String getSeries()
    {
        return theSeries;
    }

    /** Detects the UPS on its own thread (every 2 s while the port is closed) and tells the master. */
    public synchronized void startCommunicating(IDeviceListener theMaster)
    {
        this.theMaster = theMaster;
        theStoppedFlag = false;
        if (theDetector == null)
        {
            theDetector = new Thread(this::detectLoop, kComponentName);
            theDetector.setDaemon(true);
            theDetector.start();
        }
    }

    public synchronized void stopCommunicating()
    {
        theStoppedFlag = true;
        if (theDetector != null)
        {
            theDetector.interrupt();
            theDetector = null;
        }
        forceDeviceClosed();
    }

    public void deviceDetected()
    {
        theLogger.info("UPS-Link UPS detected on " + thePortName + ", series " + theSeries);
        if (theMaster != null)
        {
            theMaster.deviceDetected();
        }
    }

    /** Closes the port; the detector opens it again once the UPS answers. */
    public void deviceNotResponding()
    {
        theLogger.warn("UPS-Link UPS on " + thePortName + " not responding");
        closeDevice();
    }

    public ArrayList<String> getTranslatorsOverridingSeriesFile()
    {
        return new ArrayList<String>(Arrays.asList("02:04.07.2C"));
    }

    private void detectLoop()
    {
        while (!theStoppedFlag)
        {
            if (!isDeviceOpen() && detect())
            {
                deviceDetected();
            }
            try
            {
                Thread.sleep(kDetectInterval);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /** Opens the port and checks for a UPS-Link UPS: smart mode, the allowed values, the series from the firmware. */
    private boolean detect()
    {
        try
        {
            openDevice();
            if (!"SM".equals(writeAndRead("Y")))
            {
                throw new IOException("no UPS-Link answer to Y");
            }
            UPSCtrlZParamUtil.setCtrlZResponse(writeAndRead("\u001a"));
            int features = DOCreatorUtils.getUPSFeaturesMask("", writeAndRead("b"));
            if ((features & 0x8000) == 0)
            {
                theSeries = (features & 0x80) != 0 ? "Serial3.5-4GXL" : "Serial3.5-4G";
            }
            else
            {
                theSeries = (features & 0x80) != 0 ? "SerialCougar" : "SerialMedium";
            }
            return true;
        }
        catch (Exception e)
        {
            theLogger.debug("No UPS-Link UPS on " + thePortName + ": " + e);
            closeDevice();
            return false;
        }
    }

    // ---- IUPSCommunicator

    public void openDevice() throws DeviceOpenException
    {
        if (!isDeviceOpen())
        {
            try
            {
                connect();
            }
            catch (IOException e)
            {
                throw new DeviceOpenException(e.getMessage());
            }
        }
    }

    /** Connects the serial port and sets theInput / theOutput. */
    protected void connect() throws IOException
    {
        thePort = new NRSerialPort(thePortName, kBaudRate);
        if (!thePort.connect())
        {
            thePort = null;
            throw new IOException("cannot open " + thePortName);
        }
        try
        {
            thePort.getSerialPortInstance().setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        }
        catch (Exception e)
        {
            theLogger.warn("flow control not set on " + thePortName + ": " + e);
        }
        theInput = thePort.getInputStream();
        theOutput = thePort.getOutputStream();
    }

    public void closeDevice()
    {
        theInput = null;
        theOutput = null;
        if (thePort != null)
        {
            thePort.disconnect();
            thePort = null;
        }
    }

    public void forceDeviceClosed()
    {
        closeDevice();
    }

    public boolean isDeviceOpen()
    {
        return theOutput != null;
    }

    public void lockDevice() throws DeviceClosedException, InterruptException
    {
        try
        {
            theLock.lockInterruptibly();
        }
        catch (InterruptedException e)
        {
            throw new InterruptException(e.getMessage());
        }
        if (!isDeviceOpen())
        {
            theLock.unlock();
            throw new DeviceClosedException(thePortName + " is closed");
        }
    }

    public void unlockDevice()
    {
        theLock.unlock();
    }

    public IMicroLinkDataType queryDevice(String fquid) throws DeviceClosedException, DeviceLockException,
            CommunicationException, UnsupportedUsageException
    {
        IFQUIDDataTranslator translator = theTranslators.get(fquid);
        if (translator == null)
        {
            return null;
        }
        lock();
        try
        {
            return translator.readData(this);
        }
        catch (TimeoutException | IOException e)
        {
            throw new CommunicationException(fquid + ": " + e.getMessage());
        }
        catch (DeviceClosedException | UnsupportedUsageException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnsupportedUsageException(fquid + ": " + e);
        }
        finally
        {
            unlockDevice();
        }
    }

    public void writeToDevice(String fquid, char[] data) throws DeviceClosedException, DeviceLockException,
            CommunicationException
    {
        IFQUIDDataTranslator translator = theTranslators.get(fquid);
        if (translator == null)
        {
            theLogger.warn("Unable to retrieve translator, could not write data for " + fquid);
            return;
        }
        lock();
        try
        {
            if (!translator.writeData(this, data))
            {
                throw new CommunicationException("writeToDevice(" + fquid + ") failed");
            }
        }
        catch (IOException e)
        {
            throw new CommunicationException(fquid + ": " + e.getMessage());
        }
        finally
        {
            unlockDevice();
        }
    }

    public Integer[] queryRange(String fquid)
    {
        IFQUIDDataTranslator translator = theTranslators.get(fquid);
        return translator == null ? null : translator.getRange(this);
    }

    private void lock() throws DeviceClosedException, DeviceLockException
    {
        try
        {
            lockDevice();
        }
        catch (InterruptException e)
        {
            throw new DeviceLockException(e.getMessage());
        }
    }

    // ---- ISerialUPS

    /** Sends a command and returns the UPS's answer line without CR LF and without alert characters before it. */
    public String writeAndRead(String aCommand) throws IOException, TimeoutException, DeviceClosedException
    {
        theLock.lock();
        try
        {
            InputStream in = theInput;
            OutputStream out = theOutput;
            if (in == null || out == null)
            {
                throw new DeviceClosedException(thePortName + " is closed");
            }
            while (in.available() > 0)
            {
                in.read();
            }
            out.write(aCommand.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            StringBuilder line = new StringBuilder();
            long deadline = System.currentTimeMillis() + kFirstCharTimeout;
            while (true)
            {
                if (in.available() <= 0)
                {
                    if (System.currentTimeMillis() < deadline)
                    {
                        Thread.sleep(10);
                        continue;
                    }
                    if (line.length() == 0)
                    {
                        throw new TimeoutException("no answer to UPS-Link command " + aCommand);
                    }
                    break;
                }
                int c = in.read();
                if (c == '\n' || c < 0)
                {
                    break;
                }
                if (c != '\r' && !(line.length() == 0 && kAlertChars.indexOf(c) >= 0))
                {
                    line.append((char) c);
                }
                deadline = System.currentTimeMillis() + kCharTimeout;
            }
            theLogger.trace("UPS-Link " + aCommand + " -> " + line);
            return line.toString();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new TimeoutException("interrupted");
        }
        finally
        {
            theLock.unlock();
        }
    }
}
