package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.shutdown.ShutdownStarting;
import com.meldevo.m11.ds.host.operatingSystemGroup.OSHibernationSupport;
import com.meldevo.m11.ds.host.operatingSystemGroup.OSShutdownType;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;
import com.meldevo.m11.ds.services.commandExecution.ListOfCommandObjects;
import com.meldevo.m11.ds.services.picard.InverterShutoffType;
import com.meldevo.m11.ds.services.shutdownGroup.ShutdownStatus;
import com.meldevo.util.thread.DelayedExeRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements IOSShutdown
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class M11OSShutdown
    extends AbstractXPathDataModel
    implements IOSShutdown
{
    private static final Logger       theLogger           = LogManager.getLogger(M11OSShutdown.class);
    private static final int          FAKE_VALUE          = 0;

    private static final String       kOSShutdownerletComponentId     = "OSShutdownerlet";
    private static final String       kMicroLinkPowerSourceComponentID = "MicroLinkPowerSource";
    private static final String       kShutdownerComponentID          = "shutdowner";
    private static final String       kPowerOffFlag                   = "1";
    // This value is in minutes and is converted to seconds where it is used.
    private static final Integer      kLowRuntimeThresholdDefaultValue = new Integer(5);
    private final int                 kDefaultTotalTimeToExecute      = 180;
    private final int                 kBackUPSDefaultTotalTimeToExecute = 120;
    private final int                 kDefaultDelayBeforeOSShutdownDelay = 60;
    private IDataSource               theDataSource;
    private IPermanentStorage         thePermanentStorage = null;
    private static final String       kShutdownUPSEnabledKey  = "ShutdownUPSEnabled";
    private static final String       kExecutionDelayKey      = "ExecutionDelay";
    private static final String       kShutdownExe            = "ShutdownExe";
    private static final String       kHibernateExe           = "HibernateExe";
    private static final String       kLowRuntimeThresholdKey = "LowRuntimeThreshold";
    private static final String       kTotalExecutionTimeKey  = "TotalExecutionTime";
    private static final String       kShutdownTriggersKey    = "Triggers";
    private IEventGenerator           theEventGenerator;
    private IOutletSystem             theOutletSystem;
    private IUPSCapabilities          theUPSCapabilities;
    // The runtime remaining shutdown threshold value is cached after the first read from PS.
    private Integer                   theCachedLowRuntimeRemainingThresholdvalue = null;
    // Set by the first getOSShutdownDuration call or by a successful setOSShutdownDuration; null
    // until then.
    private Integer                   theCachedOSShutdownDurationValue = null;

    // for rate limited logging
    private String thePreviousLogStatement = "";

    /**
     * M11OSShutdown constructor.
     * @param  inDataSource    The M11 Bus data source registered for this component. 
     * @param  storage         The permanent storage handler for this component.
     * @param  microLinkSlave  The MicroLink slave device.
     */
    public M11OSShutdown(IDataSource inDataSource, IPermanentStorage storage, IMicroLinkSlave microLinkSlave)
    {
        super(microLinkSlave);
        if (M11Debug.Development) M11Debug.log("Setting Data Source (m11 bus) and Perm Storage");
        thePermanentStorage = storage;
        theDataSource = inDataSource;
    }

    /**
     * @return  The maximum OS shutdown delay (in secs).
     * @throws  DataModelException
     */
    public synchronized int getMaxOSShutdownDelay() throws DataModelException
    {
        // 3600 secs (60 minutes)
        return 60 * 60;
    }

    /**
     * @return  The minimum OS shutdown delay (in secs).
     * @throws  DataModelException
     */
    public synchronized int getMinOSShutdownDelay() throws DataModelException
    {
        // 0 secs (0 minutes)
        return 0;
    }

    /**
     * @return  The status of the shutdown.
     * @throws  DataModelException
     */
    public synchronized int getShutdownStatus() throws DataModelException
    {
        int retVal = 0;

	    try
        {
            // Any exception, including a null or non-Integer value, becomes a DataModelException,
            // since processException is told to throw.
            retVal = (Integer) theDataSource.get(ShutdownStatus.kOid).getValue();
        }
        catch (Exception aException)
        {
            processException(aException, retVal, ShutdownStatus.kOid, true);
        }

        // A status of -1 read from the data source is also reported as an error.
        if (retVal == -1)
        {
            throw new DataModelException("Problem getting shutdown status");
        }
        return retVal;
    }

    /**
     * @return  The configured OS shutdown type value, 0 if it cannot be determined.
     */
    @Override
    public synchronized int getOSShutdownType()
    {
        Integer shutdown_type = null;

	    try
        {
            // A read failure, a null value or a non-numeric value all end in the catch and yield
            // 0. The caller then falls back to the shutdown executable.
            shutdown_type = Integer.valueOf(theDataSource.get(OSShutdownType.kOid).getValue().toString());
            theLogger.debug("getOSSShutdownType() - shutdown_type={}", shutdown_type);
        }
        catch (Exception ex)
        {
            shutdown_type = 0;
            theLogger.warn("Shutdown type cannot be determined, defaulting to a regular OS shutdown: {}", ex.getMessage());
        }

        return shutdown_type;
    }

    /**
     * @param  shutdown_type  The OS shutdown type value to set.
     */
    public synchronized void setOSShutdownType(int shutdown_type)
    {
        try
        {
            // Failures are only logged, and callers get no indication that the type was not
            // stored. Runtime exceptions other than the three caught types propagate.
            if (!theDataSource.set(OSShutdownType.kOid, shutdown_type).wasSuccessful())
            {
                theLogger.error("setOSSHutdownType() - Could not write shutdown type {} to permanent storage", shutdown_type);
            }
        }
        catch (InvalidValueException | InvalidObjectIdException | CommunicationException ex)
        {
            theLogger.error("setOSSHutdownType() - Could not write shutdown type {} to permanent storage: {}",
                            shutdown_type, ex.getMessage());
        }
    }
    
    /**
     * @return  Whether or not shutdown of the UPS is Enabled, true if it cannot be read.
     */
    @Override
    public boolean isShutdownUPSEnabled()
    {
        // Defaults to enabled when the key cannot be read. Only StorageEntryException is caught,
        // so a stored null or non-Boolean value escapes as a runtime exception.
        boolean retVal = true;
        
        try
        {
            retVal =  (Boolean) thePermanentStorage.readData(new ComponentID(kShutdownerComponentID), kShutdownUPSEnabledKey);
        }
        catch (StorageEntryException aSEexception)
        {
            theLogger.debug("isShutdownUPSEnabled - error reading key {} from permanent storage - {}", kShutdownUPSEnabledKey, aSEexception.getMessage());
        }
        
        return retVal;
    }

    /**
     * @param  aEnabled  Whether or not shutdown of the UPS is Enabled.
     */
    public void setShutdownUPSEnabled(Boolean aEnabled)
    {
        try
        {
            thePermanentStorage.writeData(new ComponentID(kShutdownerComponentID), kShutdownUPSEnabledKey, aEnabled);
        }
        catch (StorageEntryException aSEexception)
        {
            theLogger.error("setShutdownUPSEnabled - error writing key {} with value {} to permanent storage - {}",
                            kShutdownUPSEnabledKey, aEnabled, aSEexception.getMessage());
        }
    }

    /**
     * This method returns information whether hibernation is supported by the operating system.
     * @return - true if hibernation is supported
     */
    public synchronized boolean isOSHibernationSupported()
    {
        Integer hibernationSupported = null;
        Object  hibernationValue     = null;
        boolean retVal               = false;

        try
        {
            hibernationValue = theDataSource.get(OSHibernationSupport.kOid).getValue();

            // A null value counts as not supported, and only the value 1 counts as supported. A
            // non-numeric value throws NumberFormatException, which is not caught here.
            if (null != hibernationValue)
            {
                hibernationSupported = Integer.valueOf(hibernationValue.toString());
                theLogger.debug("getOSSShutdownType() - hibernationSupported={}", hibernationSupported);
                retVal = hibernationSupported == 1;
            }
            else
            {
                retVal = false;
            }
        }
        catch (InvalidObjectIdException | CommunicationException ex)
        {
            theLogger.warn("OS hibernation support cannot be determined", ex.getMessage());
            retVal = false;
        }

        return retVal;
    }

    /**
     * @return  The outlet group command configured for the OS shutdown, based on the inverter shutoff setting.
     */
    @Override
    public synchronized ISwitchedOutletGroup.OutletGroupCommand getUPSShutdownType()
    {
        Integer inverterShutdown = null;
        ISwitchedOutletGroup.OutletGroupCommand inverterShutdownType = null;

	try
        {
            inverterShutdown = Integer.valueOf(theDataSource.get(InverterShutoffType.kOid).getValue().toString());
            // Maps the inverter shutoff setting to an outlet group command. A value matching none
            // of the three constants leaves the result null, while a read or parse failure yields
            // SHUTDOWN_DELAY.
            if (InverterShutoffType.kUPSRemainsOff.equals(inverterShutdown))
            {
                inverterShutdownType = ISwitchedOutletGroup.OutletGroupCommand.OFF_DELAY;
            }
            else if (InverterShutoffType.kUPSRestartsAfterDelay.equals(inverterShutdown))
            {
                inverterShutdownType = ISwitchedOutletGroup.OutletGroupCommand.REBOOT_DELAY;
            }
            else if (InverterShutoffType.kUPSRestartsOnPowerReturn.equals(inverterShutdown))
            {
                inverterShutdownType = ISwitchedOutletGroup.OutletGroupCommand.SHUTDOWN_DELAY;
            }
        }
        catch (Exception ex)
        {
            inverterShutdownType = ISwitchedOutletGroup.OutletGroupCommand.SHUTDOWN_DELAY;
            theLogger.warn("Shutdown type cannot be determined, defaulting to a regular shutdown: " + ex);
        }
        return inverterShutdownType;
    }

    /**
     * @return  The configured OS shutdown warning delay in seconds.
     */
    @Override
    public synchronized int getOSShutdownDelay()
    {
        int retVal = kDefaultDelayBeforeOSShutdownDelay;

        try
        {
           // The stored delay is only compared against the computed value below and is never
           // returned. If this read fails, the catch skips the whole computation and the 60 second
           // default is returned.
           int currentPSValue =
               (Integer) thePermanentStorage.readData(new ComponentID(kOSShutdownerletComponentId), kExecutionDelayKey);

            // get the largest delay time from all supported shutdown events
            int largestDelay  = getLargestCommandFileDurationValue();

            // get the delay time from the ShutdownEvent Command file
            int sdeventDelay = getShutdownEventCmdFileDuration();

            // Each duration is initial delay plus periodic interval, and the larger one wins. For
            // example, a largest trigger file of 90 s and a ShutdownStarting file of 45 s give 90.
            retVal = (sdeventDelay > largestDelay) ? sdeventDelay : largestDelay;

            // if a new largest value has been found, write that value to PS
            if (retVal != currentPSValue)
            {
                // This getter has side effects. Whenever the computed delay differs from the
                // stored one, it writes storage and, through setOSShutdownDelay, logs an
                // execution-delay-changed event. With no command files both durations are 0, so 0
                // gets stored.
                setOSShutdownDelay(retVal);
            }
        }
        catch (Exception ex)
        {
            theLogger.info("unable to retrieve the OS Shutdown Delay information from PS, using default.");
        }
        theLogger.debug("getOSShutdownDelay() - returns: " + retVal + "secs");
        return retVal;
    }

    /**
     * @param  aDelay  The configured OS shutdown warning delay in secs.
     * @throws DataModelException
     */
    @Override
    public synchronized void setOSShutdownDelay(int aDelay) throws DataModelException
    {
        theLogger.debug(String.format("setDelayBeforeOSShutdown(%s) - called ", aDelay));
        try
        {
            thePermanentStorage.writeData(new ComponentID(kOSShutdownerletComponentId), kExecutionDelayKey, aDelay);
        }
        catch (Exception ex)
        {
            theLogger
                .info("setDelayBeforeOSShutdown() - Could not write to the permanent storage: ", ex);
        }
        // The event generator is looked up lazily and retried on each call until it is registered.
        // The event is logged even when the storage write above failed.
        if (theEventGenerator == null)
        {
            theEventGenerator = (IEventGenerator)DataModelRegistry.getDataModel(IEventGenerator.class);
        }
        if (theEventGenerator != null)
        {
            theEventGenerator.logExecutionDelayChangedEvent();
        }
    }

    /**
     * @return  The configured OS shutdown duration in secs.
     */
    @Override
    public int getOSShutdownDuration()
    {
        // The default is 180 s, or 120 s when the UPS capabilities report a BackUPS. Either
        // default applies only if the stored value cannot be read.
        int retVal = kDefaultTotalTimeToExecute;

        // The capabilities model is looked up lazily and retried on each call until it is
        // registered. Without it the standard default applies.
        if (null == theUPSCapabilities)
        {
            theUPSCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
        }

        if (null != theUPSCapabilities && theUPSCapabilities.isBackUPS())
        {
            theLogger.debug("Using BackUPS default OS SD Duration");
            retVal = kBackUPSDefaultTotalTimeToExecute;
        }

        // The first result is cached, including the default when the storage read fails, so a
        // failed read sticks until setOSShutdownDuration succeeds. Once cached, the BackUPS
        // default chosen above no longer has any effect.
        if (theCachedOSShutdownDurationValue == null)
        {
            try
            {
                retVal = (Integer) thePermanentStorage.readData(new ComponentID(kOSShutdownerletComponentId), kTotalExecutionTimeKey);
            }
            catch (StorageEntryException aException)
            {
                theLogger.info("unable to retrieve the OS Shutdown Duration information from PS, using default.");
            }

            theCachedOSShutdownDurationValue  = retVal;
        }
        else
        {
            retVal = theCachedOSShutdownDurationValue;
        }
        // The line is logged only when its text differs from the previous one, so repeated calls
        // with an unchanged result log once.
        if (theLogger.isDebugEnabled())
        {
            String tmp = "getOSShutdownDuration() - returns: " + retVal + "secs";
            if (!tmp.equals(thePreviousLogStatement))
            {
                // Only log if the log statement differs from the previous one
                theLogger.debug(tmp);
                thePreviousLogStatement = tmp;
            }
        }
        return retVal;
    }

    /**
     * @param aDuration  The configured OS shutdown duration in secs.
     */
    @Override
    public void setOSShutdownDuration(int aDuration)
    {
        theLogger.debug(String.format("setOSShutdownDuration(%d) - called.", aDuration));
        try
        {
            thePermanentStorage.writeData(new ComponentID(kOSShutdownerletComponentId), kTotalExecutionTimeKey, aDuration);
            // The cache is updated only after a successful write, so after a failure later reads
            // keep returning the old value.
            theCachedOSShutdownDurationValue = aDuration;
        }
        catch (Exception ex)
        {
            theLogger.info("setOSShutdownDuration() - Could not write to the permanent storage: ", ex);
        }

        // also update the TurnOffCountdownSetting of the PCBE outlet group
        if (theOutletSystem == null)
        {
            theOutletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
        }
        // The PCBE outlet group countdown is set even when the storage write above failed. Nothing
        // happens if no outlet system or PCBE group is registered.
        if (theOutletSystem != null)
        {
            ISwitchedOutletGroup tSwitchedOutletGroup = theOutletSystem.getPCBEOutletGroup();
            if (tSwitchedOutletGroup != null)
            {
                logger.debug("set PCBE outlet TurnOffCountdownSetting value to " + aDuration);
                tSwitchedOutletGroup.setTurnOffCountdownSetting(aDuration);
            }
        }
    }

    /**
     * @return  The configured total application and OS shutdown duration in secs.
     */
    @Override
    public int getTotalAppAndOSShutdownDuration()
    {
        int osShutdownDelay    = getOSShutdownDelay();
        int osShutdownDuration = getOSShutdownDuration();
        // For example, a 60 s delay and a 180 s duration give 240 s. getOSShutdownDelay may write
        // storage and log an event while computing its part.
        int retVal             = osShutdownDelay + osShutdownDuration;

        theLogger.debug(String.format("getTotalAppAndOSShutdownDuration() - returns: %d secs (%d + %d)", retVal,
                                      osShutdownDelay, osShutdownDuration));
        return retVal;
    }


    /**
     *
     * @param shutdownType shutdown type command qualifies which type of shutdown is to be performed
     * @return The filename that runs the OS specific shutdown or hibernate command
     */
    public String getShutdownFileName(Integer shutdownType) throws InvalidValueException
    {
        if (M11Debug.Invocations) M11Debug.enter(this);
        String       retVal          = null;
        ComponentID  tCompID         = new ComponentID(kOSShutdownerletComponentId);

        try
        {
            // Only type 0 selects the shutdown executable. Every other value, including 2, selects
            // the hibernate executable. A null type throws NullPointerException here, which is not
            // caught.
            String paramKey =
               shutdownType.equals(Integer.valueOf(0)) ? kShutdownExe : kHibernateExe;
            retVal = (String) thePermanentStorage.readData(tCompID, paramKey);
            theLogger.debug("getShutdownFileName() returns: {}", retVal);
        }
        catch (StorageEntryException aSEexception)
        {
            theLogger.error("getShutdownFileName:  Cannot retrieve shutdown executable name from permanent storage");
            throw new InvalidValueException("Cannot retrieve shutdown executable name from permanent storage", aSEexception);
        }
        if (M11Debug.Invocations) M11Debug.exit(this);
        return retVal;
    }

    /**
     * Performs the OS shutdown.
     */
    @Override
    public void performShutdown()
    {
        theLogger.info("performShutdown() - called");

        try
        {
            // getOSShutdownType never throws, so an unreadable type arrives here as 0.
            Integer shutdownType = (Integer)getOSShutdownType();

            theLogger.info("performShutdown - shutdownType={}", shutdownType);
            // Retrieve the OS shutdown/hibernation file from Perm storage
            String powerOffFlag = "";
            // The argument array always has two entries. The second is the empty string unless the
            // type is 2.
            String[] strArray = new String[2];

            strArray[0] = getShutdownFileName(shutdownType);
            theLogger.info("performShutdown - shutdown file={}", strArray[0]);
            strArray[1] = powerOffFlag;

            // For shutdown type 2 the power off flag is passed as the second parameter
            if (shutdownType.intValue() == 2)
            {
                powerOffFlag = kPowerOffFlag;
                strArray[1] = powerOffFlag;
            }

            // The executable runs on its own thread and this method returns without waiting. Any
            // failure up to this point is only logged.
            new DelayedExeRunner(strArray).start();
        }
        catch (Exception aException)
        {
            theLogger.warn("performShutdown() - Exception: {}", aException.getMessage());
        }
    }

    /**
     * Returns the command file assigned to the ShutdownStarting event.
     * @return  The command file for the ShutdownStarting event, null if not found.
     */
    public CommandFile getShutdownStartingCommandFile()
    {
        return getCommandFile(ShutdownStarting.kOid);
    }

    /**
     * Returns the first command file assigned to the given event.
     * @param  aEventOid  The oid of the event.
     * @return  The command file for the given event, null if not found.
     */
    public CommandFile getCommandFile(ObjectId aEventOid)
    {
        CommandFile      retVal   = null;
        Vector           tList    = null;
        Hashtable        cmdFiles = getCommandFiles();

        if (cmdFiles != null)
        {
            // Command file lists are keyed by the event oid's string form, not by the ObjectId.
            // Only the first file of the list is returned.
            tList = (Vector) cmdFiles.get(aEventOid.toString());
            if (tList != null && tList.size() > 0)
            {
                retVal = (CommandFile)tList.firstElement();
            }
        }

        if (retVal == null)
        {
            theLogger.debug("getCommandFile() - returns null");
        }
        else
        {
            theLogger.debug(String.format("getCommandFile() - returns cmd file: oid = %s, delay = %d, duration = %d", retVal.getEventToExecuteOn().toString(), retVal.getInitialDelay(), retVal.getPeriodicInterval()));
        }
        return retVal;
    }

    /**
     * Not implemented; only logs the call.
     * @param  aDuration  The shutdown event command file duration in secs.
     */
    public void setShutdownEventCmdFileDuration(int aDuration)
    {
       theLogger.info(String.format("setShutdownEventCmdFileDuration(%d) - called, This call is not implemanted!!.", aDuration));
    }

    /**
     * @return (int) Initial delay plus periodic interval of the ShutdownStarting command file, 0 if there is none.
     */
    public int getShutdownEventCmdFileDuration()
    {
        int totalDuration = 0;

        CommandFile commandFile = getShutdownStartingCommandFile();

        if (commandFile != null)
        {
            // For example, an initial delay of 30 s and a periodic interval of 15 s give 45. The
            // result is 0 when the event has no file.
            totalDuration = commandFile.getInitialDelay() + commandFile.getPeriodicInterval();
        }
        theLogger.debug("getShutdownEventCmdFileDuration() - returns: " + totalDuration + "secs");
        return totalDuration;
    }

    /**
     * Looks through the list of assigned command files for the largest delay ("Interval from Event to Action").
     * @param aCmdsToExcludeConsiderationFromDurationCalc  Event oids whose command files are skipped, may be null.
     * @return (CommandFile) The command file with the largest delay of all events that trigger a shutdown or null if no
     * command files are assigned to events that could trigger a shutdown.
     */
    public CommandFile getLargestCommandFileDuration(Vector<ObjectId> aCmdsToExcludeConsiderationFromDurationCalc)
    {
        theLogger.debug(String
            .format("getLargestCommandFileDuration(commandsToExclude=%s) - called", aCmdsToExcludeConsiderationFromDurationCalc));

        CommandFile        retVal              = null;
        // Starting at -1 lets a file whose total is 0 still be returned. Because the comparison is
        // strict, on equal totals the first file met wins, and the Hashtable's iteration order
        // decides which file that is.
        int                totalDuration       = -1;
        int                tempDuration        = 0;
        Hashtable          cmdFiles            = getCommandFiles();
        // This list always contains ShutdownStarting, so its files count as triggers unless the
        // argument excludes them. Oids are matched against it as strings.
        ArrayList<String>  shutdownTriggersOid = getShutdownTriggersOids();

        if (cmdFiles != null)
        {
            if (shutdownTriggersOid != null)
            {
                Collection   cmdLists =  cmdFiles.values();

                if (cmdLists != null)
                {
                    for (Iterator iterator = cmdLists.iterator(); iterator.hasNext();)
                    {
                        Vector cmdFileList = (Vector)iterator.next();

                        if (cmdLists != null)
                        {
                            for (Iterator file = cmdFileList.iterator(); file.hasNext();)
                            {
                                CommandFile cmdFile = (CommandFile) file.next();
                                ObjectId oid = cmdFile.getEventToExecuteOn();


                                // If command file is listed in the list of commands to exclude,
                                // skip and go on
                                if (aCmdsToExcludeConsiderationFromDurationCalc != null && aCmdsToExcludeConsiderationFromDurationCalc.contains(oid))
                                {
                                    theLogger.debug("Skipping Cmd File for oid=" + oid);
                                    continue;
                                }

                                theLogger.debug(String
                                    .format("cmd file: oid = %s, delay = %d, duration = %d", oid, cmdFile.getInitialDelay(),
                                            cmdFile.getPeriodicInterval()));
                                // If command file is associated with an event that can trigger a shutdown, add it to the list, otherwise skip
                                if (shutdownTriggersOid.contains(oid.toString()))
                                {
                                    theLogger
                                        .debug("cmd file is associated with an event that triggers a Shutdown, adding to list.");
                                    tempDuration = cmdFile.getInitialDelay() + cmdFile.getPeriodicInterval();
                                    if (tempDuration > totalDuration)
                                    {
                                        totalDuration = tempDuration;
                                        retVal = cmdFile;
                                    }
                                }
                                else
                                {
                                    theLogger
                                        .debug("cmd file is associated with an event that does NOT triggers a Shutdown, skipping");
                                }
                            }
                        }
                    }
                }
            }
        }
        if (retVal == null)
        {
            theLogger.debug("getLargestCommandFileDuration() - returns null");
        }
        else
        {
            theLogger.debug(String.format("getLargestCommandFileDuration() - returns cmd file: oid = %s, delay = %d, duration = %d", retVal.getEventToExecuteOn().toString(), retVal.getInitialDelay(), retVal.getPeriodicInterval()));
        }
        return retVal;
    }

    /**
     * Looks through the list of assigned command files for the largest delay ("Interval from Event to Action").
     * @param aIncludeShutdownStarting - if true, the command files of the shutdown starting event are excluded from the calculation
     * @return (CommandFile)   The command file with the largest delay for all events that trigger a shutdown or null if no command files are
     * assigned to events that could trigger a shutdown.
     */
    public CommandFile getLargestCommandFileDuration(boolean aIncludeShutdownStarting)
    {
        theLogger.debug(String.format("getLargestCommandFileDuration(%b) - called", aIncludeShutdownStarting));

        Vector<ObjectId> tCmdsConsideration = null;


        // Despite the parameter name, true excludes the ShutdownStarting files and false excludes
        // nothing.
        if (aIncludeShutdownStarting)
        {
            tCmdsConsideration = new Vector<>();
            tCmdsConsideration.add(ShutdownStarting.kOid);
        }

        return getLargestCommandFileDuration(tCmdsConsideration);
    }

    /**
     * Looks through the list of assigned command files for the largest delay ("Interval from Event to Action").
     * @return (int) Largest Command file delay of all events that could trigger a shutdown.
     */
    @Override
    public int getLargestCommandFileDurationValue()
    {
        int totalDuration = 0;
        // Passing false keeps the ShutdownStarting files in the scan.
        CommandFile cmdFile = getLargestCommandFileDuration(false);

        if (cmdFile != null)
        {
            totalDuration = cmdFile.getInitialDelay() + cmdFile.getPeriodicInterval();
        }
        theLogger.debug("getLargestCommandFileDurationValue() - returns: " + totalDuration + "secs");
        return totalDuration;
    }

    /**
     * Returns the user defined shutdown triggers.
     * @return  A list of user defined shutdown triggers
     */
    public ArrayList<VariableBinding> getShutdownTriggers()
    {
        ArrayList<VariableBinding> retVal = new ArrayList<VariableBinding>();

        try
        {
            // Any failure, including a missing key or a null or non-Vector value, yields an empty
            // list. The entries are copied into a new list.
            Vector<VariableBinding> result = (Vector<VariableBinding>)thePermanentStorage.readData(new ComponentID(kShutdownerComponentID), kShutdownTriggersKey);

            for (Iterator iterator = result.iterator(); iterator.hasNext();)
            {
                VariableBinding v = (VariableBinding) iterator.next();
                retVal.add(v);
            }
        }
        catch (Exception ex)
        {
            if (theLogger.isDebugEnabled()) theLogger.debug("Could not load triggers from permanent storage");
        }

        return retVal;
    }


    /**
     * Retrieve the run time remaining (in secs) shutdown call back threshold
     * @return Integer - returns the RunTimeRemainingShutdownThreshold call back value requested
     */
    public Integer getRuntimeRemainingShutdownThreshold()
    {
        // The default of 5 minutes gives 300 s.
        Integer retVal = kLowRuntimeThresholdDefaultValue * 60;

        if (theCachedLowRuntimeRemainingThresholdvalue == null)
        {
            try
            {
                // The stored value is in minutes, so 10 becomes 600 s. A stored null fails on the
                // multiplication with NullPointerException, which is not caught.
                retVal =
                    (Integer) thePermanentStorage.readData(new ComponentID(kMicroLinkPowerSourceComponentID),
                                                           kLowRuntimeThresholdKey);

                // The value from PS is in minutes, convert it to seconds.
                retVal *= 60;
            }
            catch (StorageEntryException aStorageException)
            {
                theLogger.debug("unable to retrieve the RuntimeRemainingShutdownThreshold information from PS, using default.");
            }
            theCachedLowRuntimeRemainingThresholdvalue  = retVal;
        }
        else
        {
            retVal = theCachedLowRuntimeRemainingThresholdvalue;
        }
        theLogger.debug("getRuntimeRemainingShutdownThreshold() - returns: " + retVal + "secs");
        return retVal;
    }


    /**
     * Returns a Hashtable that contains the command files for all assigned events.
     * @return  The command files assigned to events.
     */
    private Hashtable<String, Vector<CommandFile>> getCommandFiles()
    {
        Hashtable<String, Vector<CommandFile>> retVal = null;
        try
        {
            // Returns null on any failure, and callers treat null as having no command files.
            retVal = (Hashtable<String, Vector<CommandFile>>) theDataSource.get(ListOfCommandObjects.kOid).getValue();
        }
        catch (Exception ex)
        {
            theLogger.info("getCommandFiles() - unable to retrieve list of command files");
        }
        return retVal;
    }

    /**
     * Returns a list of all the shutdown events that are capable of causing an OS shutdown.
     * @return  The oids of the shutdown triggers plus the ShutdownStarting event.
     */
    private ArrayList<String> getShutdownTriggersOids()
    {
        ArrayList<String> list = new ArrayList<String>();

        ArrayList<VariableBinding> shutdownEvents =
            getShutdownTriggers();
        VariableBinding vb = null;
        ObjectId oid = null;
        for (Iterator iterator = shutdownEvents.iterator(); iterator.hasNext();)
        {
            vb = (VariableBinding) iterator.next();
            // Null bindings and bindings without an oid are skipped.
            if (vb != null)
            {
                oid = vb.getObjectId();
                if (oid != null)
                    list.add(oid.toString());
            }
        }
        // ShutdownStarting is always appended, so the list is never empty. It appears twice if it
        // is also a configured trigger.
        list.add(ShutdownStarting.kOid.toString());

        return list;
    }

    /*
     * Prints or logs a description of the exception and throws a new
     * DataModelException.
     *
     * @param aException Exception that will be processed.
     * @param aValue Item's value.
     * @param aOid Item's oid.
     * @param aShouldBeThrown if 'true' a new DataModelException is thrown.
     */
    private void processException(Exception aException, int aValue,
                                  ObjectId aOid, boolean aShouldBeThrown) throws DataModelException
    {
        // With aShouldBeThrown false, a known exception type falls through to the
        // unexpected-exception log and the method returns normally.
        if (aException instanceof InvalidValueException)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Invalid value: " + aValue + " original exception: " + aException);
            }
            if (aShouldBeThrown)
            {
                throw new DataModelException("Invalid value: " + aValue + " original exception: " + aException);
            }
        }
        if (aException instanceof InvalidObjectIdException)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Invalid OID: " + aOid + " original exception: " + aException);
            }
            if (aShouldBeThrown)
            {
                throw new DataModelException("Invalid OID: " + aOid + " original exception: " + aException);
            }
        }
        if (aException instanceof CommunicationException)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Communication problem, original exception: " + aException);
            }
            if (aShouldBeThrown)
            {
                throw new DataModelException("Communication problem, original exception: " + aException);
            }
        }
        // A ClassCastException always throws, whatever aShouldBeThrown says.
        if (aException instanceof ClassCastException)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Value is not an Integer: " + aException);
            }
            throw new DataModelException("Value is not an Integer: " + aException);
        }
        if (M11Debug.Development)
        {
            M11Debug.log("Unexpected Exception occurred: " + aException);
        }
        if (aShouldBeThrown)
        {
            throw new DataModelException("Unexpected Exception occurred: " + aException);
        }
    }

}
