/*
 * Runs the energy usage logger on its own daemon thread and acts as a pass-through data source for
 * it. init stores the permanent storage and setDataSource stores the bus. Both must come before
 * start, which hands the logger this object rather than the bus, so every read and write the
 * logger makes goes through the relay methods below. stop interrupts that thread and forgets it.
 */
package com.meldevo.m11.components.EnergyUsage;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The energy usage component: runs the EnergyUsageLogger, which writes the UPS energy and load
 * every 5 minutes into the monthly files of the <i>energylog</i> folder.
 * As a data source it relays to the data bus it is given (it serves no object ids itself).
 */
public class EnergyUsage implements IM11Component, IDataSource, IDataConsumer {

	private static Logger logger = LogManager.getLogger(EnergyUsage.class);

	private static final String kComponentName = "EnergyUsage";
	private static final String kComponentVersion = "1.0.0";
	private static final String kLogFolder = "energylog";

	private IPermanentStorage permanentStorage;
	private IDataSource dataSource;
	private Thread loggerThread;

	public void init(IPermanentStorage storage) throws ComponentFailureException {
		permanentStorage = storage;
	}

	public void start() throws ComponentFailureException {
		// Without a bus the logger could read nothing, so start fails at once instead of launching
		// a thread that only gets error results.
		if (dataSource == null) {
			throw new ComponentFailureException("EnergyUsage has no data source");
		}
		EnergyUsageLogger energyLogger =
			new EnergyUsageLogger(this, new File(kLogFolder), getComponentID(), permanentStorage);
		loggerThread = new Thread(energyLogger, "EnergyUsageLogger");
		// A daemon thread does not keep the JVM alive at shutdown.
		loggerThread.setDaemon(true);
		loggerThread.start();
	}

	public void stop() {
		if (loggerThread != null) {
			loggerThread.interrupt();
			// Clearing the field lets a later start create a fresh thread, and makes a second stop
			// do nothing.
			loggerThread = null;
		}
	}

	public Object getInterface(ObjectId oid) throws InvalidObjectIdException {
		// Only the data consumer interface is served, so the manager can hand this component its
		// bus; any other id throws.
		if (oid.equals(DataConsumer.kOid)) {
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

	public ComponentID getComponentID() {
		return new ComponentID(kComponentName);
	}

	public void setDataSource(IDataSource aDataSource) {
		dataSource = aDataSource;
	}

	public GetResult get(ObjectId oid) throws InvalidObjectIdException, CommunicationException {
		// A bus cleared after start makes the logger's reads come back marked as errors rather
		// than failing with a NullPointerException.
		if (dataSource == null) {
			return error();
		}
		return dataSource.get(oid);
	}

	public GetResult get(ObjectId oid, int getType) throws InvalidObjectIdException, CommunicationException {
		if (dataSource == null) {
			return error();
		}
		return dataSource.get(oid, getType);
	}

	public GetResult get(ObjectId oid, Object param)
			throws InvalidObjectIdException, InvalidValueException, CommunicationException {
		if (dataSource == null) {
			return error();
		}
		return dataSource.get(oid, param);
	}

	public SetResult set(ObjectId oid, Object value)
			throws InvalidValueException, InvalidObjectIdException, CommunicationException {
		if (dataSource == null) {
			logger.debug("set {}: no data source", oid);
			// Unlike the get methods, a set with no bus only logs and returns a new SetResult,
			// without marking it failed.
			return new SetResult();
		}
		return dataSource.set(oid, value);
	}

	public Enumeration getSupportedOids() {
		// A new empty enumeration on each call, since every object id is served by the bus
		// instead.
		return new Vector().elements();
	}

	private static GetResult error() {
		GetResult result = new GetResult();
		result.setError();
		return result;
	}
}
