package com.meldevo.util.analytics;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IInternalNetwork;
import com.meldevo.datamodel.IManufacturerData;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.util.CountdownTimer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <i>AnalyseUPS</i> implements methods that will gather UPS data from data model
 * and add them to a Map.
 *
 */
public class AnalyseUPS {

    /**
     * Log4j2 Logger
     */
    private static final Logger logger = LogManager.getLogger(AnalyseUPS.class);

    /**
     * Private data members, Constants.
     */
    private static final String UPS_PROTOCOL = "UPS_Protocol";
    private static final String MICROLINK = "MicroLink";
    private static final String UPSLINK = "UPSLink";
    private static final String POWERSUMMARY = "PowerSummary";
    private static final String SIMPLE = "Simple";
    private static final String SIMPLE_SHAREUPS = "SimpleShareUPS";
    private static final String PRODUCT_LINE = "Product_Line";
    private static final String SMART_UPS = "Smart-UPS";
    private static final String BACK_UPS = "Back-UPS";
    private static final String UPS_CONNECTION = "UPS_Connection";
    private static final String SERIAL = "Serial";
    private static final String USB = "USB";
    private static final String UPS_MODEL = "UPS_Model";
    private static final String UPS_SKU = "UPS_SKU";
    private static final String UPS_FW = "UPS_FW";
    private static final String UPS_MANUFACTURE_DATE = "UPS_manuf_date";
    private static final String UPS_BATTERY_INSTALL_DATE = "UPS_batt_install_date";
    private static final String UPS_BATTERY_REPL_DATE = "UPS_batt_rep_date";
    private static final String UPS_RUNTIME = "UPS_runtime";
    private static final String UPS_TIMES_ON_BATTERY = "UPS_times_on_batt";
    private static final String UPS_TOTAL_TIME_ON_BATTERY = "UPS_total_time_on_batt";
    private static final String CLOUD_COMMUNICATION_STATUS = "Cloud_Communication_Status";
    
    /**
     * Suffixes are appended to an outlet group name to form per-group map keys.
     */
    private static final String TOFFD_SUFFIX = "_Turn_Off"; // Turn Off on Battery Delay
    private static final String SOFFD_SUFFIX = "_Stay_Off"; // Stay Off Delay
    private static final String TOND_SUFFIX = "_Turn_On"; // Turn On Delay
    private static final String MIN_RETURN_SUFFIX = "_Min_Return"; // Minimum Return Runtime
    private static final String LOAD_SHEDDING_SUFFIX = "_Load_Shedding";   
    /**
     * Prefixes for the entries in a group's load-shedding array, each followed by the setting
     * value.
     */
    private static final String LOAD_SHEDDING_RUNTIME_REMAINING = "RuntimeRemaining: ";
    private static final String LOAD_SHEDDING_TIME_ON_BATTERY = "TimeOnBattery: ";
    private static final String LOAD_SHEDDING_OVERLOAD = "Overload: ";
    private static final String LOAD_SHEDDING_OFF_DELAY = "OffDelay: ";
    private static final String LOAD_SHEDDING_ON_WITH_AC = "OnWithAC: ";
    
    private static final String UNKNOWN = "Unknown";
    /**
     * "NA" marks values that could not be read from the UPS. "Unknown" marks protocol, connection
     * or product line that no case matched.
     */
    private static final String NOT_AVAILABLE = "NA";

    
    /**
     * Internal Data Model References
     */
    private IPCBESettings pcbeSettings;
    private IUPSStatus upsStatus;
    private IBatterySystem batterySystem;
    private IUPSCapabilities upsCapabilities;
    private IManufacturerData manufacturerData;
    private IOutletSystem outletSystem;
    private IInternalNetwork internalNetwork;

