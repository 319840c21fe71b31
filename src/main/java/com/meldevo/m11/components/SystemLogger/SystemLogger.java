/*
 * Component that turns platform events into runs of an external logging executable. init stores
 * the permanent storage and creates the Trigger. start reads the mappings-file path and the
 * executable path from storage, parses the file into a table from object id to MappingTable, makes
 * the Logger the Trigger's consumer, and adds one zero-delay trigger per mapped id. stop
 * unregisters and drops the Trigger and the Logger. Calls must run init and then start before
 * stop.
 */
package com.meldevo.m11.components.SystemLogger;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.debug.util.ParameterDebugModel;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class SystemLogger implements IM11Component
{
	public void init(IPermanentStorage aPermanentStorage)
		throws ComponentFailureException
	{
		// start reads both configuration strings through this storage, so init must run first; the
		// Trigger created below also lets getInterface hand out the event consumer before start.
		thePermanentStorage = aPermanentStorage;
		// store permanent storage here
		if (M11Debug.Development)
			M11Debug.log(
				M11Debug.kSeverityDevelopment,
				"In SystemLogger:  In Init ");

		// construct objects which must be around for the life of the application

		theTriggers = new Trigger();
	}

	/**
	* Starts the SystemLogger component
	*/
	public void start() throws ComponentFailureException
	{
		// load the event mappings and register the triggers
		initialize_internal_objects();

		// initialize_internal_objects has just created theState in the stopped state; if it
		// throws, start ends before any state change.
		if (M11Debug.Development)
			M11Debug.log(M11Debug.kSeverityDevelopment,"In SystemLogger:  Started ");

		// running state
		theState.setState(2);
	}

	/**
	* Stops the SystemLogger component
	*/
	public void stop()
	{
		// stopped state
		theState.setState(1);

		theDataSource = null;

		// unregister the triggers from the event producer
		theTriggers.stop();

		// then release these
		theTriggers = null;
		theLogger = null;
	}

	public Object getInterface(ObjectId anInterfaceID)
		throws InvalidObjectIdException
	{
		Object requestedInterface = null;

		// EventConsumer requests get the Trigger rather than this object, so event delivery goes
		// to Trigger.update; after stop that field is null.
		if (anInterfaceID.equals(DataSource.kOid))
			requestedInterface = this;
		else if (anInterfaceID.equals(EventConsumer.kOid))
			requestedInterface = theTriggers;
		else if (anInterfaceID.equals(DataConsumer.kOid))
			requestedInterface = this;
		else
		{
			ParameterDebugModel model = new ParameterDebugModel(anInterfaceID);
			if (M11Debug.Development)
				M11Debug.log(
					M11Debug.kSeverityDevelopment,
					"SystemLogger",
					"getInterface: bad interfac ID (anInterfaceID)");
			if (M11Debug.Development)
				M11Debug.log(
					M11Debug.kSeverityDevelopment,
					model,
					" ");
			throw new InvalidObjectIdException("Interface Not Supported");
		}
		return requestedInterface;
	}

	public String getComponentName()
	{
		return kComponentName;
	}

	public ComponentID getComponentID()
	{
		return new ComponentID(kComponentID);
	}

	public String getComponentVersion()
	{
		return kComponentVersion;
	}

	private void initialize_internal_objects()
		throws ComponentFailureException
	{
		Hashtable event_mappings;
		String exe_path;

		try
		{
			// Both values are stored under this component's ID, and the mappings path read here
			// replaces the EventMappings.txt default. Any failure, including a value that is not a
			// String, becomes ComponentFailureException.
			theEventMappingsFile = (String) thePermanentStorage.readData(
												getComponentID(), kEventMappingsFileIdentifier);
			exe_path = (String) thePermanentStorage.readData(
													   getComponentID(), kExecutableIdentifier);
		}
		catch (Exception ex)
		{
			if (M11Debug.Development)
				M11Debug.log(
					M11Debug.kSeverityDevelopment,
					"SystemLogger",
					"initialize_internal_objects:  could not GET application name or exe directory");
			if (M11Debug.Development)
				M11Debug.log(
					M11Debug.kSeverityDevelopment,
					"SystemLogger initialize_internal_objects:  could not GET application name or exe directory");
			throw new ComponentFailureException();
		}
		if (M11Debug.Development)
			M11Debug.log(M11Debug.kSeverityDevelopment,"In SystemLogger:  setting up logger");

		// An unreadable file yields an empty table, so the component still starts but registers no
		// triggers.
		event_mappings = get_event_mappings();

		theLogger = new Logger(
			exe_path,
			event_mappings);

		if (M11Debug.Development)
			M11Debug.log(M11Debug.kSeverityDevelopment,"In SystemLogger:  initializing triggers");
		// The consumer is set before any trigger is added, so an event matched afterwards already
		// has a Logger to receive it.
		theTriggers.setConsumer(theLogger);

		// stopped state
		theState = new M11ComponentSynchronizer(1);

		// register a trigger for every mapped event, skipping keys that fail
		Enumeration event_enum = event_mappings.keys();
		while (event_enum.hasMoreElements())
		{
			try
			{
				// Each key becomes a trigger with delay 0; a key that fails to become an ObjectId
				// is skipped without stopping the loop.
				String key = (String) event_enum.nextElement();
				theTriggers.addTrigger(
					new VariableBinding(new ObjectId(key), new Integer(0)));
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Parses lines of the form 'oid event #description'. For '1.2.3 disk_full #Disk is full' the
	 * space is at 5 and '#' is at 16, giving oid '1.2.3', event 'disk_full' (which stops before
	 * the character just ahead of '#') and description 'Disk is full'. A later line with the same
	 * oid replaces the earlier one.
	 */
	public Hashtable get_event_mappings()
	{
		Hashtable mapping_table = new Hashtable();
		try
		{
			BufferedReader reader =
				new BufferedReader(
					new InputStreamReader(
						new FileInputStream(theEventMappingsFile)));

			String line = null;
			boolean reading_complete = false;
			try
			{
				line = reader.readLine();
			}
			catch (Exception ee)
			{
				reading_complete = true;
			}
			while (!reading_complete)
			{
				try
				{
					// Lines starting with '#' are skipped. An empty line, a line without '#', or
					// one with '#' before its space throws here or in substring and is dropped by
					// the catch below.
					if (line.charAt(0) != kCommentSymbol)
					{
						String oid = null;
						int space_position = line.indexOf(kSpaceCharacter);
						int description_position = line.indexOf(kCommentSymbol);
						// A space at index 0, or no space at all, leaves the line unused.
						if (space_position > 0)
						{
							oid = line.substring(0, space_position);
							String event_mapping =
								line.substring(
									space_position + 1,
									description_position - 1);
							String description =
								line.substring(description_position + 1, line.length());
							MappingTable mapping =
								new MappingTable(event_mapping, description);
							mapping_table.put(oid, mapping);
						}
					}
				}
				catch (Exception e)
				{
				}
				try
				{
					line = reader.readLine();
					// readLine returns null at end of file, which ends the loop; a read error ends
					// it too.
					if (line == null)
					{
						reading_complete = true;
					}
				}
				catch (Exception ee)
				{
					reading_complete = true;
				}
			}
		}
		catch (Exception e)
		{
			int a = 1;
			a++;
		}
		return mapping_table;
	}

	/**
	 * Default path, replaced in start by the value from permanent storage.
	 */
	private String theEventMappingsFile = "EventMappings.txt";
	private Trigger theTriggers = null;
	private M11ComponentSynchronizer theState = null;
	private IDataSource theDataSource = null;
	private IPermanentStorage thePermanentStorage;

	private static final String kComponentName = "SystemLogger";
	private static final String kComponentID = "SystemLogger";
	private static final String kExecutableIdentifier = "SystemLoggerExe";
	private Logger theLogger = null;
	private static final char kCommentSymbol = '#';
	private static final char kSpaceCharacter = ' ';
	private static final String kComponentVersion = "1.0.0";
	private static final String kEventMappingsFileIdentifier = "EventMappingsFile";

}
