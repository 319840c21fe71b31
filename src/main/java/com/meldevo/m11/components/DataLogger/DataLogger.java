/*
 * Exposes a DataLogFileLogger on the data bus and keeps its settings in permanent storage. init
 * must run first, because it creates the file logger that setDataSource, start, get and set all
 * use. start loads each stored setting, or a default, into the file logger and only then marks the
 * component running. stop marks it stopped and turns logging off without storing that change.
 * While the component is not running, every get returns an error and every set fails. A set of a
 * persistent setting is applied to the file logger first and then written through write, so the
 * next start reloads it.
 */
package com.meldevo.m11.components.DataLogger;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.DataLogger.Logger.DataLogFileLogger;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe2;
import com.meldevo.m11.ds.environment.temperature.TempProbe1;
import com.meldevo.m11.ds.environment.temperature.TempProbe2;
import com.meldevo.m11.ds.powersource.battery.BatteryCapacity;
import com.meldevo.m11.ds.powersource.battery.BatteryVoltage;
import com.meldevo.m11.ds.powersource.input.InputFrequency;
import com.meldevo.m11.ds.powersource.input.InputLineVoltage;
import com.meldevo.m11.ds.powersource.input.MaximumLineVoltage;
import com.meldevo.m11.ds.powersource.input.MinimumLineVoltage;
import com.meldevo.m11.ds.powersource.operatingStatus.InternalTemperature;
import com.meldevo.m11.ds.powersource.output.OutputFrequency;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.output.OutputLineVoltage;
import com.meldevo.m11.ds.services.dataLoggingGroup.Count;
import com.meldevo.m11.ds.services.dataLoggingGroup.DataLogColumn;
import com.meldevo.m11.ds.services.dataLoggingGroup.EnableLogging;
import com.meldevo.m11.ds.services.dataLoggingGroup.EnableTruncation;
import com.meldevo.m11.ds.services.dataLoggingGroup.EraseLogFile;
import com.meldevo.m11.ds.services.dataLoggingGroup.ExplicitSample;
import com.meldevo.m11.ds.services.dataLoggingGroup.GetLoggedData;
import com.meldevo.m11.ds.services.dataLoggingGroup.GetRange;
import com.meldevo.m11.ds.services.dataLoggingGroup.Group;
import com.meldevo.m11.ds.services.dataLoggingGroup.ListOfDataObjectsToLog;
import com.meldevo.m11.ds.services.dataLoggingGroup.LogFileLocation;
import com.meldevo.m11.ds.services.dataLoggingGroup.RegisterDataObjectToLog;
import com.meldevo.m11.ds.services.dataLoggingGroup.SampleRate;
import com.meldevo.m11.ds.services.dataLoggingGroup.TruncateFileByDate;
import com.meldevo.m11.ds.services.dataLoggingGroup.TruncationPeriod;
import com.meldevo.m11.ds.services.dataLoggingGroup.UnRegisterDataObjectToLog;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The data logger component: samples UPS values from the data bus every SampleRate milliseconds
 * into the data log (DataLogFileLogger) and serves ds.services.dataLoggingGroup.
 * Its settings are kept in permanent storage under the component id "DataLogger", named after
 * their object ids (ListOfDataObjectsToLog, SampleRate, LogFileLocation, EnableLogging,
 * EnableTruncation, TruncationPeriod).
 */
public class DataLogger implements IM11Component, IDataSource, IDataConsumer {

    private static final Logger theLog4jLogger = LogManager.getLogger(DataLogger.class);
    private static final String kComponentName = "DataLogger";
    private static final String kComponentVersion = "1.0.0";

    private DataLogFileLogger theFileLogger;
    private IPermanentStorage thePermanentStorage;
    /**
     * Starts at 1 (stopped). get and set answer only while it holds 2 (running), which start sets
     * and stop clears.
     */
    private M11ComponentSynchronizer theState = new M11ComponentSynchronizer(1);