    /**
     * Constructor
     */
    public AnalyseUPS() {
        // The asserts only run with -ea. Without it, a missing model shows up later as a
        // NullPointerException on first use.
        this.pcbeSettings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        assert this.pcbeSettings != null;

        this.upsStatus = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
        assert this.upsStatus != null;

        this.upsCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
        assert this.upsCapabilities != null;

        this.batterySystem = (IBatterySystem) DataModelRegistry.getDataModel(IBatterySystem.class);
        assert this.batterySystem != null;

        this.manufacturerData = (IManufacturerData) DataModelRegistry.getDataModel(IManufacturerData.class);
        assert this.manufacturerData != null;

        this.outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
        assert this.outletSystem != null;
        
        this.internalNetwork = (IInternalNetwork) DataModelRegistry.getDataModel(IInternalNetwork.class);
        assert this.internalNetwork != null;
    }

    /**
     * *************************************************************
     * METHOD: doUpdateUPSDetails() @info Get UPS Details based on the below
     * information
     * <ul>
     * <li>UPS Protocol (Microlink, UPSLink, Power Summary, Simple, Simple
     * Share) </li>
     * <li>UPS Connection (Serial, USB)</li>
     * <li>UPS SKU (SUA1500RMHW2U)</li>
     * <li>UPS Model (Smart-UPS)</li>
     * <li>UPS FW (x.y.z)</li>
     * <li>UPS Manufacture Date (yyyyMMdd)</li>
     * <li>UPS Battery Install Date (yyyyMMdd)</li>
     * <li>UPS Battery Replacement Date (yyyyMMdd)</li>
     * <li>UPS Runtime (mins)</li>
     * </ul>
     * @warning PCBE must communicate with UPS and the UPS must be ready before
     * calling this method.
     *
     * @param updateData the details to update in
     * @param pollingInterval the max time to wait for UPS communications (in
     * minutes)
     * @param retryInterval the time to wait before retrying (in seconds)
     *
     */
    public void doUpdateUPSDetails(Map<String, Object> updateData, Long pollingInterval, int retryInterval) {
        // pollingInterval is unboxed below, so it must not be null.
        logger.debug("doUpdateUPSDetails() - start");
        // Max time to wait for UPS details to be collected
        CountdownTimer countdownTimer = new CountdownTimer(pollingInterval.longValue(),
                TimeUnit.MINUTES);

        // Poll for UPS details to be available on the UPS. UPS communications
        // need to be established 
        boolean upsDataCollected = false;
        logger.info("doUpdateUPSDetails() - Attempt to get the UPS details.  UPS needs to be in communications");

        // Ends when data is collected or the timer has elapsed. On timeout the map is left
        // untouched and the caller gets no error.
        while (!countdownTimer.hasElapsed() && !upsDataCollected) {
            if (this.upsStatus.isCommunicationEstablished()) {
                logger.info("doUpdateUPSDetails() - UPS communications established");
                // If communications are established add UPS details to the map
                addUpdateUPSDetails(updateData);
                logger.debug("doUpdateUPSDetails() - Data Collected");
                upsDataCollected = true;
            } else {
                logger.info("doUpdateUPSDetails() - UPS communications not established; retrying in {} seconds", retryInterval);
            }

            // Wait before retrying if the data hasn't been collected yet
            if (!upsDataCollected) {
                // The sleep happens after the deadline check. Total waiting can therefore overrun
                // pollingInterval by up to one retryInterval.
                CountdownTimer sleepTimer = new CountdownTimer(retryInterval, TimeUnit.SECONDS);
                sleepTimer.sleep();
            }
        }

    }

