/*
 * Acts as the USB power source: it owns a communicator and a detector built around that same
 * communicator. startCommunicating launches detection on the detector's thread, which calls back
 * into deviceDetected once a usable device is found. deviceNotResponding restarts detection after
 * a lost connection. Queries, writes and range lookups are passed straight to the communicator.
 * The series name is worked out from a firmware id read from the device and turned into a feature
 * bitmask. stopCommunicating tears down both helpers and nulls them, so the next
 * startCommunicating must rebuild them before detection can run again.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.IDeviceListener;
import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IAdapterPowerSource;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class USBPowerSource implements IAdapterPowerSource {

    private static final Logger theLogger = LogManager.getLogger(USBPowerSource.class);
    public static final ComponentID kComponentID = new ComponentID("USBPowerSource");
    private static final String kComponentName = "USBPowerSource";
    private String theComponentName = kComponentName;
    private USBUPSCommunicator theUPSCommunicator;
    private USBUPSDetector theUPSDetector;

    /**
     * Listener passed to startCommunicating; deviceDetected forwards to it and does nothing for it
     * while it is null.
     */
    private IDeviceListener theMaster = null;

    private boolean theIsCommunicatingFlag;
    /**
     * Keeps stopCommunicating from tearing down more than once per start; startCommunicating
     * clears it.
     */
    private boolean theStoppedFlag;
    private boolean theSuspendFlag;

    public USBPowerSource() {
        theLogger.entry();
        theUPSCommunicator = new USBUPSCommunicator();
        // The detector shares this communicator, so detection checks and later client requests use
        // the same lock and the same chosen serial number.
        theUPSDetector = new USBUPSDetector(theUPSCommunicator);
    }

    @Override
    public String getSeries() {
        // The series is read once; on failure the code waits one second and tries again. If both
        // attempts throw, null is returned and only the second failure is logged.
        String series = null;
        try {
            series = calculateSeries();
        }
        catch (Exception e) {
            theLogger.info("Failed to get Series, retrying");
            try {
                // An interrupt during the pause is ignored and the retry still runs.
                Thread.sleep(1000);
            }
            catch (InterruptedException e1) {
            }
            try {
                series = calculateSeries();
            }
            catch (Exception e1) {
                theLogger.error("Failed to get Series, retry failed: " + e1);
            }
        }
        return series;
    }

    private String calculateSeries() throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException, UnsupportedUsageException {
        IMicroLinkDataType result = null;
        // Reads the firmware id with the same query key the detector uses for its firmware check.
        result = theUPSCommunicator.queryDevice("02:04.09.03:10[00].02:4A");
        assert result != null;
        String fwId = new String(result.getValueByteArray());
        theLogger.debug("fwID: " + fwId);
        // The mask is looked up with an empty first argument and the firmware id, and its bits
        // alone choose the series name below.
        int upsFeaturesMask = DOCreatorUtils.getUPSFeaturesMask("", fwId);
        String series;
        // Bits 0x100, 0x400 and 0x2000 select the first family and 0x8000 the second, tested in
        // that order. Within either family, bit 0x80 picks the first name. For example, a mask of
        // 0x8080 gives USBCougar, while 0x2080 gives USB3.5-4GXL because the first test wins.
        if ((upsFeaturesMask & 0x100) != 0 || (upsFeaturesMask & 0x400) != 0
                || (upsFeaturesMask & 0x2000) != 0) {
            if ((upsFeaturesMask & 0x80) != 0) {
                series = "USB3.5-4GXL";
            }
            else {
                series = "USB3.5-4G";
            }
        }
        else if ((upsFeaturesMask & 0x8000) != 0) {
            if ((upsFeaturesMask & 0x80) != 0) {
                series = "USBCougar";
            }
            else {
                series = "USBMedium";
            }
        }
        else {
            // A mask with none of the family bits falls back to USB3.5-4GXL instead of failing.
            theLogger.error("Unknown UPS FW:" + fwId + " using a default list");
            series = "USB3.5-4GXL";
        }
        return series;
    }

    @Override
    public void startCommunicating(IDeviceListener theMaster) {
        // The listener is stored before detection starts, so a detection that finishes quickly can
        // still forward to it.
        this.theMaster = theMaster;
        theStoppedFlag = false;
        theLogger.debug(theComponentName + " IPS startcomm called, starting dev detect");
        // Both helpers are rebuilt here because stopCommunicating sets them to null.
        if (theUPSCommunicator == null)
            theUPSCommunicator = new USBUPSCommunicator();
        if (theUPSDetector == null)
            theUPSDetector = new USBUPSDetector(theUPSCommunicator);


        // start waits for any earlier detection thread to clear its reference before launching a
        // new one.
        if (theUPSDetector != null)
            theUPSDetector.start(this);
    }

    @Override
    public void stopCommunicating() {
        theLogger.entry();
        // After the first call, further calls do nothing until startCommunicating clears the flag.
        if (theStoppedFlag == false) {
            theStoppedFlag = true;
            //msg:stop monitoring
            if (OEMDebug.OEM)
                OEMDebug.log("Monitoring stop");
            theLogger.debug(theComponentName + " IPS stop comm called, stopping dev detect");
            if (theUPSDetector != null) {
                // Stopping the detector first interrupts its sleep, so it cannot begin another
                // pass against the communicator about to be closed.
                theUPSDetector.stop();
                theUPSDetector = null;
            }
            theLogger.debug(theComponentName + " IPS closing device");
            if (theUPSCommunicator != null) {
                // forceDeviceClosed waits for the communicator's mutex, so any request already in
                // progress finishes before the device is closed.
                theUPSCommunicator.forceDeviceClosed();
                theUPSCommunicator = null;
            }
        }
    }

    @Override
    public void deviceDetected() {
        theLogger.entry();
        if (M11Debug.Invocations)
            M11Debug.enter(this);
        if (M11Debug.Development)
            M11Debug.log(theComponentName + " IPS device detected");
        // Runs on the detector's thread after a device passes its checks, so the listener is also
        // notified on that thread.
        theIsCommunicatingFlag = true;
        if (this.theMaster != null) {
            this.theMaster.deviceDetected();
        }
    }

    @Override
    public void deviceNotResponding() {
        theLogger.entry();
        //msg:device not responding
        if (OEMDebug.OEM)
            OEMDebug.log("device not responding");
        if (theIsCommunicatingFlag) { // we are communicating
            theIsCommunicatingFlag = false;
        }
        // Detection restarts so the source keeps searching for a device. If stopCommunicating has
        // already dropped the detector, nothing restarts.
        if (theUPSDetector != null) {
            theUPSDetector.start(this);
        }

    }

    @Override
    public IMicroLinkDataType queryDevice(String fquid) throws DeviceClosedException, DeviceLockException,
            InvalidValueException, InvalidObjectIdException, CommunicationException, UnsupportedUsageException {
        // Each call locks, opens, reads and closes the device inside the communicator.
        return theUPSCommunicator.queryDevice(fquid);
    }

    @Override
    public void writeToDevice(String fquid, char[] data) throws DeviceLockException, DeviceClosedException,
            InvalidValueException, InvalidObjectIdException, CommunicationException {
        theUPSCommunicator.writeToDevice(fquid, data);
    }

    @Override
    public Integer[] queryRange(String fquid) {
        Integer[] integers = null;
        // Lock and closed-device failures are logged and give null, the same result as an FQUID
        // that has no translator.
        try {
            integers = theUPSCommunicator.queryRange(fquid);
        }
        catch (DeviceClosedException e) {
            theLogger.error("Error retrieving range for " + fquid + ": " + e);
        }
        catch (DeviceLockException e) {
            theLogger.error("Error retrieving range for " + fquid + ": " + e);
        }
        return integers;
    }

    @Override
    public ArrayList<String> getTranslatorsOverridingSeriesFile() {
        // The list comes from the shared converter singleton, not from state held by this
        // instance.
        return FQUIDToUSBConverter.INSTANCE.getTranslatorsOverridingSeriesFile();
    }

}