    /**
     * Must run before start and setDataSource, since both dereference theFileLogger. A failure to
     * create the file logger becomes a ComponentFailureException that carries the IOException as
     * its cause.
     */
    public void init(IPermanentStorage aPermanentStorage) throws ComponentFailureException {
        thePermanentStorage = aPermanentStorage;
        try {
            theFileLogger = new DataLogFileLogger();
        } catch (IOException e) {
            throw new ComponentFailureException("DataLog could not be opened", e);
        }
    }

    public void start() throws ComponentFailureException {
        // When the list is missing or storage fails, read returns null, and the default columns
        // are used instead.
        Vector columns = (Vector) read(ListOfDataObjectsToLog.kOid, null);
        theFileLogger.setListOfDataObjectsToLog(columns != null ? columns : defaultColumns());
        // A stored location that the file logger rejects is only logged, so the current location
        // stays and start still completes.
        try {
            String location = (String) read(LogFileLocation.kOid, null);
            if (location != null) {
                theFileLogger.setLogFileLocation(location);
            }
        } catch (IOException e) {
            theLog4jLogger.warn("start: log file location not usable: {}", e.toString());
        }
        // Each default is the file logger's current value, so a missing key sets the same value
        // again and changes nothing. EnableLogging alone defaults to TRUE, so logging is on after
        // a first start.
        theFileLogger.setSampleRate((Integer) read(SampleRate.kOid, theFileLogger.getSampleRate()));
        theFileLogger.setTruncationPeriod((Integer) read(TruncationPeriod.kOid, theFileLogger.getTruncationPeriod()));
        theFileLogger.setEnableTruncation((Boolean) read(EnableTruncation.kOid, theFileLogger.getEnableTruncation()));
        theFileLogger.setEnableLogging((Boolean) read(EnableLogging.kOid, Boolean.TRUE));
        // Marked running only after all settings are loaded, so get and set never see a
        // half-configured logger.
        theState.setState(2);
    }

    public void stop() {
        // Stopped first, so any later get or set is refused. The null check covers a stop after a
        // failed or skipped init.
        theState.setState(1);
        if (theFileLogger != null) {
            // Not written to storage, so the stored EnableLogging value still applies at the next
            // start.
            theFileLogger.setEnableLogging(Boolean.FALSE);
        }
    }

    public Object getInterface(ObjectId oid) throws InvalidObjectIdException {
        // The same object serves both the DataSource and the DataConsumer interface IDs. Any other
        // ID throws.
        if (oid.equals(DataSource.kOid) || oid.equals(DataConsumer.kOid)) {
            return this;
        }
        throw new InvalidObjectIdException("InterfaceID " + oid + " Not Supported");
    }

    public String getComponentName() {
        return kComponentName;
    }

    public String getComponentVersion() {
        return kComponentVersion;
    }

    /**
     * Also the namespace under which read and write store settings.
     */
    public ComponentID getComponentID() {
        return new ComponentID(kComponentName);
    }

    /**
     * Passes the bus to the file logger, so init must have run.
     */
    public void setDataSource(IDataSource aDataSource) {
        theFileLogger.setDataSource(aDataSource);
    }

    public GetResult get(ObjectId oid) throws InvalidObjectIdException, CommunicationException {
        GetResult result = new GetResult();
        // Unsupported OIDs, such as GetRange or the set-only actions, produce an error result here
        // rather than an exception.
        if (theState.getState() != 2) {
            result.setError();
        } else if (oid.equals(ListOfDataObjectsToLog.kOid)) {
            result.setValue(theFileLogger.getListOfDataObjectsToLog());
        } else if (oid.equals(SampleRate.kOid)) {
            result.setValue(theFileLogger.getSampleRate());
        } else if (oid.equals(LogFileLocation.kOid)) {
            result.setValue(theFileLogger.getLogFileLocation());
        } else if (oid.equals(GetLoggedData.kOid)) {
            result.setValue(theFileLogger.getLoggedData());
        } else if (oid.equals(EnableLogging.kOid)) {
            result.setValue(theFileLogger.getEnableLogging());
        } else if (oid.equals(EnableTruncation.kOid)) {
            result.setValue(theFileLogger.getEnableTruncation());
        } else if (oid.equals(TruncationPeriod.kOid)) {
            result.setValue(theFileLogger.getTruncationPeriod());
        } else if (oid.equals(Count.kOid)) {
            result.setValue(theFileLogger.getCount());
        } else {
            result.setError();
        }
        return result;
    }