    /**
     * *************************************************************
     * METHOD: addUpdateUPSDetails(); @info This method will return basic UPS
     * Details into a Java Map.
     *
     * @warning PCBE must communicate with UPS and the UPS must be ready before
     * calling this method.
     * @param upsDataMap Map to update
     *
     */
    private void addUpdateUPSDetails(Map<String, Object> upsDataMap) {

        //UPS Details
        
        String upsModelName = NOT_AVAILABLE;
        String upsSKU = NOT_AVAILABLE;
        String upsFirmware = NOT_AVAILABLE;
        String upsManuDate = NOT_AVAILABLE;

        // Must run before the UPS_PROTOCOL lookup below. For simple-signalling UPSs it is the only
        // source of real values; every other key written below is left at "NA".
        getUPSProtocolAndConnectionProperties(upsDataMap);

        // some data may not be availible on a simple share ups so we will just get the product
        // line (via getUPSProtocolAndConnectionProperties())if the UPS is this type so that we 
        // don't have to add checks everywhere
        if (upsCapabilities.isSimpleSignalling() == false) {

            upsModelName = this.manufacturerData.getModelName();
            if (!(upsDataMap.get(UPS_PROTOCOL).equals(UPSLINK))) {
                // Check if the UPS supports SKU
                upsSKU = this.manufacturerData.getSku();
            }

            // Firmware revision followed by the MicroLink series file info
            upsFirmware = this.manufacturerData.getFirmwareRevision() + " " + this.manufacturerData.getMicrolinkSeriesFileInfo();

            // Get the UPS manufacture Date 
            Date mfgDate = this.manufacturerData.getManufactureDate();
            if (mfgDate != null) {
                // Match format yyyymmdd
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Eight digits (year, month, day) in the JVM default time zone. The value stays
                // "NA" when the UPS returns no manufacture date.
                upsManuDate = sdf.format(mfgDate);
            }

            // Get UPS battery information
            getUPSBatteryProperties(upsDataMap);

            // Get each switched outlet group delay info
            for (ISwitchedOutletGroup switchedGroup : this.outletSystem.getAllOutletGroups()) {
                // Groups that report no outlet group share the UNKNOWN name. They write the same
                // keys, so the last such group overwrites the earlier ones.
                String outletGroupName = ISwitchedOutletGroup.OutletGroup.UNKNOWN.toString();
                if (null != switchedGroup.getOutletGroup()) {
                    outletGroupName = switchedGroup.getOutletGroup().toString();
                }

                // Keys take the form "<group name>" plus a suffix, for example "<group>_Turn_Off".
                // The countdown settings are stored as returned, not converted.
                upsDataMap.put(outletGroupName + TOFFD_SUFFIX, switchedGroup.getTurnOffCountdownSetting());
                upsDataMap.put(outletGroupName + SOFFD_SUFFIX, switchedGroup.getStayOffCountdownSetting());
                upsDataMap.put(outletGroupName + TOND_SUFFIX, switchedGroup.getTurnOnCountdownSetting());
                if (switchedGroup.isMinimumReturnRuntimeSupported()) {
                    upsDataMap.put(outletGroupName + MIN_RETURN_SUFFIX, switchedGroup.getMinimumReturnRuntimeSetting());
                }
                // Decided by the capability flag, not by the protocol id stored in the map.
                if (this.upsCapabilities.isMicrolinkUPS()) {
                    //Add Load Shedding Data
                    ArrayList<Object> list = new ArrayList<Object>();
                    boolean hasLoadShedding = false;
                    
                    if (switchedGroup.isRunTimeRemaining_supported() && switchedGroup.isRunTimeRemaining_enabled()) {
                        list.add(LOAD_SHEDDING_RUNTIME_REMAINING + switchedGroup.getLoadShedRunTimeRemainingSetting());
                        hasLoadShedding = true;
                    }

                    if (switchedGroup.isTimeOnBattery_supported() && switchedGroup.isTimeOnBattery_enabled()) {
                        list.add(LOAD_SHEDDING_TIME_ON_BATTERY + switchedGroup.getLoadShedTimeOnBatterySetting());
                        hasLoadShedding = true;
                    }

                    if (switchedGroup.isLoadThreshold_enabled()) {
                        // Reached only when the threshold is enabled, so this entry always reads
                        // "Overload: true".
                        list.add(LOAD_SHEDDING_OVERLOAD + switchedGroup.isLoadThreshold_enabled());
                        hasLoadShedding = true;
                    }
                    // Off-delay and on-with-AC entries are appended only when at least one
                    // shedding trigger was added. Otherwise the list stays empty.
                    if (hasLoadShedding) {

                        list.add(LOAD_SHEDDING_OFF_DELAY + switchedGroup.isLoadShed_UseOffDelay_enabled());
                        // Inverted on purpose: "OnWithAC: true" means a manual restart is not
                        // required. The Boolean is unboxed before negation.
                        list.add(LOAD_SHEDDING_ON_WITH_AC + !Boolean.valueOf(switchedGroup.isLoadShed_ManRestartRequired_enabled())); // Inversed logic

                    }
					// Written for every group of a MicroLink UPS, so a group with no shedding
					// triggers still gets a key holding an empty array.
					upsDataMap.put(outletGroupName + LOAD_SHEDDING_SUFFIX, list.toArray());

                }
            }
        }
        
        // These four keys are always written, even for simple-signalling UPSs, where they hold
        // "NA".
        upsDataMap.put(UPS_MODEL, upsModelName);
        upsDataMap.put(UPS_SKU, upsSKU);
        upsDataMap.put(UPS_FW, upsFirmware);
        upsDataMap.put(UPS_MANUFACTURE_DATE, upsManuDate);
        // When the status list is null, the key is not written. A map reused from an earlier call
        // keeps its old cloud status.
        ArrayList statusList = this.internalNetwork.getCloudCommunicationStatus();
        if (null != statusList){
        	upsDataMap.put(CLOUD_COMMUNICATION_STATUS, statusList.toArray());
        }

    }

