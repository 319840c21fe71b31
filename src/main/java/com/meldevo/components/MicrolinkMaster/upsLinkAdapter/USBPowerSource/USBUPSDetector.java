/*
 * Polls the attached USB UPS devices on a background thread until one returns the expected
 * manufacturer name and a usable firmware string, then stops itself and calls deviceDetected on
 * the power source given to start. start waits for any earlier detection thread to end before
 * launching a new one. internalStop is what clears that thread and wakes the waiters. stop clears
 * the continue flag and interrupts the thread. Each pass resets the shared communicator, lists the
 * devices and checks them one at a time by serial number, sleeping two seconds between passes that
 * fail.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IAdapterPowerSource;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSDetector;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class USBUPSDetector implements Runnable, IUPSDetector {
    private static final Logger theLogger = LogManager.getLogger(USBUPSDetector.class);
    /**
     * checkDevice compares the trimmed manufacturer reply to this with a case-sensitive exact
     * match.
     */
    private static final String MANUFACTURER_NAME_STRING = "American Power Conversion";
    private USBUPSCommunicator theUPSCommunicator;
    /**
     * The run loop reads this on each pass and between devices, and stop clears it.
     */
    private boolean theContinueFlag = true;
    private IAdapterPowerSource theIPowerSource;
    /**
     * This is non-null while a detection thread owns the detector, and start waits until
     * internalStop sets it back to null.
     */
    private Thread thisThread;

    public USBUPSDetector(USBUPSCommunicator communicator) {
        this.theUPSCommunicator = communicator;
    }

    /** starts the device detection process for the passed in power source */
    @Override
    public void start(IAdapterPowerSource IPS) {
        theLogger.debug("start()");
        synchronized (this) {

            // wait until the last thread has exited
            try {
                // The loop rechecks the field after each wakeup. An interrupt here abandons the
                // start and keeps the previous power source.
                while (thisThread != null)
                    wait();
            }
            catch (InterruptedException e) {
                return;
            }
            theIPowerSource = IPS;
            theContinueFlag = true;
            thisThread = new Thread(this, this.getClass().toString());
            thisThread.start();
        }
    }

    /** this stops the detection process */
    @Override
    public synchronized void stop() {
        theLogger.debug("stop()");
        theContinueFlag = false;
        if (thisThread != null) {
            theLogger.debug("About to interrupt");
            // The interrupt breaks the two-second sleep in run, so the thread ends without waiting
            // out the sleep.
            thisThread.interrupt();
        }
    }

    /** this stops the detection process and wakes up callers waiting in start */
    private synchronized void internalStop() {
        theLogger.debug("internalStop()");
        stop();
        // Clearing the thread and notifying lets a blocked start go ahead. A second call finds the
        // field already null and only notifies again.
        thisThread = null;
        notifyAll();
    }

    /** runs the detection process in trying to detect the UPS */
    @Override
    public void run() {
        if (OEMDebug.OEM)
            OEMDebug.log("enter");
        boolean detectionSucceeded;
        theLogger.debug("run()");
        Vector<IUsbUps> devices;
        while (theContinueFlag == true) {
            theLogger.debug("run() - device detection loop");
            devices = setupDeviceList();
            detectionSucceeded = false;
            if (devices != null) {
                theLogger.debug("run() - Detected " + devices.size() + " devices");
                // The loop stops at the first supported device, or as soon as stop clears the
                // flag.
                for (int i = 0; i < devices.size() && theContinueFlag && !detectionSucceeded; i++) {
                    detectionSucceeded = checkDevice(devices.elementAt(i).getSerialNumber());
                }
            }
            else {
                if (OEMDebug.OEM)
                    OEMDebug.log("dev_list null");
                theLogger.debug("run() - no devices detected");
            }
            if (theContinueFlag == true) {
                if (detectionSucceeded) {
                    if (OEMDebug.OEM)
                        OEMDebug.log("USBPowerSource Dev detect succeeded");
                    // internalStop runs before the callback. It clears the flag so the loop ends,
                    // and it nulls the thread field so the callback can call start without
                    // blocking.
                    internalStop();
                    theIPowerSource.deviceDetected();
                }
                else {
                    // wait for 2 seconds
                    try {
                        Thread.sleep(2000);
                    }
                    catch (Exception ex) {
                        theLogger.debug("run() - Sleep interrupted: " + ex);
                        // An interrupt from stop lands here. internalStop makes sure the flag is
                        // cleared, so the while condition ends the loop.
                        internalStop();
                    }
                }
            }
            else {
                if (OEMDebug.OEM)
                    OEMDebug.log("not requested continue");
                theLogger.debug("run() - stopping device detection loop");
                internalStop();
            }
        }

        synchronized (this) {
            // The identity check keeps this thread from clearing a newer thread that start may
            // have launched after this one's internalStop.
            if (thisThread == Thread.currentThread())
                internalStop();
        }
        if (OEMDebug.OEM)
            OEMDebug.log(" exit");
        theLogger.debug("run() - exit");
    }

    /**
     * Tries to read the APC manufacturer SRL from the UPS. Returns true if the manufacturer is APC and the FW is
     * supported, false otherwise.
     */
    private boolean checkDevice(String serialString) {
        boolean supportedPowerDeviceDetected = false;
        // The queries below name no device, so the serial number set here decides which enumerated
        // device they address.
        theUPSCommunicator.setDeviceSerialNumber(serialString);
        try {
            IMicroLinkDataType resultManufacturer = theUPSCommunicator.queryDevice("0x84:0x04:0x84:0xFD");
            assert resultManufacturer != null;
            // The bytes are decoded as UTF-8 and trimmed before comparing, so surrounding
            // whitespace in the reply does not block a match.
            String returnedString = new String(resultManufacturer.getValueByteArray(), "UTF-8");
            theLogger.debug("manufacturer: " + returnedString);
            if (returnedString.trim().equals(MANUFACTURER_NAME_STRING)) {
                IMicroLinkDataType result;
                result = theUPSCommunicator.queryDevice("02:04.09.03:10[00].02:4A");
                assert result != null;
                returnedString = new String(result.getValueByteArray(), "UTF-8");
                supportedPowerDeviceDetected = isFWSupported(returnedString);
            }
            else {
                theLogger.info("Detected non-APC device");
            }

        }
        catch (Exception ex) {
            if (OEMDebug.OEM)
                OEMDebug.log("Exception :" + ex.toString());
            theLogger.warn("Exception querying device on detection: " + ex);
        }
        if (OEMDebug.OEM)
            OEMDebug.log("return " + supportedPowerDeviceDetected);
        return (supportedPowerDeviceDetected);
    }

    /**
     * sets up the device list of all supported UPS that are attached
     */
    private Vector<IUsbUps> setupDeviceList() {
        if (OEMDebug.OEM)
            OEMDebug.log("setupDeviceList()");
        theLogger.debug("setupDeviceList()");
        // reset the library
        theUPSCommunicator.reset();

        // now we have all the devices present in the system
        return theUPSCommunicator.enumerateDevices();
    }

    /**
     * Treats the supplied FW version as supported unless it is null or contains "null".
     */
    private boolean isFWSupported(String fw_id) {
        theLogger.debug("isFWSupported() FW: " + fw_id);
        if (OEMDebug.OEM)
            OEMDebug.log("FW :" + fw_id);
        boolean is_device_usable = false;
        // The check ignores case, so "NULL" or "x-null" is rejected, while any other non-null
        // string such as "1.0" is accepted.
        if ((fw_id != null) && (fw_id.toLowerCase().contains("null") == false)) {
            is_device_usable = true;
        }
        return (is_device_usable);
    }
}