    public GetResult get(ObjectId oid, int getType) throws InvalidObjectIdException, CommunicationException {
        GetResult result = new GetResult();
        // Type 0 is a plain get. Type 1 reports availability from the run state whatever the OID
        // is. Types 2 and 3 always give an error, and any other type throws.
        switch (getType) {
            case 0:
                return get(oid);
            case 1:
                result.setValue(new Availability(theState.getState() == 2));
                break;
            case 2:
            case 3:
                result.setError();
                break;
            default:
                throw new InvalidObjectIdException();
        }
        return result;
    }

    /**
     * GetRange: the parameter is "first,last[,ASC|DESC]" (record indexes, last exclusive).
     */
    public GetResult get(ObjectId oid, Object param)
            throws InvalidObjectIdException, InvalidValueException, CommunicationException {
        GetResult result = new GetResult();
        // Not running, any OID other than GetRange, or a null parameter all give an error result
        // rather than an exception.
        if (theState.getState() == 2 && oid.equals(GetRange.kOid) && param != null) {
            // For example, "10,20,DESC" gives min 10, max 20 and filter "DESC". With "5", the
            // second nextToken throws, and with "a,3", valueOf throws. Tokens after the third are
            // ignored.
            StringTokenizer tokens = new StringTokenizer(param.toString(), ",");
            try {
                Integer min = Integer.valueOf(tokens.nextToken().trim());
                Integer max = Integer.valueOf(tokens.nextToken().trim());
                String filter = tokens.hasMoreTokens() ? tokens.nextToken().trim() : null;
                result.setValue(theFileLogger.getRange(min, max, filter));
            } catch (RuntimeException e) {
                throw new InvalidValueException("GetRange: " + param);
            }
        } else {
            result.setError();
        }
        return result;
    }

    public SetResult set(ObjectId oid, Object value)
            throws InvalidValueException, InvalidObjectIdException, CommunicationException {
        SetResult result = new SetResult();
        // Refused without an exception, so callers must check wasSuccessful.
        if (theState.getState() != 2) {
            result.setSuccessful(false);
            return result;
        }
        try {
            // Register and unregister change the list in the file logger, and then the whole
            // resulting list is stored, so the next start reloads it.
            if (oid.equals(RegisterDataObjectToLog.kOid)) {
                theFileLogger.registerDataObjectToLog((DataLogColumn) value);
                write(ListOfDataObjectsToLog.kOid, theFileLogger.getListOfDataObjectsToLog());
            } else if (oid.equals(UnRegisterDataObjectToLog.kOid)) {
                theFileLogger.unregisterDataObjectToLog((DataLogColumn) value);
                write(ListOfDataObjectsToLog.kOid, theFileLogger.getListOfDataObjectsToLog());
            } else if (oid.equals(ListOfDataObjectsToLog.kOid)) {
                // If the write throws, the new value is already in effect in the file logger but
                // is not stored, and the result reports failure.
                theFileLogger.setListOfDataObjectsToLog((Vector) value);
                write(oid, value);
            } else if (oid.equals(SampleRate.kOid)) {
                theFileLogger.setSampleRate((Integer) value);
                write(oid, value);
            } else if (oid.equals(TruncateFileByDate.kOid)) {
                // One-shot actions, like erase and explicit sample below, are not written to
                // storage.
                theFileLogger.truncateFileByDate((Date) value);
            } else if (oid.equals(LogFileLocation.kOid)) {
                // If the location is rejected with an IOException, write is skipped and the set
                // fails.
                theFileLogger.setLogFileLocation((String) value);
                write(oid, value);
            } else if (oid.equals(EraseLogFile.kOid)) {
                theFileLogger.eraseLogFile();
            } else if (oid.equals(ExplicitSample.kOid)) {
                theFileLogger.explicitSample();
            } else if (oid.equals(EnableLogging.kOid)) {
                theFileLogger.setEnableLogging((Boolean) value);
                write(oid, value);
            } else if (oid.equals(EnableTruncation.kOid)) {
                theFileLogger.setEnableTruncation((Boolean) value);
                write(oid, value);
            } else if (oid.equals(TruncationPeriod.kOid)) {
                theFileLogger.setTruncationPeriod((Integer) value);
                write(oid, value);
            } else {
                // Not caught by the handlers below, so it reaches the caller.
                throw new InvalidObjectIdException("DataLogger does not set " + oid);
            }
            result.setSuccessful(true);
        } catch (ClassCastException | NullPointerException e) {
            throw new InvalidValueException("DataLogger: bad value for " + oid);
        } catch (IOException e) {
            theLog4jLogger.warn("set {} failed: {}", oid, e.toString());
            result.setSuccessful(false);
        }
        return result;
    }