    /**
     * *************************************************************
     * METHOD: getUPSBatteryProperties(); @info This method will add UPS battery
     * details into a Java Map.
     *
     * @param upsDataMap
     * @warning PCBE must communicate with UPS and the UPS must be ready before
     * calling this method.
     *
     */
    private void getUPSBatteryProperties(Map<String, Object> upsDataMap) {
        String upsBattInstallDate = NOT_AVAILABLE;
        String upsBattRepDate = NOT_AVAILABLE;
        String upsRunTime = NOT_AVAILABLE;
        String upsTimesOnBattery = NOT_AVAILABLE;
        String upsTotalTimeOnBattery = NOT_AVAILABLE;
        // One formatter per call. SimpleDateFormat is not thread-safe and must not be shared
        // between threads. It formats in the JVM default time zone as eight digits: year, month,
        // day.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        // Get battery dependent information 
        
        //Battery Install Date 
        try {
            // Each field has its own try block. A DataModelException leaves only that field at
            // "NA" and the rest are still collected.
            Date battInstallDate = this.batterySystem.getTopLevelInstallationDate();
            if (battInstallDate != null) {
                upsBattInstallDate = df.format(battInstallDate);
            }

        } catch (DataModelException e) {
            logger.error("getUPSBatteryProperties() - Problem getting battery install date: " + e);
        }

        // The replacement date is read only when the UPS reports support for battery dates. The
        // install date above is read without that check.
        if (this.upsCapabilities.isBatterySystemDatesSupported()) {
            // UPS Battery replacement date
            try {

                Date battRepDate = this.batterySystem.getTopLevelReplacementDate();
                if (battRepDate != null) {
                    upsBattRepDate = df.format(battRepDate);
                }

            } catch (DataModelException e) {
                logger.error("getUPSBatteryProperties() - Problem getting battery replacement date: " + e);
            }
        }

        //UPS Runtime (minutes)
        try {
            // With all batteries disconnected, no runtime is read and the value stays "NA".
            if (!this.batterySystem.isAllBatteriesDisconnected()){
                Integer runTime = this.batterySystem.getRuntimeRemaining();
                if (runTime != null) {
                    // Convert from seconds to minutes
                    upsRunTime = Integer.valueOf(runTime / 60).toString();
                }
            }

        } catch (DataModelException e) {
            logger.error("getUPSBatteryProperties() - Problem getting runtime remaining: " + e);
        }

        //UPS Times on Battery
        if (this.upsCapabilities.isBatteryEventCounterSupported()) {
            try {
                Integer timesOnBatt = this.batterySystem.getEventCounter();
                if (timesOnBatt != null) {
                    upsTimesOnBattery = timesOnBatt.toString();
                }
            } catch (DataModelException e) {
                logger.error("getUPSBatteryProperties() - Problem getting times on battery: " + e);
            }
        }

        //UPS Total Time on Battery
        if (this.upsCapabilities.isBatteryTotalTimeSupported()) {
            try {
                Integer totalTimeOnBatt = this.batterySystem.getTotalTime();
                if (totalTimeOnBatt != null) {
                    // Convert from seconds to minutes
                    upsTotalTimeOnBattery = Integer.valueOf(totalTimeOnBatt / 60).toString();
                }
            } catch (DataModelException e) {
                logger.error("getUPSBatteryProperties() - Problem getting total time on battery: " + e);
            }
        }

        // All five battery keys are always written, and any that could not be obtained hold "NA".
        upsDataMap.put(UPS_BATTERY_INSTALL_DATE, upsBattInstallDate);
        upsDataMap.put(UPS_BATTERY_REPL_DATE, upsBattRepDate);
        upsDataMap.put(UPS_RUNTIME, upsRunTime);
        upsDataMap.put(UPS_TIMES_ON_BATTERY, upsTimesOnBattery);
        upsDataMap.put(UPS_TOTAL_TIME_ON_BATTERY, upsTotalTimeOnBattery);
    }