    public Enumeration getSupportedOids() {
        // Lists only the Group OID, not each OID that get and set handle.
        Vector oids = new Vector();
        oids.addElement(Group.kOid);
        return oids.elements();
    }

    // the columns logged when none are stored: the UPS values the data log shows
    private static Vector<DataLogColumn> defaultColumns() {
        // A new Vector on each call, so no default list is shared between starts.
        Vector<DataLogColumn> columns = new Vector<DataLogColumn>();
        columns.add(new DataLogColumn(MaximumLineVoltage.kOid, "Maximum Line Voltage"));
        columns.add(new DataLogColumn(MinimumLineVoltage.kOid, "Minimum Line Voltage"));
        columns.add(new DataLogColumn(InputLineVoltage.kOid, "Line Voltage"));
        columns.add(new DataLogColumn(OutputLineVoltage.kOid, "Output Voltage"));
        columns.add(new DataLogColumn(BatteryVoltage.kOid, "Battery Voltage"));
        columns.add(new DataLogColumn(OutputFrequency.kOid, "Output Frequency"));
        columns.add(new DataLogColumn(OutputLineLoad.kOid, "UPS Load"));
        columns.add(new DataLogColumn(InternalTemperature.kOid, "UPS Internal Temperature"));
        columns.add(new DataLogColumn(TempProbe1.kOid, "Probe 1 Temperature"));
        columns.add(new DataLogColumn(HumidityProbe1.kOid, "Probe 1 Humidity"));
        columns.add(new DataLogColumn(TempProbe2.kOid, "Probe 2 Temperature"));
        columns.add(new DataLogColumn(HumidityProbe2.kOid, "Probe 2 Humidity"));
        columns.add(new DataLogColumn(InputFrequency.kOid, "Input Frequency"));
        columns.add(new DataLogColumn(BatteryCapacity.kOid, "Battery Capacity"));
        return columns;
    }

    private Object read(ObjectId oid, Object defaultValue) {
        // Never throws: a missing value (null) and any storage exception both yield defaultValue.
        try {
            Object value = thePermanentStorage.readData(getComponentID(), key(oid));
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private void write(ObjectId oid, Object value) throws IOException {
        // Wraps any storage exception in an IOException that names the key, for set to handle.
        try {
            thePermanentStorage.writeData(getComponentID(), key(oid), value);
        } catch (Exception e) {
            throw new IOException("could not write " + key(oid) + " to permanent storage", e);
        }
    }

    // settings are named after their object id classes
    private static String key(ObjectId oid) {
        // Any OID that is not listed, TruncationPeriod included, maps to "TruncationPeriod", so
        // read and write must only be given the six persisted OIDs.
        if (oid.equals(ListOfDataObjectsToLog.kOid)) return "ListOfDataObjectsToLog";
        if (oid.equals(SampleRate.kOid)) return "SampleRate";
        if (oid.equals(LogFileLocation.kOid)) return "LogFileLocation";
        if (oid.equals(EnableLogging.kOid)) return "EnableLogging";
        if (oid.equals(EnableTruncation.kOid)) return "EnableTruncation";
        return "TruncationPeriod";
    }
}