    /**
     * *************************************************************
     * METHOD: getUPSProtocolAndConnectionProperties(); @info This method will
     * add UPS Protocol and connection Details into a Java Map.
     *
     * @warning PCBE must communicate with UPS and the UPS must be ready before
     * calling this method.
     * @param upsDataMap will get the UPS_Protocol, UPS_Connection and Product_Line elements
     *
     */
    private void getUPSProtocolAndConnectionProperties(Map<String, Object> upsDataMap) {
        String upsProtocol = UNKNOWN;
        String upsConnection = UNKNOWN;
        String upsProductLine = UNKNOWN;
        // Any protocol id not listed falls through to default and leaves protocol, connection and
        // product line all "Unknown".
        switch (this.pcbeSettings.getProtocolId()) {
        
        	// UPS/PCBE is using Smart protocol with UPSLink protocol
            case 6:
                upsProtocol = UPSLINK;
                upsConnection = SERIAL;
                upsProductLine = SMART_UPS;
                break;
                
            // UPS/PCBE is using Smart protocol with PowerSummary protocol
            case 5:
                upsProtocol = POWERSUMMARY;
                upsConnection = USB;
                upsProductLine = SMART_UPS;
                break;
                
            // UPS/PCBE is using Simple Signaling protocol with Share UPS
            case 3:
                // Simple-signalling cases (3 and 2) leave the product line "Unknown", because no
                // model data is read for them.
                upsProtocol = SIMPLE_SHAREUPS;
                upsConnection = SERIAL;
                upsProductLine = UNKNOWN;
                break;
            
            // UPS/PCBE is using MicroLink with USB Connection
            case 4:
                upsProtocol = MICROLINK;
                upsConnection = USB;
                upsProductLine = SMART_UPS;
                break;
                
            // UPS/PCBE is using MicroLink with Serial Connection
            case 1:
                upsProtocol = MICROLINK;
                upsConnection = SERIAL;
                upsProductLine = SMART_UPS;
                break;
            
            // UPS/PCBE is a simple USB connection    
            case 7:
                // Same protocol and connection as case 5; only the product line differs.
                upsProtocol = POWERSUMMARY;
                upsConnection = USB;
                upsProductLine = BACK_UPS;
                break;
                
            // UPS/PCBE is using Simple Signaling protocol with a serial connection
            case 2:
                upsProtocol = SIMPLE;
                upsConnection = SERIAL;
                upsProductLine = UNKNOWN;
                break;
                
            default:
                break;
        }

        upsDataMap.put(UPS_PROTOCOL, upsProtocol);
        upsDataMap.put(UPS_CONNECTION, upsConnection);
        upsDataMap.put(PRODUCT_LINE, upsProductLine);
    }

}
